/*
 * Fills its TextView children with abbreviated day names in the default locale, starting from that
 * locale's first day of the week, and draws an optional background that fades out along the
 * bottom. After inflation it finds the week-start day of the current week and passes it to
 * setDate, which labels the text children in order, one day apart. The background layers a solid
 * picker-coloured fill over a gradient strip. It is rebuilt from pickerBgd and the view height on
 * creation, theme change, resize and showGradient, and is applied only while showGradient is true.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.support.v4.os.LocaleListCompat
import android.util.AttributeSet
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable
import com.sydato.ui.themeable.GBLinearLayout
import com.sydato.ui.util.AppThemeUtil
import com.sydato.util.DimensionUtil

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * Header row showing abbreviated week day names, starting at the first day of the week for the
 * default locale.
 */
class WeekDayHeaderView(context: Context, attrs: AttributeSet) : GBLinearLayout(context, attrs), AppThemeThemeable {

    private lateinit var gradient: LayerDrawable
    /**
     * Serves as both the solid fill and the opaque end of the gradient, and is replaced by the
     * theme colour in applyTheme.
     */
    private var pickerBgd: Int = AppThemeUtil.getColor(context, R.color.picker_bgd)
    private var showGradient: Boolean = false

    init {
        // Height is still zero before layout, so onSizeChanged rebuilds the layers once the real
        // size is known.
        refreshDrawable()
        refreshBackground()

        setPadding(DimensionUtil.dpToPx(context, 8f).toInt(), 0, DimensionUtil.dpToPx(context, 8f).toInt(), 0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val default = LocaleListCompat.getDefault().get(0)
        val dayInWeek = LocalDate.now().dayOfWeek()
        // Moves today to the locale's week-start day within the same Joda week; only the weekday
        // matters for the labels.
        val firstDayInWeek = dayInWeek.setCopy(RangeCalculator.getWeekStartForLocale(default))
        setDate(firstDayInWeek)
    }

    fun setDate(date: LocalDate) {
        var date = date
        val locale = LocaleListCompat.getDefault().get(0)
        val dateFormatter = DateTimeFormat.forPattern("EEE").withLocale(locale)

        // Children that are not TextViews are skipped and use up no day, so the names stay
        // consecutive across the text children.
        for (i in 0..childCount - 1) {
            val v = getChildAt(i)
            if (v is TextView) {
                v.text = dateFormatter.print(date)
                date = date.plusDays(1)
            }
        }
    }

    override fun applyTheme(theme: AppTheme) {
        pickerBgd = theme.get(ThemeColor.PICKER_BGD)
        refreshDrawable()
        refreshBackground()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshDrawable()
        refreshBackground()
    }

    fun showGradient(showGradient: Boolean) {
        this.showGradient = showGradient
        refreshDrawable()
        refreshBackground()
    }

    // Keeps the current relative padding when the background is replaced.
    override fun setBackground(background: Drawable?) {
        val padding = Rect(paddingStart, paddingTop, paddingEnd, paddingBottom)
        super.setBackground(background)
        setPaddingRelative(padding.left, padding.top, padding.right, padding.bottom)
    }

    private fun refreshDrawable() {
        // The 0 is a fully transparent colour, so the gradient fades from the picker colour to
        // nothing.
        val colors = intArrayOf(pickerBgd, 0)
        val edgeEffectWidth = DimensionUtil.dpToPx(context, 12f)

        // Short gradient from the picker background to transparent, placed along the bottom edge.
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        gradient.gradientType = GradientDrawable.LINEAR_GRADIENT

        // Solid fill in the picker background covering everything above the gradient.
        val fill = ColorDrawable(colors[0])

        this.gradient = LayerDrawable(arrayOf<Drawable>(fill, gradient))
        // The fill stops edgeEffectWidth above the bottom and the gradient fills that last strip;
        // for example, at a height of 100px with 12dp = 36px, the fill covers 0–64 and the
        // gradient covers 64–100.
        this.gradient.setLayerInset(0, 0, 0, 0, edgeEffectWidth.toInt())
        this.gradient.setLayerInset(1, 0, height - edgeEffectWidth.toInt(), 0, 0)
    }

    private fun refreshBackground() {
        setBackground(if (showGradient) this.gradient else null)
    }
}
