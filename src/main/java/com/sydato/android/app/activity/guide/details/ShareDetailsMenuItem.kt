/*
 * Adds a Share entry to the options menu at the order the caller passes. When that entry is
 * selected, it builds a plain-text message and opens the system chooser.
 */
package com.sydato.android.app.activity.guide.details

import android.app.Activity
import android.content.Intent
import android.view.Menu
import android.view.MenuItem

import com.sydato.android.R
import com.sydato.module_common.MenuDelegate
import com.sydato.persistence.guide.Guide
import com.sydato.persistence.guide.GuideEvent

/**
 * A Share action that sends the session's name, day and time to other apps.
 */
class ShareDetailsMenuItem(private val activity: Activity, private val guide: Guide, private val session: GuideEvent) : MenuDelegate {

    override fun onCreateOptionsMenu(menu: Menu, order: Int) {
        menu.add(Menu.NONE, R.id.share, order, R.string.SHARE).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning false for other items lets the menu keep dispatching them to other handlers.
        if (item.itemId != R.id.share) return false
        // The template gets the session name, the start as weekday name, day, full month name and
        // 24-hour time, and the guide name.
        val text = activity.getString(R.string.SHARE_TEXT, session.name, session.startTime.toString("EEEE d MMMM, HH:mm"), guide.name)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // The chooser makes the user pick a target app each time rather than using a default.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.SHARE)))
        return true
    }
}
