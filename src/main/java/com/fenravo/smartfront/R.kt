package com.fenravo.smartfront

import com.fenravo.smartfront.jienem.R as AppR

object R {
    /** The loading dialog's views, from the app's R. */
    object ViewIds {
        val ivIcon = AppR.id.ivIcon
        val ivBg = AppR.id.ivBg
    }
}
