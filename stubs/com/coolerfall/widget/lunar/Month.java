/*
 * Replacement for the unavailable com.coolerfall.widget.lunar library: the month model, a
 * 6x7 grid of days starting on a given first weekday, written from the app's callers.
 */
package com.coolerfall.widget.lunar;

import java.util.Calendar;

public class Month {

    private final int year;
    private final int month;
    private final int firstDayOfWeek;
    private MonthDay[][] days;

    public Month(int year, int month, int day) {
        this(year, month, day, 6);
    }

    /**
     * @param month          0-based month; out-of-range values roll over as in Calendar
     * @param day            not used: the grid always shows the whole month
     * @param firstDayOfWeek the weekday of the first grid column, 0 (Monday) to 6 (Sunday), as the
     *                       callers pass it (6: Sunday first); any other value means Sunday
     */
    public Month(int year, int month, int day, int firstDayOfWeek) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        this.firstDayOfWeek = firstDayOfWeek >= 0 && firstDayOfWeek <= 6 ? firstDayOfWeek : 6;
    }

    /** The first weekday of the grid, as passed to the constructor. */
    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public int getYear() {
        return year;
    }

    /** 0-based month. */
    public int getMonth() {
        return month;
    }

    /** The day at a grid row 0-5 and column 0-6. */
    public synchronized MonthDay getDay(int row, int col) {
        if (days == null) {
            Calendar now = Calendar.getInstance();
            int today = Lunar.epochDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                    now.get(Calendar.DAY_OF_MONTH));
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, 1);
            int firstColumn = (firstDayOfWeek + 1) % 7 + 1;
            int lead = (calendar.get(Calendar.DAY_OF_WEEK) - firstColumn + 7) % 7;
            calendar.add(Calendar.DAY_OF_MONTH, -lead);
            days = new MonthDay[6][7];
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 7; j++) {
                    int y = calendar.get(Calendar.YEAR);
                    int m = calendar.get(Calendar.MONTH);
                    int other = y * 12 + m < year * 12 + month ? -1 : y * 12 + m > year * 12 + month ? 1 : 0;
                    days[i][j] = new MonthDay(y, m, calendar.get(Calendar.DAY_OF_MONTH), other, today);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        return days[row][col];
    }
}
