/*
 * Gives the name of the guide's first menu item, in id order, with the given purpose, or null when
 * no item has it.
 */
package com.sydato.persistence.guide

import android.content.Context

import com.sydato.persistence.guideset.guide.Guide

object GuideUtil {
    @JvmStatic
    fun getFirstMenuItemNameWithPurpose(context: Context, guide: Guide, purpose: String): String? =
            guide.getDatabase(context).session.guideMenuItemDao.loadAll().firstOrNull { it.purpose == purpose }?.name
}
