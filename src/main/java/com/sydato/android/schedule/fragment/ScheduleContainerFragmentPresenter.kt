/*
 * Drives a schedule screen with one pager page per calendar day, a date picker, optional day tabs,
 * a bottom-navigation switch between the full and the personal schedule, and an empty state.
 * refresh() rebuilds a DatesWithEventsQuery from the fragment arguments, reloads the filtered and
 * the full date lists, and passes them to the picker and the pager adapter. It picks a new picker
 * mode only when the day span changes. Every way of choosing a day (picker, tabs, bus events,
 * "now") ends in setSelectedDate, which turns the date into a pager position counted from the
 * first of allDates. The personal-schedule flag and the track filter live in the fragment's
 * arguments bundle.
 */
package com.sydato.android.schedule.fragment

import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.Snackbar
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.text.format.DateUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.sydato.android.R
import com.sydato.android.controller.Now
import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.android.schedule.UserAwareViewPager
import com.sydato.android.schedule.eventlist.adapter.SchedulePagerAdapter
import com.sydato.android.schedule.picker.ui.SchedulePickerView
import com.sydato.android.schedule.picker.ui.TimeContainerView
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView
import com.sydato.android.schedule.util.DatesWithEventsQuery
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.util.ThemeUtil
import com.sydato.android.view.SpaceAwareEmptyState
import com.sydato.persistence.GuidebookDatabase
import com.sydato.persistence.guide.DaoSession
import com.sydato.persistence.guide.GuideMenuItem
import com.sydato.ui.component.ComponentBottomNavigationView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import org.joda.time.Days
import org.joda.time.LocalDate

class ScheduleContainerFragmentPresenter(
        val view: View,
        private val fragment: ScheduleContainerFragment,
        private var activity: AppCompatActivity,
        myScheduleItem: GuideMenuItem?,
        scheduleItem: GuideMenuItem?,
        initialDate: LocalDate
) : TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, TimeContainerView.Listener {

    private var context = activity.applicationContext
    private var guide = fragment.guide

    /**
     * Events come from the guide's own database, while myScheduleItemDao, the personal schedule,
     * is read from the app-wide session opened on the next line.
     */
    private var guideSession = guide.getDatabase(activity).session
    private var guidebookSession = GuidebookDatabase(activity).newAppSession()

    private var timeZone = guide.summary.dateTimeZone

    private var pagerPosition: Int = 0

    /**
     * The adapter gets the attending flag as it stands at construction.
     */
    private var adapter: SchedulePagerAdapter = SchedulePagerAdapter(fragment, isMySchedule)
    /**
     * Properties initialise in declaration order, so the pager is set up before the views below
     * are looked up; initViewPager uses only its parameters.
     */
    var viewPager: ViewPager = initViewPager(view, adapter)

    private val dayTabbedView: TabLayout = view.findViewById<TabLayout>(R.id.dayTabbedView)
    private val bottomNavigationView: BottomNavigationView = view.findViewById<ComponentBottomNavigationView>(R.id.scheduleBottomNav)
    private val schedulePicker: SchedulePickerView = view.findViewById<SchedulePickerView>(R.id.schedule_picker)
    private val emptyView = view.findViewById<SpaceAwareEmptyState>(R.id.empty)

    /**
     * dates holds the days that pass the current filter. allDates holds every event day plus every
     * attended day, and once sorted its first element is page 0.
     */
    private var dates: MutableList<LocalDate> = ArrayList()
    private var allDates: MutableList<LocalDate> = ArrayList()
    private var query: DatesWithEventsQuery = initQuery(fragment.arguments)

    private val monthFormat = SimpleDateFormat("MMMM yyyy", Locale.getDefault())

    /**
     * Holds the last selected day, used for the subtitle when the empty view is hidden again.
     */
    private var date: LocalDate = initialDate

    /**
     * No field backs this flag; every read and write goes through ScheduleUtil on the fragment's
     * arguments.
     */
    var isMySchedule: Boolean
        get() = ScheduleUtil.isAttending(fragment.arguments)
        set(value) {
            ScheduleUtil.setIsAttending(fragment.arguments, value)
        }

    init {
        if (showScheduleSwitcher) {
            bottomNavigationView.inflateMenu(R.menu.schedule_menu)
            bottomNavigationView.selectedItemId = if (isMySchedule) R.id.mySchedule else R.id.schedule
            bottomNavigationView.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(item: MenuItem): Boolean {
                    setIsMySchedule(item.itemId == R.id.mySchedule)
                    return true
                }
            })

            // Any menu item other than mySchedule takes the schedule item's name, and a missing
            // GuideMenuItem gives a null title.
            val menuSize = bottomNavigationView.menu.size()
            for (i in 0..menuSize - 1) {
                val menuItem = bottomNavigationView.menu.getItem(i)
                if (menuItem != null) {
                    if (menuItem.itemId == R.id.mySchedule) {
                        menuItem.title = myScheduleItem?.name
                    } else {
                        menuItem.title = scheduleItem?.name
                    }
                }
            }
        } else {
            bottomNavigationView.visibility = View.GONE
        }

        // Writes the companion-level flags, so each new presenter overwrites the value for every
        // instance.
        setUpDateFlags()
    }

    val showScheduleSwitcher: Boolean
        get() = ScheduleUtil.enableMyScheduleToggle(fragment.arguments)

    /**
     * An explicit request animates and may show a snackbar and toasts, while the implicit one
     * below does neither.
     */
    fun onEventMainThread(event: Now.ShowNowDateExplicit) {
        showNow(true, true)
    }

    fun onEventMainThread(event: Now.ShowNowDateImplicit) {
        showNow(false, false)
    }

    fun onEventMainThread(event: DaySelectedEvent) {
        setSelectedDate(event.day, true)
    }

    /**
     * Position is a day offset: with allDates starting on the 10th, page 2 is the 12th. Null until
     * dates are loaded.
     */
    fun getDateFromPagePosition(pagePosition: Int): LocalDate? {
        return if (!allDates.isEmpty()) allDates.first().plusDays(pagePosition) else null

    }

    override fun onDateSelected(date: LocalDate?) {
        setSelectedDate(date!!, false)
    }

    private fun refreshQuery() {
        query = initQuery(fragment.arguments)
    }

    /**
     * The fragment is told and refreshed only on a real change, but the argument is written in
     * both cases and only after that refresh call.
     */
    private fun setIsMySchedule(isMySchedule: Boolean) {
        if (this.isMySchedule != isMySchedule) {
            fragment.setMySchedule(isMySchedule)
            fragment.refresh()
        }

        this.isMySchedule = isMySchedule
    }

    /**
     * Both lists are loaded through the query field, so refreshQuery must run first.
     */
    fun refreshDates() {
        val dates = getFilteredDates(guideSession, guidebookSession, fragment.arguments)
        val allDates = getAllDates(guideSession, guidebookSession)

        dates.sort()
        allDates.sort()

        // Only the span length is compared. Moving from 10–13 to 11–14 keeps 3 days and does not
        // count as a change, but going from empty to non-empty does, through the size check.
        var daySpanChanged = false
        if (!this.allDates.isEmpty() && !allDates.isEmpty()) {
            val currentStart = this.allDates.first()
            val currentEnd = this.allDates.last()
            val currentTotal = Days.daysBetween(currentStart, currentEnd).days

            val incomingStart = allDates.first()
            val incomingEnd = allDates.last()
            val incomingTotal = Days.daysBetween(incomingStart, incomingEnd).days

            if (currentTotal != incomingTotal) {
                daySpanChanged = true
            }
        } else if (this.allDates.size != allDates.size) {
            daySpanChanged = true
        }
        this.allDates = allDates
        this.dates = dates

        if (!this.allDates.isEmpty()) {
            schedulePicker.setDates(dates, allDates)
        }

        // With an empty filtered list the adapter keeps its previous dates while the empty view is
        // shown.
        if (!dates.isEmpty()) {
            adapter.setDates(dates, allDates.first(), allDates.last())
        }

        if (daySpanChanged) {
            setPickerMode()
        }

        refreshEmptyView(dates)
    }

    fun shouldEnableNowButton(): Boolean {
        return !dates.isEmpty()
    }

    /**
     * The query is rebuilt first because refreshDates reads the query field.
     */
    fun refresh() {
        refreshQuery()
        refreshDates()
        adapter.notifyDataSetChanged()
    }

    fun setSelectedDate(date: LocalDate, animate: Boolean) {
        if (allDates.isEmpty()) {
            return
        }

        // The offset is counted from the first known day: with allDates starting on the 10th, the
        // 13th maps to item 3.
        val position = Days.daysBetween(allDates.first(), date).days
        viewPager.currentItem = position

        fragment.setActionBarSubtitle(getMonthFormattedDate(date))

        // The stored date and the saved last-viewed date are unclamped; only the picker gets the
        // date clamped to the known range.
        setDate(date)

        val validDate = getValidDate(date) ?: return

        schedulePicker.setSelectedDate(validDate, animate)

        ScheduleUtil.setLastViewedDate(context, date, guide.guideId)
    }

    private fun setDate(date: LocalDate?) {
        if (date == null) return

        this.date = date
    }

    /**
     * Clamps to the span of allDates: for 10th–13th, the 15th becomes the 13th and the 8th becomes
     * the 10th. With allDates empty the date comes back unchanged.
     */
    private fun getValidDate(date: LocalDate?): LocalDate? {
        var value: LocalDate? = date
        if (date == null) {
            value = null
        } else if (!allDates.isEmpty()) {
            value = if (allDates.first().compareTo(date) > 0) {
                allDates.first()
            } else if (allDates.last().compareTo(date) < 0) {
                allDates.last()
            } else {
                date
            }
        }
        return value
    }

    /**
     * Utility for adding flags for DateUtils class
     */
    private fun setUpDateFlags() {
        flags = DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_ABBREV_MONTH or DateUtils.FORMAT_SHOW_WEEKDAY or
                DateUtils.FORMAT_ABBREV_WEEKDAY or DateUtils.FORMAT_ABBREV_ALL

        // Without a start date startCal keeps the current time, so the year shows whenever the end
        // date falls in another year than today.
        if (guide.summary.hasEndDate()) {
            val startCal = GregorianCalendar()
            if (guide.summary.hasStartDate()) {
                startCal.time = guide.summary.startDate
            }

            val endCal = GregorianCalendar()
            endCal.time = guide.summary.endDate

            if (startCal.get(Calendar.YEAR) != endCal.get(Calendar.YEAR)) {
                flags = flags or DateUtils.FORMAT_SHOW_YEAR
            }
        }
    }

    private fun refreshEmptyView(dates: List<LocalDate>) {
        if (dates.size == 0) {
            viewPager.visibility = View.GONE
            emptyView.visibility = View.VISIBLE
            fragment.clearActionBarSubtitle()
        } else {
            viewPager.visibility = View.VISIBLE
            emptyView.visibility = View.GONE
            // The subtitle shows the month of the stored date, not of the page on screen.
            fragment.setActionBarSubtitle(getMonthFormattedDate(date))
        }
    }

    private fun showNow(isExplicit: Boolean, showSnackbar: Boolean) {
        // setClosestDateWithSessions runs before Now.showNowTime, so the selection is already
        // applied if one of the exceptions below is raised.
        try {
            setClosestDateWithSessions(isExplicit, showSnackbar)
            Now.showNowTime(LocalDate.now())
        } catch (e: Now.AfterEventException) {
            // Implicit requests swallow both out-of-range exceptions without feedback.
            if (isExplicit) {
                Toast.makeText(activity, R.string.NOW_AFTER_EVENT, Toast.LENGTH_LONG).show()
            }
        } catch (e: Now.BeforeEventException) {
            if (isExplicit) {
                Toast.makeText(activity, R.string.NOW_BEFORE_EVENT, Toast.LENGTH_LONG).show()
            }
        }

    }

    /**
     * Today is chosen when there are no filtered dates or today has events. Otherwise the first
     * later date wins, falling back to the last one: with the 3rd, 5th and 9th, today the 6th
     * gives the 9th, and today the 10th also gives the 9th.
     */
    private fun setClosestDateWithSessions(animate: Boolean, showSnackbar: Boolean) {
        if (dates.isEmpty() || dates.contains(LocalDate.now())) {
            val todaysDate = LocalDate.now()
            setSelectedDate(todaysDate, animate)
            return
        }

        var closestDate = dates.last()

        for (date in dates) {
            if (date.isAfter(LocalDate.now())) {
                closestDate = date
                break
            }
        }

        setSelectedDate(closestDate, animate)

        // The snackbar appears only when today was not selected.
        if (showSnackbar) {
            val snackbar = Snackbar.make(view, context.getString(R.string.NO_EVENTS_TODAY), Snackbar.LENGTH_LONG)
            ThemeUtil.themeSnackbar(context, snackbar)
            snackbar.show()
        }
    }

    private fun initViewPager(view: View, adapter: SchedulePagerAdapter): ViewPager {
        val viewPager = view.findViewById<UserAwareViewPager>(R.id.view_pager)
        val context = view.context

        viewPager.setPageMargin(context.resources.getDimensionPixelOffset(R.dimen.view_pager_fragment_margin))
        viewPager.adapter = adapter
        // Registering here routes swipes to onPageSelected.
        viewPager.addOnPageChangeListener(this)
        return viewPager
    }

    private fun getFilteredDates(guideSession: DaoSession, guidebookSession: com.sydato.persistence.DaoSession, args: Bundle?): MutableList<LocalDate> {
        val dates = executeQuery(query, guideSession, guidebookSession, args)

        val datesList = ArrayList<LocalDate>()
        datesList.addAll(dates)
        return datesList
    }

    /**
     * Attended days are added so allDates also covers days that only appear in the personal
     * schedule.
     */
    private fun getAllDates(guideSession: DaoSession, guidebookSession: com.sydato.persistence.DaoSession): MutableList<LocalDate> {
        val datesWithEvents = query.getAllDates(guideSession.guideEventDao)
        val datesWithSessions = query.getAttending(guideSession.guideEventDao, guidebookSession.myScheduleItemDao, guide.guideId, true)
        val combinedDates = ArrayList<LocalDate>()
        combinedDates.addAll(datesWithEvents)
        combinedDates.addAll(datesWithSessions)

        return combinedDates
    }

    private fun initQuery(args: Bundle?): DatesWithEventsQuery {
        val tracks = ScheduleUtil.getTracks(args)
        // The track filter comes from the arguments, so a change to the tracks takes effect only
        // after refreshQuery.
        return DatesWithEventsQuery(activity, guide.guideId, 4, tracks)
    }

    private fun executeQuery(query: DatesWithEventsQuery?, guideSession: DaoSession, guidebookSession: com.sydato.persistence.DaoSession, args: Bundle?): Set<LocalDate> {
        // The attending flag in the arguments picks personal-schedule dates or track-filtered
        // dates.
        return if (ScheduleUtil.isAttending(args)) {
            query!!.getAttending(guideSession.guideEventDao, guidebookSession.myScheduleItemDao, guide.guideId, ScheduleUtil.isAttending(args))
        } else {
            query!!.getDatesWithTracks(guideSession.guideEventDao)
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Tabs without a custom view are ignored, and any other custom view must be a
        // ScheduleTabView or the cast fails.
        if (tab!!.customView != null) {
            val tabView = tab.customView as ScheduleTabView

            tabView.setTabSelected(false)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A tab's date reaches setSelectedDate without animation, and a tab with no date throws.
        val tabView = tab?.customView as ScheduleTabView

        tabView.setTabSelected(true)
        val date = tabView.date

        setSelectedDate(date!!, false)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        this.pagerPosition = position
        // Only the position is forwarded; the selected date and subtitle are not updated here.
        fragment.onPageSelected(position)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    fun onViewStateRestored() {
        // Applies the mode again after restore, because the MONTH branch depends on the picker's
        // own mode state.
        setPickerMode()
    }

    fun setPickerMode() {
        // The day count includes both ends. From the 10th to the 13th gives 4 days, which selects
        // SHORT.
        // A guide without sessions has no dates and stays in its empty state.
        if (allDates.isEmpty()) return
        val totalDays = Days.daysBetween(allDates.first(), allDates.last()).days + 1

        val pickerMode: SchedulePickerView.Mode
        if (totalDays <= 4) {
            pickerMode = SchedulePickerView.Mode.SHORT
        } else if (totalDays <= 14) {
            pickerMode = SchedulePickerView.Mode.WEEK
        } else if (schedulePicker.pickerModeState == SchedulePickerView.Mode.MONTH) {
            pickerMode = SchedulePickerView.Mode.MONTH
        } else {
            pickerMode = SchedulePickerView.Mode.WEEK_HANDLE
        }

        schedulePicker.setPickerMode(pickerMode)

        // Tabs drive selection only in SHORT mode, so the listener is detached in other modes to
        // keep hidden tabs from changing the date.
        if (pickerMode == SchedulePickerView.Mode.SHORT) {
            dayTabbedView.addOnTabSelectedListener(this)
        } else {
            dayTabbedView.removeOnTabSelectedListener(this)
        }
    }

    private fun getMonthFormattedDate(date: LocalDate): String {
        // toDate converts through the default time zone, and the pattern uses the default locale,
        // for example "March 2024".
        return monthFormat.format(date.toDate())
    }

    companion object {
        /**
         * One value shared by all presenter instances, rewritten each time a presenter is
         * constructed.
         */
        private var flags: Int = 0
    }
}
