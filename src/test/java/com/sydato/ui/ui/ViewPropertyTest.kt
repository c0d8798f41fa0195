/*
 * Checks two view-backed property delegates by counting how often the view is fetched. The backed
 * one is expected to answer reads from its stored value and fetch the view only when written. The
 * plain one is expected to fetch the view on every read and every write.
 */
package com.sydato.ui.ui

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewPropertyTest {

    private val textView = TextView(RuntimeEnvironment.getApplication())
    /**
     * JUnit makes a new instance of the class for each test, so this count starts at zero in both
     * tests.
     */
    private var lookups = 0

    private fun view(): TextView { lookups++; return textView }

    var backed: Int by BackedViewProperty({ view() }, { v: View, value: Int -> v.visibility = value }, View.VISIBLE)
    var text: CharSequence by ViewProperty({ view() }, { v -> v.text }, { v, value -> v.text = value })

    @Test
    fun backedPropertyReadsWithoutTheViewAndWritesThrough() {
        assertEquals(View.VISIBLE, backed)
        assertEquals(0, lookups)
        backed = View.GONE
        assertEquals(View.GONE, textView.visibility)
        assertEquals(View.GONE, backed)
        // The one write made the only lookup, so the read after it still came from the stored
        // value.
        assertEquals(1, lookups)
    }

    @Test
    fun viewPropertyReadsAndWritesTheView() {
        text = "Keynote"
        assertEquals("Keynote", textView.text.toString())
        textView.text = "Lunch"
        assertEquals("Lunch", text.toString())
        // One write and one read make two lookups, so the plain delegate keeps no value of its
        // own.
        assertEquals(2, lookups)
    }
}
