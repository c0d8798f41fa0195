/*
 * Turns a list of ScheduleRowData into schedule rows in a RecyclerView. Each row shows the session
 * name, its start–end time and location, track colour circles, and a My Schedule button whose icon
 * follows the status stored through ScheduleUtil. Tapping a row opens EventDetailsActivity, and
 * tapping the button goes to the registered OnAddToMyScheduleListener with the row's current
 * position. Header ids and texts come from each row's start time, and
 * StickyRecyclerHeadersDecoration reads them to group rows by start minute. refresh replaces the
 * whole list and rebinds every row.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.details.EventDetailsActivity
import com.sydato.android.schedule.eventlist.ui.TrackColorCircles
import com.sydato.android.schedule.util.ScheduleUtil

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat

/**
 * A day's rows under sticky start-time headers: name, time and place, track colours, and a button
 * that adds the session to My Schedule or removes it.
 */
class ScheduleAdapter(
        private val context: Context,
        private val timeZone: DateTimeZone,
        private val isMySchedule: Boolean,
        rowData: List<ScheduleRowData>) : RecyclerView.Adapter<ScheduleAdapter.RowHolder>() {

    /**
     * The host implements this to act on the add/remove button; the adapter passes only the
     * context and the row position.
     */
    interface OnAddToMyScheduleListener {
        fun onAddToMySchedule(context: Context, position: Int)
    }

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.rowName)
        val details: TextView = view.findViewById(R.id.rowDetails)
        val tracks: TrackColorCircles = view.findViewById(R.id.rowTracks)
        val add: ImageView = view.findViewById(R.id.rowAdd)
    }

    /**
     * Only refresh can assign this, so outside code can read it but not set it.
     */
    var rowData: List<ScheduleRowData> = rowData
        private set

    private var listener: OnAddToMyScheduleListener? = null

    fun setListener(listener: OnAddToMyScheduleListener) {
        this.listener = listener
    }

    fun refresh(rowData: List<ScheduleRowData>) {
        this.rowData = rowData
        notifyDataSetChanged()
    }

    override fun getItemCount() = rowData.size

    /**
     * Stable ids are the session ids; a session with a null id raises a NullPointerException
     * through !!.
     */
    override fun getItemId(position: Int): Long = rowData[position].guideEvent.id!!

    fun getIsItemLimited(position: Int) = rowData[position].guideEvent.limited

    /**
     * A capacity-limited session needs a signed-in attendee.
     */
    fun getItemClickToastMessage(position: Int): Int =
            if (getIsItemLimited(position) && SessionState.getInstance().data == null) R.string.LIMITED_SESSION_SIGN_IN else 0

    /**
     * A row can be checked only when no toast applies, which means it is not limited or an
     * attendee is signed in.
     */
    fun isCheckItemAllowed(position: Int) = getItemClickToastMessage(position) == 0

    /**
     * The first row not yet over; none (-1) when all are, and 0 when the first row is.
     */
    val nowPosition: Int
        get() = rowData.indexOfFirst { it.guideEvent.endTime.toDateTime(timeZone).isAfterNow }

    /**
     * The wall-clock start is read as UTC and cut to whole minutes (millis / 60000), so rows that
     * start in the same minute share a header. For example, 09:00:00 and 09:00:30 share one and
     * 09:01 gets its own.
     */
    fun getHeaderId(position: Int): Long = rowData[position].guideEvent.startTime.toDateTime(DateTimeZone.UTC).millis / 60000

    /**
     * Printed with the shared short-time formatter, so the header shows the minute that the id
     * groups by.
     */
    fun getHeaderText(position: Int): String = TIME.print(rowData[position].guideEvent.startTime)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.schedule_row, parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val row = rowData[position]
        val event = row.guideEvent
        holder.name.text = event.name
        // listOfNotNull drops a null location, which leaves only the time range and no " · "
        // separator.
        holder.details.text = listOfNotNull(TIME.print(event.startTime) + " – " + TIME.print(event.endTime), event.location)
                .joinToString(" · ")
        holder.tracks.setColors(event.trackColors)
        // Ad hoc events get no add button, and the row click below opens no details for them.
        holder.add.visibility = if (row.isAdHocEvent) View.GONE else View.VISIBLE
        if (!row.isAdHocEvent) {
            // A null status shows the add icon, WAITLISTED shows the waitlist icon, and any other
            // status shows the added icon.
            holder.add.setImageResource(when (ScheduleUtil.status(context, event.id!!)) {
                null -> R.drawable.ic_schedule_add
                ScheduleUtil.WAITLISTED -> R.drawable.ic_schedule_waitlisted
                else -> R.drawable.ic_schedule_added
            })
        }
        // adapterPosition is read when the click happens, so the listener gets the row's place at
        // that moment rather than at bind time.
        holder.add.setOnClickListener { listener?.onAddToMySchedule(context, holder.adapterPosition) }
        holder.itemView.setOnClickListener { if (!row.isAdHocEvent) EventDetailsActivity.start(context, event.guideId, event.id!!) }
    }

    companion object {
        /**
         * One locale-dependent short-time formatter is shared by every adapter instance.
         */
        private val TIME = DateTimeFormat.shortTime()
    }
}
