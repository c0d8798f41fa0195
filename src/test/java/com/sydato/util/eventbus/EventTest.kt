/*
 * Checks that posting a DaySelectedEvent delivers its day to an object registered on the default
 * EventBus, through its onEventMainThread method.
 */
package com.sydato.util.eventbus

import com.sydato.android.schedule.DaySelectedEvent
import de.greenrobot.event.EventBus
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventTest {
    var received: LocalDate? = null

    fun onEventMainThread(event: DaySelectedEvent) {
        received = event.day
    }

    @Test
    fun postReachesMainThreadSubscriber() {
        EventBus.getDefault().register(this)
        try {
            DaySelectedEvent(LocalDate(2026, 12, 17)).post()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // This check can come after unregistering only if delivery has already happened inside
        // post(). That holds because Robolectric runs the test on the main thread, so main-thread
        // subscribers are called at once.
        assertEquals(LocalDate(2026, 12, 17), received)
    }
}
