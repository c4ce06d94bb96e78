/*
 * A centred dialog with one text field, filled in with the given text and hint. A text watcher
 * enables the positive button and darkens its text whenever the field is non-empty. The positive
 * button calls the listener, which reads getInputText and must dismiss the dialog itself. Showing
 * the dialog focuses the field and forces the keyboard open, and dismissing it clears focus and
 * hides the keyboard.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.talretra.classschedule.R;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;

public class TextInputDialog extends Dialog implements DialogInterface.OnDismissListener, TextWatcher, View.OnClickListener {
    private EditText inputView;
    private TextView cancelView;
    private TextView positiveView;
    private String hint;
    /**
     * The text and hint are held until onCreate, because the input view does not exist before
     * then.
     */
    private String text;
    private OnTextInputListener listener;
    private Context context;

    public TextInputDialog(@NonNull Context context, String text, String hint, OnTextInputListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.context = context;
        this.text = text;
        this.hint = hint;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        dialogWindow.setDimAmount(0.25f);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
    }

    public interface OnTextInputListener {
        public void onConfirm(TextInputDialog dialog);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are dropped here, in addition to the editor action's own fast-click
        // check.
        if (UtilDateTime.isClickFast()) return;
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_positive:
                // The dialog stays open; the listener is expected to close it.
                if (listener != null) {
                    listener.onConfirm(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_text);
        inputView = findViewById(R.id.et_content);
        cancelView = findViewById(R.id.tv_cancel);
        positiveView = findViewById(R.id.tv_positive);
        // The text is set before the watcher is attached, so prefilled text does not trigger
        // afterTextChanged. The positive button keeps its layout state until the first edit.
        if (UtilNotNull.check(text)) {
            inputView.setText(text);
        }
        if (UtilNotNull.check(hint)) {
            inputView.setHint(hint);
        }
        cancelView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        inputView.addTextChangedListener(this);
        // Done or Enter goes through onClick, so it gets the same fast-tap check and also needs a
        // listener.
        inputView.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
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
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (inputView != null) {
            inputView.clearFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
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
        // The emptiness test uses the untrimmed text, while getInputText trims it, so what enables
        // the button may differ from what the listener receives.
        if (positiveView != null && DeviceUtil.isNotEmpty(inputView.getText().toString())) {
            positiveView.setEnabled(true);
            positiveView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_33));
        } else {
            // Disabling the button means taps stop reaching onClick until the field has text
            // again.
            positiveView.setEnabled(false);
            positiveView.setTextColor(ActivityCompat.getColor(getContext(), R.color.gray_99));
        }
    }

    @Override
    public void show() {
        super.show();
        if (inputView != null) {
            // Posting runs the focus request after the view is attached, so the keyboard can find
            // its window.
            inputView.post(() -> focusInput());
        }
    }

    private void focusInput() {
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard even though the user did not touch the field.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Whitespace around the input is removed before it is returned.
     */
    public String getInputText() {
        return inputView.getText().toString().trim();
    }
}
