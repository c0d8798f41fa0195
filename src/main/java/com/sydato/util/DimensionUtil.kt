/*
 * Converts dp to pixels using the display density, so 8dp at density 2 gives 16 pixels.
 */
package com.sydato.util

import android.content.Context
import android.util.TypedValue

object DimensionUtil {
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
