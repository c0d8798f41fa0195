/*
 * Groups the My Schedule and note DAOs over one app database.
 */
package com.sydato.persistence

import android.database.sqlite.SQLiteDatabase

class DaoSession(db: SQLiteDatabase) {
    val myScheduleItemDao = MyScheduleItemDao(db)
    val noteDao = NoteDao(db)
}
