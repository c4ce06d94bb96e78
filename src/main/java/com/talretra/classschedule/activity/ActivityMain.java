/*
 * Drives the main class-schedule screen. It reads the stored schedule for the chosen schedule
 * type, picks the week to show from the current week number plus a user-set offset, and fills a
 * fixed grid of cells: the week header first, then the morning, forenoon, afternoon and evening
 * blocks with their sequences and per-week classes. View lookups are cached in two maps, so every
 * redraw reuses the same views. Broadcasts and launch extras only set resumeType, and onResume
 * acts on it once.
 */
package com.talretra.classschedule.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppLog;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ConfirmDialog;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.common.ScheduleViews;
import com.talretra.classschedule.entity.Afternoon;
import com.talretra.classschedule.entity.Evening;
import com.talretra.classschedule.entity.Forenoon;
import com.talretra.classschedule.entity.Morning;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.Sequence;
import com.talretra.classschedule.entity.Title;
import com.talretra.classschedule.entity.Week;
import com.talretra.classschedule.launch.AdDispatcher;
import com.talretra.classschedule.remote.BitmapShare;
import com.talretra.classschedule.view.AutoScaleTextView;
import com.talretra.classschedule.view.ResideLayout;
import com.talretra.classschedule.view.TextViewSetter;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilEnvironment;
import com.xiaotian.util.XiaoTianBroadcastManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schedule broadcasts arrive through the Receiver interface; onReceiveXiaoTianBroadcast hands them
 * to handleBroadcast.
 */
public final class ActivityMain extends BaseActivity implements XiaoTianBroadcastManager.Receiver {
    /**
     * Destination saved by navigateTo while the side pane is open. onPanelClosed launches it and
     * then clears it, so only one deferred navigation is kept and a later request replaces an
     * earlier one.
     */
    private Class<?> pendingClass;
    /**
     * Supplies the grid id table, the current week number, the date text and the click-id checks
     * used across the screen.
     */
    private final ScheduleViews scheduleHelper;
    private final String logTag = "ActivityMain";

    public ActivityMain() {
        scheduleHelper = new ScheduleViews();
    }

    /**
     * 界面固定, View常驻内存, 不用频繁获取
     */
    private final HashMap<String, View> cellViewCache = new HashMap<String, View>();

    /**
     * Returns the grid cell at (row, col), cached under a text key such as "5,3" for row 5, column
     * 3. The lookup goes through fl_class and stores whatever findViewById returns, null included;
     * a stored null reads back as null, so the view is looked up again next time.
     */
    private final View findCellView(final int row, final int col) {
        String key = String.format("%d,%d", row, col);
        View view = cellViewCache.get(key);
        if (view != null)
            return view;
        view = this.findCachedView(R.id.fl_class).findViewById(ScheduleViews.viewIds[row][col]);
        cellViewCache.put(key, view);
        return view;
    }

    /**
     * 更新自动缩放文字参数
     *
     */
    private final void bindCell(final View view, boolean hidden, String text, int colorText, int colorBackground, boolean checked) {
        // The cast assumes each cell is an AutoScaleTextView; a null view passes the cast and
        // every step below is skipped.
        AutoScaleTextView textView = (AutoScaleTextView) view;
        // A hidden cell is blanked and taken out of layout. Its colours and tags are not written,
        // so it keeps whatever tags an earlier bind left on it.
        if (hidden) {
            if (textView != null) {
                textView.setText("");
            }
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        } else {
            if (textView != null) {
                // Null text shows as an empty cell, so earlier content never lingers.
                if (text != null)
                    textView.setText(text);
                else
                    textView.setText("");
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
                textView.setTextColor(colorText);
            }
            if (textView != null) {
                textView.setBackgroundColor(colorBackground);
            }
            if (textView != null) {
                // The tags store the raw text, colours and checked flag on the view itself, so
                // they can be read later without the schedule objects.
                textView.setTag(R.id.text, text);
            }
            if (textView != null) {
                textView.setTag(R.id.color, colorText);
            }
            if (textView != null) {
                textView.setTag(R.id.background, colorBackground);
            }
            if (textView != null) {
                textView.setTag(R.id.checked, checked);
            }
        }
    }

    /**
     * Uses the same cache and key format as findCellView. setVisibility is called directly, so the
     * id at viewIds[row][col] must resolve to a view.
     */
    private final void setCellVisibility(final int row, final int col, int visibility) {
        String key = String.format("%d,%d", row, col);
        View view = cellViewCache.get(key);
        if (view == null) {
            view = this.findCachedView(R.id.fl_class).findViewById(ScheduleViews.viewIds[row][col]);
            cellViewCache.put(key, view);
        }
        view.setVisibility(visibility);
    }

    /**
     * Fills the per-week class cells of one sequence row. Grid columns 0 and 1 hold the row marker
     * and the name, so week index col lands in grid column col + 2. With 9 ids in the row, the
     * loop covers 7 weeks in columns 2 to 8, and weeks must have at least that many entries.
     */
    private final void bindSequence(List<? extends Week> weeks, final int row, final Title title, final Sequence sequence) {
        int colCount = ScheduleViews.viewIds[row].length - 2;
        for (int col = 0; col < colCount; col++) {
            Week week = weeks.get(col);
            boolean hidden;
            int colorText;
            int colorBackground;
            String text = null;
            // With no curriculum, or fewer entries than this week index, the cell is shown blank
            // in the sequence's colours for that week. Its value tag is left as it was.
            if (sequence.curriculum == null || col >= sequence.curriculum.size()) {
                colorText = sequence.getColorText(week, title);
                colorBackground = sequence.getColorBackground(week, title);
                AppLog.logInfo(logTag, "" + colorText + " " + colorBackground);
                bindCell(
                        this.findCellView(row, col + 2),
                        false,
                        text,
                        colorText,
                        colorBackground,
                        false);
            } else {
                // The class chosen is the one for the displayed week, the current week number plus
                // weekOffset, so paging weeks changes what each cell shows. refreshSchedule has
                // already kept that sum at 1 or more.
                com.talretra.classschedule.entity.Class cls = sequence.curriculum.get(col).getCurrentClass(scheduleHelper.getCurrentWeekNumber(getAppPreferences()) + weekOffset);
                hidden = cls.getHidden(week, title, sequence);
                colorText = cls.getColorText(week, title, sequence);
                colorBackground = cls.getColorBackground(week, title, sequence);
                // onClickItem reads this tag to open the class details, so a cell only opens
                // details after this branch has bound it.
                findCellView(row, col + 2).setTag(R.id.value, cls);
                AppLog.logInfo(logTag, "sequence:" + sequence.applyToClass + " " + hidden + " " + colorText + " " + colorBackground);
                AppLog.logInfo(logTag, "" + cls + " " + hidden + " " + colorText + " " + colorBackground);
                bindCell(
                        findCellView(row, col + 2),
                        hidden,
                        cls.name,
                        colorText,
                        colorBackground,
                        false);
            }
        }
    }

    /**
     * Binds a block's title cell at (row, 1), then each of its sequences on the rows directly
     * below. With row 5 and three sequences, that is rows 6, 7 and 8.
     */
    private final void bindTitle(List<? extends Week> weeks, final int row, final Title title) {
        bindCell(findCellView(row, 1), title.hiddenText, title.name, title.colorText, title.colorBackground, title.applyToClass);
        AppLog.logInfo(logTag, "" + title.name + " " + title.hiddenText + " " + title.colorText + " " + title.colorBackground + " " + title.applyToClass);
        int curRow = row;
        for (Sequence sequence : title.sequence) {
            // The row advances before the hidden check, so a hidden sequence still uses its row
            // slot. Only its column-0 marker is hidden, and the rest of that row is not rebound.
            curRow++;
            setCellVisibility(curRow, 0, sequence.hidden ? View.GONE : View.VISIBLE);
            if (sequence.hidden)
                continue;
            boolean hidden = sequence.getHidden(title);
            int colorText = sequence.getColorText(title);
            int colorBackground = sequence.getColorBackground(title);
            AppLog.logInfo(logTag, "" + sequence.name + " " + hidden + " " + colorText + " " + colorBackground);
            bindCell(findCellView(curRow, 1), hidden, sequence.name, colorText, colorBackground, sequence.applyToClass);
            bindSequence(weeks, curRow, title, sequence);
        }
    }

    /**
     * Redraws the whole grid for the displayed week. The schedule is reloaded from preferences on
     * every call, so changes saved elsewhere show up on the next redraw.
     */
    private final void refreshSchedule() {
        List<Week> weeks;
        int curWeekNumber;
        Schedules schedules;
        schedules = AppPreferences.scheduleTypePref.getPreferenceNoError(getAppPreferences()).schedules.getPreference(getAppPreferences());
        curWeekNumber = scheduleHelper.getCurrentWeekNumber(getAppPreferences()) + weekOffset;
        // Stops paging before week 1 by rewriting weekOffset. If the current week is 3 and the
        // offset reaches -5, the sum is -2, so weekOffset becomes 1 - 3 = -2 and week 1 is shown.
        // Further previous-week taps land on week 1 again.
        if (curWeekNumber < 1) {
            weekOffset = 1 - scheduleHelper.getCurrentWeekNumber(getAppPreferences());
            curWeekNumber = 1;
        }
        AutoScaleTextView tv_w_c = (AutoScaleTextView) this.findCachedView(R.id.tv_w_c);
        // The week label, e.g. "第3周" for week 3.
        tv_w_c.setText(String.format("第%d周", curWeekNumber));
        TextView tv_date = (TextView) this.findCachedView(R.id.tv_date);
        tv_date.setText(scheduleHelper.getCurrentDateText());
        // The paging arrows appear only when the schedule has classes for other weeks. The today
        // button appears only while an offset is applied, and the date turns grey at the same
        // time.
        if (scheduleHelper.hasVisibleOtherClass(schedules)) {
            ImageView iv_pre = (ImageView) this.findCachedView(R.id.iv_pre);
            iv_pre.setVisibility(View.VISIBLE);
            ImageView iv_next = (ImageView) this.findCachedView(R.id.iv_next);
            iv_next.setVisibility(View.VISIBLE);
            if (weekOffset == 0) {
                ImageView iv_today = (ImageView) this.findCachedView(R.id.iv_today);
                iv_today.setVisibility(View.GONE);
                tv_date = (TextView) this.findCachedView(R.id.tv_date);
                tv_date.setTextColor(ActivityCompat.getColor(this, R.color.color_text_black));
            } else {
                ImageView iv_today = (ImageView) this.findCachedView(R.id.iv_today);
                iv_today.setVisibility(View.VISIBLE);
                tv_date = (TextView) this.findCachedView(R.id.tv_date);
                tv_date.setTextColor(ActivityCompat.getColor(this, R.color.gray_66));
            }
        } else {
            ImageView iv_pre = (ImageView) this.findCachedView(R.id.iv_pre);
            iv_pre.setVisibility(View.GONE);
            ImageView iv_next = (ImageView) this.findCachedView(R.id.iv_next);
            iv_next.setVisibility(View.GONE);
            ImageView iv_today = (ImageView) this.findCachedView(R.id.iv_today);
            iv_today.setVisibility(View.GONE);
            tv_w_c = (AutoScaleTextView) this.findCachedView(R.id.tv_w_c);
            tv_w_c.setTextColor(ActivityCompat.getColor(this, R.color.color_text_black));
        }
        // Week headers sit in row 0 starting at column 1, because col is incremented before use.
        int col = 0;
        weeks = schedules.weeks;
        for (Week week : weeks) {
            col++;
            bindCell(findCellView(0, col), week.hidden, week.name, week.colorText, week.colorBackground, week.applyToClass);
        }
        // Block title rows are fixed at 1, 5, 11 and 17, and each block's sequences take the rows
        // after its title, so these numbers must match ScheduleViews.viewIds. A hidden block only
        // changes its two leading cells.
        Morning morning = schedules.morning;
        setCellVisibility(1, 0, morning.hidden ? View.GONE : View.VISIBLE);
        setCellVisibility(1, 1, morning.hidden ? View.GONE : View.VISIBLE);
        if (!morning.hidden)
            bindTitle(weeks, 1, morning);
        Forenoon forenoon = schedules.forenoon;
        setCellVisibility(5, 0, forenoon.hidden ? View.GONE : View.VISIBLE);
        setCellVisibility(5, 1, forenoon.hidden ? View.GONE : View.VISIBLE);
        if (!forenoon.hidden)
            bindTitle(weeks, 5, forenoon);
        Afternoon afternoon = schedules.afternoon;
        setCellVisibility(11, 0, afternoon.hidden ? View.GONE : View.VISIBLE);
        setCellVisibility(11, 1, afternoon.hidden ? View.GONE : View.VISIBLE);
        if (!afternoon.hidden)
            bindTitle(weeks, 11, afternoon);
        Evening evening = schedules.evening;
        setCellVisibility(17, 0, evening.hidden ? View.GONE : View.VISIBLE);
        setCellVisibility(17, 1, evening.hidden ? View.GONE : View.VISIBLE);
        if (!evening.hidden)
            bindTitle(weeks, 17, evening);
        //更新动画
        for (Map.Entry<String, View> entry : cellViewCache.entrySet()) {
            // Only cells already in cellViewCache are visited, i.e. those bound or toggled by this
            // or an earlier redraw. The ones that implement TextViewSetter restart their
            // animation.
            TextViewSetter view = (TextViewSetter) (!(entry.getValue() instanceof TextViewSetter) ? null : entry.getValue());
            if (view != null) {
                view.restartAnimation();
            }
        }
    }

    /**
     * Wires the two header buttons, then draws the grid for the first time. This runs inside
     * onCreate, so the schedule is rendered before the first resume.
     */
    private final void initListeners() {
        this.findCachedView(R.id.iv_left).setOnClickListener((View view) -> {
            if (DeviceUtil.isFastClick()) {
                //不响应快速二次点击
                return;
            }
            ResideLayout resideLayout = (ResideLayout) this.findCachedView(R.id.reside_layout);
            resideLayout.openPane();
        });
        // The right button reuses onClickClassSetter, so it gets the same fast-click and
        // permission checks.
        this.findCachedView(R.id.iv_right).setOnClickListener((View view) -> {
            onClickClassSetter(view);
        });
        refreshSchedule();
    }

    /**
     * Returns true when the caller must stop: either a toast reports an earlier refusal, or a
     * confirm dialog is shown whose confirm starts the storage permission request. Returns false
     * when AdConfig reports the permissions as held, and the caller then goes on.
     */
    private final boolean checkStoragePermission() {
        if (!AdConfig.hasPermissions(this, new String[]{})) {
            //试探性弹一下,权限
            if (AppPreferences.rejectPermissionPref.getPreference(this.getAppPreferences())) {
                this.showToast("你已拒绝授权, 请先授权");
            } else {
                (new ConfirmDialog(this, "保存课程表信息,需要您的存储权限", (new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public final void onConfirm(ConfirmDialog dialog) {
                        AdConfig.requestPermissions(
                                ActivityMain.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        );
                    }
                }))).show();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Map from view id to View for findCachedView, created on first use.
     */
    private HashMap viewCache;

    /**
     * Cached findViewById. Nulls are stored as well, but a stored null reads back as null and
     * triggers a fresh lookup, so a view that appears later is still found.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);

        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * 相对当前周的偏移
     */
    private int weekOffset = 0;

    /**
     * Only records what onResume should do. A type change sets 9 and a data change sets 16, and
     * onResume then resets weekOffset and redraws for both. Null and other actions are ignored.
     */
    public void handleBroadcast(final Context context, final Intent intent, Object data) {
        String action;
        if (intent != null) {
            action = intent.getAction();
        } else {
            action = null;
        }
        if (action != null) {
            switch (action) {
                case "com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE":
                    resumeType = 9;
                    return;
                // After 16 is set, control falls into default and returns, so both cases end the
                // same way.
                case "com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE":
                    resumeType = 16;
                default:
                    return;
            }
        }
    }

    /**
     * 恢复时要处理的类型, 由启动参数或广播设置
     */
    private int resumeType = -1;

    /**
     * While the side pane is open, the destination is saved in pendingClass and the pane is
     * closed. onPanelClosed then calls this again with the pane shut, which reaches
     * super.navigateTo.
     */
    @Override
    public void navigateTo(final Class<?> next) {
        ResideLayout resideLayout = (ResideLayout)this.findCachedView(R.id.reside_layout);
        if (resideLayout.isOpen()) {
            pendingClass = next;
            ((ResideLayout)this.findCachedView(R.id.reside_layout)).closePane();
        } else {
            super.navigateTo(next);
        }
    }

    public final void onClickAbout(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        navigateTo(ActivityAbout.class);
    }

    public final void onClickBirthday(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            // The navigation is posted to reside_layout instead of being called directly, so it
            // runs on a later pass of the UI thread.
            this.findCachedView(R.id.reside_layout).post((new Runnable() {
                @Override
                public final void run() {
                    ActivityMain.this.navigateTo(ActivityBirthday.class);
                }
            }));
        }

    }

    /**
     * Only the fast-click and permission checks run here; a false result leads to nothing further.
     */
    public final void onClickBlackBoard(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    public final void onClickCalendar(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            this.navigateTo(ActivityCalendar.class);
        }

    }

    public final void onClickClassSetter(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            this.navigateTo(ActivityClassSetter.class);
        }

    }

    public final void onClickClassWidget(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            this.navigateTo(ActivityClassWidgetSetting.class);
        }

    }

    public final void onClickCurrentWeek(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            // Returns to the current week by clearing the offset before redrawing.
            weekOffset = 0;
            refreshSchedule();
        }

    }

    public final void onClickFeedback(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            this.navigateTo(ActivityFeedback.class);
        }

    }

    /**
     * Routes a tap on a grid cell by its id. Header, title and sequence cells only log; a class
     * cell opens its detail screen.
     */
    public final void onClickItem(final View view) {
        AppLog.logInfo(logTag, "" + view);
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            int id = view.getId();
            if (scheduleHelper.isWeekHeaderId(id)) {
                //点击单列
                AppLog.logInfo(logTag, "");
            } else if (scheduleHelper.isTitleId(id)) {
                //点击标题
                AppLog.logInfo(logTag, "单击早上,上午,下午,晚上");
            } else if (scheduleHelper.isSequenceId(id)) {
                //点击序列
                AppLog.logInfo(logTag, "");
            } else if (scheduleHelper.isClassCellId(id)) {
                AppLog.logInfo(logTag, "");
                //跳转课程详情
                Object tag = view.getTag(R.id.value);
                com.talretra.classschedule.entity.Class cls = (com.talretra.classschedule.entity.Class)(!(tag instanceof com.talretra.classschedule.entity.Class) ? null : tag);
                if (cls != null) {
                    // The class travels as JSON text from ClassMap.formatValue under the KEY_DATA
                    // extra, and the detail screen is opened with navigateForResult.
                    String json = (new com.talretra.classschedule.entity.Class.ClassMap()).formatValue(cls);
                    AppLog.log(json);
                    Bundle bundle = new Bundle();
                    bundle.putString("com.talretra.everydayenglish.common.KEY_DATA", json);
                    this.navigateForResult(ActivityClassDetail.class, bundle);
                }
            }
        }

    }

    public final void onClickNextWeek(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            // Moves one week ahead. There is no upper bound here; refreshSchedule only clamps the
            // lower end.
            ++weekOffset;
            refreshSchedule();
        }

    }

    public final void onClickNote(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        // Like the other menu handlers without a destination, this stops after the checks.
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    public final void onClickPreWeek(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            // Moves one week back; refreshSchedule keeps the shown week at 1 or later.
            --weekOffset;
            refreshSchedule();
        }

    }

    public final void onClickPrivate(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        // Opens the bundled privacy.html asset with no permission check.
        HtmlActivity.openAssetFile(this, "privacy.html");
    }

    public final void onClickProtocol(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        // Opens the bundled network.html asset with no permission check.
        HtmlActivity.openAssetFile(this, "network.html");
    }

    public final void onClickShare(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    public final void onClickShareClass(final View view) {
        // This handler uses UtilDateTime.isClickFast as its fast-click guard.
        if (UtilDateTime.isClickFast()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        } else {
            // When AdConfig.shouldShowVip is true, a VIP dialog is shown in place of sharing.
            // Otherwise the fl_class grid view is passed to BitmapShare.
            if (AdConfig.shouldShowVip(getAppPreferences())) {
                //显示弹窗
                OpenVipDialog openVipDialog = new OpenVipDialog(this);
                openVipDialog.show();
            } else {
                (new BitmapShare(this)).shareView(
                        this.findCachedView(R.id.fl_class));
            }
        }

    }

    public final void onClickSupport(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    public final void onClickSync(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        // Only the fast-click and permission checks run here.
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    public final void onClickTeacher(final View view) {
        if (DeviceUtil.isFastClick()) {
            //不响应快速二次点击
            return;
        }
        if (this.checkStoragePermission()) {
            //有可能展示授权了
        }

    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        this.setContentView(R.layout.activity_main);
        Intent intent = this.getIntent();
        // The extras are only read and stored here. onResume, which runs after onCreate, is what
        // acts on resumeType.
        AppLog.log("intent" + intent.getExtras());
        if (intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            resumeType = extras.getInt("resumeType", -1);
        }

        // initListeners draws the grid, so the content view must be set first. The findCachedView
        // calls below reuse the views cached during that draw.
        this.showVersionInfo();
        this.initListeners();
        //设置左右滑动监听事件
        ResideLayout resideLayout = (ResideLayout)this.findCachedView(R.id.reside_layout);
        resideLayout.setPanelSlideListener((new ResideLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelOpened(View panel) {
                // Each time the side pane opens, the ad options are initialised again if ads are
                // enabled.
                if (AdConfig.isAdEnabled()) {
                    AdDispatcher.initAdWithOptions(ActivityMain.this.getActivityContext(), 5, 1, true);
                }

            }

            @Override
            public void onPanelClosed(View panel) {
                // pendingClass is cleared after navigating. By then the pane is closed, so
                // navigateTo goes straight to the superclass.
                if (pendingClass != null) {
                    ActivityMain.this.navigateTo(pendingClass);
                    pendingClass = null;
                }

            }
        }));
        this.findCachedView(R.id.fl_class).setBackgroundResource(R.color.bg_white);
        // Both actions feed handleBroadcast; onDestroy unregisters this receiver.
        this.getBroadcastManager().registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE");
        this.getBroadcastManager().registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");
        if (AdConfig.isAdEnabled()) {
            // Ads load 500 ms after creation, posted on reside_layout, into the banner container
            // flb and the six containers fl_0 to fl_5.
            this.findCachedView(R.id.reside_layout).postDelayed((new Runnable() {
                @Override
                public final void run() {
                    AdDispatcher.showBannerAd(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.flb)));
                    AdDispatcher.initAdWithOptions(ActivityMain.this.getActivityContext(), 5, 1, true);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_0)), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_1)), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_2)), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_3)), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_4)), 2, 1);
                    AdDispatcher.showAdWithOptions(ActivityMain.this.getActivityContext(),
                            (ActivityMain.this.findCachedView(R.id.fl_5)), 2, 1);
                }
            }), 500L);
        }

    }

    private final void showVersionInfo() {
        TextView textView = (TextView)this.findCachedView(R.id.tv_version);
        String text = String.format("版本 v%s", (new UtilEnvironment(this)).getCurrentVersionName());

        textView.setText(text);
        textView = (TextView)this.findCachedView(R.id.tvCopyright);
        String copyrightFormat = this.getResources().getString(R.string.help_copyright);
        text = String.format(copyrightFormat, Calendar.getInstance());
        textView.setText(text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the two registrations made in onCreate.
        this.getBroadcastManager().unregisterReceiver(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this instance is launched again, resumeType is replaced from the new extras. Extras
        // without the key give -1, which cancels any pending action before onResume runs.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            resumeType = extras.getInt("resumeType", -1);
        }

        super.onNewIntent(intent);
    }

    @Override
    public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object data) {
        this.handleBroadcast(context, intent, data);
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            final String[] permissions,
            final int[] grantResults) {
        // For request code 256, any result that is not granted marks the permission as rejected in
        // preferences. From then on checkStoragePermission shows a toast instead of asking again,
        // and nothing here clears that flag.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 256:
                int count = grantResults.length;

                for (int index = 0; index < count; ++index) {
                    int result = grantResults[index];
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        AppPreferences.rejectPermissionPref.putPreference(this.getAppPreferences(), true);
                    }
                }
            default:;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The side pane is closed on every resume, so the schedule is visible.
        ResideLayout resideLayout = (ResideLayout)this.findCachedView(R.id.reside_layout);
        if (resideLayout.isOpen()) {
            ((ResideLayout)this.findCachedView(R.id.reside_layout)).closePane();
        }

        Bundle extras;
        Intent intent;
        Intent target;
        // Each handled case sets resumeType back to -1 first, so its action runs only once per
        // setting.
        switch (resumeType) {
            case 5:
                resumeType = -1;
                intent = this.getIntent();
                extras = intent.getExtras();
                // The launch intent's resumeType extra is overwritten with -1 before its extras
                // are copied into the target, so the opened screen does not receive the original
                // request value.
                if (extras != null) {
                    intent.putExtra("resumeType", -1);
                }

                target = new Intent(this, ActivityCalendar.class);
                this.startActivity(target.putExtras(intent));
                break;
            case 6:
                resumeType = -1;
                intent = this.getIntent();
                extras = intent.getExtras();
                if (extras != null) {
                    intent.putExtra("resumeType", -1);
                }

                target = new Intent(this, ActivityCalendarWidgetSetting.class);
                this.startActivity(target.putExtras(intent));
                break;
            // 7 only clears the request.
            case 7:
                resumeType = -1;
                break;
            case 8:
                resumeType = -1;
                intent = this.getIntent();
                extras = intent.getExtras();
                if (extras != null) {
                    intent.putExtra("resumeType", -1);
                }

                target = new Intent(this, ActivityClassWidgetSetting.class);
                this.startActivity(target.putExtras(intent));
                break;
            // Schedule type or data changed, so the view jumps back to the current week and
            // redraws from preferences. Any other value, -1 included, does nothing.
            case 9:
            case 16:
                resumeType = -1;
                intent = this.getIntent();
                extras = intent.getExtras();
                if (extras != null) {
                    intent.putExtra("resumeType", -1);
                }

                weekOffset = 0;
                refreshSchedule();
            default:
        }

    }
}
