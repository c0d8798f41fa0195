/*
 * A bottom-sheet container, clipped to its outline, that draws a keyline along its top edge and
 * around its two rounded top corners. The corner arcs use sweep gradients that run from full
 * keyline color at the top to transparent down the sides. refreshShaders rebuilds these gradients
 * when the size or the theme color changes. onDraw swaps shaders on the one shared paint for each
 * arc, then clears it.
 */
package com.sydato.android.schedule.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.ViewOutlineProvider

import com.sydato.android.R
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.themeable.ChameleonGBLinearLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil

class FilterSheetLayout(
    context: Context,
    attrs: AttributeSet
) : ChameleonGBLinearLayout(context, attrs), AppThemeThemeable {

    private val cornerRadius = context.resources.getDimension(R.dimen.bottom_sheet_corner_radius)
    /**
     * Stroke width of 1.5 dp, converted to pixels.
     */
    private val strokeWidth = DimensionUtil.dpToPx(context, 1.5f)
    private var layerKeyline = AppThemeUtil.getColor(context, R.color.layer_keyline)
    /**
     * Both are assigned in init by refreshShaders. At that point the width is still 0, so the end
     * shader is rebuilt in onSizeChanged.
     */
    private lateinit var startArcShader: Shader
    private lateinit var endArcShader: Shader
    private var strokePaint: Paint

    init {
        outlineProvider = FilterBottomSheetOutlineProvider(context)
        clipToOutline = true

        strokePaint = Paint()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.strokeCap = Paint.Cap.ROUND
        strokePaint.color = layerKeyline
        strokePaint.isAntiAlias = true

        refreshShaders()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the top line, not the sides
        canvas.drawLine(
            cornerRadius + (strokeWidth / 2f),
            0f,
            width - cornerRadius - (strokeWidth / 2f),
            0f,
            strokePaint
        )

        // Draw the start arc stroke
        strokePaint.shader = startArcShader
        // Covers the top-left corner box from 180 to 270 degrees, which is from the left side up
        // to the top.
        canvas.drawArc(0f, 0f, cornerRadius * 2, cornerRadius * 2, 180f, 90f, false, strokePaint)

        // Draw the end arc stroke
        strokePaint.shader = endArcShader
        // Covers the top-right corner box from 270 to 360 degrees, which is from the top down to
        // the right side.
        canvas.drawArc(width - (cornerRadius * 2), 0f, width.toFloat(), cornerRadius * 2, 270f, 90f, false, strokePaint)
        // Cleared so the next frame's top line is drawn in the flat color rather than with the end
        // arc gradient.
        strokePaint.shader = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshShaders()
    }

    override fun applyTheme(theme: AppTheme) {
        super.applyTheme(theme)

        // The gradients bake in the color, so they are rebuilt and the view is redrawn.
        layerKeyline = theme.get(ThemeColor.LAYER_KEYLINE)
        strokePaint.color = layerKeyline
        refreshShaders()
        invalidate()
    }

    private fun refreshShaders() {
        // Sweep stops are measured clockwise from 3 o'clock. Stops 0.25 and 0.75 fall at 90 and
        // 270 degrees. The 270-degree stop is full color at the top, and the color fades to
        // transparent at 180 and 360 degrees, so each arc fades from the top line toward its side.
        val colors = intArrayOf(Color.TRANSPARENT, layerKeyline, Color.TRANSPARENT, layerKeyline, Color.TRANSPARENT)
        val stops = floatArrayOf(0f, 0.25f, 0.5f, 0.75f, 1f)
        startArcShader = SweepGradient(cornerRadius, cornerRadius, colors, stops)
        endArcShader = SweepGradient(width - cornerRadius, cornerRadius, colors, stops)
    }
}
