/*
 * Checks the colour helpers on Android's packed ARGB ints. They cover the contrast ratio between
 * two colours and the choice of the most readable candidate against a background. They also cover
 * lightening, darkening and alpha changes, and the brightness test.
 */
package com.sydato.ui.util

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorTest {

    @Test
    fun readabilityAndMostReadableColor() {
        // 21 is the largest ratio of the WCAG contrast formula: (1 + 0.05) / (0 + 0.05) for white
        // against black.
        assertEquals(21.0, Color.BLACK.readabilityWith(Color.WHITE), 0.001)
        // The darkest of the candidates wins on white; equal candidates keep the first.
        assertEquals(Color.BLACK, Color.WHITE.mostReadableColor(Color.YELLOW, Color.BLACK, Color.GRAY))
        val translucentBlack = Color.argb(254, 0, 0, 0)
        // Alpha 254 makes this a different Int from Color.BLACK. So the result shows which of two
        // equally dark candidates was kept: the earlier one, not the opaque black after it.
        assertEquals(translucentBlack, Color.WHITE.mostReadableColor(Color.LTGRAY, translucentBlack, Color.BLACK))
        // Nothing reaches a ratio of 3: black on a bright colour, white on a dark one.
        assertEquals(Color.BLACK, Color.WHITE.mostReadableColor(Color.LTGRAY))
        assertEquals(Color.WHITE, Color.BLACK.mostReadableColor(Color.DKGRAY))
        assertEquals(Color.WHITE, Color.BLACK.mostReadableColor())
    }

    @Test
    fun lightenDarkenAndAlpha() {
        val red = Color.rgb(200, 30, 30)
        assertTrue(Color.red(red.darkenBy(0.2f)) < 200)
        assertTrue(Color.green(red.lightenBy(0.2f)) > 30)
        // Both directions must leave a visible contrast with the starting colour, so white has to
        // be darkened and black lightened.
        assertTrue(Color.WHITE.lightenOrDarkenBy(0.3f).readabilityWith(Color.WHITE) > 1.5)
        assertTrue(Color.BLACK.lightenOrDarkenBy(0.3f).readabilityWith(Color.BLACK) > 1.5)
        // 0.5 × 255 = 127.5, and 128 is expected, so the alpha is rounded, not cut down.
        assertEquals(128, Color.alpha(red.withAlpha(0.5f)))
        assertEquals(Color.red(red), Color.red(red.withAlpha(0.5f)))
        assertTrue(Color.YELLOW.isBright && !Color.BLUE.isBright)
    }
}
