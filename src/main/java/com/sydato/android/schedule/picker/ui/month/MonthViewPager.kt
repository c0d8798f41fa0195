/*
 * Gives the shared TimeViewPager logic its month-page adapter.
 */
package com.sydato.android.schedule.picker.ui.month

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.schedule.picker.adapter.MonthPagerAdapter
import com.sydato.android.schedule.picker.adapter.TimePagerAdapter
import com.sydato.android.schedule.picker.ui.TimeViewPager

import org.joda.time.LocalDate

class MonthViewPager(context: Context, attrs: AttributeSet) : TimeViewPager(context, attrs) {
    /**
     * toMutableList makes new lists, so the adapter never holds the caller's own date lists.
     */
    override fun createAdapter(firstDate: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>): TimePagerAdapter =
            MonthPagerAdapter(context, firstDate, enabledDates.toMutableList(), allDates.toMutableList())
}
