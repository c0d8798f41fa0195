/*
 * Stores one note text per guide, item type and item id. load gives null when there is no note.
 * Saving again under the same key replaces the text, through CONFLICT_REPLACE on the table's
 * primary key.
 */
package com.sydato.persistence

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.sydato.persistence.guide.rows

/**
 * The attendee's notes, one per item (type 1: a session) of a guide.
 */
class NoteDao(private val db: SQLiteDatabase) {
    fun load(guideId: Int, type: Int, itemId: String): String? =
            db.rawQuery("SELECT text FROM note WHERE guide_id = ? AND type = ? AND item_id = ?",
                    arrayOf(guideId.toString(), type.toString(), itemId)).use { c -> rows(c) { c.getString(0) }.firstOrNull() }

    fun save(guideId: Int, type: Int, itemId: String, text: String) {
        db.insertWithOnConflict("note", null, ContentValues().apply {
            put("guide_id", guideId)
            put("type", type)
            put("item_id", itemId)
            put("text", text)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }
}
