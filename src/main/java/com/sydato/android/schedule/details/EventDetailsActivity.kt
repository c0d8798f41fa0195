/*
 * Hosts the details fragment inside SingleFragmentModuleActivity. start puts the session id and
 * the guide parameters into the intent. makeFragment copies the activity's extras into the
 * fragment, so the fragment reads the same keys.
 */
package com.sydato.android.schedule.details

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

import com.sydato.android.app.activity.SingleFragmentModuleActivity
import com.sydato.android.schedule.details.fragment.EventDetailsFragment
import com.sydato.module_common.GuideParams
import com.sydato.util.BundleUtil

/**
 * Shows a session's details; its fragment gets the extras "guideId" and "id".
 */
class EventDetailsActivity : SingleFragmentModuleActivity() {

    override fun makeFragment(): Fragment = EventDetailsFragment().also { BundleUtil.transferExtras(this, it) }

    companion object {
        @JvmStatic
        fun start(context: Context, guideId: Int, sessionId: Long) {
            val intent = Intent(context, EventDetailsActivity::class.java).putExtra("id", sessionId)
            // The guide id goes in through GuideParams so the base activity can read it back as
            // GuideParams.GUIDE_ID.
            GuideParams(guideId).setAsExtras(intent)
            context.startActivity(intent)
        }
    }
}
