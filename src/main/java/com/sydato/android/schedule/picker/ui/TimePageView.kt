/*
 * A LinearLayout base for one picker page that gathers the DayViews of its WeekView children after
 * inflation and sets each one's visual mode from a selected date. Subclasses choose the dates a
 * page shows through setDate and say whether a date needs a page change. dayViews stays null until
 * onFinishInflate, so setSelectedDate must only run after inflation.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

import org.joda.time.LocalDate

abstract class TimePageView : LinearLayout, AppThemeThemeable {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    protected var dayViews: MutableList<DayView>? = null

    abstract fun getPageChangeNeeded(date: LocalDate): Boolean

    abstract fun setDate(startDate: LocalDate, enableDates: List<LocalDate>, allDates: MutableList<LocalDate>, selectedDate: LocalDate?)

    /**
     * False for null or for any date not in the list.
     */
    protected fun isEnabled(date: LocalDate?, enableDates: List<LocalDate>): Boolean {
        return date != null && enableDates.contains(date)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Only direct WeekView children are scanned, in child order.
        dayViews = mutableListOf()

        (0 until childCount).forEach { i ->
            val child = getChildAt(i)

            if (child is WeekView) {
                dayViews!!.addAll(child.dayViews)
            }
        }
    }

    /**
     * Checks run in order. An empty slot is NOT_SELECTED, and a matching date is SELECTED even if
     * disabled. An enabled date that is today is NOT_SELECTED_CURRENT_DATE, and other enabled
     * dates are NOT_SELECTED. Anything else is DISABLED, so a disabled today gets no current-date
     * mark. The events flag passes through unchanged.
     */
    open fun setSelectedDate(selectedDate: LocalDate, animate: Boolean) {
        dayViews!!.forEach { day ->
            val mode: DayView.Mode

            if (day.localDate == null) {
                mode = DayView.Mode.NOT_SELECTED
            } else if (day.localDate.equals(selectedDate)) {
                mode = DayView.Mode.SELECTED
            } else if (day.isEnabledDate) {
                mode = if (isToday(day.localDate!!)) {
                    DayView.Mode.NOT_SELECTED_CURRENT_DATE
                } else {
                    DayView.Mode.NOT_SELECTED
                }
            } else {
                mode = DayView.Mode.DISABLED
            }

            day.setSelectedState(mode, day.dateHasEvents, animate)
        }
    }

    /**
     * Compared with today in the default time zone.
     */
    protected fun isToday(date: LocalDate): Boolean {
        return (date == LocalDate.now());
    }

    override fun applyTheme(theme: AppTheme?) {
        setBackgroundColor(theme!!.get(ThemeColor.PICKER_BGD))
    }
}
