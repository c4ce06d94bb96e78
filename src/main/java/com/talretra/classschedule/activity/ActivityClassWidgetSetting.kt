/*
 * Provides the settings screen for the class schedule widget: a light or dark theme choice, three
 * switches, and a live preview of the class table. onCreate loads the stored schedule, then a
 * posted updateSettingsViews sets the controls from preferences, inflates the theme's layout into
 * the preview container and fills every cell. Changing the theme or a switch saves the value,
 * redraws the preview (the theme first reinflates it) and calls
 * ClassScheduleWidget.notifyThemeChanged. Cell views are found through a cache keyed by view id,
 * which is emptied whenever the layout is reinflated.
 */
package com.talretra.classschedule.activity

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.talretra.classschedule.R
import com.talretra.classschedule.common.AdConfig
import com.talretra.classschedule.common.AppPreferences
import com.talretra.classschedule.common.ScheduleViews
import com.talretra.classschedule.entity.Class as ClassItem
import com.talretra.classschedule.entity.Schedules
import com.talretra.classschedule.entity.SchedulesType
import com.talretra.classschedule.entity.Sequence
import com.talretra.classschedule.entity.Title
import com.talretra.classschedule.entity.Week
import com.talretra.classschedule.launch.AdDispatcher
import com.talretra.classschedule.view.SwitchButton
import com.talretra.classschedule.widget.ClassScheduleWidget
import com.talretra.classschedule.widget.ThemeManager
import com.xiaotian.common.Mylog
import java.util.Calendar

/**
 * Registers itself as the listener for the theme RadioGroup and the three SwitchButtons;
 * updateSettingsViews removes and restores these registrations.
 */
class ActivityClassWidgetSetting : BaseActivity(), RadioGroup.OnCheckedChangeListener,
    SwitchButton.OnCheckedChangeListener {

    private lateinit var schedulesType: SchedulesType
    /**
     * The schedule drawn in the preview; it is loaded once in onCreate and every later redraw
     * reuses it.
     */
    private lateinit var schedules: Schedules
    /**
     * Hosts the inflated theme layout; every cell lookup searches only inside it.
     */
    private lateinit var rlCalendarContainer: RelativeLayout
    /**
     * Assigned in onCreate before the first inflation, which inflateThemeLayout needs.
     */
    private lateinit var inflater: LayoutInflater
    private val viewIds: ScheduleViews = ScheduleViews()
    /**
     * Views of the current inflated layout keyed by "id_" plus the view id; entries point at
     * removed views after reinflation, so inflateThemeLayout clears the map.
     */
    private var cacheViewMaps: MutableMap<String, View> = HashMap()

    /**
     * Week 1 is the calendar week that holds the saved start date. For example, a start two weeks
     * ago gives 3. Before the start week the raw negative gap is returned, so week 0 never occurs:
     * two weeks before gives -2. Whole weeks are counted between the weeks' first days, across
     * year ends. This throws if no start date is saved.
     */
    private fun getCurrentWeekNumber(sharedPreferences: SharedPreferences): Int {
        val date = AppPreferences.dateStartPref.getPreference(sharedPreferences)!!
        // Moving to firstDayOfWeek keeps the time of day, so the two week starts can differ by up
        // to a day of clock time.
        val calendarStart = Calendar.getInstance().apply {
            timeInMillis = date
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        }

        val oldWeekStart = calendarStart.timeInMillis

        val calendarNow = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis()
            set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        }

        val nowWeekStart = calendarNow.timeInMillis

        // Rounding absorbs that clock difference and daylight-saving hours. For a start at 09:00
        // and now at 21:00 two weeks later, the result is 2.07, which rounds to 2 and returns 3. A
        // 14-day gap with a 23-hour day gives 1.994, which also rounds to 2.
        val nowWeekNumber = Math.round((nowWeekStart - oldWeekStart) / (7 * 24 * 3600 * 1000.0)).toInt()

        calendarNow.add(Calendar.MONTH, 7)

        return if (nowWeekNumber >= 0) nowWeekNumber + 1 else nowWeekNumber
    }

    /**
     * Shortens a class name: both flags true keeps the first character, only not true keeps at
     * most the first two, and otherwise the text, even null, comes back unchanged. Null or empty
     * text gives "" whenever not is true. For example, "Physics" becomes "P", "Ph" or stays
     * "Physics".
     */
    private fun getPrefix(
        not: Boolean,
        titleNot: Boolean,
        text: String?
    ): String? { // 两个条件都成立时取前1位
        return if (not && titleNot) {
            if (text != null && !text.isEmpty())
                text.substring(0, 1)
            else
                ""
        } else if (not) { // 超过2位时取前2位
            if (text != null && !text.isEmpty()) {
                if (text.length > 2) {
                    text.substring(0, 2)
                } else {
                    text;
                }
            } else {
                ""
            }
        } else {
            text;
        }
    }

    /**
     * Only when both flags are true is the text cut to its last character, or "" for null or empty
     * text, so "Monday" becomes "y". With either flag false the text is returned unchanged, null
     * included.
     */
    private fun getSuffix(not: Boolean, titleNot: Boolean, text: String?): String? {
        return if (titleNot && not) {
            if (not && titleNot) {
                if (text != null && !text.isEmpty())
                    text.substring(text.length - 1)
                else
                    ""
            } else if (not) { // 超过2位时取后2位
                if (text != null && !text.isEmpty()) {
                    if (text.length > 2) {
                        text.substring(text.length - 2)
                    } else {
                        text;
                    }
                } else {
                    ""
                }
            } else {
                text;
            }
        } else {
            text;
        }
    }

    /**
     * 去除“第”“节”字符
     */
    private fun removeSectionChars(not: Boolean, titleNot: Boolean, text: String?): String? {
        // Stripping happens only with both flags true, and it removes every such character
        // anywhere, so "第1节" becomes "1". Otherwise the text passes through, null included.
        return if (not && titleNot) {
            if (text != null && !text.isEmpty()) {
                val regex = Regex("[第节]") // 定义正则表达式，匹配第节文字
                regex.replace(text, "") // 替换匹配到的文字为空字符串
            }else{
                ""
            }
        } else {
            text;
        }
    }

    /**
     * Sets the controls from stored preferences and redraws the preview. Listeners are detached
     * first because setting isChecked fires the change callbacks, which would save the values
     * again, redraw and notify the widget. They are reattached 500 ms later on the container's
     * handler.
     */
    private fun updateSettingsViews() {
        findViewById<RadioGroup>(R.id.rg_theme).setOnCheckedChangeListener(null) // 取消监听
        findViewById<SwitchButton>(R.id.sb_wrap).setOnCheckedChangeListener(null)
        findViewById<SwitchButton>(R.id.sb_weeks).setOnCheckedChangeListener(null)
        findViewById<SwitchButton>(R.id.sb_week).setOnCheckedChangeListener(null)

        val theme = ThemeManager.getLayoutSettings(appPreferences)
        // Any theme other than light_Theme checks the dark button.
        val radioTheme = if (theme == ThemeManager.LayoutSettings.light_Theme)
            findViewById<RadioButton>(R.id.rb_light)
        else
            findViewById<RadioButton>(R.id.rb_dark)
        radioTheme.isChecked = true

        // The three switch values are read from the selected theme's own preferences, so each
        // theme keeps its own settings.
        val isAutoWrap = theme.autoWrap.getPreference(appPreferences);
        val showWeeks = theme.showWeeks.getPreference(appPreferences)
        val showWeek = theme.showWeek.getPreference(appPreferences)

        val sbAutoWrap = findViewById<SwitchButton>(R.id.sb_wrap)
        sbAutoWrap.isChecked = isAutoWrap
        val sbShowWeeks = findViewById<SwitchButton>(R.id.sb_weeks)
        sbShowWeeks.isChecked = showWeeks
        val sbShowWeek = findViewById<SwitchButton>(R.id.sb_week)
        sbShowWeek.isChecked = showWeek
        // Inflation must come first, because the table binding looks its cells up in the newly
        // inflated layout.
        inflateThemeLayout(theme)
        updateClassTable(theme, isAutoWrap, showWeeks, showWeek)
        rlCalendarContainer.postDelayed({ // 重新设置监听
            findViewById<SwitchButton>(R.id.sb_wrap).setOnCheckedChangeListener(this)
            findViewById<SwitchButton>(R.id.sb_weeks).setOnCheckedChangeListener(this)
            findViewById<SwitchButton>(R.id.sb_week).setOnCheckedChangeListener(this)
            findViewById<RadioGroup>(R.id.rg_theme).setOnCheckedChangeListener(this)
        }, 500)
    }

    /**
     * Fills one weekday header cell, and a hidden weekday collapses with GONE. index is not read.
     * updateClassTable passes titleNot false, so getSuffix leaves the name whole.
     */
    private fun bindWeekHeader(
        viewId: Int,
        index: Int,
        not: Boolean,
        titleNot: Boolean,
        week: Week,
        themeColors: ThemeManager.ThemeColors
    ) {
        val tvWeek = findCachedView(viewId) as TextView
        // 星期被隐藏时隐藏该单元格，否则显示
        if (week.hidden) {
            tvWeek.visibility = View.GONE
        } else {
            tvWeek.visibility = View.VISIBLE

            tvWeek.text = getSuffix(not, titleNot, week.name)
            tvWeek.setTextColor(week.getColorText(themeColors.titleColor))
            tvWeek.setBackgroundColor(week.colorBackground)
        }
    }

    /**
     * Fills the label cell of a day section. It hides when hidden is set or when showWeek and
     * titleNot are both true; updateClassTable always passes titleNot false, so only hidden
     * (title.hidden || title.hiddenText) decides.
     */
    private fun bindTitleView(
        viewId: Int,
        hidden: Boolean,
        showWeek: Boolean,
        titleNot: Boolean,
        title: Title,
        themeColors: ThemeManager.ThemeColors
    ) {
        val tvClassAt = findCachedView(viewId) as TextView
        if (hidden || (showWeek && titleNot)) {
            tvClassAt.visibility = View.GONE
        } else {
            tvClassAt.visibility = View.VISIBLE
            tvClassAt.text = title.name
            tvClassAt.setTextColor(title.getColorText(themeColors.contentColor))
            tvClassAt.setBackgroundColor(title.colorBackground)
        }
    }

    /**
     * Replaces the preview with the theme's getLayoutRes(false) layout, attached to the container.
     * The cache is cleared first because its views belong to the removed layout.
     */
    private fun inflateThemeLayout(theme: ThemeManager.LayoutSettings) {
        cacheViewMaps.clear()
        rlCalendarContainer.removeAllViews()
        inflater.inflate(
            theme.getLayoutRes(false),
            rlCalendarContainer,
            true
        )
    }

    /**
     * Fills the header and every cell of the current layout. showSections carries the auto-wrap
     * switch and every helper's second flag is false here. So with auto-wrap on, class names
     * longer than two characters are cut to their first two, while weekday names, section labels
     * and sequence names stay whole.
     */
    private fun updateClassTable(
        theme: ThemeManager.LayoutSettings,
        showSections: Boolean,
        showWeeks: Boolean,
        showWeek: Boolean,
    ) {
        Mylog.info("setClassDataToView: 更新课表")

        val themeColors = theme.getThemeColors(appPreferences, this)

        val iv_pre = findCachedView(R.id.iv_pre) as ImageView
        val iv_today = findCachedView(R.id.iv_today) as ImageView
        val iv_setter = findCachedView(R.id.iv_setter) as ImageView
        val iv_next = findCachedView(R.id.iv_next) as ImageView
        val tv_week_period = findCachedView(R.id.tv_w_p) as TextView

        val tv_title = findCachedView(R.id.tv_title) as TextView
        val tv_date = findCachedView(R.id.tv_date) as TextView
        val tv_update_time = findCachedView(R.id.tv_update_time) as TextView
        run {
            Mylog.info("color.title:${themeColors.titleColor}")
            tv_title.setTextColor(themeColors.titleColor);
        }

        val calendar = Calendar.getInstance()
        val nowWeek = getCurrentWeekNumber(appPreferences)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so weekNames needs seven entries
        // with Sunday at index 0.
        val week =
            AdConfig.weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1]

        // In week 3 with both switches on, the title is "第3周" followed by the weekday in
        // parentheses. showWeek alone gives just the weekday. With neither, the fixed fallback
        // text is used.
        val sbTitle = StringBuffer()
        if (showWeeks) sbTitle.append(String.format("第%1\$s周", nowWeek))

        if (showWeek && sbTitle.length == 0)
            sbTitle.append(week)
        else if (showWeek)
            sbTitle.append(String.format(" (%1\$s)", week))

        if (sbTitle.isEmpty()) sbTitle.append("桌面课程表")
        tv_title.text = sbTitle

        calendar.timeInMillis = System.currentTimeMillis()

        // Each format reuses the single Calendar through %< relative indexes; the date reads
        // year.month.day with zero-padded month and day.
        tv_date.text = String.format("%1\$tY.%<tm.%<td", calendar)

        tv_update_time.text = String.format("更新: %1\$tY.%<tm.%<td %<tH:%<tM:%tS", calendar)

        val weeks = schedules.weeks
        // Row 0 of the id table is the header and its column 0 is skipped, so column i shows
        // weeks[i-1] and weeks needs at least columnCount-1 entries.
        val columnCount = ScheduleViews.viewIds[0].size
        for (i in 1 until columnCount) {// 从下标1开始
            val viewIdWeek = ScheduleViews.viewIds[0][i];
            val week = weeks[i-1];
            bindWeekHeader(viewIdWeek, i, showSections, false, week, themeColors)
        }

        // 早上
        run {
            // Each section binds its label at column 1 of a fixed id row (1, 5, 11 or 17), then
            // one row per slot listed in ClassScheduleWidget. The slot value selects the id row
            // and the loop position selects the Sequence.
            val title = schedules.morning
                bindTitleView(ScheduleViews.viewIds[1][1],
                    title.hidden || title.hiddenText, (showSections), false, title,themeColors)

            for (rowIndex in ClassScheduleWidget.morningSlots.indices) {
                val rowContent = ClassScheduleWidget.morningSlots[rowIndex]
                val ids = ScheduleViews.viewIds[rowContent]
                // The section's sequence list is indexed by slot position, so it needs one entry
                // per morning slot.
                val sequence = schedules.morning.sequence[rowIndex]

                bindSequenceRow(
                    ids, rowContent, (showSections), false,
                    nowWeek, weeks, title, sequence, themeColors)
            }
        }

        // 上午
        run {
            // Same steps as the morning block, with the label on id row 5 and rows from
            // forenoonSlots.
            val title = schedules.forenoon
            bindTitleView(ScheduleViews.viewIds[5][1],
                title.hidden||title.hiddenText, (showSections), false, title,themeColors)

            for (rowIndex in ClassScheduleWidget.forenoonSlots.indices) {
                val rowContent = ClassScheduleWidget.forenoonSlots[rowIndex]
                val ids = ScheduleViews.viewIds[rowContent]
                val sequence = schedules.forenoon.sequence[rowIndex]

                bindSequenceRow(
                    ids, rowContent, (showSections), false,
                    nowWeek, weeks, title, sequence, themeColors)
            }
        }

        // 下午
        run {
            // Same steps again, with the label on id row 11 and rows from afternoonSlots.
            val title = schedules.afternoon
            bindTitleView(ScheduleViews.viewIds[11][1],
                title.hidden||title.hiddenText, (showSections), false, title,themeColors)

            for (rowIndex in ClassScheduleWidget.afternoonSlots.indices) {
                val rowContent = ClassScheduleWidget.afternoonSlots[rowIndex]
                val ids = ScheduleViews.viewIds[rowContent]
                val sequence = schedules.afternoon.sequence[rowIndex]

                bindSequenceRow(
                    ids, rowContent, (showSections), false,
                    nowWeek, weeks, title, sequence, themeColors)
            }
        }

        // 晚上
        run {
            // Same steps again, with the label on id row 17 and rows from eveningSlots.
            val title = schedules.evening
            bindTitleView(ScheduleViews.viewIds[17][1],
                title.hidden||title.hiddenText, (showSections), false, title,themeColors)

            for (rowIndex in ClassScheduleWidget.eveningSlots.indices) {
                val rowContent = ClassScheduleWidget.eveningSlots[rowIndex]
                val ids = ScheduleViews.viewIds[rowContent]
                val sequence = schedules.evening.sequence[rowIndex]

                bindSequenceRow(
                    ids, rowContent, (showSections), false,
                    nowWeek, weeks, title, sequence, themeColors)
            }
        }
    }

    /**
     * In sIds, [0] is the row container, [1] the sequence name cell, and each later cell k maps to
     * weeks[k-2] and curriculum[k-2]. title.hidden or sequence.hidden collapses the whole row;
     * hiddenText is not checked here. rowContent is not read.
     */
    private fun bindSequenceRow(
        sIds: IntArray,
        rowContent: Int,
        showSections: Boolean,
        showWeeks: Boolean,
        nowWeek: Int,
        weeks: List<Week>,
        title: Title,
        sequence: Sequence,
        themeColors: ThemeManager.ThemeColors
    ) {
        // 如果1节/上午列被隐藏则所有单元格隐藏，否则显示
        if (title.hidden || sequence.hidden) {
            val llCalendar = findCachedView(sIds[0]);
            llCalendar.visibility = View.GONE
        } else {
            val llCalendar = findCachedView(sIds[0])
            llCalendar.visibility = View.VISIBLE


            val sequenceName = (findCachedView(sIds[1]) as TextView)
            sequenceName.text = removeSectionChars(showSections, showWeeks, sequence.name)

            // Section colors count only when title.applyToClass is set; otherwise Title's defaults
            // are the fallbacks passed down.
            val themeColorText = if (title.applyToClass)
                title.colorText
            else
                Title.DEFAULT_COLOR_TEXT

            val themeColorBackground = if (title.applyToClass)
                title.colorBackground
            else
                Title.DEFAULT_COLOR_BACKGROUND

            // The sequence colors are resolved from the section colors. Each class cell is then
            // resolved from the sequence, section and weekday colors, with the theme's content
            // color passed for text.
            val sequenceColorText =
                sequence.getColorText(themeColorText, themeColors.contentColor)
            val sequenceColorBackground =
                sequence.getColorBackground(themeColorBackground)

            sequenceName.setTextColor(sequenceColorText)
            sequenceName.setBackgroundColor(sequenceColorBackground)

            for (weekIndex in 2 until sIds.size) {
                val week = weeks[weekIndex - 2]
                val classItem: ClassItem =
                    sequence.curriculum[weekIndex - 2].getCurrentClass(nowWeek)

                val tvContent = (findCachedView(sIds[weekIndex]) as TextView)

                // A hidden weekday or a hidden class collapses only that cell; the row stays
                // visible.
                if (week.hidden || classItem.hidden) {
                    tvContent.visibility = View.GONE
                } else {
                    tvContent.visibility = View.VISIBLE

                    val weekColorText =
                        if (week.applyToClass) week.colorText else Title.DEFAULT_COLOR_TEXT

                    val weekColorBackground = if (week.applyToClass)
                        week.colorBackground else Title.DEFAULT_COLOR_BACKGROUND

                    // showWeeks is false here, so with auto-wrap on "Chemistry" shows as "Ch", and
                    // with auto-wrap off the name is shown whole.
                    tvContent.text = getPrefix(showSections, showWeeks, classItem.name)
                    tvContent.setTextColor(
                        classItem.getColorText(
                            sequenceColorText,
                            themeColorText,
                            weekColorText,
                            themeColors.contentColor
                        )
                    )
                    tvContent.setBackgroundColor(
                        classItem.getColorBackground(
                            sequenceColorBackground,
                            themeColorBackground,
                            weekColorBackground
                        )
                    )
                }
            }
        }
    }

    // 缓存控件
    private fun findCachedView(viewId: Int): View {
        // A view id of 12, for example, gives the key "id_12".
        val key = String.format("id_%1\$d", viewId)
        var view = cacheViewMaps[key]
        if (view == null) {
            // Only a cache miss searches the container; a hit returns the stored view until
            // inflateThemeLayout clears the map.
            view = rlCalendarContainer.findViewById<View>(viewId)
            cacheViewMaps.set(key, view)
        }
        return view
    }

    /**
     * Saves the toggled switch into the current theme's preference and redraws without
     * reinflating, since the layout depends only on the theme. An unrecognized button saves
     * nothing but still redraws and notifies. All three switches are reread, so the redraw
     * reflects the full set.
     */
    override fun onSwitchCheckedChanged(button: SwitchButton?, isChecked: Boolean) {
        // 获取当前主题
        val theme = ThemeManager.getLayoutSettings(appPreferences)!!
        // 获取用户的选择，true = 选中， false = 没选中

        // 根据当前点击的开关按钮的ID，获取相应的设置对象
        val pref = when (button?.id) {
            R.id.sb_wrap -> theme.autoWrap
            R.id.sb_weeks -> theme.showWeeks
            R.id.sb_week -> theme.showWeek
            else -> null
        }
        // 保存用户的选择
        pref?.putPreference(appPreferences, isChecked)

        // 获取所有开关按钮的当前状态
        val isAutoWrap = findViewById<SwitchButton>(R.id.sb_wrap).isChecked
        val showWeeks = findViewById<SwitchButton>(R.id.sb_weeks).isChecked
        val showWeek = findViewById<SwitchButton>(R.id.sb_week).isChecked

        // 根据最新的配置更新课表显示
        updateClassTable(theme, isAutoWrap, showWeeks, showWeek)
        // 通知主题/配置发生变化，触发小部件刷新
        ClassScheduleWidget.notifyThemeChanged(this)
    }

    /**
     * 处理RadioGroup选择变化事件
     * @param group RadioGroup组件
     * @param checkedId 当前选中的RadioButton的ID
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // 根据选中的RadioButton ID确定主题类型
        val type = if (checkedId == R.id.rb_light) {
            // Any id other than rb_light selects dark_Theme, including -1, which RadioGroup passes
            // when its selection is cleared.
            ThemeManager.LayoutSettings.light_Theme
        } else {
            ThemeManager.LayoutSettings.dark_Theme
        }

        // 将选中的主题保存到偏好设置中
        ThemeManager.themePref.putPreference(appPreferences, type)
        //更新日历容器中的布局
        inflateThemeLayout(type)

        // 获取当前自动换行的选中状态
        val isAutoWrap = findViewById<SwitchButton>(R.id.sb_wrap).isChecked
        // The redraw uses the switch states as currently shown on screen.
        val showWeeks = findViewById<SwitchButton>(R.id.sb_weeks).isChecked
        val showWeek = findViewById<SwitchButton>(R.id.sb_week).isChecked

        // 更新日历表格
        updateClassTable(type, isAutoWrap, showWeeks, showWeek)

        // 通知主题/配置发生变化，触发小部件刷新
        ClassScheduleWidget.notifyThemeChanged(this)
    }

    /**
     * Order matters here: inflater and the container must be assigned before updateSettingsViews
     * runs. Posting updateSettingsViews to the container defers the first draw until after
     * onCreate returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.inflater = LayoutInflater.from(this)
        setContentView(R.layout.activity_class_widget_setting)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { this@ActivityClassWidgetSetting.finish() }

        // 取得控件
        run {
            // 课表
            schedulesType = AppPreferences.scheduleTypePref.getPreference(appPreferences)
            // The schedule comes from the preference that belongs to the stored schedule type.
            schedules = schedulesType.schedules.getPreference(appPreferences)
            this.rlCalendarContainer = findViewById<RelativeLayout>(R.id.rl_calendar_container)
            rlCalendarContainer.post { updateSettingsViews() }
        }

        if(AdConfig.isAdEnabled()){
            // 200 ms after creation, slot fl0 is requested before initAdWithOptions, and fl1 to
            // fl8 after it.
            rlCalendarContainer.postDelayed({
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl0))
                AdDispatcher.initAdWithOptions(this, 5, 1, true)
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl1))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl2))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl3))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl4))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl5))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl6))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl7))
                AdDispatcher.showAd(this, findViewById<FrameLayout>(R.id.fl8))
            }, 200);
        }
    }

    /**
     * Only calls super; the preview is not refreshed on resume.
     */
    override fun onResume() {
        super.onResume()

    }
}
