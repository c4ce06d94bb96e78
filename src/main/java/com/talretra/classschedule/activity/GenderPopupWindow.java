/*
 * Full-width popup offering two choices, the views tv_m and tv_f inflated from popwindow_sex.
 * Either choice dismisses the popup and then passes the clicked view to the listener given at
 * construction, which may be null. The caller can tell the choices apart by the view it receives.
 */
package com.talretra.classschedule.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talretra.classschedule.R;

public final class GenderPopupWindow extends PopupWindow implements View.OnClickListener {
    private View.OnClickListener clickListener;

    public GenderPopupWindow(Context context, View.OnClickListener onClickListener) {
        super(context, (AttributeSet) null, 0, R.style.PopWindow);
        this.clickListener = onClickListener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_sex, (ViewGroup) null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // Touches outside do not dismiss it, but as a focusable popup it takes key input such as
        // back while open.
        setOutsideTouchable(false);
        setFocusable(true);
        contentView.findViewById(R.id.tv_m).setOnClickListener(this);
        contentView.findViewById(R.id.tv_f).setOnClickListener(this);
    }

    public void onClick(View view) {
        // Dismissing first means the listener always runs with the popup already closed.
        dismiss();
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }
}
