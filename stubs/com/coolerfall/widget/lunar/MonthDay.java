/*
 * Replacement for the unavailable com.coolerfall.widget.lunar library: one day of the month grid,
 * written from the app's callers.
 */
package com.coolerfall.widget.lunar;

import java.util.Calendar;

public class MonthDay {

    private final Calendar date;
    private final int otherMonth;
    private final boolean today;
    private final Lunar lunar;
    private final String festival;

    MonthDay(int year, int month, int day, int otherMonth, int todayEpochDay) {
        date = Calendar.getInstance();
        date.clear();
        date.set(year, month, day);
        this.otherMonth = otherMonth;
        lunar = new Lunar(year, month + 1, day);
        today = lunar.epochDay == todayEpochDay;
        festival = festival(lunar, date);
    }

    /** Lunar festival of a day, or null. */
    private static String festival(Lunar lunar, Calendar date) {
        if (lunar.leap) {
            return null;
        }
        int key = lunar.month * 100 + lunar.day;
        switch (key) {
            case 101:
                return "春节";
            case 115:
                return "元宵";
            case 505:
                return "端午";
            case 707:
                return "七夕";
            case 715:
                return "中元";
            case 815:
                return "中秋";
            case 909:
                return "重阳";
            case 1208:
                return "腊八";
            case 1223:
                return "小年";
        }
        if (lunar.month == 12 && lunar.day >= 29) {
            Calendar next = (Calendar) date.clone();
            next.add(Calendar.DAY_OF_MONTH, 1);
            Lunar tomorrow = new Lunar(next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1,
                    next.get(Calendar.DAY_OF_MONTH));
            if (tomorrow.month == 1 && tomorrow.day == 1 && !tomorrow.leap) {
                return "除夕";
            }
        }
        return null;
    }

    /** Day of the month as text. */
    public CharSequence getDayText() {
        return String.valueOf(date.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The solar term on a term day, else the lunar festival, else the lunar day name; the first
     * day of a lunar month shows the month name instead (正月, 闰二月).
     */
    public CharSequence getLunarText() {
        if (lunar.term >= 0) {
            return Lunar.TERM[lunar.term];
        } else if (festival != null) {
            return festival;
        } else if (lunar.day == 1) {
            return lunar.getMonthName() + "月";
        }
        return lunar.getDayName();
    }

    /** Saturday or Sunday. */
    public boolean isWeekend() {
        int weekday = date.get(Calendar.DAY_OF_WEEK);
        return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
    }

    /** A solar term or lunar festival day. */
    public boolean isFestival() {
        return lunar.term >= 0 || festival != null;
    }

    /** -1 for a day of the previous month, 1 of the next month, 0 of the grid's own month. */
    public int getMonthOffset() {
        return otherMonth;
    }

    public boolean isToday() {
        return today;
    }

    /** A copy of the date (time fields cleared). */
    public Calendar getCalendar() {
        return (Calendar) date.clone();
    }

    public Lunar getLunar() {
        return lunar;
    }
}
