/*
 * Builds a dialog's whole view tree in the constructor: a rounded white card holding a
 * ProgressWheel, a content text and a cancel button. This lets the chainable setters show, hide or
 * restyle parts before or after the dialog is shown. onCreate only installs that tree. onStart
 * passes the wheel to a ProgressWheelBinder each time the dialog starts, but only for the progress
 * type. dismissDialog stops the wheel before dismissing.
 */
package com.talretra.classschedule.widget.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talretra.classschedule.R;
import com.talretra.classschedule.view.ProgressWheel;

/**
 * A SweetAlert-style dialog on a rounded white card: a spinning ProgressWheel for the progress
 * type, a content text and a cancel button. The content view is built in code.
 */
public class StyledAlertDialog extends Dialog {

    /** The alert type that shows the spinning wheel. */
    private static final int PROGRESS_TYPE = 5;

    private final int alertType;
    private final LinearLayout root;
    private final ProgressWheel progressWheel;
    private final TextView contentView;
    private final Button cancelButton;
    private final ProgressWheelBinder wheelBinder;

    public StyledAlertDialog(Context context, int alertType) {
        super(context, R.style.dialog);
        this.alertType = alertType;

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are given in dp and truncated to px by dp(); at density 2.75, dp(20) = 55.
        int padding = dp(20);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable card = new GradientDrawable();
        card.setColor(ContextCompat.getColor(context, R.color.bg_white));
        card.setCornerRadius(dp(8));
        root.setBackground(card);

        progressWheel = new ProgressWheel(context);
        // For any other type the wheel is GONE, so it takes no space in the column.
        progressWheel.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
        root.addView(progressWheel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.gray_66));
        contentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = dp(10);
        root.addView(contentView, contentParams);

        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        // cancel() is used rather than dismiss(), so a cancel listener set on the dialog also runs
        // before it closes.
        cancelButton.setOnClickListener(v -> cancel());
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = dp(16);
        root.addView(cancelButton, cancelParams);

        // Created once per dialog and reused by every onStart.
        wheelBinder = new ProgressWheelBinder(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the tree was built in the constructor, the setters below work before the first
        // show.
        setContentView(root);
    }

    /**
     * Binding on every show restarts the wheel that dismissDialog stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (alertType == PROGRESS_TYPE) {
            wheelBinder.bindWheel(progressWheel);
        }
    }

    /**
     * Each setter returns the dialog, so calls can be chained.
     */
    public StyledAlertDialog setCancelVisible(boolean visible) {
        cancelButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public StyledAlertDialog setContentVisible(boolean visible) {
        contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Replaces the white card behind the dialog's views.
     */
    public StyledAlertDialog setBackgroundRes(int resId) {
        // The new resource replaces the rounded GradientDrawable card built in the constructor.
        root.setBackgroundResource(resId);
        return this;
    }

    /**
     * Stops the wheel and closes the dialog.
     */
    public void dismissDialog() {
        // stopSpinning also resets the wheel's progress to 0, so it is empty until onStart runs
        // again.
        progressWheel.stopSpinning();
        dismiss();
    }
}
