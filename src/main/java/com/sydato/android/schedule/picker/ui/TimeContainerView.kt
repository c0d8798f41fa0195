/*
 * A FrameLayout base for the picker container that takes page events as a TimeViewPager.Listener,
 * leaving them empty here, and relays date taps to its own listener. Subclasses supply applyDates
 * and setSelectedDate, and setDates only forwards to applyDates. getFirstDate works out the anchor
 * date that paging starts from, using the device's first locale.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.support.v4.os.LocaleListCompat
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

import java.util.Locale

import org.joda.time.LocalDate

abstract class TimeContainerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), TimeViewPager.Listener, AppThemeThemeable {
    private val headerViews = mutableListOf<TextView>()
    var listener: TimeContainerView.Listener? = null

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    fun setDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        applyDates(enabledDates, allDates)
    }

    abstract fun applyDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>)

    abstract fun setSelectedDate(date: LocalDate, animate: Boolean)

    /**
     * Needs a non-empty list, since first() throws on an empty one. Joda's setCopy moves within
     * the Monday-to-Sunday week, so for a Wednesday, setting Monday gives two days earlier but
     * setting Sunday gives four days later; shouldSubtractOneWeek can then step the result back
     * seven days.
     */
    fun getFirstDate(enabledDates: List<LocalDate>): LocalDate {
        // Only the first entry of the default locale list is used.
        val locale: Locale = LocaleListCompat.getDefault().get(0)

        val firstDate = enabledDates.first()
        val startOfWeek = firstDate.dayOfWeek().setCopy(RangeCalculator.getWeekStartForLocale(locale))

        if (RangeCalculator.shouldSubtractOneWeek(locale)) {
            return startOfWeek.minusWeeks(1)
        }

        return startOfWeek
    }

    /**
     * Each direct child that is a TextView is collected as a header view.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        (0..childCount).map { getChildAt(it) }.filterIsInstance<TextView>().forEach { headerViews.add(it) }
    }

    // Draws children in reverse order
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        return childCount - i - 1
    }

    /**
     * Dropped when no listener is set.
     */
    override fun onDateSelected(date: LocalDate) {
        listener?.onDateSelected(date)
    }

    interface Listener {
        fun onDateSelected(date: LocalDate?)
    }

    override fun applyTheme(theme: AppTheme?) {
        setBackgroundColor(theme!!.get(ThemeColor.PICKER_BGD))
    }
}
