/*
 * A centred dialog that edits a class entry's name, text colour and background colour. Its setters
 * can be called before the dialog is shown. They store the value and touch views only after
 * onCreate has built them, and onCreate replays the stored values. Confirm and delete both call
 * the same listener, and isDeleted tells them apart. "Chose" and "More" open activities with
 * request codes 1 and 2. The host BaseActivity must forward their results to onActivityResult,
 * which merges the returned class into classData. Each colour swatch keeps its current colour as a
 * view tag, and the colour getters read that tag back.
 */
package com.talretra.classschedule.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.talretra.classschedule.activity.ActivityClassSetterChose;
import com.talretra.classschedule.activity.ActivityClassSetterMore;
import com.talretra.classschedule.activity.BaseActivity;
import com.talretra.classschedule.entity.Title;
import com.xiaotian.util.UtilDateTime;
import yuku.ambilwarna.AmbilWarnaDialog;

public class ClassInputDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {
    private TextView titleView;
    private View titleLine;
    private EditText nameInput;
    private TextView cancelView;
    private TextView positiveView;
    private TextView colorView;
    private TextView backgroundView;
    private TextView moreView;
    private TextView deleteView;
    private TextView choseView;
    private TextView colorResetView;
    private CheckBox allCheckBox;

    /**
     * These pending values are kept for when the views do not exist yet; onCreate applies them
     * after inflation.
     */
    private boolean allChecked;
    private String hint;
    private int textColor;
    private int backgroundColor;
    private OnClassInputListener listener;
    private Context context;
    /**
     * The delete button sets this flag and every show clears it, so it describes only the current
     * showing.
     */
    private boolean deleted;
    public com.talretra.classschedule.entity.Class classData;
    /**
     * Stored together with classData for callers; nothing in this class reads it.
     */
    public int position;

    public ClassInputDialog(@NonNull Context context, OnClassInputListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.context = context;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        dialogWindow.setDimAmount(0.25f);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
    }

    public interface OnClassInputListener {
        public void onSelected(ClassInputDialog dialog);
    }

    @Override
    public void onClick(View view) {
        // Drops taps that come too quickly after the previous one, so a double tap cannot fire an
        // action twice.
        if (UtilDateTime.isClickFast()) return;
        switch (view.getId()) {
            case R.id.tv_color:
            case R.id.tv_background:
                // The colour tag may be missing, and white is also mapped to 0, so in both cases
                // the picker opens on 0 instead of the stored colour.
                Integer color = (Integer) view.getTag(R.id.color);
                if (color == null) {
                    color = 0;
                }
                if (color == Color.WHITE) {
                    color = 0;
                }
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the picker that opens next.
                imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
                ColorPickerDialog colorPicker = new ColorPickerDialog(context, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        // The same callback serves both swatches, so it branches on the clicked
                        // view's id to decide whether text or background is recoloured.
                        if (view.getId() == R.id.tv_color) {
                            nameInput.setTextColor(color);
                        } else {
                            nameInput.setBackgroundColor(color);
                        }
                        TextView textView = (TextView) view;
                        // Writing the tag is what makes getTextColor and getBackgroundColor return
                        // the picked colour. The label is rebuilt from the text tag, which
                        // setTextColor and setBackgroundColor set.
                        textView.setTag(R.id.color, color);
                        textView.setText(DeviceUtil.createColorTagSpan(context, (String) textView.getTag(R.id.text), color));
                    }
                });
                colorPicker.show();
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            // The dialog stays open here; closing it is left to the listener.
            case R.id.tv_positive:
                if (listener != null) {
                    listener.onSelected(this);
                }
                break;
            case R.id.tv_del:
                // The flag is set before the listener runs, so isDeleted() returns true inside the
                // callback.
                deleted = true;
                if (listener != null) {
                    listener.onSelected(this);
                }
                break;
            case R.id.tv_chose:
                ((BaseActivity) context).navigateForResult(ActivityClassSetterChose.class, 1);
                break;
            case R.id.tv_more:
                BaseActivity activity = (BaseActivity) context;
                Bundle bundle = new Bundle();
                bundle.putString("name", getInputText());
                bundle.putInt("color", getTextColor());
                bundle.putInt("background", getBackgroundColor());
                // The current class is serialised to a string with ClassMap.share and sent
                // together with the unsaved name and colours. The result comes back under request
                // code 2.
                bundle.putString("class", com.talretra.classschedule.entity.Class.ClassMap.share.formatValue(classData));
                activity.navigateForResult(ActivityClassSetterMore.class, 2, bundle);
                break;
            case R.id.tv_color_reset:
                // Restores both colours to the defaults from Title, updating the fields, the
                // swatch tags and the input.
                setTextColor(Title.DEFAULT_COLOR_TEXT);
                setBackgroundColor(Title.DEFAULT_COLOR_BACKGROUND);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_class);
        titleView = findViewById(R.id.tv_title);
        titleLine = findViewById(R.id.v_line_title);
        nameInput = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        positiveView = findViewById(R.id.tv_positive);
        colorView = findViewById(R.id.tv_color);
        backgroundView = findViewById(R.id.tv_background);
        allCheckBox = findViewById(R.id.cb_all);
        moreView = findViewById(R.id.tv_more);
        deleteView = findViewById(R.id.tv_del);
        choseView = findViewById(R.id.tv_chose);
        colorResetView = findViewById(R.id.tv_color_reset);
        colorView.setOnClickListener(this);
        backgroundView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        choseView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        colorResetView.setOnClickListener(this);
        nameInput.addTextChangedListener(this);
        // The keyboard's Done action or an Enter key acts like tapping the positive button, after
        // a separate fast-click check. Returning true consumes the event either way.
        nameInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (DeviceUtil.isFastClick()) {
                    return true;
                }
                onClick(positiveView);
                return true;
            }
            return false;
        });


        // Replays the stored state. setClassData with a non-null class already sets textColor,
        // backgroundColor and allChecked from that class, so the calls after it reapply the same
        // values. For a class with colorText red, textColor becomes red and is set red again.
        setClassData(classData, position);
        setHint(hint);
        setTextColor(textColor);
        setBackgroundColor(backgroundColor);
        setAllChecked(allChecked);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The input is null if the dialog was never shown, because onCreate has not run yet.
        if (nameInput != null) {
            nameInput.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * A null class is only stored; with a class and built views, the name (null shown as empty),
     * both colours and an unchecked box are applied.
     */
    public ClassInputDialog setClassData(com.talretra.classschedule.entity.Class cls, int position) {
        classData = cls;
        this.position = position;
        if (nameInput != null && cls != null) {
            nameInput.setText(cls.name == null ? "" : cls.name);
            setTextColor(cls.colorText);
            setBackgroundColor(cls.colorBackground);
            setAllChecked(false);
        }
        return this;
    }

    public ClassInputDialog setHint(String hint) {
        this.hint = hint;
        if (nameInput != null) {
            nameInput.setHint(hint);
        }
        return this;
    }

    public ClassInputDialog setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
        if (allCheckBox != null) {
            allCheckBox.setChecked(allChecked);
        }
        return this;
    }


    /**
     * Before onCreate this only records the colour, because nameInput is null until then.
     * Afterwards it also recolours the input and updates the swatch tag and label.
     */
    public ClassInputDialog setTextColor(int color) {
        textColor = color;
        if (nameInput != null) {
            nameInput.setTextColor(color);
            colorView.setTag(R.id.color, color);
            colorView.setTag(R.id.text, "文本颜色");
            colorView.setText(DeviceUtil.createColorTagSpan(context, (String) colorView.getTag(R.id.text), color));
        }
        return this;
    }

    /**
     * Unboxes the swatch tag, so it needs onCreate to have run and a colour to have been set on
     * the swatch.
     */
    public int getTextColor() {
        return (int) colorView.getTag(R.id.color);
    }

    public ClassInputDialog setBackgroundColor(int color) {
        backgroundColor = color;
        if (nameInput != null) {
            nameInput.setBackgroundColor(color);
            backgroundView.setTag(R.id.color, color);
            backgroundView.setTag(R.id.text, "背景颜色");
            backgroundView.setText(DeviceUtil.createColorTagSpan(context, (String) backgroundView.getTag(R.id.text), color));
        }
        return this;
    }

    public int getBackgroundColor() {
        return (int) backgroundView.getTag(R.id.color);
    }

    /**
     * Returns the text with leading and trailing whitespace removed.
     */
    public String getInputText() {
        return nameInput.getText().toString().trim();
    }

    /**
     * Reads the checkbox itself, not the stored field, so it needs the views to exist.
     */
    public boolean isAllChecked() {
        return allCheckBox.isChecked();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * On the first show, super.show() runs onCreate, so nameInput exists by the null check.
     */
    @Override
    public void show() {
        super.show();
        deleted = false;
        if (nameInput != null) {
            // Posting delays the focus request until the input is attached and laid out.
            nameInput.post(() -> focusInput());
        }
    }

    private void focusInput() {
        nameInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Ignores cancelled results. A result whose "class" extra does not parse returns early.
     * setData copies into the existing classData object, so classData must be non-null and anyone
     * holding that reference sees the update. Code 1 then notifies the listener as if confirmed;
     * code 2 only refreshes the views.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                AppLog.logInfo(data.getStringExtra("class"));
                com.talretra.classschedule.entity.Class cls = com.talretra.classschedule.entity.Class.ClassMap.share.parseValue(data.getStringExtra("class"));
                if (cls == null) return;
                classData.setData(cls);
                nameInput.setText(classData.name == null ? "" : classData.name);
                setTextColor(classData.colorText);
                setBackgroundColor(classData.colorBackground);
                setAllChecked(false);
                if (listener != null) {
                    listener.onSelected(this);
                }
                break;
            case 2:
                AppLog.logInfo(data.getStringExtra("class"));
                cls = com.talretra.classschedule.entity.Class.ClassMap.share.parseValue(data.getStringExtra("class"));
                if (cls == null) return;
                classData.setData(cls);
                nameInput.setText(classData.name == null ? "" : classData.name);
                setTextColor(classData.colorText);
                setBackgroundColor(classData.colorBackground);
                setAllChecked(false);
                break;
        }
    }
}
