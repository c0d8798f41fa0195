/*
 * Builds a two-button confirmation dialog through confirm, which UnwaitlistDialog reuses with its
 * own texts. The listener receives the dialog from either button, and the dialog is returned
 * unshown.
 */
package com.sydato.android.app.fragment

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.sydato.android.R

/**
 * Asks before a registration for a capacity-limited session is given up.
 */
object UnregisterDialog {
    interface Listener {
        fun onPositive(dialog: DialogInterface)
        fun onNegative(dialog: DialogInterface)
    }

    @JvmStatic
    fun create(context: Context?, listener: Listener): AlertDialog =
            confirm(context, R.string.UNREGISTER_CONFIRM, R.string.UNREGISTER, listener::onPositive, listener::onNegative)

    /**
     * Internal so other dialogs in the module can share it. The context must not be null. message
     * and action are string resource ids, and Cancel always calls negative.
     */
    internal fun confirm(context: Context?, message: Int, action: Int, positive: (DialogInterface) -> Unit, negative: (DialogInterface) -> Unit): AlertDialog =
            AlertDialog.Builder(context!!)
                    .setMessage(message)
                    .setPositiveButton(action) { dialog, _ -> positive(dialog) }
                    .setNegativeButton(R.string.CANCEL) { dialog, _ -> negative(dialog) }
                    .create()
}
