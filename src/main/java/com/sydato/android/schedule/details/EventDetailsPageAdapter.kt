/*
 * Serves exactly two pages: position 0 is the details page and any other position the discussion
 * page. Each page gets a fresh arguments bundle holding guideId and id as longs.
 */
package com.sydato.android.schedule.details

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.sydato.android.R

/**
 * The session's Details page and its Discussion page.
 */
class EventDetailsPageAdapter(
        fragmentManager: FragmentManager,
        private val context: Context?,
        private val guideId: Long,
        private val sessionId: Long,
        private val isLimitedEvent: Boolean,
        private val isAdhoc: Boolean) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getCount() = 2

    /**
     * The state adapter calls getItem only for a page without a saved fragment, so each call
     * builds a new instance. Both fragments read the same two keys.
     */
    override fun getItem(position: Int): Fragment = (if (position == 0) EventDetailsPageFragment() else DiscussionFragment()).apply {
        arguments = Bundle().apply {
            putLong("guideId", guideId)
            putLong("id", sessionId)
        }
    }

    /**
     * context must not be null by the time page titles are requested.
     */
    override fun getPageTitle(position: Int): CharSequence = context!!.getString(if (position == 0) R.string.DETAILS else R.string.DISCUSSION)
}
