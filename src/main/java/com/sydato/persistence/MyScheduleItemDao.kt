/*
 * Reads and writes the attendee's My Schedule entries and ad hoc events in the app database,
 * always filtered by guide id. Entries are keyed by guide and session id, and inserting an
 * existing pair replaces its status and reminder. Ad hoc events are stored with times written by
 * GuideEventDao.TIME. They come back as GuideEvent objects in the given time zone, ordered by
 * start time.
 */
package com.sydato.persistence

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guide.GuideEventDao
import com.sydato.persistence.guide.rows

import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

/**
 * The attendee's My Schedule: the sessions added (status "added", or "registered" / "waitlisted"
 * for capacity-limited ones) and the ad hoc events made in the app.
 */
class MyScheduleItemDao(private val db: SQLiteDatabase) {

    /**
     * Returns an empty list when nothing from this guide is in My Schedule. No ORDER BY is given.
     */
    fun eventIds(guideId: Int): List<Long> =
            db.rawQuery("SELECT event_id FROM my_schedule_item WHERE guide_id = ?", arrayOf(guideId.toString())).use { c ->
                rows(c) { c.getLong(0) }
            }

    /**
     * Null when the session isn't in My Schedule.
     */
    fun status(guideId: Int, eventId: Long): String? =
            db.rawQuery("SELECT status FROM my_schedule_item WHERE guide_id = ? AND event_id = ?",
                    arrayOf(guideId.toString(), eventId.toString())).use { c -> rows(c) { c.getString(0) }.firstOrNull() }

    fun loadAdHocEvents(guideId: Int, timeZone: DateTimeZone): List<GuideEvent> =
            db.rawQuery("SELECT id, name, start_time, end_time FROM adhoc_event WHERE guide_id = ? ORDER BY start_time",
                    arrayOf(guideId.toString())).use { c ->
                rows(c) {
                    // Ad hoc events have no description, location, image or tracks, and are never
                    // capacity-limited. Their times are parsed back with the pattern they were
                    // written with.
                    GuideEvent(c.getLong(0), guideId, c.getString(1), null, null, GuideEventDao.TIME.parseLocalDateTime(c.getString(2)),
                            GuideEventDao.TIME.parseLocalDateTime(c.getString(3)), null, false, emptyList(), timeZone)
                }
            }

    /**
     * Null when the session is not in My Schedule.
     */
    fun reminderMinutes(guideId: Int, eventId: Long): Int? =
            db.rawQuery("SELECT reminder_minutes FROM my_schedule_item WHERE guide_id = ? AND event_id = ?",
                    arrayOf(guideId.toString(), eventId.toString())).use { c -> rows(c) { c.getInt(0) }.firstOrNull() }

    fun insert(guideId: Int, eventId: Long, status: String, reminderMinutes: Int) {
        // CONFLICT_REPLACE swaps out any row with the same (guide_id, event_id). Re-adding a
        // session therefore updates its status and reminder rather than failing.
        db.insertWithOnConflict("my_schedule_item", null, ContentValues().apply {
            put("guide_id", guideId)
            put("event_id", eventId)
            put("status", status)
            put("reminder_minutes", reminderMinutes)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun delete(guideId: Int, eventId: Long) {
        // Deleting a session that is not in My Schedule changes nothing.
        db.delete("my_schedule_item", "guide_id = ? AND event_id = ?", arrayOf(guideId.toString(), eventId.toString()))
    }

    fun insertAdHocEvent(guideId: Int, name: String, start: LocalDateTime, end: LocalDateTime): Long =
            db.insert("adhoc_event", null, ContentValues().apply {
                put("guide_id", guideId)
                put("name", name)
                put("start_time", GuideEventDao.TIME.print(start))
                put("end_time", GuideEventDao.TIME.print(end))
            })
}
