/*
 * Event holding the new LocalDateRange after a week picker swipe.
 */
package com.sydato.android.schedule

import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.util.eventbus.Event

class WeekPickerSwipedEvent(val newRange: LocalDateRange): Event()
