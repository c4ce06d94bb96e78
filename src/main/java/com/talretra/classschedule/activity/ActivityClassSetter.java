/*
 * Shows an editable weekly class-schedule grid for the stored schedule type and writes each edit
 * back to preferences. onCreate inflates the grid, loads the current SchedulesType and its
 * Schedules, and wires a type spinner, a class-edit dialog, a title-edit dialog and a menu popup.
 * Each path that changes data saves through schedulesType.schedules.putPreference, sends a change
 * broadcast, asks the home-screen widget to update and calls refreshCells. refreshCells maps the
 * Schedules model onto fixed grid rows through ScheduleViews.viewIds, caching cell views by a
 * "row,col" key. A scanned share URL is fetched by RemoteSchedulesTask and imported once the user
 * confirms.
 */
package com.talretra.classschedule.activity;

import static com.talretra.classschedule.common.AppLog.logException;
import static com.talretra.classschedule.common.AppLog.logInfo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.AdConfig;
import com.talretra.classschedule.common.AppPreferences;
import com.talretra.classschedule.common.ClassInputDialog;
import com.talretra.classschedule.common.ClassSetterPopup;
import com.talretra.classschedule.common.ConfirmDialog;
import com.talretra.classschedule.common.DeviceUtil;
import com.talretra.classschedule.common.EditTitleDialog;
import com.talretra.classschedule.common.OpenVipDialog;
import com.talretra.classschedule.common.ScheduleViews;
import com.talretra.classschedule.common.ShareQrDialog;
import com.talretra.classschedule.entity.Afternoon;
import com.talretra.classschedule.entity.Evening;
import com.talretra.classschedule.entity.Forenoon;
import com.talretra.classschedule.entity.HttpResult;
import com.talretra.classschedule.entity.Morning;
import com.talretra.classschedule.entity.Schedules;
import com.talretra.classschedule.entity.SchedulesType;
import com.talretra.classschedule.entity.Sequence;
import com.talretra.classschedule.entity.Title;
import com.talretra.classschedule.entity.Week;
import com.talretra.classschedule.launch.AdDispatcher;
import com.talretra.classschedule.remote.AppServerClient;
import com.talretra.classschedule.view.AutoScaleTextView;
import com.talretra.classschedule.view.TextViewSetter;
import com.talretra.classschedule.widget.ClassScheduleWidget;
import com.xiaotian.net.HttpAsyncExecutor;
import com.xiaotian.net.HttpNetworkException;
import com.xiaotian.util.UtilSecurity;
import com.xiaotian.util.XiaoTianBroadcastManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设置
 */
public final class ActivityClassSetter extends BaseActivity implements XiaoTianBroadcastManager.Receiver {

	private final String logTag = ActivityClassSetter.class.getSimpleName();
	private SchedulesType schedulesType;
	private Schedules schedules;

	private View                                classView;
	/**
	 * Classifies a clicked view id as a week header, period title, sequence or class cell and
	 * resolves it to the matching object in the current schedules. onClickItem and saveTitle both
	 * use it, so a dialog edits and saves the same object.
	 */
	private final ScheduleViews                 titleHelper    = new ScheduleViews();
	/**
	 * Grid cells keyed by "row,col", such as "5,1", filled lazily by findCellView and
	 * setCellVisibility. refreshCells also walks every entry to restart animations, so only cells
	 * looked up at least once are affected.
	 */
	private final HashMap<String, View>         cellViews      = new HashMap<>();
	private ClassInputDialog                    classDialog;
	private EditTitleDialog                     titleDialog;
	private ClassSetterPopup                    moreDialog;
	/**
	 * Set by onReceiveXiaoTianBroadcast to 16 for a data change or 9 for a type change. onResume
	 * redraws when it holds either value; the initial -1 means no redraw.
	 */
	private int                                 pendingRefresh = -1;
	private final AppServerClient               scheduleApi    = new AppServerClient();
	/**
	 * Created lazily in findCachedView; maps a layout id to the view found for it in the activity
	 * content.
	 */
	private HashMap<Integer, View>              viewCache;

	/**
	 * 根据课表行列位置查找对应视图，并缓存结果
	 * @param row 课表布局中的行位置
	 * @param col 列位置
	 */
	private View findCellView(int row, int col) {
		// The key joins row and column with a comma, so row 11, column 1 becomes "11,1". On a miss
		// the id is resolved from ScheduleViews.viewIds[row][col] under classView and stored, so
		// later calls skip findViewById.
		String key = String.format("%d,%d", row, col);
		View view = cellViews.get(key);
		if (view != null) return view;

		view = classView.findViewById(ScheduleViews.viewIds[row][col]);
		cellViews.put(key, view);
		return view;
	}

	/**
	 * 刷新课表布局
	 */
	private void refreshCells() {
		// 星期标题行
		for (int col = 0, size = schedules.weeks.size(); col < size; col++) {
			// Week header cells sit on row 0, one column to the right of the week's index, so
			// weeks.get(0) binds cell "0,1".
			Week week = schedules.weeks.get(col);
			bindTextCell(findCellView(0, col + 1), week.hidden, week.name, week.colorText, week.colorBackground, week.applyToClass);
		}

		// 早上行
		Morning morning = schedules.morning;
		// Each period has a title row (1, 5, 11, 17) followed by its sequence rows. Columns 0 and
		// 1 of the title row are hidden together when the period is hidden, and its contents are
		// bound only when it is visible.
		setCellVisibility(1, 0, morning.hidden ? View.GONE : View.VISIBLE);
		setCellVisibility(1, 1, morning.hidden ? View.GONE : View.VISIBLE);
		if (!morning.hidden) bindTitleRow(schedules.weeks, 1, morning);

		// 上午行
		Forenoon forenoon = schedules.forenoon;
		setCellVisibility(5, 0, forenoon.hidden ? View.GONE : View.VISIBLE);
		setCellVisibility(5, 1, forenoon.hidden ? View.GONE : View.VISIBLE);
		if (!forenoon.hidden) bindTitleRow(schedules.weeks, 5, forenoon);

		// 下午行
		Afternoon afternoon = schedules.afternoon;
		setCellVisibility(11, 0, afternoon.hidden ? View.GONE : View.VISIBLE);
		setCellVisibility(11, 1, afternoon.hidden ? View.GONE : View.VISIBLE);
		if (!afternoon.hidden) bindTitleRow(schedules.weeks, 11, afternoon);

		// 晚上行
		Evening evening = schedules.evening;
		setCellVisibility(17, 0, evening.hidden ? View.GONE : View.VISIBLE);
		setCellVisibility(17, 1, evening.hidden ? View.GONE : View.VISIBLE);
		if (!evening.hidden) bindTitleRow(schedules.weeks, 17, evening);

		// Once all text and colors are applied, restarts the animation of every cached cell that
		// is a TextViewSetter.
		for (Map.Entry<String, View> entry : cellViews.entrySet()) {
			View view = entry.getValue();
			TextViewSetter textViewSetter = (view instanceof TextViewSetter ? ((TextViewSetter) view) : null);
			if (textViewSetter != null) textViewSetter.restartAnimation();
		}
	}

	/**
	 * Looks the cell up with the same "row,col" key and cache as findCellView before changing its
	 * visibility.
	 */
	private void setCellVisibility(int row, int col, int visibility) {
		String key = String.format("%d,%d", row, col);
		View view = cellViews.get(key);
		if (view == null) {
			view = classView.findViewById(ScheduleViews.viewIds[row][col]);
			cellViews.put(key, view);
		}
		view.setVisibility(visibility);
	}

	private void saveTitle(int viewId, String name, int color, int background, boolean checked, boolean hidden, boolean hiddenText) {
		// Only one of the three id categories applies: week headers and sequences store
		// applyToClass, and period titles also store hiddenText. An id in none of them leaves
		// title null, so no field changes, but the schedule is still saved, broadcast and redrawn.
		Title title = null;
		if (titleHelper.isWeekHeaderId(viewId)) {
			logInfo(logTag, "");
			title = titleHelper.getWeekByViewId(schedules, viewId);
			title.applyToClass = checked;
		}
		else if (titleHelper.isTitleId(viewId)) {
			logInfo(logTag, "设置早上,上午,下午,晚上");
			title = titleHelper.getTitleByViewId(schedules, viewId);
			title.applyToClass = checked;
			title.hiddenText = hiddenText;
		}
		else if (titleHelper.isSequenceId(viewId)) {
			logInfo(logTag, "");
			title = titleHelper.getSequenceByViewId(schedules, viewId);
			title.applyToClass = checked;
		}

		if (title != null) title.hidden = hidden;
		if (title != null) title.name = name;
		if (title != null) title.colorText = color;
		if (title != null) title.colorBackground = background;
		// Persists the whole schedule under the current type before notifying listeners, so
		// receivers that read preferences see the edit.
		schedulesType.schedules.putPreference(getAppPreferences(), schedules);

		getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");
		ClassScheduleWidget.requestUpdate(getActivityContext());
		refreshCells();
	}

	/**
	 * 绑定时间段标题行
	 */
	private void bindTitleRow(List<? extends Week> weeks, int row, Title title) {
		// The period title goes in column 1 of its own row, and each sequence takes the next row
		// down. For example, forenoon at row 5 binds its first sequence on row 6 and its second on
		// row 7.
		bindTextCell(findCellView(row, 1), title.hiddenText, title.name, title.colorText, title.colorBackground, title.applyToClass);
		logInfo(logTag, title.name + " " + title.hiddenText + " " + title.colorText + " " + title.colorBackground + " " + title.applyToClass);
		for (Sequence sequence : title.sequence) {
			// The row advances even for hidden sequences, so a hidden sequence still uses up its
			// row; only column 0 is set to GONE and its cells are left unbound.
			row += 1;
			setCellVisibility(row, 0, sequence.hidden ? View.GONE : View.VISIBLE);
			if (sequence.hidden) continue;
			// The hidden flag and colors come from the sequence's getters given the parent title,
			// not from its raw fields.
			boolean hidden = sequence.getHidden(title);
			int color = sequence.getColorText(title);
			int background = sequence.getColorBackground(title);
			logInfo(logTag, sequence.name + " " + hidden + " " + color + " " + background);
			bindTextCell(findCellView(row, 1), hidden, sequence.name, color, background, sequence.applyToClass);
			bindSequenceRow(weeks, row, title, sequence);
		}
	}

	/**
	 * 绑定某一节次所在行的课程单元格
	 */
	private void bindSequenceRow(List<? extends Week> weeks, int row, Title title, Sequence sequence) {
		// Class cells start at column 2, so the loop count is the row's id count minus the two
		// label columns. With nine ids it binds columns 2 through 8 against weeks 0 through 6.
		for (int namePos = 0, weeksTotal = ScheduleViews.viewIds[row].length - 2; namePos < weeksTotal; namePos++) {
			Week week = weeks.get(namePos);
			int color;
			int background;
			boolean hidden;
			String name = null;
			final View cellView;
			// A class exists for this cell only when curriculum has an entry at the same index. It
			// is stored as the view's R.id.value tag, and its visibility and colors are resolved
			// from the week, title and sequence.
			if (sequence.curriculum != null && namePos < sequence.curriculum.size()) {
				com.talretra.classschedule.entity.Class clazz = sequence.curriculum.get(namePos);
				hidden = clazz.getHidden(week, title, sequence);
				color = clazz.getColorText(week, title, sequence);
				background = clazz.getColorBackground(week, title, sequence);

				// 课程对象保存到视图标签
				findCellView(row, namePos + 2).setTag(R.id.value, clazz);

				logInfo(logTag, "sequence:" + sequence.applyToClass + " " + hidden + " " + color + " " + background);
				logInfo(logTag, clazz + " " + hidden + " " + color + " " + background);
				name = clazz.name;
				cellView = findCellView(row, namePos + 2);
			}
			else {
				// Cells past the end of curriculum stay visible with no name and take the
				// sequence's colors for that week and title.
				hidden = false;
				color = sequence.getColorText(week, title);
				background = sequence.getColorBackground(week, title);
				logInfo(logTag, "" + color + " " + background);
				cellView = findCellView(row, namePos + 2);
			}
			// Class cells are always bound with checked false.
			bindAutoScaleCell(cellView, hidden, name, color, background, false);
		}
	}

	/**
	 * Casts the view to TextViewSetter; a null view turns every step into a no-op. A hidden cell
	 * is only set to GONE and keeps its previous text and tags. A visible one gets text and colors
	 * on its inner textView, and the same values are stored as the R.id.text, color, background
	 * and checked tags.
	 */
	private void bindTextCell(View view, boolean hidden, String text, int color, int background, boolean checked) {
		TextViewSetter textViewSetter = (TextViewSetter) view;
		if (hidden) {
			if (textViewSetter != null) textViewSetter.setVisibility(View.GONE);
		}
		else {
			if (textViewSetter != null) textViewSetter.setVisibility(View.VISIBLE);
			if (textViewSetter != null && textViewSetter.textView != null)
				textViewSetter.textView.setText(text);
			if (textViewSetter != null && textViewSetter.textView != null)
				textViewSetter.textView.setTextColor(color);
			if (textViewSetter != null && textViewSetter.textView != null)
				textViewSetter.textView.setBackgroundColor(background);
			if (textViewSetter != null) textViewSetter.setTag(R.id.text, text);
			if (textViewSetter != null) textViewSetter.setTag(R.id.color, color);
			if (textViewSetter != null) textViewSetter.setTag(R.id.background, background);
			if (textViewSetter != null) textViewSetter.setTag(R.id.checked, checked);
		}
	}

	/**
	 * Unlike bindTextCell, hiding here also clears the text. A null name is shown as an empty
	 * string, while the R.id.text tag keeps the original value.
	 */
	private void bindAutoScaleCell(View view, boolean hidden, String text, int color, int background, boolean checked) {
		AutoScaleTextView textView = (AutoScaleTextView) view;
		if (hidden) {
			if (textView != null) textView.setText("");
			if (textView != null) textView.setVisibility(View.GONE);
		}
		else {
			if (textView != null) textView.setText(text != null ? text : "");
			if (textView != null) textView.setVisibility(View.VISIBLE);
			if (textView != null) textView.setTextColor(color);
			if (textView != null) textView.setBackgroundColor(background);
			if (textView != null) textView.setTag(R.id.text, text);
			if (textView != null) textView.setTag(R.id.color, color);
			if (textView != null) textView.setTag(R.id.background, background);
			if (textView != null) textView.setTag(R.id.checked, checked);
		}
	}

	private void loadSchedulesFromUrl(String url) {
		// Shows the loading indicator that RemoteSchedulesTask.onSchedulesLoaded hides when the
		// fetch completes.
		showLoading();
		getHttpExecutor().execute(this, new RemoteSchedulesTask(this, url), new String[0]);
	}

	/**
	 * 明日日期
	 */
	private Date getTomorrowDate() {
		// Adds one calendar day to the current time; used for the expiry date shown in the share
		// dialog.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.DATE, 1);
		return calendar.getTime();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 and 2 belong to the class input dialog and are passed on to it. Code 4 is the QR
		// scanner, started from the menu or after the camera grant; its URL extra triggers the
		// remote import.
		switch (requestCode) {
			case 1:
			case 2:
				classDialog.onActivityResult(requestCode, resultCode, data);
				break;
			case 4:
				if (resultCode != RESULT_OK) break;
				String url = (data != null ? data.getStringExtra("com.talretra.classschedule.common.URL") : null);
				if (url != null) loadSchedulesFromUrl(url);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_setter);

		// Inflates the grid layout into the cl_class frame and keeps its root, which findCellView
		// and setCellVisibility search.
		this.classView = LayoutInflater.from(getActivityContext()).inflate(R.layout.class_seven_day_setter, (FrameLayout) findCachedView(R.id.cl_class), true);
		cellViews.put("0-0", classView.findViewById(R.id.tv_clean));

		setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
		((Toolbar) findCachedView(R.id.toolbar)).setNavigationOnClickListener(v -> finish());

		// Spinner positions 0 to 3 mirror PRIMARY, MIDDLE, UNIVERSITY and CUSTOM. The selection is
		// set before the item listener below is attached.
		schedulesType = AppPreferences.scheduleTypePref.getPreferenceNoError(getAppPreferences());
		schedules = schedulesType.schedules.getPreference(getAppPreferences());
		switch (schedulesType) {
			case PRIMARY:   ((AppCompatSpinner) findCachedView(R.id.spinner)).setSelection(0, false); break;
			case MIDDLE:    ((AppCompatSpinner) findCachedView(R.id.spinner)).setSelection(1, false); break;
			case UNIVERSITY:((AppCompatSpinner) findCachedView(R.id.spinner)).setSelection(2, false); break;
			case CUSTOM:    ((AppCompatSpinner) findCachedView(R.id.spinner)).setSelection(3, false); break;
		}

		AppCompatSpinner spinner = (AppCompatSpinner) findCachedView(R.id.spinner);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onNothingSelected(AdapterView<?> parent) { }
			// Picking a type stores it as the current type, loads that type's own saved schedule,
			// notifies listeners and the widget, and redraws. The previous type's schedule is not
			// rewritten here.
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
					case 0: schedulesType = SchedulesType.PRIMARY; break;
					case 1: schedulesType = SchedulesType.MIDDLE; break;
					case 2: schedulesType = SchedulesType.UNIVERSITY; break;
					case 3: schedulesType = SchedulesType.CUSTOM; break;
				}
				AppPreferences.scheduleTypePref.putPreference(getAppPreferences(), schedulesType);
				schedules = schedulesType.schedules.getPreference(getAppPreferences());
				getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE");
				ClassScheduleWidget.requestUpdate(getActivityContext());
				refreshCells();
			}
		});

		classDialog = new ClassInputDialog(getActivityContext(), dialog -> {
			// Deleting resets the class object in place. Otherwise the dialog's text and colors
			// are copied onto it and its id is regenerated; when the all-checked box is set,
			// schedules.setAllSameNameClassData is given the edited data. Both branches then
			// persist, broadcast, update the widget and redraw before dismissing.
			if (dialog.isDeleted()) {
				dialog.classData.reset();
			} else {
				dialog.classData.name = dialog.getInputText();
				dialog.classData.colorText = dialog.getTextColor();
				dialog.classData.colorBackground = dialog.getBackgroundColor();
				dialog.classData.generateId();
				if (dialog.isAllChecked()) {
					schedules.setAllSameNameClassData(dialog.classData);
				}
			}
			schedulesType.schedules.putPreference(getAppPreferences(), schedules);
			getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");
			ClassScheduleWidget.requestUpdate(getActivityContext());
			refreshCells();
			dialog.dismiss();
		});

		titleDialog = new EditTitleDialog(getActivityContext(), dialog -> {
			// dialog.position carries the view id passed to bindTitle in onClickItem, and
			// saveTitle uses it to find the edited object again. The delete request maps to hidden
			// and the group delete request maps to hiddenText.
			saveTitle(dialog.position, dialog.getInputText(), dialog.getTextColor(), dialog.getBackgroundColor(), dialog.isAllChecked(), dialog.isDeleteRequested(), dialog.isDeleteGroupRequested());
			dialog.dismiss();
		});

		moreDialog = new ClassSetterPopup(getActivityContext(), v -> {
			// Share, reset, reset-class and scan open the VIP dialog instead when
			// AdConfig.shouldShowVip is true. Only the two reset cases break out to the shared
			// save-and-redraw tail below; the others return early.
			switch (v.getId()) {
				case R.id.tv_share:
					if (AdConfig.shouldShowVip(getAppPreferences())) {
						new OpenVipDialog(ActivityClassSetter.this).show();
						return;
					}
					String data = schedulesType.formatSchedulesType(getAppPreferences());
					if (data == null || data.isEmpty()) {
						showToast("生成二维码失败 请稍后重试");
						return;
					}
					// The schedule JSON is Base64-encoded and wrapped in a data: URI with a JSON
					// media type before upload.
					data = String.format("data:application/json;base64,%1$s", UtilSecurity.encodeUTF8ToBase64(data));
					final String shareData = data;
					showLoading();
					getHttpExecutor().execute(this, new HttpAsyncExecutor.RequestTask() {
						protected String requestShareUrl(String... params) {
							HttpResult result = scheduleApi.uploadShare(getActivityContext(), shareData, "备注：链接有效期1天", DeviceUtil.buildDeviceInfo(getActivityContext()));
							// When the result flag is set, the share URL is read from
							// response.map.url. Anything else yields null, which onShareUrlLoaded
							// reports with a failure toast.
							if (result != null && result.flag) return result.response.optJSONObject("map").optString("url");
							return null;
						}

						protected void onShareUrlLoaded(String url) {
							hideLoading();
							if (url != null && !url.isEmpty()) {
								final String title = String.format("来自于 %1$s 的课程信息", schedulesType.nameCN());
								// The expiry shown is tomorrow's date, formatted as
								// year-month-day.
								final String summary = String.format("有效期至 %1$tY-%1$tm-%1$td", getTomorrowDate());
								new ShareQrDialog(getActivityContext(),"打开 ⎡桌面课表⎦ 扫一扫课表码", title, summary, url).show();
							} else {
								getActivityContext().showToast("生成分享码失败 请稍后重试");
							}
						}

						@Override
						public Object doInBackground(Object[] params) {
							return requestShareUrl((String[]) params);
						}

						@Override
						public void onPostExecute(Object result) {
							onShareUrlLoaded((String) result);
						}
					}, new String[0]);
					return;
				case R.id.tv_reset:
					if (AdConfig.shouldShowVip(getAppPreferences())) {
						new OpenVipDialog(ActivityClassSetter.this).show();
						return;
					}
					schedules.reset(getAppPreferences(), schedulesType);
					break;
				case R.id.tv_reset_class:
					if (AdConfig.shouldShowVip(getAppPreferences())) {
						new OpenVipDialog(ActivityClassSetter.this).show();
						return;
					}
					schedules.resetClass(getAppPreferences(), schedulesType);
					break;
				case R.id.tv_scan:
					if (AdConfig.shouldShowVip(getAppPreferences())) {
						new OpenVipDialog(ActivityClassSetter.this).show();
						return;
					}
					// Scanning is refused with a toast once a denial has been recorded and the
					// permission check fails. Otherwise the scanner opens directly if the camera
					// is granted; if not, the camera permission is requested with code 0x100 and
					// onRequestPermissionsResult opens the scanner.
					if (!AdConfig.hasPermissions(getActivityContext(), new String[]{})
							&& AppPreferences.rejectPermissionPref.getPreference(getAppPreferences())) {
						showToast("你已拒绝授权, 请先授权");
						return;
					}
					if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						navigateForResult(ActivityQRCodeScanner.class, 4);
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x100);
						} else {
							ActivityCompat.requestPermissions(getActivityContext(), new String[]{Manifest.permission.CAMERA}, 0x100);
						}
					}
					return;
				case R.id.tv_help:
					navigateTo(ActivityClassSetterHelp.class);
					return;
				default: return;
			}
			// Reached only by the reset cases, so the reset schedule is saved, broadcast and
			// redrawn like any other edit.
			schedulesType.schedules.putPreference(getAppPreferences(), schedules);
			getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");
			ClassScheduleWidget.requestUpdate(getActivityContext());
			refreshCells();
		});
		// Receives both change actions, including those this activity sends itself, so
		// pendingRefresh is also set after its own edits.
		getBroadcastManager().registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE");
		getBroadcastManager().registerReceiver(this, "com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE");

		refreshCells();

		if (AdConfig.isAdEnabled()) {
			// Ads are loaded 200 ms after the grid is posted. The banner goes to flb and ads to
			// fl0 through fl5, with initAdWithOptions called between fl0 and fl1.
			classView.postDelayed(() -> {
				Activity activity = ActivityClassSetter.this;
				AdDispatcher.showBannerAd(activity, findCachedView(R.id.flb));
				AdDispatcher.showAd(activity, findCachedView(R.id.fl0));
				AdDispatcher.initAdWithOptions(activity, 5, 1, true);
				AdDispatcher.showAd(activity, findCachedView(R.id.fl1));
				AdDispatcher.showAd(activity, findCachedView(R.id.fl2));
				AdDispatcher.showAd(activity, findCachedView(R.id.fl3));
				AdDispatcher.showAd(activity, findCachedView(R.id.fl4));
				AdDispatcher.showAd(activity, findCachedView(R.id.fl5));
			}, 200L);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The request code is not checked. Any denied permission records a rejection in
		// preferences, which later blocks the scan menu entry. If all were granted and the camera
		// is available, the scanner opens with request code 4. An empty result array changes
		// nothing.
		if (grantResults.length != 0) {
			List<String> deniedList = new ArrayList<>();
			for (int i = 0, size = grantResults.length; i < size; i++)
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
					deniedList.add(permissions[i]);
			if (!deniedList.isEmpty()) {
				AppPreferences.rejectPermissionPref.putPreference(getAppPreferences(), true);
			} else {
				if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					navigateForResult(ActivityQRCodeScanner.class, 4);
				}
			}
		}
	}

	/**
	 * @param v 点击了课表中的的一个控件(即某天的某节课)
	 */
	public void onClickItem(View v) {
		logInfo(logTag, "" + v);
		// Fast repeated clicks and the VIP check return before any dialog opens. The view id then
		// picks the dialog: headers, period titles and sequences open the title dialog, class
		// cells open the class dialog, and other ids do nothing.
		if (DeviceUtil.isFastClick()) return;
		if (AdConfig.shouldShowVip(getAppPreferences())) {
			new OpenVipDialog(this).show();
			return;
		}

		int viewId = v.getId();
		if (titleHelper.isWeekHeaderId(viewId)) {
			logInfo(logTag, "");
			titleDialog.bindTitle(titleHelper.getWeekByViewId(schedules, viewId), v.getId()).show();
		}
		else if (titleHelper.isTitleId(viewId)) {
			logInfo(logTag, "单击早上,上午,下午,晚上");
			titleDialog.bindTitle(titleHelper.getTitleByViewId(schedules, viewId), v.getId()).show();
		}
		else if (titleHelper.isSequenceId(viewId)) {
			logInfo(logTag, "");
			titleDialog.bindTitle(titleHelper.getSequenceByViewId(schedules, viewId), v.getId()).show();
		}
		else if (titleHelper.isClassCellId(viewId)) {
			logInfo(logTag, "");
			classDialog.setClassData(titleHelper.getClassByViewId(schedules, viewId), v.getId()).show();
		}
	}

	public void onClickMore(View view) {
		// Does nothing if the popup is already showing, so repeated taps do not open it again.
		if (!moreDialog.isShowing()) moreDialog.showAsDropDown(view);
	}

	/**
	 * 接收课程表变更 刷新
	 */
	@Override
	public void onReceiveXiaoTianBroadcast(Context context, Intent intent, Object value) {
		// Only records which change happened; the redraw happens in onResume, when the activity
		// returns to the foreground.
		String action = intent != null ? intent.getAction() : null;
		if (action == null) return;
		switch (action) {
			case "com.talretra.everydayenglish.common.ACTION_CLASS_DATA_CHANGE":
				pendingRefresh = 16;
				break;
			case "com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE":
				pendingRefresh = 9;
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pendingRefresh == 9 || pendingRefresh == 16) {
			refreshCells();
		}
	}

	public View findCachedView(int id) {
		// Caches by id on first use. A null result is stored, but get returns null for it, so it
		// is looked up again on the next call.
		if (viewCache == null) viewCache = new HashMap<>();
		View view = viewCache.get(id);
		if (view == null) {
			view = findViewById(id);
			viewCache.put(id, view);
		}
		return view;
	}
	
	/**
	 * Background fetch for a scanned share URL: doInBackground downloads and checks the JSON, then
	 * onPostExecute asks the user to confirm and imports it through the owning activity's fields.
	 */
	public static final class RemoteSchedulesTask extends HttpAsyncExecutor.RequestTask {

		final ActivityClassSetter setter;
		final String url;
		/**
		 * Set only after the downloaded JSON parses and names a SchedulesType constant; the
		 * confirm callback imports this exact text.
		 */
		private String cachedJson;

		RemoteSchedulesTask(ActivityClassSetter setter, String url) {
			this.setter = setter;
			this.url = url;
		}

		protected SchedulesType fetchSchedulesType(String... strings) throws HttpNetworkException {
			// A null or empty response returns null. The "type" field must hold an enum constant
			// name; valueOf throws for any other name, and that, like malformed JSON, is logged
			// and returns null.
			String json = setter.scheduleApi.sendRequest(url, "GET", null);
			if (json == null || json.isEmpty()) return null;
			try {
				JSONObject object = new JSONObject(json);
				String type = object.optString("type");
				if (type == null || type.isEmpty()) return null;
				SchedulesType schedulesType = SchedulesType.valueOf(type);
				if (schedulesType != null) cachedJson = json;
				return schedulesType;
			} catch (Exception e) {
				logException(e);
				return null;
			}
		}

		protected void onSchedulesLoaded(SchedulesType schedulesType) {
			setter.hideLoading();
			// A null type covers every fetch or parse failure and leads to a toast instead of the
			// confirm dialog.
			if (schedulesType == null || (cachedJson != null && cachedJson.isEmpty())) {
				setter.getActivityContext().showToast("获取课表失败 请稍后重试");
			} else {
				final String typeName = schedulesType.nameCN();
				final String tips = String.format("扫描到分享的%1$s，确定导入吗？\n（导入后将覆盖当前的模板和已有的课程）", typeName);
				SpannableString span = new SpannableString(tips);
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(ActivityCompat.getColor(setter.getActivityContext(), R.color.colorPrimary));
				RelativeSizeSpan sizeSpan0 = new RelativeSizeSpan(1.2F);
				RelativeSizeSpan sizeSpan1 = new RelativeSizeSpan(0.9F);
				// Offset 6 is where the type name starts after the six-character prefix, so that
				// range is colored and enlarged by 1.2. The last 19 characters, the parenthetical
				// note, are shrunk to 0.9.
				span.setSpan(colorSpan, 6, 6 + typeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(sizeSpan0, 6, 6 + typeName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(sizeSpan1, span.length() - 19, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				new ConfirmDialog(setter.getActivityContext(), span, dialog -> {
					try {
						// Loading stores the imported data in preferences. The type and schedule
						// are then re-read from there, the spinner is moved to the type's ordinal,
						// and listeners, widget and grid are refreshed. Any exception shows a
						// failure toast, and the dialog closes either way.
						SchedulesType.loadSchedulesType(getCachedJson(), setter.getAppPreferences());
						setter.schedulesType = AppPreferences.scheduleTypePref.getPreferenceNoError(setter.getAppPreferences());
						setter.schedules = setter.schedulesType.schedules.getPreference(setter.getAppPreferences());
						((AppCompatSpinner) setter.findCachedView(R.id.spinner)).setSelection(setter.schedulesType.ordinal(), false);
						setter.getBroadcastManager().sendBroadcast("com.talretra.everydayenglish.common.ACTION_CLASS_TYPE_CHANGE");
						ClassScheduleWidget.requestUpdate(setter.getActivityContext());
						setter.refreshCells();
					} catch (Exception e) {
						logException(e);
						setter.getActivityContext().showToast("导入课表失败 请稍后重试");
					}
					dialog.dismiss();
				}).show();
			}
		}

		public String getCachedJson() {
			return cachedJson;
		}

		@Override
		public Object doInBackground(Object[] params) throws HttpNetworkException {
			// Params are passed through, but fetchSchedulesType uses only the url field.
			return fetchSchedulesType((String[]) params);
		}

		@Override
		public void onPostExecute(Object result) {
			onSchedulesLoaded((SchedulesType) result);
		}
	}
}
