package com.sydato.ui.util

import android.graphics.Color
import android.support.v4.graphics.ColorUtils

object ColorUtil {

    /**
     * A colour whose luminance is above the midpoint reads better with dark text on it.
     */
    @JvmStatic
    fun isBright(color: Int): Boolean = ColorUtils.calculateLuminance(color) > 0.5

    /**
     * Moves the lightness down by amount (0..1), absolute when byAmount, else relative to the
     * current lightness.
     */
    @JvmStatic
    fun darkenColorByAmount(color: Int, amount: Float, byAmount: Boolean): Int =
            shiftLightness(color, -amount, byAmount)

    @JvmStatic
    fun lightenColorByAmount(color: Int, amount: Float, byAmount: Boolean): Int =
            shiftLightness(color, amount, byAmount)

    /**
     * Bright colours are darkened and dark ones lightened, so the result stands apart from it.
     */
    @JvmStatic
    fun lightenOrDarkenColorByAmount(color: Int, amount: Float, byAmount: Boolean): Int =
            if (isBright(color)) darkenColorByAmount(color, amount, byAmount) else lightenColorByAmount(color, amount, byAmount)

    @JvmStatic
    fun adjustAlpha(color: Int, alpha: Float): Int =
            Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color))

    private fun shiftLightness(color: Int, amount: Float, byAmount: Boolean): Int {
        val hsl = FloatArray(3)
        ColorUtils.colorToHSL(color, hsl)
        hsl[2] = Math.max(0f, Math.min(1f, if (byAmount) hsl[2] + amount else hsl[2] * (1f + amount)))
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hsl), Color.alpha(color))
    }
}
