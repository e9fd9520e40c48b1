/*
 * Builds and shows modal alert dialogs: the resource-message overload resolves its string and
 * delegates to the String overload, which adds buttons and hands the builder to showDialog.
 */
package com.fenravo.smartfront.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.view.Window

object AlertHelper {
    fun showAlert(context: Context,
                  @StringRes msgRes: Int,
                  @StringRes positiveRes: Int = android.R.string.ok,
                  positiveListener: DialogInterface.OnClickListener? = null,
                  @StringRes negativeRes: Int = 0,
                  negativeListener: DialogInterface.OnClickListener? = null) {
        // With the defaults, passing only a message gives a single OK button with no listener.
        showAlert(context, context.getString(msgRes), positiveRes, positiveListener, negativeRes, negativeListener)
    }

    fun showAlert(context: Context,
                  message: String,
                  @StringRes positiveRes: Int,
                  positiveListener: DialogInterface.OnClickListener?,
                  @StringRes negativeRes: Int,
                  negativeListener: DialogInterface.OnClickListener?) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(message)
        builder.setPositiveButton(positiveRes, positiveListener)

        // A negativeRes of 0 means no negative button, which is what the defaults produce.
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, negativeListener)
        }

        showDialog(builder)
    }

    private fun showDialog(builder: AlertDialog.Builder) {
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back presses and outside touches are both disabled, so only a button press closes the
        // dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }
}
