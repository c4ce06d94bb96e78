/*
 * Shows a popup menu of five tappable items: reset class, reset, share, scan and help. Every tap
 * goes first to the popup itself, which closes the window and then forwards the tapped view to the
 * listener the caller supplied. Callers tell the items apart by the view's id.
 */
package com.talretra.classschedule.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talretra.classschedule.R;

public class ClassSetterPopup extends PopupWindow implements View.OnClickListener {

    View.OnClickListener clickListener;

    public ClassSetterPopup(Context context, View.OnClickListener listener) {
        super(context, null, 0, R.style.PopWindow);
        clickListener = listener;

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.popwindow_class_setter, null, false);
        setContentView(contentView);
        setOutsideTouchable(false);
        setFocusable(true);

        View itemView = contentView.findViewById(R.id.tv_reset_class);
        itemView.setOnClickListener(this);

        itemView = contentView.findViewById(R.id.tv_reset);
        itemView.setOnClickListener(this);

        itemView = contentView.findViewById(R.id.tv_share);
        itemView.setOnClickListener(this);

        itemView = contentView.findViewById(R.id.tv_scan);
        itemView.setOnClickListener(this);

        itemView = contentView.findViewById(R.id.tv_help);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Dismissing first means the window is already closed when the caller's handler runs. With
        // a null listener, a tap only closes the popup.
        this.dismiss();
        if (clickListener != null)
            clickListener.onClick(view);
    }
}
