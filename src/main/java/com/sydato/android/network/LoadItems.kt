/*
 * Each instance pairs one load function with a listener, and the two factories differ only in that
 * function. queueSerial runs the function on one shared background thread, so loads finish one
 * after another in submission order. It then posts the rows to the main looper, where the cancel
 * flag is checked. Cancelling does not stop a load already running; it only stops delivery.
 */
package com.sydato.android.network

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guideset.guide.Guide

import java.util.concurrent.Executors

import org.joda.time.LocalDate

/**
 * Loads a day's rows off the main thread, one load at a time, and hands them to the listener on
 * the main thread unless cancelled.
 */
class LoadItems private constructor(private val load: () -> List<ScheduleRowData>, private val listener: Listener) {

    interface Listener {
        fun onItemsLoaded(rowData: List<ScheduleRowData>?)
    }

    /**
     * Written by cancel and read in the posted delivery; volatile keeps the write visible across
     * threads.
     */
    @Volatile
    private var cancelled = false

    fun queueSerial() {
        SERIAL.execute {
            // An exception thrown by the load escapes on the worker thread, and nothing is
            // delivered.
            val rows = load()
            Handler(Looper.getMainLooper()).post {
                // The flag is checked at delivery time, so a load cancelled while it runs is still
                // computed but then discarded.
                if (!cancelled) listener.onItemsLoaded(rows)
            }
        }
    }

    fun cancel() {
        cancelled = true
    }

    companion object {
        /**
         * One thread for the whole process is shared by every instance, which keeps loads strictly
         * ordered.
         */
        private val SERIAL = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun getLoadAll(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, context: Context, listener: Listener) =
                LoadItems({
                    // query must not be null. Rows keep the order the DAO returns and are all
                    // flagged as sessions.
                    guide.getDatabase(context).session.guideEventDao.loadStartingBetween(query!!.start, query.end, query.tracks)
                            .map { ScheduleRowData(it, false) }
                }, listener)

        /**
         * The attendee's sessions and ad hoc events of the day, whatever their tracks.
         */
        @JvmStatic
        fun getLoadAttending(query: EventsForDateQuery?, date: LocalDate?, hourOffset: Int, guide: Guide, context: Context, listener: Listener) =
                LoadItems({
                    // Sessions come from the guide's database by the event ids held in My
                    // Schedule. Ad hoc events come from My Schedule itself, built in the guide's
                    // time zone.
                    ScheduleUtil.myScheduleItems(context) { items ->
                        val events = guide.getDatabase(context).session.guideEventDao.loadByIds(items.eventIds(guide.guideId))
                                .map { ScheduleRowData(it, false) } +
                                items.loadAdHocEvents(guide.guideId, guide.summary.dateTimeZone).map { ScheduleRowData(it, true) }
                        // Keeps rows starting at or after start and strictly before end, then
                        // sorts them by start time. With hourOffset 5 the day runs from 05:00 to
                        // 05:00 the next morning, so a 04:30 start belongs to the previous day.
                        events.filter { !it.guideEvent.startTime.isBefore(query!!.start) && it.guideEvent.startTime.isBefore(query.end) }
                                .sortedBy { it.guideEvent.startTime }
                    }
                }, listener)
    }
}
