/*
 * Shows a list dialog of fixed lead times, titled with the start time in the short local time
 * format. It passes the picked number of minutes to the listener.
 */
package com.sydato.android.app.activity.guide.details.session

import android.content.Context
import android.support.v7.app.AlertDialog

import com.sydato.android.R

import java.text.DateFormat
import java.util.Date

/**
 * Asks how many minutes before the session's start the reminder goes off.
 */
class SetReminderDialog(private val context: Context, private val startTime: Date, private val listener: Listener) {

    interface Listener {
        fun onReminderSet(minutes: Int)
    }

    fun show() {
        // Labels are built in the same order as MINUTES, so a clicked index maps straight back:
        // index 2 gives 15 minutes. Zero gets its own at-start label.
        val labels = MINUTES.map { if (it == 0) context.getString(R.string.REMINDER_AT_START) else context.getString(R.string.REMINDER_MINUTES_BEFORE, it) }
        AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.REMINDER_TITLE, DateFormat.getTimeInstance(DateFormat.SHORT).format(startTime)))
                .setItems(labels.toTypedArray()) { _, which -> listener.onReminderSet(MINUTES[which]) }
                .show()
    }

    companion object {
        /**
         * Lead times in minutes, in display order.
         */
        private val MINUTES = listOf(0, 5, 15, 30, 60)
    }
}
