/*
 * A bottom sheet that lets the user pick which weeks a class repeats in. Each of the four options
 * sets the public cycle field, closes the dialog and then calls the listener, which reads cycle
 * back from the dialog it is given. The class passed to the constructor is not kept.
 */
package com.talretra.classschedule.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.talretra.classschedule.R;

//周选择器
public class ClassCycleDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    OnCycleSelectedListener listener;
    Context context;
    /**
     * Holds the chosen week pattern. It is null for all weeks, "O" for odd, "E" for even, and an
     * empty string for the custom option, so listeners must tell null apart from empty.
     */
    public String cycle;

    public ClassCycleDialog(@NonNull Context context, com.talretra.classschedule.entity.Class classData, OnCycleSelectedListener listener) {
        super(context, R.style.dialog_bottom);
        this.listener = listener;
        this.context = context;
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        setOnDismissListener(this);
    }

    public interface OnCycleSelectedListener {
        public void onSelected(ClassCycleDialog dialog);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                // Null is the value for "all weeks", which is also the value before any choice is
                // made.
                cycle = null;
                break;
            case R.id.tv_odd:
                cycle = "O";
                break;
            case R.id.tv_even:
                cycle = "E";
                break;
            case R.id.tv_customer:
                cycle = "";
                break;
        }
        // The dialog is dismissed before the listener runs, so the listener sees it closed and the
        // cycle already set.
        dismiss();
        if (listener != null) {
            listener.onSelected(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_class_cycle);
        Window dialogWindow = getWindow();
        dialogWindow.setDimAmount(0.25f);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Sets full display width, content height and bottom gravity, which pins the dialog to the
        // screen bottom as a sheet.
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        findViewById(R.id.tv_all).setOnClickListener(this);
        findViewById(R.id.tv_odd).setOnClickListener(this);
        findViewById(R.id.tv_even).setOnClickListener(this);
        findViewById(R.id.tv_customer).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
