/*
 * Finds the session in the guide's stored session, keyed by the guideId argument, and fills four
 * text fields. If no event has the given id, the inflated layout is returned unfilled.
 */
package com.sydato.android.schedule.details

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.sydato.android.R
import com.sydato.persistence.Persistence

import org.joda.time.format.DateTimeFormat

/**
 * A session's time, place, tracks and description.
 */
class EventDetailsPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.event_details_page, container, false)
        // guideId and id arrive as longs in the arguments bundle built by the page adapter.
        val session = Persistence.GUIDE_SESSION.get(arguments!!.getLong("guideId"))
        val event = session.guideEventDao.load(arguments!!.getLong("id")) ?: return view
        val time = DateTimeFormat.shortTime()
        // The time reads as weekday, day and month, then start – end in the locale's short time
        // format.
        view.findViewById<TextView>(R.id.detailsTime).text =
                "${event.startTime.toString("EEEE d MMMM")}, ${time.print(event.startTime)} – ${time.print(event.endTime)}"
        view.findViewById<TextView>(R.id.detailsPlace).text = event.location
        // Tracks linked to the event are joined with commas, and an event with no tracks leaves
        // the field empty.
        view.findViewById<TextView>(R.id.detailsTracks).text = session.guideTrackDao.loadForEvent(event.id!!).joinToString(", ") { it.name }
        view.findViewById<TextView>(R.id.detailsDescription).text = event.description
        return view
    }
}
