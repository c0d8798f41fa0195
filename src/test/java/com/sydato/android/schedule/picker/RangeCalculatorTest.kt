package com.sydato.android.schedule.picker

import java.util.Locale
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test

class RangeCalculatorTest {

    private val us = RangeCalculator(Locale.US)
    private val germany = RangeCalculator(Locale.GERMANY)

    @Test
    fun weeksFollowTheLocalesFirstDay() {
        // Sat 2026-12-12 to Sun 2026-12-13: two weeks when weeks start on Sunday, one on Monday.
        val saturday = LocalDate(2026, 12, 12)
        val sunday = LocalDate(2026, 12, 13)
        assertEquals(2, us.weeksSpanned(saturday, sunday))
        assertEquals(1, germany.weeksSpanned(saturday, sunday))
        // Sun 2026-12-13 to Mon 2026-12-14: the other way round.
        assertEquals(1, us.weeksSpanned(sunday, sunday.plusDays(1)))
        assertEquals(2, germany.weeksSpanned(sunday, sunday.plusDays(1)))
        assertEquals(1, us.weeksSpanned(sunday, sunday))
        // Sat 12 to Sun 27: Sunday-start weeks of the 6th, 13th, 20th and 27th.
        assertEquals(4, us.weeksSpanned(saturday, LocalDate(2026, 12, 27)))
        assertEquals(1, us.localizeDayOfWeek(sunday))
        assertEquals(7, germany.localizeDayOfWeek(sunday))
    }

    @Test(expected = IllegalArgumentException::class)
    fun startAfterEndThrows() {
        us.weeksSpanned(LocalDate(2026, 12, 14), LocalDate(2026, 12, 13))
    }

    @Test
    fun monthsSpannedCountsEveryTouchedMonth() {
        assertEquals(3, us.monthsSpanned(LocalDate(2026, 1, 15), LocalDate(2026, 3, 3)))
        assertEquals(1, us.monthsSpanned(LocalDate(2026, 2, 1), LocalDate(2026, 2, 28)))
        assertEquals(2, us.monthsSpanned(LocalDate(2026, 12, 31), LocalDate(2027, 1, 1)))
    }
}
