package com.sydato.android.app.fragment

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.sydato.android.R

/**
 * Asks before a capacity-limited session is taken out of My Schedule.
 */
object UnwaitlistDialog {
    interface Listener {
        fun onPositive(dialog: DialogInterface)
        fun onNegative(dialog: DialogInterface)
    }

    @JvmStatic
    fun create(context: Context?, listener: Listener): AlertDialog = AlertDialog.Builder(context!!)
            .setMessage(R.string.LEAVE_WAITLIST_CONFIRM)
            .setPositiveButton(R.string.LEAVE_WAITLIST) { dialog, _ -> listener.onPositive(dialog) }
            .setNegativeButton(R.string.CANCEL) { dialog, _ -> listener.onNegative(dialog) }
            .create()
}
