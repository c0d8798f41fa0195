/*
 * Base ViewPager adapter that also listens for page changes, leaving page views, page count,
 * per-page first dates, positions and date ranges to subclasses. The page count is fixed once, at
 * construction. Each live page is kept in baseViews under its position, from instantiateItem until
 * destroyItem. This lets a new selected date reach every page on screen, while pages created later
 * read it from selectedDate.
 */
package com.sydato.android.schedule.picker.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

import com.sydato.android.schedule.picker.ui.TimePageView
import com.sydato.android.schedule.picker.util.LocalDateRange

import org.joda.time.LocalDate

abstract class TimePagerAdapter(
    protected var context: Context,
    protected var firstDate: LocalDate,
    protected var enabledDates: MutableList<LocalDate>,
    protected var allDates: MutableList<LocalDate>):  PagerAdapter(), ViewPager.OnPageChangeListener {

    abstract fun createBaseView(container: ViewGroup, position: Int): TimePageView
    abstract fun calculateCount(): Int
    abstract fun getFirstDate(position: Int): LocalDate
    abstract fun getPositionForDate(date: LocalDate): Int
    abstract fun getDateRange(position: Int): LocalDateRange

    protected var countItems = 0
    /**
     * Holds only the pages currently instantiated by the pager, keyed by position.
     */
    protected var baseViews: HashMap<Int, TimePageView> = HashMap()

    init {
        // Runs inside the superclass constructor, so an override of calculateCount can use only
        // the constructor values held here, not properties the subclass declares itself.
        countItems = calculateCount()
    }

    var selectedDate : LocalDate? = null

    private fun selectDate(date: LocalDate, async: Boolean) {
        // Stored so pages instantiated later start with this selection, not only the pages now in
        // baseViews.
        selectedDate = date

        for (baseView in baseViews.values) {
            baseView.setSelectedDate(date, async)
        }

    }

    fun setSelectedDate(date: LocalDate, async: Boolean) {
        selectDate(date, async)
    }

    override fun getCount(): Int {
        return countItems
    }

    /**
     * instantiateItem returns the page view itself as the key, so identity with the view is the
     * match.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var baseView = createBaseView(container, position)

        baseViews.put(position, baseView)

        // A new page gets the current selection at creation, which keeps it consistent with pages
        // already updated by selectDate.
        baseView.setDate(getFirstDate(position), enabledDates, allDates, selectedDate)
        container.addView(baseView)
        return baseView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
        baseViews.remove(position)
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Empty here, so subclasses calling super.onPageSelected get no extra behaviour from the base.
     */
    override fun onPageSelected(position: Int) {

    }
}
