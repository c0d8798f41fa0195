/*
 * Exercises the schedule date picker: the week and month pagers, a single month page and the
 * events they post on EventBus. Before each test the instance inflates schedule_picker_content
 * into a FrameLayout, makes it the activity's content and registers itself on the default bus, so
 * that the three onEventMainThread handlers add each posted day or page range to events in the
 * order they arrive. setDates passes both containers the same enabled and full date lists and
 * idles the looper so the adapters build their pages. days and day find DayView instances in any
 * view tree.
 */
package com.sydato.android.schedule.picker.ui

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.sydato.android.R
import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.android.schedule.MonthPickerSwipedEvent
import com.sydato.android.schedule.WeekPickerSwipedEvent
import com.sydato.android.schedule.picker.adapter.TimePagerAdapter
import com.sydato.android.schedule.picker.ui.DayView.Mode
import com.sydato.android.schedule.picker.ui.month.MonthContainerView
import com.sydato.android.schedule.picker.ui.month.MonthPageView
import com.sydato.android.schedule.picker.ui.month.MonthViewPager
import com.sydato.android.schedule.picker.ui.week.WeekContainerView
import com.sydato.android.schedule.picker.ui.week.WeekViewPager
import com.sydato.android.schedule.picker.util.LocalDateRange
import de.greenrobot.event.EventBus
import java.util.Locale
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PickerTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val root = FrameLayout(activity)
    private val events = ArrayList<Any>()

    /**
     * This greenrobot EventBus finds handlers by the onEvent name prefix, so these methods must
     * keep their name and remain public to be called.
     */
    fun onEventMainThread(event: DaySelectedEvent) { events.add(event.day) }
    fun onEventMainThread(event: WeekPickerSwipedEvent) { events.add(event.newRange) }
    fun onEventMainThread(event: MonthPickerSwipedEvent) { events.add(event.newRange) }

    @Before
    fun setUp() {
        LayoutInflater.from(activity).inflate(R.layout.schedule_picker_content, root, true)
        activity.setContentView(root)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    /**
     * The walk is depth first in child order, so the last seven entries are the last row of a
     * month page, which the month test depends on.
     */
    private fun days(view: View): List<DayView> = when (view) {
        is DayView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { days(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun day(view: View, date: LocalDate) = days(view).first { it.localDate == date }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * 20 April is in all but not in enabled, so it widens the pagers' range without being
     * selectable.
     */
    private val all = listOf(LocalDate(2026, 3, 2), LocalDate(2026, 4, 8), LocalDate(2026, 4, 20))
    private val enabled = listOf(LocalDate(2026, 3, 2), LocalDate(2026, 4, 8))

    private val weekPager get() = root.findViewById<WeekViewPager>(R.id.weekPagerView)!!
    private val monthPager get() = root.findViewById<MonthViewPager>(R.id.monthPagerView)!!

    private fun setDates() {
        root.findViewById<WeekContainerView>(R.id.weekView).setDates(enabled, all)
        root.findViewById<MonthContainerView>(R.id.monthView).setDates(enabled, all)
        idle()
    }

    @Test
    fun weekAndMonthPagersPageToTheSelectedDateAndMarkIt() {
        // Before the pager has dates there is nothing to page to.
        root.findViewById<WeekContainerView>(R.id.weekView).setSelectedDate(LocalDate(2026, 4, 8), false)
        setDates()
        root.findViewById<WeekContainerView>(R.id.weekView).setSelectedDate(LocalDate(2026, 4, 8), false)
        root.findViewById<MonthContainerView>(R.id.monthView).setSelectedDate(LocalDate(2026, 4, 8), false)
        idle()

        // Week pages start on Sunday 1 March; 8 April is on the sixth page (5 April to 11 April).
        assertEquals(5, weekPager.currentItem)
        // Month pages start at March, so April is item 1.
        assertEquals(1, monthPager.currentItem)
        assertEquals(Mode.SELECTED, day(weekPager, LocalDate(2026, 4, 8)).mode)
        // 9 April is not in the date lists, so its day is shown as disabled.
        assertEquals(Mode.DISABLED, day(weekPager, LocalDate(2026, 4, 9)).mode)
        // Month pages are tagged with their position as a string, and that is how page 1 is found
        // here.
        assertEquals(Mode.SELECTED, day(monthPager.findViewWithTag("1"), LocalDate(2026, 4, 8)).mode)
        assertEquals(LocalDate(2026, 4, 8), monthPager.getSelectedDate())
        // No swipe event is fed back for a page changed from code.
        assertTrue(events.isEmpty())
    }

    @Test
    fun monthPageMarksDaysAndHidesTheSixthRowOfAFiveWeekMonth() {
        // The third argument holds the page's two range bounds, and the last argument is the
        // selected day.
        val page = LayoutInflater.from(activity).inflate(R.layout.schedule_view_picker_month, root, false) as MonthPageView
        // April 2026 runs Wednesday 1 to Thursday 30: five Sunday-start rows, from 29 March.
        page.setDate(LocalDate(2026, 4, 1), enabled, mutableListOf(LocalDate(2026, 3, 30), LocalDate(2026, 4, 25)), LocalDate(2026, 4, 10))
        // Expected modes by case: 29 March lies before the first bound and is disabled; 30 March
        // is that bound but outside April and is out of range; 12 April is inside both and not
        // selected, although it is not in enabled; 28 April lies after 25 April and is disabled.
        assertEquals(Mode.DISABLED, day(page, LocalDate(2026, 3, 29)).mode)
        assertEquals(Mode.NOT_SELECTED_OUT_OF_RANGE, day(page, LocalDate(2026, 3, 30)).mode)
        assertEquals(Mode.SELECTED, day(page, LocalDate(2026, 4, 10)).mode)
        assertEquals(Mode.NOT_SELECTED, day(page, LocalDate(2026, 4, 12)).mode)
        assertEquals(Mode.DISABLED, day(page, LocalDate(2026, 4, 28)).mode)
        assertTrue(page.isFiveWeekMonth)
        // The hidden sixth row is the last seven DayViews.
        assertTrue(days(page).takeLast(7).all { it.visibility == View.GONE })

        // May 2026 needs six rows; February 2026 only four, and still loses its sixth.
        page.setDate(LocalDate(2026, 5, 1), enabled, mutableListOf(LocalDate(2026, 5, 1), LocalDate(2026, 5, 31)), null)
        assertTrue(!page.isFiveWeekMonth && days(page).last().visibility == View.VISIBLE)
        page.setDate(LocalDate(2026, 2, 1), enabled, mutableListOf(LocalDate(2026, 2, 1), LocalDate(2026, 2, 28)), null)
        assertTrue(page.isFiveWeekMonth)

        val today = LocalDate.now()
        // This case depends on the clock: today is enabled and nothing is selected, so it must
        // show the current-date mode.
        page.setDate(today.withDayOfMonth(1), listOf(today), mutableListOf(today.withDayOfMonth(1), today.dayOfMonth().withMaximumValue()), null)
        assertEquals(Mode.NOT_SELECTED_CURRENT_DATE, day(page, today).mode)
    }

    @Test
    fun swipingPostsThePagesRangeAndTappingADayPostsIt() {
        setDates()
        (monthPager.adapter as TimePagerAdapter).onPageSelected(1)
        (weekPager.adapter as TimePagerAdapter).onPageSelected(1)
        day(weekPager, LocalDate(2026, 3, 2)).performClick()
        // 3 March is not enabled, so its click adds nothing, and the list below ends with 2 March.
        day(weekPager, LocalDate(2026, 3, 3)).performClick()

        assertEquals(listOf<Any>(
                LocalDateRange(LocalDate(2026, 4, 1), LocalDate(2026, 4, 30)),
                LocalDateRange(LocalDate(2026, 3, 8), LocalDate(2026, 3, 14)),
                LocalDate(2026, 3, 2)), events)

        // Where weeks start on Monday, a page's range is its own Monday to Sunday.
        val locale = Locale.getDefault()
        // The locale is changed before setDates so that the pages are rebuilt with Monday weeks;
        // week page 0 then starts on Monday 2 March and page 1 covers 9 to 15 March. The finally
        // block restores the default for the other tests.
        Locale.setDefault(Locale.UK)
        try {
            setDates()
            (weekPager.adapter as TimePagerAdapter).onPageSelected(1)
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals(LocalDateRange(LocalDate(2026, 3, 9), LocalDate(2026, 3, 15)), events.last())
    }
}
