/*
 * A centred confirmation dialog with a message, a cancel button and a positive button. Cancel
 * dismisses it. Positive hands the dialog to the listener, which must dismiss it, or dismisses it
 * when there is no listener. Constructor flags can hide one button, and the remaining button then
 * takes the rounded bottom background.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talretra.classschedule.R;
import com.xiaotian.util.UtilDateTime;
import com.xiaotian.util.UtilNotNull;

/**
 * 确认框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private OnConfirmListener listener;
    private Context context;
    /**
     * The message is held until onCreate, where it is put into contentView.
     */
    private CharSequence message;
    private boolean showCancel;
    private boolean showPositive;
    /**
     * The public views stay null until the first show runs onCreate.
     */
    public TextView contentView;
    public TextView cancelView;
    public TextView positiveView;

    public ConfirmDialog(@NonNull Context context, CharSequence message, OnConfirmListener listener) {

        // This form shows both buttons.
        this(context, message, true, true, listener);
    }

    public ConfirmDialog(@NonNull Context context, CharSequence message, boolean showCancel, boolean showPositive, OnConfirmListener listener) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.context = context;
        this.message = message;
        this.showCancel = showCancel;
        this.showPositive = showPositive;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        dialogWindow.setDimAmount(0.25f);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    public interface OnConfirmListener {
        public void onConfirm(ConfirmDialog dialog);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated taps are ignored so the confirm action cannot run twice.
        if (UtilDateTime.isClickFast()) return;
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_positive:
                // With a listener, the dialog stays open until the listener closes it.
                if (listener != null) {
                    listener.onConfirm(this);
                } else {
                    dismiss();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        contentView = findViewById(R.id.tv_content);
        cancelView = findViewById(R.id.tv_cancel);
        positiveView = findViewById(R.id.tv_positive);
        // If the message fails the check, the layout's own text is kept.
        if (UtilNotNull.check(message)) {
            contentView.setText(message);
        }
        cancelView.setOnClickListener(this);
        positiveView.setOnClickListener(this);
        // The early return means that when both flags are false, only cancel is hidden and
        // positive still shows.
        if (!showCancel) {
            cancelView.setVisibility(View.GONE);
            positiveView.setBackgroundResource(R.drawable.shape_bt_dialog_bottom);
            return;
        }
        if (!showPositive) {
            positiveView.setVisibility(View.GONE);
            cancelView.setBackgroundResource(R.drawable.shape_bt_dialog_bottom);
        }

    }
}
