/*
 * Replacement for the unavailable com.coolerfall.widget.lunar library: a month calendar view
 * that draws the 6x7 grid with lunar text, pages month by month on a horizontal fling, picks a
 * day on tap and reports through LunarView.OnDatePickListener, written from the app's callers.
 */
package com.coolerfall.widget.lunar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class LunarView extends View {

    public interface OnDatePickListener {
        /** The shown month changed; months are counted from January 1900 (index 0). */
        void onMonthChange(int monthIndex);

        /** A day was picked. */
        void onDatePick(LunarView view, MonthDay monthDay);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector detector;
    private final int firstDayOfWeek = 6;
    private int index = -1;
    private Month month;
    private Calendar picked;
    private OnDatePickListener listener;

    public LunarView(Context context) {
        this(context, null);
    }

    public LunarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                pickAt(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                turnPage(velocityX < 0 ? 1 : -1);
                return true;
            }
        });
        Calendar today = Calendar.getInstance();
        show(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), false);
    }

    /** Shows and picks a date; month is 0-based. Values are kept within 1900-01-01 and 2100-12-31. */
    public void showDate(int year, int month, int day) {
        show(year, month, day, true);
    }

    /** Shows and picks today. */
    public void backToToday() {
        Calendar today = Calendar.getInstance();
        show(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), true);
    }

    /** The month index (as passed to OnDatePickListener.onMonthChange) of the current month. */
    public int getIndexOfCurrentMonth() {
        Calendar today = Calendar.getInstance();
        return (today.get(Calendar.YEAR) - MIN_YEAR) * 12 + today.get(Calendar.MONTH);
    }

    /** Sets the listener, which then hears the shown month and the picked day once. */
    public void setOnDatePickListener(OnDatePickListener listener) {
        this.listener = listener;
        if (listener != null) {
            post(() -> notifyListener(true));
        }
    }

    private void show(int year, int month, int day, boolean notify) {
        year = Math.max(MIN_YEAR, Math.min(MAX_YEAR, year));
        month = Math.max(0, Math.min(11, month));
        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(year, month, 1);
        day = Math.max(1, Math.min(date.getActualMaximum(Calendar.DAY_OF_MONTH), day));
        date.set(Calendar.DAY_OF_MONTH, day);
        int newIndex = (year - MIN_YEAR) * 12 + month;
        boolean monthChanged = newIndex != index;
        if (monthChanged) {
            index = newIndex;
            this.month = new Month(year, month, 1, firstDayOfWeek);
        }
        picked = date;
        invalidate();
        if (notify) {
            notifyListener(monthChanged);
        }
    }

    private void turnPage(int delta) {
        int newIndex = index + delta;
        if (newIndex < 0 || newIndex > (MAX_YEAR - MIN_YEAR) * 12 + 11) {
            return;
        }
        if (newIndex == getIndexOfCurrentMonth()) {
            backToToday();
        } else {
            show(MIN_YEAR + newIndex / 12, newIndex % 12, picked.get(Calendar.DAY_OF_MONTH), true);
        }
    }

    private void notifyListener(boolean monthChanged) {
        if (listener == null) {
            return;
        }
        if (monthChanged) {
            listener.onMonthChange(index);
        }
        MonthDay day = pickedDay();
        if (day != null) {
            listener.onDatePick(this, day);
        }
    }

    private boolean isPicked(MonthDay day) {
        return day.getMonthOffset() == 0 && day.getCalendar().get(Calendar.DAY_OF_MONTH) == picked.get(Calendar.DAY_OF_MONTH);
    }

    private MonthDay pickedDay() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                if (isPicked(month.getDay(i, j))) {
                    return month.getDay(i, j);
                }
            }
        }
        return null;
    }

    private void pickAt(float x, float y) {
        float header = headerHeight();
        if (y < header || getWidth() == 0) {
            return;
        }
        int row = Math.min(5, (int) ((y - header) / ((getHeight() - header) / 6)));
        int col = Math.min(6, (int) (x / (getWidth() / 7f)));
        Calendar date = month.getDay(row, col).getCalendar();
        show(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), true);
        performClick();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float headerHeight() {
        return sp(28);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = (int) (headerHeight() + 6 * width / 7f * 0.85f);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float header = headerHeight();
        float cellWidth = getWidth() / 7f;
        float rowHeight = (getHeight() - header) / 6;

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp(13));
        paint.setColor(0xFF757575);
        for (int j = 0; j < 7; j++) {
            canvas.drawText(WEEK[j], cellWidth * (j + 0.5f), header * 0.65f, paint);
        }

        float radius = Math.min(cellWidth, rowHeight) * 0.42f;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                MonthDay day = month.getDay(i, j);
                float cx = cellWidth * (j + 0.5f);
                float top = header + rowHeight * i;
                boolean selected = isPicked(day);
                if (selected || (day.isToday() && day.getMonthOffset() == 0)) {
                    paint.setColor(0xFF2196F3);
                    paint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
                    paint.setStrokeWidth(sp(1.5f));
                    canvas.drawCircle(cx, top + rowHeight / 2, radius, paint);
                    paint.setStyle(Paint.Style.FILL);
                }

                int dayColor;
                int lunarColor;
                if (selected) {
                    dayColor = 0xFFFFFFFF;
                    lunarColor = 0xFFFFFFFF;
                } else if (day.getMonthOffset() != 0) {
                    dayColor = 0xFFBDBDBD;
                    lunarColor = 0xFFBDBDBD;
                } else {
                    dayColor = day.isWeekend() ? 0xFFE53935 : 0xFF212121;
                    lunarColor = day.isFestival() ? 0xFFFF6D00 : 0xFF757575;
                }
                paint.setTextSize(sp(16));
                paint.setColor(dayColor);
                canvas.drawText(day.getDayText().toString(), cx, top + rowHeight * 0.5f, paint);
                paint.setTextSize(sp(10));
                paint.setColor(lunarColor);
                canvas.drawText(day.getLunarText().toString(), cx, top + rowHeight * 0.78f, paint);
            }
        }
    }
}
