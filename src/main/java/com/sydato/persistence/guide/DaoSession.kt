/*
 * Builds the four DAOs over one guide database. The event and track DAOs carry that guide's id,
 * and events also its time zone.
 */
package com.sydato.persistence.guide

import android.database.sqlite.SQLiteDatabase

import org.joda.time.DateTimeZone

class DaoSession(db: SQLiteDatabase, guideId: Int, timeZone: DateTimeZone) {
    val guideEventDao = GuideEventDao(db, guideId, timeZone)
    val guideTrackDao = GuideTrackDao(db, guideId)
    val guideDao = GuideDao(db)
    val guideMenuItemDao = GuideMenuItemDao(db)
}
