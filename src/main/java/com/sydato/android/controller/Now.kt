package com.sydato.android.controller

import android.app.Activity

import com.sydato.android.util.GlobalsUtil
import com.sydato.util.eventbus.Event

import java.util.WeakHashMap

import org.joda.time.LocalDate

/**
 * Moves the schedule to now: the Now action asks explicitly, opening the schedule implicitly. Once
 * today is shown, the day's list scrolls to the current time while that is pending.
 */
object Now {
    class ShowNowDateExplicit : Event()
    class ShowNowDateImplicit : Event()
    class ShowNowTime : Event()
    class AfterEventException : RuntimeException()
    class BeforeEventException : RuntimeException()

    private var pendingDate: LocalDate? = null
    private val implicitCleared = WeakHashMap<Activity, Boolean>()

    @JvmStatic
    fun showNowDate() = ShowNowDateExplicit().post()

    /**
     * Does nothing for an activity that opened on another date, such as a reminder's.
     */
    @JvmStatic
    fun showNowDateImplicit(activity: Activity) {
        if (!implicitCleared.containsKey(activity)) ShowNowDateImplicit().post()
    }

    @JvmStatic
    fun clearShowNowDateImplicit(activity: Activity) {
        implicitCleared[activity] = true
    }

    /**
     * Throws when the date is outside the current guide's dates.
     */
    @JvmStatic
    fun showNowTime(date: LocalDate) {
        val summary = GlobalsUtil.GUIDE?.summary
        if (summary != null && summary.hasStartDate() && date.isBefore(LocalDate.fromDateFields(summary.startDate))) {
            throw BeforeEventException()
        }
        if (summary != null && summary.hasEndDate() && date.isAfter(LocalDate.fromDateFields(summary.endDate))) {
            throw AfterEventException()
        }
        pendingDate = date
        ShowNowTime().post()
    }

    @JvmStatic
    fun isNowTimePending(date: LocalDate?): Boolean = date != null && date == pendingDate

    @JvmStatic
    fun onNowTimeShown() {
        pendingDate = null
    }
}
