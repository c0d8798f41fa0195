/*
 * Hosts one ScheduleContainerFragment and forwards refresh calls to it. makeFragment creates the
 * fragment, keeps a reference to it and passes it with the activity to BundleUtil.transferExtras,
 * so the tracks, title and guide extras that start sets can reach it.
 */
package com.sydato.android.schedule

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment

import com.sydato.android.app.activity.SingleFragmentModuleActivity
import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.module_common.GuideParams
import com.sydato.persistence.guide.GuideTrack
import com.sydato.util.BundleUtil

class ScheduleActivity : SingleFragmentModuleActivity() {

    private var fragment: ScheduleContainerFragment? = null

    fun refresh() {
        // Does nothing when makeFragment has not yet created the fragment.
        if (fragment != null) fragment!!.refresh()
    }

    override fun makeFragment(): Fragment {
        this.fragment = ScheduleContainerFragment()
        BundleUtil.transferExtras(this, this.fragment)
        return this.fragment!!
    }

    companion object {
        @JvmStatic
        fun start(context: Context, track: GuideTrack) {
            val intent = Intent(context, ScheduleActivity::class.java)
            // The track id is stored as a string under the tracks key.
            intent.putExtra("tracks", "${track.id}")
            intent.putExtra("title", track.name)
            GuideParams(track.guideId.toInt()).setAsExtras(intent)
            context.startActivity(intent)
        }
    }
}
