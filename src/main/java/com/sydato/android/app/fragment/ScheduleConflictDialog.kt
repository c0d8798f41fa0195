/*
 * Collects its settings through setters, then builds the title, message and buttons inside show.
 * Setters called after show therefore take effect only on the next show. The message is one of two
 * lead texts chosen by setConflictsAreLocal, followed by one line per overlapping session.
 */
package com.sydato.android.app.fragment

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import com.sydato.android.R
import com.sydato.persistence.guide.GuideEvent

import org.joda.time.format.DateTimeFormat

/**
 * Lists the My Schedule sessions that overlap the one being added; positive adds it anyway.
 */
class ScheduleConflictDialog(context: Context?) : AlertDialog(context!!) {

    interface Listener {
        fun onPositive()
        fun onNegative()
    }

    /**
     * While this is null, either button only closes the dialog.
     */
    private var listener: Listener? = null
    private var addingMultipleEvents = false
    private var conflictsAreLocal = false
    /**
     * Empty by default, which leaves only the lead text in the message.
     */
    private var guideEvents: List<GuideEvent> = emptyList()

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setAddingMultipleEvents(addingMultipleEvents: Boolean) {
        this.addingMultipleEvents = addingMultipleEvents
    }

    fun setGuideEvents(guideEvents: List<GuideEvent>) {
        this.guideEvents = guideEvents
    }

    fun setConflictsAreLocal(conflictsAreLocal: Boolean) {
        this.conflictsAreLocal = conflictsAreLocal
    }

    override fun show() {
        val time = DateTimeFormat.shortTime()
        // The plural title is used when several sessions are being added at once.
        setTitle(if (addingMultipleEvents) R.string.SCHEDULE_CONFLICTS else R.string.SCHEDULE_CONFLICT)
        // Each line is start – end, two spaces, then the name, with times in the locale's short
        // format. For example: 9:00 AM – 10:30 AM  Keynote.
        setMessage(context.getString(if (conflictsAreLocal) R.string.SCHEDULE_CONFLICT_LOCAL else R.string.SCHEDULE_CONFLICT_SERVER) + "\n\n" +
                guideEvents.joinToString("\n") { "${time.print(it.startTime)} – ${time.print(it.endTime)}  ${it.name}" })
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ADD_ANYWAY)) { _, _ -> listener?.onPositive() }
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.CANCEL)) { _, _ -> listener?.onNegative() }
        // Content is set before super.show so the dialog is created with it.
        super.show()
    }
}
