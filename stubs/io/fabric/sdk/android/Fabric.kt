// Stand-in for Fabric's SDK (io.fabric.sdk.android), which is not served here: it starts the kits
// that the app hands it, with no Fabric server behind them.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit {
    abstract fun start(context: Context)
}

object Fabric {
    fun with(context: Context, vararg kits: Kit) {
        kits.forEach { it.start(context.applicationContext) }
    }
}
