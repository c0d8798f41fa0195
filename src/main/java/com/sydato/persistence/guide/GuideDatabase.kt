/*
 * Opens one downloaded guide's database file, named guide_<id>.db, at version 1. It creates no
 * tables. Its DAO session is built on first use over the writable database, then reused.
 */
package com.sydato.persistence.guide

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import org.joda.time.DateTimeZone

/**
 * One downloaded guide's database: its sessions, tracks and menu items.
 */
class GuideDatabase(context: Context, guideId: Int, timeZone: DateTimeZone) : SQLiteOpenHelper(context, fileName(guideId), null, 1) {

    val session: DaoSession by lazy { DaoSession(writableDatabase, guideId, timeZone) }

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        @JvmStatic
        fun fileName(guideId: Int) = "guide_$guideId.db"
    }
}
