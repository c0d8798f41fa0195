/*
 * Color-int extensions: lightening, darkening and alpha delegate to ColorUtil, while the contrast
 * helpers compare luminances from ColorUtils; mostReadableColor picks the candidate with the
 * highest contrast ratio.
 */
package com.sydato.ui.util

import android.graphics.Color
import android.support.v4.graphics.ColorUtils.calculateLuminance

public val Int.isBright: Boolean
    get() = ColorUtil.isBright(this)

public fun Int.darkenBy(amount: Float): Int =
        ColorUtil.darkenColorByAmount(this, amount, true)

public fun Int.lightenBy(amount: Float): Int =
        ColorUtil.lightenColorByAmount(this, amount, true)

public fun Int.withAlpha(alpha: Float): Int =
        ColorUtil.adjustAlpha(this, alpha)

// Contrast ratio between the luminances of the two colors
public fun Int.readabilityWith(color: Int): Double {
    val lum = calculateLuminance(this)
    val otherLum = calculateLuminance(color)
    // Adding 0.05 keeps the denominator nonzero for black; white against black gives 1.05 / 0.05 =
    // 21.
    return (Math.max(lum, otherLum) + 0.05) / (Math.min(lum, otherLum) + 0.05)
}

public fun Int.brightnessDifferenceWith(color: Int): Double
        = Math.abs(calculateLuminance(this) - calculateLuminance(color))

public fun Int.lightenOrDarkenBy(amount: Float): Int =
        ColorUtil.lightenOrDarkenColorByAmount(this, amount, true)

public fun Int.mostReadableColor(vararg colors: Int): Int {
    // Ratios are at least 1, so the first candidate always replaces these values; with no
    // candidates the -1 forces the black/white fallback.
    var maxReadability: Double = -1.0
    var bestColor = -1

    colors.forEach {
        val readability = readabilityWith(it)
        // Strict comparison keeps the earliest candidate on ties.
        if (readability > maxReadability) {
            bestColor = it
            maxReadability = readability
        }
    }

    // No candidate contrasts enough, so fall back to black or white
    if (maxReadability < 3) {
        return if (isBright) Color.BLACK else Color.WHITE
    } else {
        return bestColor
    }
}
