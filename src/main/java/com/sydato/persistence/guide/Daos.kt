/*
 * Query helpers over one downloaded guide's database, covering sessions, tracks, the guide row and
 * menu items, each mapped into entity objects. GuideEventDao builds every session query from one
 * SELECT plus a WHERE fragment and bound arguments, and returns sessions ordered by start time,
 * then id. Times are stored as text in TIME's pattern, which sorts in time order, so range
 * comparisons work on the strings. rows reads each cursor row through a lambda into a list.
 */
package com.sydato.persistence.guide

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Color

import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat

/**
 * Sessions; a track filter keeps the sessions on any of its tracks, null keeps all.
 */
class GuideEventDao(private val db: SQLiteDatabase, private val guideId: Int, private val timeZone: DateTimeZone) {

    fun load(id: Long): GuideEvent? = query("WHERE e.id = ?", listOf(id.toString())).firstOrNull()

    fun loadByIds(ids: Collection<Long>): List<GuideEvent> =
            query("WHERE e.id IN (${ids.joinToString(",") { "?" }})", ids.map { it.toString() })

    /**
     * The start is inclusive and the end exclusive. Track ids follow the two times in the argument
     * list, matching the order of the placeholders. For tracks [3, 7] the arguments are start,
     * end, "3", "7".
     */
    fun loadStartingBetween(start: LocalDateTime, end: LocalDateTime, tracks: List<Long>?): List<GuideEvent> =
            query("WHERE e.start_time >= ? AND e.start_time < ?" + trackFilter(tracks),
                    listOf(TIME.print(start), TIME.print(end)) + tracks.orEmpty().map { it.toString() })

    fun loadStartTimes(tracks: List<Long>?): List<LocalDateTime> =
            query("WHERE 1" + trackFilter(tracks), tracks.orEmpty().map { it.toString() }).map { it.startTime }

    /**
     * A null track list adds no condition. Otherwise a session is kept if any of its tracks is in
     * the list.
     */
    private fun trackFilter(tracks: List<Long>?) = if (tracks == null) "" else
        " AND e.id IN (SELECT event_id FROM event_track WHERE track_id IN (${tracks.joinToString(",") { "?" }}))"

    private fun query(where: String, args: List<String>): List<GuideEvent> =
            db.rawQuery("SELECT e.id, e.name, e.description, e.location, e.start_time, e.end_time, e.image, e.limited, " +
                    "(SELECT group_concat(t.color) FROM event_track et JOIN track t ON t.id = et.track_id WHERE et.event_id = e.id) " +
                    "FROM event e $where ORDER BY e.start_time, e.id", args.toTypedArray()).use { c ->
                rows(c) {
                    GuideEvent(c.getLong(0), guideId, c.getString(1), c.getString(2), c.getString(3),
                            TIME.parseLocalDateTime(c.getString(4)), TIME.parseLocalDateTime(c.getString(5)), c.getString(6),
                            c.getInt(7) != 0, c.getString(8)?.split(",")?.map { Color.parseColor(it) }.orEmpty(), timeZone)
                }
            }

    companion object {
        /**
         * Used here and by MyScheduleItemDao for both writing and parsing times. The pattern has
         * minute precision and no zone.
         */
        val TIME = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm")!!
    }
}

class GuideTrackDao(private val db: SQLiteDatabase, private val guideId: Int) {
    /**
     * Tracks come back sorted by name.
     */
    fun loadAll(): List<GuideTrack> = query("", emptyArray())

    fun loadForEvent(eventId: Long): List<GuideTrack> =
            query("WHERE id IN (SELECT track_id FROM event_track WHERE event_id = ?)", arrayOf(eventId.toString()))

    private fun query(where: String, args: Array<String>) = db.rawQuery("SELECT id, name, color FROM track $where ORDER BY name", args).use { c ->
        rows(c) { GuideTrack(c.getLong(0), guideId.toLong(), c.getString(1), Color.parseColor(c.getString(2))) }
    }
}

class GuideDao(private val db: SQLiteDatabase) {
    /**
     * Null when no guide row has this id.
     */
    fun load(id: Long): Guide? = db.rawQuery("SELECT id, name FROM guide WHERE id = ?", arrayOf(id.toString())).use { c ->
        rows(c) { Guide(c.getLong(0), c.getString(1)) }.firstOrNull()
    }
}

class GuideMenuItemDao(private val db: SQLiteDatabase) {
    /**
     * Menu items come back in id order.
     */
    fun loadAll(): List<GuideMenuItem> = db.rawQuery("SELECT id, name, purpose FROM menu_item ORDER BY id", null).use { c ->
        rows(c) { GuideMenuItem(c.getLong(0), c.getString(1), c.getString(2)) }
    }
}

/**
 * The sequence stops at the first null, so each row value must be non-null. The cursor moves one
 * row forward per element, starting from its current position.
 */
internal fun <T> rows(c: Cursor, row: () -> T): List<T> = generateSequence { if (c.moveToNext()) row() else null }.toList()
