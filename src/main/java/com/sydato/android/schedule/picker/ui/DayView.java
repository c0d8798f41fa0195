/*
 * Shows one day of the date picker as a TextView holding the day of the month, styled by its Mode.
 * A selected day gets a filled accent circle, the current date gets an accent ring, and other
 * modes get plain text in their own colours. onDraw adds a dot under the number when the day has
 * events, unless the day is disabled. A click on a day that has a date and is not disabled posts a
 * DaySelectedEvent.
 */
package com.sydato.android.schedule.picker.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.sydato.android.schedule.DaySelectedEvent;

import org.joda.time.LocalDate;

/**
 * One day cell of the picker: the day of the month, drawn for its mode, with a dot under it when
 * the day has sessions. Tapping a day that is not disabled selects it.
 */
public class DayView extends TextView implements View.OnClickListener {

    public enum Mode {
        NOT_SELECTED,
        SELECTED,
        NOT_SELECTED_CURRENT_DATE,
        NOT_SELECTED_OUT_OF_RANGE,
        DISABLED
    }

    /**
     * Used for the selected fill, the current-date ring and text, and the event dot on unselected
     * days.
     */
    private static final int ACCENT = 0xFF1E88E5;

    private LocalDate localDate;
    private Mode mode = Mode.NOT_SELECTED;
    private boolean enabledDate;
    private boolean dateHasEvents;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DayView(Context context) {
        this(context, null);
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(this);
    }

    public LocalDate getLocalDate() {
        return localDate;
    }

    public boolean isEnabledDate() {
        return enabledDate;
    }

    public boolean getDateHasEvents() {
        return dateHasEvents;
    }

    public Mode getMode() {
        return mode;
    }

    public void setDate(LocalDate date, Mode mode, boolean enabled) {
        this.localDate = date;
        this.enabledDate = enabled;
        setText(String.valueOf(date.getDayOfMonth()));
        // The enabled flag is passed as setSelectedState's events flag, so an enabled day starts
        // out drawn with the dot.
        setSelectedState(mode, enabled, false);
    }

    public void setSelectedState(Mode mode, boolean hasEvents, boolean animate) {
        this.mode = mode;
        this.dateHasEvents = hasEvents;

        // A new drawable is made on each call, and modes without a circle set it to null so that
        // any earlier background is removed.
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        switch (mode) {
            case SELECTED:
                circle.setColor(ACCENT);
                setTextColor(Color.WHITE);
                break;
            case NOT_SELECTED_CURRENT_DATE:
                // The ring is 2dp rounded to pixels and at least 1px wide; for example, density
                // 1.5 gives 3px.
                circle.setStroke(Math.max(1, Math.round(getResources().getDisplayMetrics().density * 2)), ACCENT);
                setTextColor(ACCENT);
                break;
            case NOT_SELECTED_OUT_OF_RANGE:
                circle = null;
                setTextColor(0xFF9E9E9E);
                break;
            case DISABLED:
                circle = null;
                setTextColor(0xFFD6D6D6);
                break;
            default:
                circle = null;
                setTextColor(0xFF212121);
        }
        setBackground(circle);
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored on a day with no date yet (before setDate) and on a disabled day.
        if (localDate != null && mode != Mode.DISABLED) {
            new DaySelectedEvent(localDate).post();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dateHasEvents && mode != Mode.DISABLED) {
            dotPaint.setColor(mode == Mode.SELECTED ? Color.WHITE : ACCENT);
            float radius = getResources().getDisplayMetrics().density * 2;
            // The dot has a 2dp radius, is centred across the cell, and has its centre three radii
            // above the bottom edge; at density 2 that is radius 4px at height - 12.
            canvas.drawCircle(getWidth() / 2f, getHeight() - radius * 3, radius, dotPaint);
        }
    }
}
