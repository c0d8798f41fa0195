/*
 * Event holding a single selected day as a Joda LocalDate.
 */
package com.sydato.android.schedule

import com.sydato.util.eventbus.Event

import org.joda.time.LocalDate

class DaySelectedEvent(val day: LocalDate) : Event()
