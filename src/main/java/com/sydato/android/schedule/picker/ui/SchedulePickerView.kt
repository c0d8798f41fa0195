/*
 * Hosts a schedule date picker that switches between a short strip of day tabs, a week row, and a
 * month grid that the user can drag or fling between a week-with-handle height and a full month
 * height. Vertical gestures caught by interceptDetector feed setOffset, which clamps the height,
 * picks the Mode through setPickerMode, and slides and fades the week and month views. On release
 * or fling, snapPicker starts a spring animation that keeps calling setOffset until it settles.
 * Dates arrive through setSelectedDate, setDates and EventBus events, which are received only
 * while attached to a window. Page swipes pick a matching date on the new page, clamp it to the
 * known dates and post it as a DaySelectedEvent.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.content.res.Configuration
import android.support.design.widget.TabLayout
import android.support.v4.os.LocaleListCompat
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.sydato.android.R
import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.android.schedule.MonthPickerSwipedEvent
import com.sydato.android.schedule.WeekPickerSwipedEvent
import com.sydato.android.schedule.fragment.ScheduleContainerFragment
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.ui.day.ScheduleTabView
import com.sydato.android.schedule.picker.ui.month.MonthContainerView
import com.sydato.android.schedule.picker.ui.month.MonthPageView
import com.sydato.android.schedule.picker.ui.month.MonthViewPager
import com.sydato.android.schedule.picker.ui.week.WeekContainerView
import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.android.util.DisplayUtil
import com.sydato.models.ThemeColor
import com.sydato.module_common.ThemeManager
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

import de.greenrobot.event.EventBus

import java.util.ArrayList

import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

class SchedulePickerView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), DynamicAnimation.OnAnimationEndListener,
        DynamicAnimation.OnAnimationUpdateListener, AppThemeThemeable {

    /**
     * Only WEEK_HANDLE, MONTH and MONTH_INTERACTING make the picker draggable; SHORT shows the day
     * tabs and WEEK shows a fixed week row with no handle.
     */
    enum class Mode {
        SHORT,
        WEEK,
        WEEK_HANDLE,
        MONTH,
        MONTH_INTERACTING
    }

    /**
     * The four heights below come from XML attributes in handleAttributeSet, in pixels, and stay 0
     * when an attribute is missing.
     */
    private var shortPickerHeight: Float = 0f
    private var weekPickerHeight: Float = 0f
    /**
     * Lower bound of every drag, clamp and spring animation; the week-with-handle state.
     */
    private var weekPickerDraggableHeight: Float = 0f
    /**
     * Month height for a month that needs more than five rows; monthPickerHeight subtracts one row
     * from it for five-week months.
     */
    private var monthPickerDefaultHeight: Float = 0f

    private val rangeCalculator: RangeCalculator
    private val minVelocity: Float
    /**
     * Last clamped height passed to setOffset, used only to skip repeated updates with an
     * identical value.
     */
    private var offset: Float = 0f

    /**
     * Backed directly by layoutParams.height, so writes truncate to whole pixels and reads return
     * that truncated value.
     */
    private var pickerHeight: Float
        get() = layoutParams.height.toFloat()
        set(height) {
            layoutParams.height = height.toInt()
        }

    /**
     * The running spring, kept so that a new snap or a switch to WEEK or SHORT can cancel it
     * first.
     */
    private var anim: DynamicAnimation<*>? = null

    /**
     * Example: a default of 600 with a dayHeightSpace of 80 gives 520 for a five-week month and
     * 600 otherwise, so the upper drag bound moves whenever isFiveWeekMonth changes.
     */
    private var monthPickerHeight: Float = 0f
        get() = monthPickerDefaultHeight - (if (isFiveWeekMonth) dayHeightSpace else 0f)

    private val interceptDetector: GestureDetectorCompat
    private var selectedDate: LocalDate? = null

    /**
     * Set only by setPickerMode; while false, touches are neither intercepted nor turned into
     * drags, though onTouchEvent still consumes them.
     */
    private var swipable: Boolean = false

    /**
     * Row index of the selected date within its month, which sets how far the week row and month
     * grid slide against each other in setOffset.
     */
    private var pickerWeekOfMonth: Int = 1
    /**
     * Height of one day row including its bottom margin; it is both the per-row slide distance and
     * the amount cut from the month height.
     */
    private var dayHeightSpace = resources.getDimension(R.dimen.schedule_picker_day_height) + resources.getDimension(R.dimen.schedule_picker_day_bottom_margin)
    /**
     * True when the month spans five or fewer calendar rows.
     */
    private var isFiveWeekMonth: Boolean = false

    var pickerModeState = Mode.WEEK

    /**
     * Copy of the last full date list passed to setDates; its first and last entries bound swipe
     * results and mark which day tabs already exist.
     */
    private val allDates: MutableList<LocalDate> = ArrayList()

    /**
     * Decides which gestures the picker takes from its children: vertical scrolls and flings
     * resize the picker, horizontal scrolls stay with the pagers.
     */
    inner class DetermineInterceptListener : GestureDetector.SimpleOnGestureListener() {

        // A fling is handled from the current height regardless of direction; flingPicker picks
        // the target and passes the velocity on to the spring.
        override fun onFling(event1: MotionEvent?, event2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            flingPicker(pickerHeight, velocityY)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // If the scroll is primarily horizontal, we want to let the view pager have the scrolling.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                return false
            }
            // distanceY is positive when the finger moves up, so subtracting it shrinks the picker
            // toward the week row and a downward drag grows it toward the month.
            val newHeight = clamp(pickerHeight - distanceY, weekPickerDraggableHeight, monthPickerHeight)
            setOffset(newHeight)
            return true
        }
    }

    /**
     * Runs after the property initializers above, so dayHeightSpace is already set and
     * isFiveWeekMonth is still false when handleAttributeSet reads monthPickerHeight.
     */
    init {
        this.interceptDetector = GestureDetectorCompat(context, DetermineInterceptListener())

        // The first locale of the default list decides how RangeCalculator counts weeks.
        val locale = LocaleListCompat.getDefault().get(0)
        rangeCalculator = RangeCalculator(locale)

        this.minVelocity = 1000.0f

        handleAttributeSet(attrs)
    }

    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme.get(ThemeColor.PICKER_BGD))
    }

    /**
     * Taking the stream here when the detector reports a vertical scroll or fling stops child
     * pagers from receiving the rest of that gesture.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (swipable && interceptDetector.onTouchEvent(event)) {
            return true
        }
        return super.onInterceptTouchEvent(event)
    }

    /**
     * On lift or cancel the height snaps to whichever end is nearer, before the detector sees the
     * event, so a fling detected on ACTION_UP starts a second spring that cancels this snap. The
     * view consumes every touch, even when not swipable.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (swipable) {
            if (event != null && (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL)) {
                snapPicker(getNearestState(pickerHeight))
            }
            interceptDetector.onTouchEvent(event)
            return true
        }
        return true
    }

    /**
     * Registers for the onEventMainThread handlers below only while attached, and
     * onDetachedFromWindow unregisters again, so detached pickers get no date events.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        EventBus.getDefault().register(this)
    }

    public override fun onDetachedFromWindow() {
        EventBus.getDefault().unregister(this)

        super.onDetachedFromWindow()
    }

    /**
     * This method is one source of truth for the current state of the picker page. There are several
     * possible states of the picker described in the Mode enum above. The method also modifies and
     * tracks state of swipable variable.
     */
    fun setPickerMode(mode: Mode) {

        // Stored before the checks below, so monthPickerAllowed always sees WEEK_HANDLE or MONTH
        // here and in practice only the orientation and the landscape override decide.
        this.pickerModeState = mode
        // Every section is hidden first, and each branch below shows only what its mode needs.
        findViewById<View>(R.id.weekView).visibility = View.GONE
        findViewById<View>(R.id.monthView).visibility = View.GONE
        findViewById<View>(R.id.dayTabbedView).visibility = View.GONE
        findViewById<View>(R.id.dragHandle).visibility = View.GONE
        findViewById<View>(R.id.weekHeaderView).visibility = View.GONE

        // Computed from the requested mode, so a MONTH or WEEK_HANDLE request that falls back to
        // WEEK is reset to false by the recursive call.
        swipable = mode == Mode.WEEK_HANDLE || mode == Mode.MONTH || mode == Mode.MONTH_INTERACTING

        when (mode) {
            Mode.MONTH -> {
                // The fallback re-enters this method, so the hiding, swipable update and schedule
                // event all run again for WEEK.
                if (!monthPickerAllowed()) {
                    setPickerMode(Mode.WEEK)
                } else {
                    val monthView = findViewById(R.id.monthView) as MonthContainerView
                    monthView.translationY = 0f
                    monthView.visibility = View.VISIBLE
                    val dragHandleView = findViewById(R.id.dragHandle) as DragHandleView
                    dragHandleView.visibility = View.VISIBLE
                    findViewById<View>(R.id.weekHeaderView).visibility = View.VISIBLE
                    pickerHeight = monthPickerHeight
                }
            }
            // Both views stay visible while dragging and the height is left alone, because
            // setOffset sets it and the translations itself.
            Mode.MONTH_INTERACTING -> {
                findViewById<View>(R.id.monthView).visibility = View.VISIBLE
                findViewById<View>(R.id.weekView).visibility = View.VISIBLE
                val dragHandleView = findViewById(R.id.dragHandle) as DragHandleView
                dragHandleView.visibility = View.VISIBLE
                findViewById<View>(R.id.weekHeaderView).visibility = View.VISIBLE
            }
            Mode.WEEK_HANDLE -> {
                if (!monthPickerAllowed()) {
                    setPickerMode(Mode.WEEK)
                } else {
                    findViewById<View>(R.id.weekView).translationY = 0f
                    findViewById<View>(R.id.weekView).alpha = 1f
                    findViewById<View>(R.id.weekView).visibility = View.VISIBLE
                    findViewById<View>(R.id.dragHandle).visibility = View.VISIBLE
                    findViewById<View>(R.id.weekHeaderView).visibility = View.VISIBLE
                    pickerHeight = weekPickerDraggableHeight
                }
            }
            Mode.WEEK -> {
                // Cancelling the spring here stops onAnimationUpdate from pulling the picker back
                // into a draggable mode after a switch to a fixed one.
                anim?.cancel()
                findViewById<View>(R.id.weekView).translationY = 0f
                findViewById<View>(R.id.weekView).alpha = 1f
                findViewById<View>(R.id.weekView).visibility = View.VISIBLE
                findViewById<View>(R.id.weekHeaderView).visibility = View.VISIBLE
                pickerHeight = weekPickerHeight
            }
            Mode.SHORT -> {
                anim?.cancel()
                findViewById<View>(R.id.dayTabbedView).visibility = View.VISIBLE
                pickerHeight = shortPickerHeight
            }
        }

        // Posted on every mode change, including each setOffset step during a drag or spring.
        ScheduleContainerFragment.UpdateScheduleEvent().post()
    }

    /**
     * Only a move between the two resting draggable states is animated; any other change, such as
     * to WEEK or SHORT, is applied at once through setPickerMode.
     */
    private fun animatePickerMode(state: Mode) {
        if ((state == Mode.WEEK_HANDLE || state == Mode.MONTH) && (this.pickerModeState == Mode.WEEK_HANDLE || this.pickerModeState == Mode.MONTH)) {
            val height = when (state) {
                Mode.SHORT -> shortPickerHeight
                Mode.WEEK -> weekPickerHeight
                else -> {
                    if (state == Mode.WEEK_HANDLE) this.weekPickerDraggableHeight else monthPickerHeight
                }
            }
            snapPicker(height)
        } else {
            setPickerMode(state)
        }
    }

    /**
     * Month view is allowed in portrait, or in landscape when the boolean resource allows it.
     */
    private fun monthPickerAllowed(): Boolean {
        val isLandscape = DisplayUtil.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE
        val isLandscapeOverrideForced = resources.getBoolean(R.bool.schedule_allow_landscape_month_picker)

        val pickerEnableState = pickerModeState == Mode.WEEK_HANDLE || pickerModeState == Mode.MONTH

        return pickerEnableState && (!isLandscape || isLandscapeOverrideForced)
    }

    /**
     * Sends the date to both the week and month views and to the short tabs, then refreshes the
     * row index and five-week flag. In MONTH mode it springs to the new month height, which
     * differs by one row between five- and six-row months.
     */
    fun setSelectedDate(date: LocalDate, centerCurrentWeek: Boolean) {
        selectedDate = date
        (findViewById(R.id.weekView) as WeekContainerView).setSelectedDate(date, centerCurrentWeek)
        (findViewById(R.id.monthView) as MonthContainerView).setSelectedDate(date, centerCurrentWeek)
        setShortPickerSelectedDate(date)
        pickerWeekOfMonth = getWeekOfMonth(date)
        isFiveWeekMonth = getNumberOfWeeksInMonth(date) <= 5
        if (pickerModeState == Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }
    }

    /**
     * Counts the rows from the first to the last day of the date's month using the locale's week
     * rules.
     */
    private fun getNumberOfWeeksInMonth(date: LocalDate): Int {
        val firstDay = date.dayOfMonth().withMinimumValue()
        val lastDay = date.dayOfMonth().withMaximumValue()
        return rangeCalculator.weeksSpanned(firstDay, lastDay)
    }

    /**
     * setShortPickerDates runs before this.allDates is replaced, so it compares the new list
     * against the previous one to decide which tabs to add.
     */
    fun setDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        (findViewById(R.id.weekView) as WeekContainerView).setDates(enabledDates, allDates)
        (findViewById(R.id.monthView) as MonthContainerView).setDates(enabledDates, allDates)
        setShortPickerDates(allDates)

        this.allDates.clear()
        this.allDates.addAll(allDates)
    }

    /**
     * Same refresh as setSelectedDate without forwarding the date to the week and month views.
     */
    fun onEventMainThread(daySelectedEvent: DaySelectedEvent) {
        pickerWeekOfMonth = getWeekOfMonth(daySelectedEvent.day)
        isFiveWeekMonth = getNumberOfWeeksInMonth(daySelectedEvent.day) <= 5
        if (pickerModeState == Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }
        setShortPickerSelectedDate(daySelectedEvent.day)
    }

    /**
     * true selects month-page stepping in getNextSelectedDate; the week handler below passes
     * false.
     */
    fun onEventMainThread(monthPickerSwipedEvent: MonthPickerSwipedEvent) {
        onPickerPageSwiped(monthPickerSwipedEvent.newRange, true)
    }

    fun onEventMainThread(weekPickerSwipedEvent: WeekPickerSwipedEvent) {
        onPickerPageSwiped(weekPickerSwipedEvent.newRange, false)
    }

    /**
     * Example: clamp(700, 100, 520) is 520 and clamp(50, 100, 520) is 100; if min exceeds max, max
     * wins.
     */
    fun clamp(f: Float, min: Float, max: Float): Float {
        return Math.min(max, Math.max(f, min))
    }

    /**
     * Each dimension falls back to its current field value when the attribute is missing.
     */
    private fun handleAttributeSet(attrs: AttributeSet) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SchedulePickerView)

        this.shortPickerHeight = array.getDimension(R.styleable.SchedulePickerView_shortPickerHeight, this.shortPickerHeight)
        this.weekPickerHeight = array.getDimension(R.styleable.SchedulePickerView_weekPickerHeight, this.weekPickerHeight)
        this.weekPickerDraggableHeight = array.getDimension(R.styleable.SchedulePickerView_weekPickerDraggableHeight, this.weekPickerDraggableHeight)
        // The fallback is monthPickerHeight, which here evaluates to 0 because the default height
        // is still 0 and isFiveWeekMonth is false.
        this.monthPickerDefaultHeight = array.getDimension(R.styleable.SchedulePickerView_monthPickerDefaultHeight, monthPickerHeight)

        array.recycle()
    }

    /**
     * Example: with 100 and 520 the midpoint is 310, so a release at 320 returns 520 and one at
     * 310 returns 100.
     */
    private fun getNearestState(height: Float): Float {
        val nextNodeHeight = weekPickerDraggableHeight + ((monthPickerHeight - weekPickerDraggableHeight) / 2f)

        if (height > nextNodeHeight) {
            return monthPickerHeight
        }
        return weekPickerDraggableHeight
    }

    /**
     * The five-week flag comes from the last day of the new page's range, so a MONTH picker
     * springs to the height of the month now shown.
     */
    private fun onPickerPageSwiped(dateRange: LocalDateRange, monthPickerFlag: Boolean) {
        isFiveWeekMonth = getNumberOfWeeksInMonth(dateRange.end) <= 5
        if (pickerModeState == Mode.MONTH) {
            animatePickerMode(Mode.MONTH)
        }

        // Get the current date from the picker
        var selectedDate: LocalDate? = ((findViewById(R.id.monthView) as MonthContainerView)
                .findViewById(R.id.monthPagerView) as MonthViewPager)
                .getSelectedDate()
        // Fails with NullPointerException when the month pager reports no selection; the same
        // holds after clamping below.
        selectedDate = selectedDate ?: throw NullPointerException()
        val nextSelectedDate = getNextSelectedDate(selectedDate!!, dateRange, monthPickerFlag)
        selectedDate = getValidDate(nextSelectedDate)
        selectedDate = selectedDate ?: throw NullPointerException()
        // Set the date shown picked page
        DaySelectedEvent(selectedDate!!).post()

    }

    /**
     * A selectedDate earlier than the new range's start means the user moved forward, so the
     * result steps one month or one week ahead; otherwise it steps back.
     */
    private fun getNextSelectedDate(selectedDate: LocalDate, dateRange: LocalDateRange, monthPickerFlag: Boolean): LocalDate {
        // Swipe next or previous date pages of MonthPickerView/ WeekViewPager
        // Select nextSelectedDate from current selectedDate
        // Find nextSelectedDate's visibility
        // If selectedDate > nextSelectedDate, means swipe to the previous date page
        if (monthPickerFlag) {
            val selectedDateDayOfWeek = selectedDate.dayOfWeek
            // Page rows start on Sunday, but Joda weeks run Monday to Sunday, so setCopy below
            // moves any day but Sunday back into the previous page row; the extra week offsets
            // that. Example: a Tuesday in row 2 adds 3 weeks, lands on a Sunday and then moves
            // back two days into row 2.
            val weekOfMonth = getWeekOfMonth(selectedDate) + if (selectedDateDayOfWeek == DateTimeConstants.SUNDAY) 0 else 1
            val nextMonth = selectedDate.plusMonths(if (selectedDate < dateRange.start) 1 else -1)

            // Starts from the Sunday that opens the next month's page and steps down to the
            // selected date's row.
            val firstDateOfNextMonthPage = getFirstDateOfMonthPicker(nextMonth).plusWeeks(weekOfMonth)

            // Keeps the weekday of the old selection within the chosen row.
            val nextSelectedWeekDate = firstDateOfNextMonthPage.dayOfWeek().setCopy(selectedDateDayOfWeek)
            // If nextSelectedWeekDate less than firstDayOfMonth
            // return first day of nextMonth
            if (nextMonth.dayOfMonth().withMinimumValue() > nextSelectedWeekDate) {
                return nextMonth.dayOfMonth().withMinimumValue()
            }

            // If nextSelectedWeekDate more than lastDayOfMonth
            // return last day of Month
            if (nextMonth.dayOfMonth().withMaximumValue() < nextSelectedWeekDate) {
                return nextMonth.dayOfMonth().withMaximumValue()
            }

            return nextSelectedWeekDate
        } else {
            // Week pages keep the weekday and move exactly seven days.
            return if (selectedDate < dateRange.start) selectedDate.plusWeeks(1) else selectedDate.plusWeeks(-1)
        }
    }

    /**
     * Pulls a date outside the known range back to the first or last entry of allDates; with an
     * empty list the date is returned unchanged, and null stays null.
     */
    private fun getValidDate(nextSelectedDate: LocalDate?): LocalDate? {
        if (nextSelectedDate == null) {
            return null
        }
        if (!allDates.isEmpty()) {
            if (allDates.first() > nextSelectedDate) {
                return allDates.first()
            }

            if (allDates.last() < nextSelectedDate) {
                return allDates.last()
            }
        }
        return nextSelectedDate
    }

    /**
     * Tabs exist only for SHORT mode; if no tab carries the date, the current tab selection stays
     * as it is.
     */
    private fun setShortPickerSelectedDate(date: LocalDate) {
        if (this.pickerModeState != Mode.SHORT) {
            return
        }

        // Each matching pass marks the tab view and selects the TabLayout tab, then stops at the
        // first match.
        for (i in 0..(findViewById(R.id.dayTabbedView) as TabLayout).tabCount - 1) {
            val tab = (findViewById(R.id.dayTabbedView) as TabLayout).getTabAt(i) ?: throw NullPointerException()
            val tabView = tab.customView as ScheduleTabView
            if (date == tabView.date) {
                tabView.setTabSelected(true)
                tab.select()
                return
            }
        }
    }

    /**
     * Keeps one tab per calendar day from the first to the last given date, adding days outside
     * the old span and removing tabs outside the new one.
     */
    private fun setShortPickerDates(dates: List<LocalDate>) {
        // If no time slots available, clear the tabs
        if (dates.isEmpty()) {
            (findViewById(R.id.dayTabbedView) as TabLayout).removeAllTabs()
            return
        }

        // Add any tabs that are not in the tab view already
        var current = dates.first()
        // Walks every calendar day between the bounds, so days missing from the list inside that
        // span still get a tab.
        while (current <= dates.last()) {
            // Skip the date if it already exists
            if (!allDates.isEmpty() && current >= allDates.first() && current <= allDates.last()) {
                current = current.plusDays(1)
                continue
            }
            // Add missing date to tab view
            val newTab = (findViewById(R.id.dayTabbedView) as TabLayout).newTab()
            val tabView = ScheduleTabView(context)
            // Computed before the tab is added, so the index refers to the existing tabs only.
            val insertLocation = findTabInsertLocation(current)
            tabView.applyTheme(ThemeManager.THEME)
            tabView.setTabDate(current)
            tabView.isEnabled = false
            tabView.setTabSelected(false)
            newTab.setCustomView(tabView)
            (findViewById(R.id.dayTabbedView) as TabLayout).addTab(newTab, insertLocation)
            tabView.layoutParams.width = resources.getDimensionPixelSize(R.dimen.schedule_picker_short_tab_width)

            current = current.plusDays(1)
        }

        // Remove any tabs that are not in the bounds of the list
        var i = 0
        // The index is not advanced after a removal because the next tab moves into the same
        // position.
        while (i < (findViewById(R.id.dayTabbedView) as TabLayout).tabCount) {
            val tabView = (findViewById(R.id.dayTabbedView) as TabLayout).getTabAt(i)?.customView ?: throw NullPointerException()

            val date = (tabView as ScheduleTabView).date ?: throw NullPointerException()
            if (date < dates.first() || date > dates.last()) {
                (findViewById(R.id.dayTabbedView) as TabLayout).removeTabAt(i)
                continue
            }

            i++
        }
    }

    /**
     * Example: with tabs for the 3rd, 4th and 5th, inserting the 2nd returns 0 and the 6th returns
     * 3, so tabs stay ordered by date.
     */
    private fun findTabInsertLocation(date: LocalDate): Int {
        // Find first tab in list that comes after the given date
        var i = 0
        while (i < (findViewById(R.id.dayTabbedView) as TabLayout).tabCount) {
            val tabView = (findViewById(R.id.dayTabbedView) as TabLayout).getTabAt(i)?.customView ?: throw NullPointerException()

            val existingDate = (tabView as ScheduleTabView).date ?: throw NullPointerException()

            if (existingDate > date) {
                return i
            }

            i++
        }

        return i
    }

    /**
     * Above the midpoint only an upward fling of at least 1000 collapses to the week handle; below
     * it, only a downward fling faster than 1000 opens the month. Example: at 400 of 100..520,
     * velocity -1200 goes to 100 and -800 to 520.
     */
    private fun flingPicker(currentHeight: Float, velocityY: Float) {
        val nextNodeHeight = weekPickerDraggableHeight + ((monthPickerHeight - weekPickerDraggableHeight) / 2f)

        val newY: Float
        if (currentHeight > nextNodeHeight) {
            newY = if (velocityY <= -minVelocity) weekPickerDraggableHeight else monthPickerHeight
        } else {
            newY = if (velocityY <= minVelocity) weekPickerDraggableHeight else monthPickerHeight

        }

        snapPicker(newY, velocityY)
    }

    private fun snapPicker(to: Float) {
        snapPicker(to, 0f)
    }

    /**
     * Any running spring is cancelled first, so only one animation drives setOffset at a time.
     */
    private fun snapPicker(to: Float, startVelocity: Float) {
        val anim = this.anim
        if (anim != null) {
            anim.cancel()
        }

        // Starts from the current height clamped to the drag range, so a picker at the fixed WEEK
        // or SHORT height begins at the nearest bound.
        this.anim = SpringAnimation(FloatValueHolder(clamp(pickerHeight, weekPickerDraggableHeight, monthPickerHeight)))
        val springAnim = this.anim as SpringAnimation

        val spring = SpringForce()
        spring.setFinalPosition(to)
        // A damping ratio of 1 is critically damped, so the height settles on the target without
        // overshoot; the min and max values keep it inside the drag range.
        spring.setDampingRatio(1f)

        springAnim.setMinValue(weekPickerDraggableHeight)
        springAnim.setMaxValue(monthPickerHeight)

        springAnim.setSpring(spring)
        springAnim.setStartVelocity(startVelocity)
        springAnim.addUpdateListener(this)
        springAnim.addEndListener(this)
        springAnim.start()
    }

    override fun onAnimationEnd(animation: DynamicAnimation<out DynamicAnimation<*>>?, canceled: Boolean, value: Float, velocity: Float) {
        // Cleared, so the anim?.cancel() calls in setPickerMode skip a finished animation.
        anim = null
    }

    /**
     * Each frame of the spring goes through setOffset, so animated and dragged movement share the
     * same layout and mode updates.
     */
    override fun onAnimationUpdate(animation: DynamicAnimation<out DynamicAnimation<*>>?, value: Float, velocity: Float) {
        setOffset(value)
    }

    /**
     * Mode, translations, alpha, height and gradients all follow from one height value, whether it
     * comes from a drag or from the spring.
     */
    private fun setOffset(nextOffset: Float) {
        if (nextOffset == offset) {
            return
        }

        // The mode is chosen from the clamped value: exactly at either bound gives a resting mode,
        // anything between gives MONTH_INTERACTING.
        offset = clamp(nextOffset, weekPickerDraggableHeight, monthPickerHeight)

        if (offset == weekPickerDraggableHeight) {
            setPickerMode(Mode.WEEK_HANDLE)
        } else if (offset == monthPickerHeight) {
            setPickerMode(Mode.MONTH)
        } else {
            setPickerMode(Mode.MONTH_INTERACTING)
        }

        // m is 1 at the week position and 0 at the month position
        val weekTranslationY = -this.pickerWeekOfMonth * dayHeightSpace
        val monthTranslationY = this.pickerWeekOfMonth * dayHeightSpace
        // Example: month 520, handle 100, nextOffset 310 gives m = 0.5; with row 2 and a
        // dayHeightSpace of 80 the month grid sits at -80, the week row at +80 and week alpha is
        // 0.5.
        val m = (monthPickerHeight - nextOffset) / (monthPickerHeight - weekPickerDraggableHeight)

        (findViewById(R.id.monthView) as MonthContainerView).translationY = m * weekTranslationY
        (findViewById(R.id.weekView) as WeekContainerView).translationY = (1 - m) * monthTranslationY
        (findViewById(R.id.weekView) as WeekContainerView).alpha = m

        // Set last so it overrides the height that setPickerMode(MONTH) or WEEK_HANDLE just
        // assigned.
        pickerHeight = nextOffset

        val monthViewPager = findViewById(R.id.monthPagerView) as MonthViewPager
        // The current month page is found by the tag equal to the pager's current index; when none
        // matches, opacity and the five-week flag are left unchanged.
        val monthPageView = monthViewPager.findViewWithTag(monthViewPager.currentItem.toString()) as MonthPageView?
        monthPageView?.setOpacity(1 - m, this.pickerWeekOfMonth)

        if (monthPageView != null) {
            isFiveWeekMonth = monthPageView.isFiveWeekMonth
        }

        // The bottom gradient should only be visible while between the week and month states
        setGradientsVisible(nextOffset > weekPickerDraggableHeight && nextOffset < monthPickerHeight)
    }

    private fun setGradientsVisible(visible: Boolean) {
        (findViewById(R.id.pickerBottomGradient) as PickerGradientView).visibility = if (visible) View.VISIBLE else View.GONE
        (findViewById(R.id.weekHeaderView) as WeekDayHeaderView).showGradient(visible)
    }

    /**
     * One less than the rows the range calculator counts from the first of the month to the date,
     * so with a one-based count the first row gives 0.
     */
    private fun getWeekOfMonth(selectedDate: LocalDate): Int {
        return rangeCalculator.weeksSpanned(selectedDate.dayOfMonth().withMinimumValue(), selectedDate) - 1
    }

    /**
     * Returns the Sunday that opens the month's first page row, which is the 1st itself or a day
     * in the previous month.
     */
    private fun getFirstDateOfMonthPicker(dateInMonth: LocalDate): LocalDate {
        var firstDay = dateInMonth.dayOfMonth().withMinimumValue()
        val dayOfWeek = firstDay.dayOfWeek()
        // Joda weeks end on Sunday, so this moves forward to the Sunday of the same
        // Monday-to-Sunday week. Example: if the 1st is a Wednesday it lands on the 5th, and the
        // check below steps back to the Sunday before the 1st.
        firstDay = dayOfWeek.setCopy(DateTimeConstants.SUNDAY)
        if (firstDay.dayOfMonth != 1) {
            firstDay = firstDay.minusWeeks(1)
        }
        return firstDay
    }
}
