/*
 * Opens the app's own SQLite database at version 1 and creates its three tables on first open.
 * newAppSession gives the DAOs over it.
 */
package com.sydato.persistence

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's own database: the attendee's My Schedule items, ad hoc events and notes.
 */
class GuidebookDatabase(context: Context) : SQLiteOpenHelper(context.applicationContext, "guidebook.db", null, 1) {

    /**
     * Each call builds a new DaoSession over the same writable database.
     */
    fun newAppSession() = DaoSession(writableDatabase)

    override fun onCreate(db: SQLiteDatabase) {
        // The key (guide_id, event_id) allows one My Schedule row per session per guide.
        db.execSQL("CREATE TABLE my_schedule_item (guide_id INTEGER, event_id INTEGER, status TEXT, " +
                "reminder_minutes INTEGER, PRIMARY KEY (guide_id, event_id))")
        db.execSQL("CREATE TABLE adhoc_event (id INTEGER PRIMARY KEY AUTOINCREMENT, guide_id INTEGER, name TEXT, " +
                "start_time TEXT, end_time TEXT)")
        // The key allows one note per guide, item type and item id.
        db.execSQL("CREATE TABLE note (guide_id INTEGER, type INTEGER, item_id TEXT, text TEXT, PRIMARY KEY (guide_id, type, item_id))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
