package com.sydato.android.app.fragment

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.sydato.android.R

/**
 * Asks before a waitlist place for a capacity-limited session is given up.
 */
object UnwaitlistDialog {
    interface Listener {
        fun onPositive(dialog: DialogInterface)
        fun onNegative(dialog: DialogInterface)
    }

    @JvmStatic
    fun create(context: Context?, listener: Listener): AlertDialog =
            UnregisterDialog.confirm(context, R.string.LEAVE_WAITLIST_CONFIRM, R.string.LEAVE_WAITLIST, listener::onPositive, listener::onNegative)
}
