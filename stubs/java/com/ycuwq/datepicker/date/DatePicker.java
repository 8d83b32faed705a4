// Stand-in for the ycuwq DatePicker: year, month (1-12) and day NumberPickers in a row, bounded by a max date, with optional lines around the selected row.
package com.ycuwq.datepicker.date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePicker extends LinearLayout {
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final Calendar maxDate = new GregorianCalendar(2100, Calendar.DECEMBER, 31);
    private final Paint borderPaint = new Paint();
    private boolean showCurtainBorder;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Built from platform NumberPickers rather than the library's own scrolling wheel views,
        // so look and scrolling differ.
        year = add(1900, maxDate.get(Calendar.YEAR));
        month = add(1, 12);
        day = add(1, 31);
        updateRanges();
    }

    private NumberPicker add(int min, int max) {
        NumberPicker p = new NumberPicker(getContext());
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setWrapSelectorWheel(false);
        p.setOnValueChangedListener((picker, oldVal, newVal) -> updateRanges());
        addView(p, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return p;
    }

    /** Keeps month and day within the month's length and the max date. */
    private void updateRanges() {
        boolean maxYear = year.getValue() == maxDate.get(Calendar.YEAR);
        month.setMaxValue(maxYear ? maxDate.get(Calendar.MONTH) + 1 : 12);
        int days = new GregorianCalendar(year.getValue(), month.getValue() - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        boolean maxMonth = maxYear && month.getValue() == maxDate.get(Calendar.MONTH) + 1;
        day.setMaxValue(maxMonth ? Math.min(days, maxDate.get(Calendar.DAY_OF_MONTH)) : days);
    }

    private static void set(NumberPicker p, int value) {
        p.setValue(Math.max(p.getMinValue(), Math.min(p.getMaxValue(), value)));
    }

    public void setMaxDate(long maxDateMillis) {
        maxDate.setTimeInMillis(maxDateMillis);
        year.setMaxValue(maxDate.get(Calendar.YEAR));
        updateRanges();
    }

    /** month is 1-12. */
    public void setDate(int year, int month, int day) {
        set(this.year, year);
        updateRanges();
        set(this.month, month);
        updateRanges();
        set(this.day, day);
    }

    public int getYear() {
        return year.getValue();
    }

    public int getMonth() {
        return month.getValue();
    }

    public int getDay() {
        return day.getValue();
    }

    public void setShowCurtainBorder(boolean show) {
        showCurtainBorder = show;
        invalidate();
    }

    public void setCurtainBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** A NumberPicker shows three rows: the lines frame the middle one. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showCurtainBorder) return;
        float row = getHeight() / 3f;
        // Two full-width lines are drawn; the library's curtain border instead strokes a box
        // around the selected row.
        canvas.drawLine(0, row, getWidth(), row, borderPaint);
        canvas.drawLine(0, 2 * row, getWidth(), 2 * row, borderPaint);
    }
}
