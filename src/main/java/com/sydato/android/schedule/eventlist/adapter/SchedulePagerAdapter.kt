/*
 * Supplies a pager with one ScheduleFragment per calendar day from firstDate to lastDate
 * inclusive. Each page gets the host fragment's arguments plus its day, the isMySchedule flag and
 * whether that day is in the dates list. setDates updates the list and range and calls
 * notifyDataSetChanged only when one of them changed. Because getItemPosition returns
 * POSITION_NONE, that call rebuilds every page. indexOf maps a date back to its page.
 */
package com.sydato.android.schedule.eventlist.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter

import com.sydato.android.schedule.fragment.ScheduleFragment

import java.util.ArrayList

import org.joda.time.Days
import org.joda.time.LocalDate

class SchedulePagerAdapter(
    private var fragment: Fragment,
    private val isMySchedule: Boolean
) : FragmentStatePagerAdapter(fragment.childFragmentManager) {

    private val baseParams: Bundle?
        get() = fragment.arguments

    private val dates = ArrayList<LocalDate>()
    private var firstDate: LocalDate = LocalDate.now()
    private var lastDate: LocalDate = LocalDate.now()

    fun setDates(dates: List<LocalDate>, firstDate: LocalDate, lastDate: LocalDate) {
        var anyChange = false
        // Order is ignored, so the same dates given in another order count as no change.
        if (this.dates.containsAll(dates) && this.dates.size == dates.size) {
            // same dates as before, nothing to replace
        } else {
            this.dates.clear()
            this.dates.addAll(dates)
            anyChange = true
        }

        if (this.firstDate != firstDate || this.lastDate != lastDate) {
            this.firstDate = firstDate
            this.lastDate = lastDate
            anyChange = true
        }

        if (anyChange) {
            notifyDataSetChanged()
        }
    }

    override fun getCount(): Int {
        // The range is inclusive, so firstDate Monday to lastDate Wednesday gives 2 + 1 = 3 pages.
        return Days.daysBetween(firstDate, lastDate).days + 1
    }

    override fun getItem(position: Int): Fragment {
        val params = Bundle(baseParams)

        val date = firstDate.plusDays(position)
        params.putSerializable("date", date)
        params.putBoolean("isMySchedule", isMySchedule)
        // Days missing from dates still get a page, marked as not enabled.
        params.putBoolean("isEnabledDate", dates.contains(date))

        val scheduleFragment = ScheduleFragment()
        scheduleFragment.arguments = params
        return scheduleFragment
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }

    fun indexOf(date: LocalDate): Int {
        if (date > lastDate || date < firstDate) return -1

        // With firstDate the 1st, the 4th maps to page 3.
        return Days.daysBetween(firstDate, date).days
    }
}
