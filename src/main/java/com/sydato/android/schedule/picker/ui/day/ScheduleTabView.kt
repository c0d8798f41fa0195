package com.sydato.android.schedule.picker.ui.day

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.TextView

import com.sydato.models.ThemeColor
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

/**
 * A day tab of the short picker: the weekday over the day of the month, bold and in the accent
 * colour while selected.
 */
class ScheduleTabView(context: Context) : TextView(context), AppThemeThemeable {

    var date: LocalDate? = null
        private set

    init {
        gravity = Gravity.CENTER
    }

    fun setTabDate(date: LocalDate) {
        this.date = date
        text = DateTimeFormat.forPattern("EEE\nd").print(date)
    }

    fun setTabSelected(selected: Boolean) {
        setTextColor(if (selected) 0xFF1E88E5.toInt() else 0xFF616161.toInt())
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
    }

    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme.get(ThemeColor.PICKER_BGD))
    }
}
