package com.talretra.classschedule.widget;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.content.ContextCompat;

import com.talretra.classschedule.R;
import com.xiaotian.prefs.BooleanPreference;
import com.xiaotian.prefs.Preference;
import com.xiaotian.prefs.StringPreference;

/**
 * Theme of the timetable widget (ClassScheduleWidget) and of its settings screen
 * (ActivityClassWidgetSetting), modelled on CalendarWidgetConfig.WidgetTheme.
 */
public class ThemeManager
{
    public static final Preference<LayoutSettings> themePref
            = StringPreference.ofEnum("class.widget.Theme", LayoutSettings.light_Theme, LayoutSettings.class);

    public static LayoutSettings getLayoutSettings(SharedPreferences preferences)
    {
        return themePref.getPreferenceNoError(preferences);
    }

    /**
     * The widget reads headerTextColor/cellTextColor and the settings preview reads
     * titleColor/contentColor for the same views, so each pair holds the same colour.
     */
    public static class ThemeColors
    {
        public int headerTextColor;
        public int cellTextColor;
        public int titleColor;
        public int contentColor;
    }

    public enum LayoutSettings
    {
        light_Theme(R.layout.widget_class_layout, R.color.widget_class_header_text_light, R.color.widget_class_cell_text_light),

        dark_Theme(R.layout.widget_class_layout_dark, R.color.widget_class_header_text_dark, R.color.widget_class_cell_text_dark);

        /**
         * The switches use the same keys in both themes, so changing the theme keeps them.
         */
        public final Preference<Boolean> autoWrap = BooleanPreference.of("class.widget.AutoWrap", false);
        public final Preference<Boolean> showWeeks = BooleanPreference.of("class.widget.ShowWeeks", true);
        public final Preference<Boolean> showWeek = BooleanPreference.of("class.widget.ShowWeek", true);

        private final int layoutRes;
        private final int headerTextColorRes;
        private final int cellTextColorRes;

        LayoutSettings(int layoutRes, int headerTextColorRes, int cellTextColorRes)
        {
            this.layoutRes = layoutRes;
            this.headerTextColorRes = headerTextColorRes;
            this.cellTextColorRes = cellTextColorRes;
        }

        /**
         * The colours come from resources only; no colour of this widget is stored.
         */
        public ThemeColors getThemeColors(SharedPreferences preferences, Context context)
        {
            ThemeColors colors = new ThemeColors();
            colors.headerTextColor = ContextCompat.getColor(context, headerTextColorRes);
            colors.cellTextColor = ContextCompat.getColor(context, cellTextColorRes);
            colors.titleColor = colors.headerTextColor;
            colors.contentColor = colors.cellTextColor;
            return colors;
        }

        /**
         * The RemoteViews layout. One layout serves both sizes: the widget itself hides titles
         * and shortens names on small sizes.
         */
        public int getLayoutId(boolean expanded)
        {
            return layoutRes;
        }

        /**
         * The layout the settings screen inflates as its preview.
         */
        public int getLayoutRes(boolean expanded)
        {
            return layoutRes;
        }
    }
}
