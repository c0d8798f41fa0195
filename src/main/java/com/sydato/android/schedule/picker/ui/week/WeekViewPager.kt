/*
 * Gives TimeViewPager its week-page adapter, built from the first date and new mutable copies of
 * the enabled and all-date lists.
 */
package com.sydato.android.schedule.picker.ui.week

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.schedule.picker.adapter.TimePagerAdapter
import com.sydato.android.schedule.picker.adapter.WeekPagerAdapter
import com.sydato.android.schedule.picker.ui.TimeViewPager

import org.joda.time.LocalDate

class WeekViewPager(context: Context, attrs: AttributeSet) : TimeViewPager(context, attrs) {
    override fun createAdapter(firstDate: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>): TimePagerAdapter =
            WeekPagerAdapter(context, firstDate, enabledDates.toMutableList(), allDates.toMutableList())
}
