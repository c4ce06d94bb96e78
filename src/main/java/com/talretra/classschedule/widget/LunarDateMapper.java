/*
 * Converts a Month to and from a "year,month,day,firstDayOfWeek" string so the widget's displayed
 * month can be stored as a preference.
 */
package com.talretra.classschedule.widget;

import com.xiaotian.prefs.text.Mapper;

public class LunarDateMapper implements Mapper
{
    /**
     * Any field count other than four returns null. Non-numeric fields throw
     * NumberFormatException.
     */
    public com.coolerfall.widget.lunar.Month parse(String value)
    {
        String[] cols = value.split(",");
        if (cols.length != 4)
            return null;

        int year = Integer.parseInt(cols[0]);
        int month = Integer.parseInt(cols[1]);
        int day = Integer.parseInt(cols[2]);
        int firstDayOfWeek = Integer.parseInt(cols[3]);
        return new com.coolerfall.widget.lunar.Month(year, month, day, firstDayOfWeek);
    }

    public String format(com.coolerfall.widget.lunar.Month value)
    {
        // The day is always written as 1, so a stored month always reads back on its first day.
        return String.format("%1$d,%2$d,%3$d,%4$d", value.getYear(), value.getMonth(), 1, value.getFirstDayOfWeek());
    }

    @Override
    public String formatValue(Object value)
    {
        return format((com.coolerfall.widget.lunar.Month)value);
    }

    @Override
    public Object parseValue(String value)
    {
        return parse(value);
    }
}
