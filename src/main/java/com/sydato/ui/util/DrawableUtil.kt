/*
 * Returns drawables with a tint applied, or as compatible vector drawables; both fail at once on a
 * null context.
 */
package com.sydato.ui.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat

object DrawableUtil {
    @JvmStatic
    fun tint(context: Context?, drawableRes: Int, colorRes: Int): Drawable {
        // mutate comes before wrapping so the tint changes only this copy; a missing resource
        // fails at the !!.
        val drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context!!, drawableRes)!!.mutate())
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes))
        return drawable
    }

    @JvmStatic
    fun createVectorDrawable(context: Context?, drawableRes: Int): VectorDrawableCompat? =
            VectorDrawableCompat.create(context!!.resources, drawableRes, context.theme)
}
