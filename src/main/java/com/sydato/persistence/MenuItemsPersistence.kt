/*
 * Loads the guide's menu items once, at construction. It picks items by purpose, or by the id
 * saved for this guide in the "menu_items" preferences.
 */
package com.sydato.persistence

import android.content.Context

import com.sydato.persistence.guide.DaoSession
import com.sydato.persistence.guide.GuideMenuItem

/**
 * The guide's menu items; the current one (the schedule until another is chosen) is kept in the
 * preferences.
 */
class MenuItemsPersistence(context: Context, private val guideId: Int, session: DaoSession) {
    private val preferences = context.getSharedPreferences("menu_items", Context.MODE_PRIVATE)
    private val items = session.guideMenuItemDao.loadAll()

    val myScheduleMenuItem: GuideMenuItem?
        get() = items.firstOrNull { it.purpose == "MySchedule" }

    val scheduleMenuItem: GuideMenuItem?
        get() = items.firstOrNull { it.purpose == "Schedule" }

    val currentItem: GuideMenuItem
        get() = items.firstOrNull { it.id == preferences.getLong("current_$guideId", -1L) } ?: scheduleMenuItem ?: items.first()

    fun setCurrentItem(id: Long) {
        // Saved under a per-guide key, so each guide keeps its own current item.
        preferences.edit().putLong("current_$guideId", id).apply()
    }
}
