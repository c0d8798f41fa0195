/*
 * Tests the schedule's data layer against the guide that TestGuide installs as guide 1001. It
 * checks a day's rows from LoadItems, the sets of days from DatesWithEventsQuery, and
 * ScheduleAdapter's headers and now position. Each check compares an expected list or set of
 * session names or dates from the sample data.
 */
package com.sydato.android.network

import android.content.ContentValues
import com.sydato.android.model.ScheduleRowData
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.util.DatesWithEventsQuery
import com.sydato.persistence.GuidebookDatabase
import com.sydato.persistence.guide.GuideEvent
import com.sydato.testing.TestGuide
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScheduleDataTest {

    private val context = RuntimeEnvironment.getApplication()
    private val guide = TestGuide.install(context)
    private val march9 = LocalDate(2026, 3, 9)
    private val march10 = LocalDate(2026, 3, 10)

    /**
     * Writes straight into the app database a My Schedule row marking event 6 added, plus an ad
     * hoc event at 15:00 on the second day. use closes the database afterwards.
     */
    private fun addToMySchedule() = GuidebookDatabase(context).use {
        it.writableDatabase.insert("my_schedule_item", null, ContentValues().apply {
            put("guide_id", 1001); put("event_id", 6); put("status", "added")
        })
        it.writableDatabase.insert("adhoc_event", null, ContentValues().apply {
            put("guide_id", 1001); put("name", "Coffee with Ana"); put("start_time", "2026-03-10T15:00"); put("end_time", "2026-03-10T15:30")
        })
    }

    /**
     * Runs the loader that load builds, with a listener that stores the delivered rows, then waits
     * for them and returns their session names in order.
     */
    private fun names(load: (LoadItems.Listener) -> LoadItems): List<String> {
        var rows: List<ScheduleRowData>? = null
        load(object : LoadItems.Listener {
            override fun onItemsLoaded(rowData: List<ScheduleRowData>?) { rows = rowData }
        }).queueSerial()
        TestGuide.waitFor { rows != null }
        return rows!!.map { it.guideEvent.name }
    }

    @Test
    fun loadsADaysRows() {
        // The 01:00 session after the 9th belongs to the 9th: days start at 04:00.
        assertEquals(listOf("Opening Keynote", "Kotlin Deep Dive", "Lunch", "Late Night Hack"),
                names { LoadItems.getLoadAll(EventsForDateQuery(march9, 4, 1001, null), march9, 4, guide, context, it) })
        // Passing the id list [2] keeps two of the four sessions.
        assertEquals(listOf("Kotlin Deep Dive", "Late Night Hack"),
                names { LoadItems.getLoadAll(EventsForDateQuery(march9, 4, 1001, listOf(2L)), march9, 4, guide, context, it) })
        addToMySchedule()
        // The attending rows for the second day are the added session followed by the ad hoc
        // event.
        assertEquals(listOf("Design Systems", "Coffee with Ana"),
                names { LoadItems.getLoadAttending(EventsForDateQuery(march10, 4, 1001, null), march10, 4, guide, context, it) })
    }

    @Test
    fun datesWithSessions() {
        addToMySchedule()
        val events = guide.getDatabase(context).session.guideEventDao
        val myItems = GuidebookDatabase(context).newAppSession().myScheduleItemDao
        val query = DatesWithEventsQuery(context, 1001, 4, listOf(3L))
        // Every date with sessions: four of them, with no entry for the day between the last two.
        assertEquals(setOf(march9, march10, LocalDate(2026, 3, 11), LocalDate(2026, 3, 13)), query.getAllDates(events))
        // With the track list [3], only the second and third days remain.
        assertEquals(setOf(march10, LocalDate(2026, 3, 11)), query.getDatesWithTracks(events))
        assertEquals(setOf(march10), query.getAttending(events, myItems, 1001, true))
        assertEquals(emptySet<LocalDate>(), query.getAttending(events, myItems, 1001, false))
    }

    @Test
    fun adapterGroupsRowsByStartTimeAndFindsNow() {
        // Loads the second day's sessions from 04:00 to 04:00 the next day, with no filter, as
        // adapter rows.
        val rows = guide.getDatabase(context).session.guideEventDao
                .loadStartingBetween(LocalDateTime(2026, 3, 10, 4, 0), LocalDateTime(2026, 3, 11, 4, 0), null)
                .map { ScheduleRowData(it, false) }
        val adapter = ScheduleAdapter(context, DateTimeZone.UTC, false, rows)
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1))
        assertEquals(-1, adapter.nowPosition)

        val now = LocalDateTime.now(DateTimeZone.UTC)
        fun event(id: Long, start: LocalDateTime) =
                ScheduleRowData(GuideEvent(id, 1001, "Session $id", null, null, start, start.plusHours(1), null, false, emptyList(), DateTimeZone.UTC), false)
        // The sessions are an hour long and start 3 hours ago, 30 minutes ago and in an hour. Only
        // the second is running, so nowPosition is 1, and rows 1 and 2 start at different times,
        // so their headers differ.
        adapter.refresh(listOf(event(1, now.minusHours(3)), event(2, now.minusMinutes(30)), event(3, now.plusHours(1))))
        assertEquals(1, adapter.nowPosition)
        assertNotEquals(adapter.getHeaderText(1), adapter.getHeaderText(2))
    }
}
