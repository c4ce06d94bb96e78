/*
 * Holds the calendar widget's saved settings: the chosen theme, the displayed month, and per-theme
 * text colors, all stored as strings in SharedPreferences. WidgetTheme ties each theme to its
 * layouts and a style resource. It reads text colors and cell background drawables from that
 * style. Saved text colors override the style's colors, and the first read with nothing saved
 * writes the style's colors to preferences. The flag-based background lookups load the drawable
 * ids once per theme and reuse them afterwards.
 */
package com.talretra.classschedule.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

import androidx.appcompat.view.ContextThemeWrapper;

import com.talretra.classschedule.R;
import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;
import com.xiaotian.prefs.text.Mapper;

public class CalendarWidgetConfig
{
    /**
     * Read back as a WidgetTheme constant, with light_Theme as the default when nothing is stored.
     */
    public static final Preference<WidgetTheme> themePreference
            = StringPreference.ofEnum("calendar.widget.Theme", WidgetTheme.light_Theme, WidgetTheme.class);

    /**
     * The displayed month is stored as text through LunarDateMapper, so its format is the four
     * comma-separated numbers that mapper writes.
     */
    public static final Preference<com.coolerfall.widget.lunar.Month> monthPreference
            = StringPreference.ofTypedValue("calendar.widget.Month",
            new com.coolerfall.widget.lunar.Month(2020, 1, 1),
            new LunarDateMapper());

    public static WidgetTheme getTheme(SharedPreferences preferences)
    {
        return themePreference.getPreferenceNoError(preferences);
    }

    /**
     * Six ARGB colors for the parts of the calendar text. Fields are public and mutable, so
     * writing to the shared DEFAULT instance changes it for every holder.
     */
    public static class TextColors
    {
        public static final TextColors DEFAULT = new TextColors(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK);

        public int title;
        public int holiday;
        public int normal;
        public int otherMonth;
        public int weekTitle;
        public int weekend;

        /**
         * Argument order is normal, title, holiday, weekend, weekTitle, otherMonth, which differs
         * from the field order. TextColorMapper.parse and getTextColors pass values in this order.
         */
        public TextColors(int normal, int title, int holiday, int weekend, int weekTitle, int otherMonth)
        {
            this.normal = normal;
            this.title = title;
            this.holiday = holiday;
            this.weekend = weekend;
            this.weekTitle = weekTitle;
            this.otherMonth = otherMonth;
        }

        @Override
        public String toString()
        {
            return String.format("{normal:%1$s, title:%2$s, weekTitle:%3$s, weekend:%4$s, holiday:%5$s, otherMonth:%6$s}", normal, title, weekTitle, weekend, holiday, otherMonth);
        }
    }

    /**
     * Converts TextColors to and from six comma-separated signed decimal ints in the constructor's
     * order. The one shared instance serves the text-color preferences of both themes.
     */
    public static class TextColorMapper implements Mapper
    {
        private TextColorMapper() {}

        public final static TextColorMapper instance = new TextColorMapper();

        /**
         * Any field count other than six yields DEFAULT (all black). A field that is not a decimal
         * int makes Integer.parseInt throw NumberFormatException. Example: "1,2,3,4,5,6" gives
         * normal 1, title 2, holiday 3, weekend 4, weekTitle 5, otherMonth 6.
         */
        public TextColors parse(String text)
        {
            String[] cols = text.split(",");
            if (cols.length != 6)
                return TextColors.DEFAULT;

            int normal = Integer.parseInt(cols[0]);
            int title = Integer.parseInt(cols[1]);
            int holiday = Integer.parseInt(cols[2]);
            int weekend = Integer.parseInt(cols[3]);
            int weekTitle = Integer.parseInt(cols[4]);
            int otherMonth = Integer.parseInt(cols[5]);
            return new TextColors(normal, title, holiday, weekend, weekTitle, otherMonth);
        }

        /**
         * Output is what parse reads back. DEFAULT becomes -16777216 six times, joined by commas,
         * since Color.BLACK is 0xFF000000 as a signed int.
         */
        public String format(TextColors value)
        {
            return String.format("%1$d,%2$d,%3$d,%4$d,%5$d,%6$d", value.normal, value.title, value.holiday, value.weekend, value.weekTitle, value.otherMonth);
        }

        @Override
        public String formatValue(Object value)
        {
            return format((TextColors)value);
        }

        @Override
        public Object parseValue(String value)
        {
            return parse(value);
        }
    }

    /**
     * Drawable resource ids for normal days and today, in plain, B, Hr, Hrb, Hw and Hwb variants,
     * chosen by flags in getDayBackground and getTodayBackground. An id is 0 when the theme style
     * leaves that attribute unset.
     */
    public static class ThemeDrawables
    {
        public int todayBBackground;
        public int todayBackground;
        public int todayHwbBackground;
        public int todayHrbBackground;
        public int todayHrBackground;
        public int todayHwBackground;

        public int dayBBackground;
        public int dayBackground;
        public int dayHwbBackground;
        public int dayHrbBackground;
        public int dayHrBackground;
        public int dayHwBackground;
    }

    /**
     * Each constant binds an expanded and a collapsed layout, a style holding the text colors and
     * cell drawables, and its own preference key. Colors saved for one theme therefore do not
     * affect the other.
     */
    public enum WidgetTheme
    {
        light_Theme(R.layout.widget_calendar_layout,
                R.layout.widget_calendar_layout_collapsed,
                R.style.Widget_Calendar_Theme,
                StringPreference.ofTypedValue("calendar.widget.Theme.TextColor.light_Theme", TextColors.DEFAULT, TextColorMapper.instance)),

        dark_Theme(R.layout.widget_calendar_layout_dark,
                R.layout.widget_calendar_layout_dark_collapsed,
                R.style.Widget_Calendar_Theme_Dark,
                StringPreference.ofTypedValue("calendar.widget.Theme.TextColor.dark_Theme", TextColors.DEFAULT, TextColorMapper.instance));

        private final int layoutRes;
        private final int collapsedLayoutRes;
        private final int styleRes;
        public final Preference<CalendarWidgetConfig.TextColors> textColorPreference;

        /**
         * Filled by the first loadThemeDrawables call. Enum constants live for the whole process,
         * so every caller shares this cache.
         */
        private ThemeDrawables resourceCache;

        WidgetTheme(int layoutRes, int collapsedLayoutRes, int styleRes, Preference<TextColors> textColorPreference)
        {
            this.layoutRes = layoutRes;
            this.collapsedLayoutRes = collapsedLayoutRes;
            this.styleRes = styleRes;
            this.textColorPreference = textColorPreference;
        }

        /**
         * Returns saved colors when present. Otherwise it reads the six colors from the theme
         * style, using black for any missing one, saves them so later calls take the first branch,
         * and returns them.
         */
        public CalendarWidgetConfig.TextColors getTextColors(SharedPreferences preferences, Context context)
        {
            if (textColorPreference.isSet(preferences))
            {
                return textColorPreference.getPreferenceNoError(preferences);
            }
            else
            {
                // Attributes are read straight from the style resource. Index i in the TypedArray
                // matches position i in this list, which the getColor calls below rely on.
                TypedArray array = new ContextThemeWrapper(context, styleRes)
                        .obtainStyledAttributes(styleRes,
                                new int[]{
                                        R.attr.calendar_text_normal,
                                        R.attr.calendar_text_title,
                                        R.attr.calendar_text_holiday,
                                        R.attr.calendar_text_weekend,
                                        R.attr.calendar_text_weekTitle,
                                        R.attr.calendar_text_otherMonth
                                });
                int normal = array.getColor(0, Color.BLACK);
                int title = array.getColor(1, Color.BLACK);
                int holiday = array.getColor(2, Color.BLACK);
                int weekend = array.getColor(3, Color.BLACK);
                int weekTitle = array.getColor(4, Color.BLACK);
                int otherMonth = array.getColor(5, Color.BLACK);
                // The TypedArray goes back to the framework pool here, so it must not be read
                // after this line.
                array.recycle();

                TextColors colors = new TextColors(normal, title, holiday, weekend, weekTitle, otherMonth);
                textColorPreference.putPreference(preferences, colors);
                return colors;
            }
        }

        /**
         * Unconditionally replaces the stored colors with the style's values, dropping any custom
         * colors saved for this theme.
         */
        public void saveTextColors(SharedPreferences preferences, Context context)
        {
            TypedArray array = new ContextThemeWrapper(context, styleRes)
                    .obtainStyledAttributes(styleRes,
                            new int[]{
                                    R.attr.calendar_text_normal,
                                    R.attr.calendar_text_title,
                                    R.attr.calendar_text_holiday,
                                    R.attr.calendar_text_weekend,
                                    R.attr.calendar_text_weekTitle,
                                    R.attr.calendar_text_otherMonth
                            });
            int normal = array.getColor(0, Color.BLACK);
            int title = array.getColor(1, Color.BLACK);
            int holiday = array.getColor(2, Color.BLACK);
            int weekend = array.getColor(3, Color.BLACK);
            int weekTitle = array.getColor(4, Color.BLACK);
            int otherMonth = array.getColor(5, Color.BLACK);
            array.recycle();

            TextColors colors = new TextColors(normal, title, holiday, weekend, weekTitle, otherMonth);
            textColorPreference.putPreference(preferences, colors);
        }

        /**
         * true selects the full layout, false the collapsed one.
         */
        public int getLayout(boolean isExpand)
        {
            return isExpand ? layoutRes : collapsedLayoutRes;
        }

        /**
         * Later calls return the cached object whatever context is passed, so the first context's
         * resources decide the ids for the process.
         */
        public ThemeDrawables loadThemeDrawables(Context context)
        {
            if (resourceCache != null)
                return resourceCache;

            TypedArray array = new ContextThemeWrapper(context, styleRes)
                    .obtainStyledAttributes(styleRes,
                            new int[]{
                                    R.attr.calendar_bg_day,
                                    R.attr.calendar_bg_day_b,
                                    R.attr.calendar_bg_day_hr,
                                    R.attr.calendar_bg_day_hrb,
                                    R.attr.calendar_bg_day_hw,
                                    R.attr.calendar_bg_day_hwb,

                                    R.attr.calendar_bg_today,
                                    R.attr.calendar_bg_today_b,
                                    R.attr.calendar_bg_today_hr,
                                    R.attr.calendar_bg_today_hrb,
                                    R.attr.calendar_bg_today_hw,
                                    R.attr.calendar_bg_today_hwb
                            });

            resourceCache = new ThemeDrawables();
            // The attribute list orders the day entries as plain, b, hr, hrb, hw, hwb, then the
            // same six for today. Indices 0–11 follow that order, and missing attributes give id
            // 0.
            resourceCache.dayBackground = array.getResourceId(0, 0);
            resourceCache.dayBBackground = array.getResourceId(1, 0);
            resourceCache.dayHrBackground = array.getResourceId(2, 0);
            resourceCache.dayHrbBackground = array.getResourceId(3, 0);
            resourceCache.dayHwBackground = array.getResourceId(4, 0);
            resourceCache.dayHwbBackground = array.getResourceId(5, 0);
            resourceCache.todayBackground = array.getResourceId(6, 0);
            resourceCache.todayBBackground = array.getResourceId(7, 0);
            resourceCache.todayHrBackground = array.getResourceId(8, 0);
            resourceCache.todayHrbBackground = array.getResourceId(9, 0);
            resourceCache.todayHwBackground = array.getResourceId(10, 0);
            resourceCache.todayHwbBackground = array.getResourceId(11, 0);
            array.recycle();
            return resourceCache;
        }

        /**
         * Maps the three flags to one of the six today drawables via a 3-bit mask: isB is bit 0,
         * isHr bit 1, isHw bit 2.
         */
        public int getTodayBackground(Context context,
                                      boolean isB,
                                      boolean isHr,
                                      boolean isHw)
        {
            ThemeDrawables drawables = loadThemeDrawables(context);

            // Combine the flags into a bit mask selecting the drawable
            int state = 0;
            if (isB)
                state |= 0b01;

            if (isHr)
                state |= 0b10;

            if (isHw)
                state |= 0b100;

            // Hw takes precedence over Hr, so masks 6 and 7 ignore isHr. Example: isB with isHw
            // gives 0b101 = 5, which selects todayHwbBackground.
            switch (state)
            {
                case 0:
                    return drawables.todayBackground;
                case 1:
                    return drawables.todayBBackground;
                case 2:
                    return drawables.todayHrBackground;
                case 3:
                    return drawables.todayHrbBackground;
                case 4:
                case 6:
                    return drawables.todayHwBackground;
                case 5:
                case 7:
                    return drawables.todayHwbBackground;
            }
            return 0;
        }

        /**
         * Same mask and precedence as getTodayBackground, applied to the normal-day drawables.
         */
        public int getDayBackground(Context context,
                                    boolean isB,
                                    boolean isHr,
                                    boolean isHw)
        {
            ThemeDrawables drawables = loadThemeDrawables(context);

            // Combine the flags into a bit mask selecting the drawable
            int state = 0;
            if (isB)
                state |= 0b01;

            if (isHr)
                state |= 0b10;

            if (isHw)
                state |= 0b100;

            // Example: isHr alone gives 2 and selects dayHrBackground. isHr with isHw gives 6 and
            // selects dayHwBackground.
            switch (state)
            {
                case 0:
                    return drawables.dayBackground;
                case 1:
                    return drawables.dayBBackground;
                case 2:
                    return drawables.dayHrBackground;
                case 3:
                    return drawables.dayHrbBackground;
                case 4:
                case 6:
                    return drawables.dayHwBackground;
                case 5:
                case 7:
                    return drawables.dayHwbBackground;
            }
            return 0;
        }
    }
}
