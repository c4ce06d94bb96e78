/*
 * Edits one schedule title through a name field, text and background colour buttons, an "apply to
 * class" checkbox and two delete buttons. Callers configure it with chained setters, which store
 * each value in a field and push it to the views only once onCreate has created them. onCreate
 * then replays every stored value, so setters work before or after the first show. Each button
 * goes through onClick, which records the outcome in flags or in tags on editContent and passes
 * the whole dialog to Listener.onConfirm, where the caller reads the result back through the
 * getters. The current colours live in the R.id.color tags of the two colour buttons.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talretra.classschedule.R;
import com.talretra.classschedule.entity.Afternoon;
import com.talretra.classschedule.entity.Evening;
import com.talretra.classschedule.entity.Forenoon;
import com.talretra.classschedule.entity.Morning;
import com.talretra.classschedule.entity.Title;
import com.xiaotian.util.UtilDateTime;
import yuku.ambilwarna.AmbilWarnaDialog;

/*
 * 编辑课程名对话框
 */
public class EditTitleDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {
    /**
     * 回调接口
     */
    public interface Listener {
        /**
         * 课程修改操作完成
         */
        void onConfirm(EditTitleDialog editDialog);
    }

    private Context context;
    private Listener listener;

    // 底部按钮
    private TextView deleteGroupView, deleteView, cancelView, positiveView, colorView, backgroundView, colorResetView;
    // 内容编辑
    public EditText editContent;
    // 数据
    private CheckBox allCheckBox;
    private TextView titleView;
    private View titleLineView;
    /**
     * Set by bindTitle or setPosition and never read here; it is public so the listener can tell
     * which title was edited.
     */
    public int position;
    /**
     * Values cached by the setters while the views do not exist yet; onCreate applies them to the
     * views.
     */
    private String courseName, hint;
    private int textColor, backgroundColor;
    private boolean allChecked, deleteGroupVisible;

    // 结果
    private boolean deleteRequested, deleteGroupRequested;

    public EditTitleDialog(@NonNull Context context, Listener listener) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;

        // Centred, with the activity behind dimmed to 25%; touching outside or pressing back
        // dismisses the dialog and so triggers onDismiss.
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(window.getAttributes());
        window.setDimAmount(0.25f);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
    }

    /**
     * 生成带颜色的文字
     */
    private SpannableString buildColorText(String text, int color) {
        Paint paint = new Paint();
        // White is drawn as transparent, so the swatch for a white colour shows as an empty square
        // instead of a white block.
        paint.setColor(color == Color.WHITE ? Color.TRANSPARENT : color);
        Bitmap bitmap = Bitmap.createBitmap(DeviceUtil.dpToPx(context, 15), DeviceUtil.dpToPx(context, 15), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);

        // Two spaces are appended and the image replaces only the last one, so one space separates
        // label and swatch; for a four-character label the string has 6 characters and the span
        // covers index 5 to 6.
        SpannableString spannableString = new SpannableString(String.format("%1$s  ", text));
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        spannableString.setSpan(imageSpan, spannableString.length() - 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 编辑器动作回调
     *
     * @return 是否已处理该事件
     */
    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the Done action or a raw Enter key submits the same way as the positive button;
        // the event is consumed even when the fast-click check drops it, so the editor never
        // handles Enter itself.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if (!DeviceUtil.isFastClick()) {
                // onClick applies its own fast-click check as well, so a submission can be dropped
                // by either check.
                onClick(positiveView);
            }

            return true;
        }

        return false;
    }

    /**
     * 显示键盘
     */
    private void showKeyboard() {
        editContent.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The field gets focus first so the forced soft keyboard attaches to it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * 设置文本颜色
     */
    public EditTitleDialog setTextColor(int textColor) {
        this.textColor = textColor;
        // Before onCreate only the field is stored; the text colour, the swatch and the R.id.color
        // tag that getTextColor reads are set later by onCreate.
        if (editContent != null) {
            editContent.setTextColor(textColor);
            colorView.setTag(R.id.color, textColor);
            colorView.setTag(R.id.text, "文本颜色");
            // The label is kept in the R.id.text tag so the colour picker callback can rebuild the
            // same label with a new swatch.
            colorView.setText(buildColorText((String) colorView.getTag(R.id.text), textColor));
        }

        return this;
    }

    /**
     * 显示课程信息
     */
    public EditTitleDialog bindTitle(Title title, int position) {
        setPosition(position);
        // A null title leaves the earlier name, colours and checkbox unchanged and only updates
        // the position.
        if (title != null) {
            setCourseName(title.name);
            setTextColor(title.colorText);
            setBackgroundColor(title.colorBackground);
            setAllChecked(title.applyToClass);
            // Only these four title subtypes offer the group delete button; for any other Title it
            // is hidden.
            setDeleteGroupVisible(title instanceof Morning || title instanceof Forenoon ||
                    title instanceof Afternoon || title instanceof Evening);
        }

        return this;
    }

    /**
     * 设置课程名
     */
    public EditTitleDialog setCourseName(String courseName) {
        this.courseName = courseName;
        if (editContent != null) {
            editContent.setText(courseName);
        }
        if (deleteView != null) {
            // The delete button label contains the course name, so it is rebuilt on every name
            // change.
            deleteView.setText(String.format("删除 %1$s 课程", courseName));
        }

        return this;
    }

    /**
     * 设置同步课表是否被选中
     */
    public EditTitleDialog setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        if (allCheckBox != null) {
            allCheckBox.setChecked(allChecked);
        }

        return this;
    }

    /**
     * 获取用户输入课程名称
     */
    public String getInputText() {
        // Reads the live field with surrounding whitespace removed; the positive button instead
        // stores the untrimmed text in the R.id.text tag.
        return editContent.getText().toString().trim();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * 获取文本颜色
     */
    public int getTextColor() {
        // Reads the tag, so it reflects the last picker or reset choice; it needs onCreate to have
        // run, because colorView and its tag do not exist before then.
        return (Integer) colorView.getTag(R.id.color);
    }

    /**
     * 设置背景颜色
     */
    public EditTitleDialog setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        if (editContent != null) {
            editContent.setBackgroundColor(backgroundColor);
            backgroundView.setTag(R.id.color, backgroundColor);
            backgroundView.setTag(R.id.text, "背景颜色");
            backgroundView.setText(buildColorText((String) backgroundView.getTag(R.id.text), backgroundColor));
        }

        return this;
    }

    /**
     * 设置提示语
     */
    public EditTitleDialog setHint(String hint) {
        this.hint = hint;
        if (editContent != null) {
            editContent.setHint(hint);
        }

        return this;
    }

    /**
     * 设置是否显示删除组课按钮可见
     */
    public EditTitleDialog setDeleteGroupVisible(boolean deleteGroupVisible) {
        this.deleteGroupVisible = deleteGroupVisible;
        if (deleteGroupView != null) {
            deleteGroupView.setVisibility(deleteGroupVisible ? View.VISIBLE : View.GONE);
        }

        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * 获取背景颜色
     */
    public int getBackgroundColor() {
        // Same rule as getTextColor: the value comes from the background button's R.id.color tag
        // after onCreate.
        return (Integer) backgroundView.getTag(R.id.color);
    }

    /**
     * 设置位置
     */
    public EditTitleDialog setPosition(int position) {
        this.position = position;

        return this;
    }

    /**
     * 同步课表是否被勾选
     */
    public boolean isAllChecked() {
        // Reads the checkbox itself instead of the cached allChecked field, so it reflects what
        // the user ticked.
        return allCheckBox.isChecked();
    }

    /**
     * 是否点击了删除
     */
    public boolean isDeleteRequested() {
        return deleteRequested;
    }

    /**
     * 是否点击了删除组课
     */
    public boolean isDeleteGroupRequested() {
        return deleteGroupRequested;
    }

    @Override
    public void onClick(final View view) {
        // A second click inside the fast-click window is ignored for every button.
        if (UtilDateTime.isClickFast()) {
            return;
        }

        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;

            case R.id.tv_del_group:
                // The delete buttons notify the listener without dismissing; the caller checks
                // isDeleteRequested or isDeleteGroupRequested and decides what happens next.
                deleteGroupRequested = true;
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;

            case R.id.tv_del:
                deleteRequested = true;
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;

            case R.id.tv_positive:
                if (listener != null) {
                    // The tags are filled before onConfirm so the listener can read name, both
                    // colours and the checkbox from editContent alone; without a listener nothing
                    // is stored and the dialog still closes.
                    editContent.setTag(R.id.text, editContent.getText().toString());
                    editContent.setTag(R.id.color, colorView.getTag(R.id.color));
                    editContent.setTag(R.id.background, backgroundView.getTag(R.id.color));
                    editContent.setTag(R.id.checked, allCheckBox.isChecked());
                    listener.onConfirm(this);
                }
                dismiss();
                break;

            case R.id.tv_reset:
                if (listener != null) {
                    editContent.setTag(R.id.text, editContent.getText().toString());
                    listener.onConfirm(this);
                }
                dismiss();
                break;
            case R.id.tv_color_reset:
                // Resets both colours to the Title defaults without closing the dialog.
                setTextColor(Title.DEFAULT_COLOR_TEXT);
                setBackgroundColor(Title.DEFAULT_COLOR_BACKGROUND);
                break;
            case R.id.tv_color:
            case R.id.tv_background:
                // A button never set by setTextColor or setBackgroundColor has no tag and opens
                // the picker at 0; white opens it at transparent, matching the swatch drawn by
                // buildColorText.
                Integer colorValue = (Integer) view.getTag(R.id.color);
                if (colorValue == null) {
                    colorValue = 0;
                }
                if (colorValue == Color.WHITE) {
                    colorValue = Color.TRANSPARENT;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not cover the picker.
                inputMethodManager.hideSoftInputFromWindow(editContent.getWindowToken(), 0);

                new ColorPickerDialog(context, colorValue, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // The clicked view tells which colour is being picked, because both
                        // buttons share this callback.
                        if (view.getId() == R.id.tv_color) {
                            editContent.setTextColor(color);
                        } else {
                            editContent.setBackgroundColor(color);
                        }

                        TextView textView = (TextView) view;
                        // Only the view and its tag change here; the textColor and backgroundColor
                        // fields keep their old values, while the getters read the tag.
                        textView.setTag(R.id.color, color);
                        textView.setText(buildColorText((String) textView.getTag(R.id.text), color));
                    }
                }).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_title);

        titleView = findViewById(R.id.tv_title);
        titleLineView = findViewById(R.id.v_line_title);
        editContent = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        positiveView = findViewById(R.id.tv_positive);
        colorView = findViewById(R.id.tv_color);
        backgroundView = findViewById(R.id.tv_background);
        allCheckBox = findViewById(R.id.cb_all);
        deleteView = findViewById(R.id.tv_del);
        colorResetView = findViewById(R.id.tv_color_reset);
        deleteGroupView = findViewById(R.id.tv_del_group);

        cancelView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        colorView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        deleteGroupView.setOnClickListener(this);
        colorResetView.setOnClickListener(this);
        // Text watching is registered, but beforeTextChanged, onTextChanged and afterTextChanged
        // are empty.
        editContent.addTextChangedListener(this);
        editContent.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            return handleEditorAction(v, actionId, event);
        });

        // 初始化数据
        setCourseName(courseName);
        // Replays values that setters may have stored before the views existed; without these
        // calls bindTitle results given before the first show would be lost.
        setHint(hint);
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        setAllChecked(allChecked);
        setDeleteGroupVisible(deleteGroupVisible);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Fires on every kind of close, including outside touch and back, so the keyboard never
        // stays open after the dialog is gone.
        if (editContent != null) {
            editContent.clearFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editContent.getWindowToken(), 0);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void show() {
        super.show();
        // The result flags are cleared on each show, so a reused instance does not report a delete
        // from an earlier session.
        deleteRequested = false;
        deleteGroupRequested = false;
        if (editContent != null) {
            // Posting defers the keyboard request until after the current layout pass, when the
            // field can take focus.
            editContent.post(() -> {
                showKeyboard();
            });
        }
    }
}
