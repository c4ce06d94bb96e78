/*
 * Stacks an AutoScaleTextView under a plain view with a background colour that plays a repeating
 * alpha animation, both filling the frame. Every constructor ends in setupViews and passes -1 for
 * any style argument it was not given.
 */
package com.talretra.classschedule.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.talretra.classschedule.R;
import com.talretra.classschedule.common.DeviceUtil;

public class TextViewSetter extends FrameLayout {

    public AutoScaleTextView textView;
    public View alphaView;

    public TextViewSetter(@NonNull Context context) {
        super(context);
        setupViews(context, null, -1, -1);
    }

    public TextViewSetter(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context, attrs, -1, -1);
    }

    public TextViewSetter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context, attrs, defStyleAttr, -1);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TextViewSetter(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context, attrs, defStyleAttr, defStyleRes);
    }

    private void setupViews(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Gets the layout's attributes and style attribute, so XML text settings apply to the
        // inner text view; defStyleRes is not passed on.
        textView = new AutoScaleTextView(context, attrs, defStyleAttr);
        // 2 dp of side padding keeps the text off the edges.
        textView.setPadding(DeviceUtil.dpToPx(2), 0, DeviceUtil.dpToPx(2), 0);
        alphaView = new View(context);
        alphaView.setBackgroundResource(R.color.bg_class_setter);
        alphaView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.repeat_alpha_class));
        addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the text view, so it is drawn on top of it.
        addView(alphaView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void restartAnimation() {
        if (alphaView != null) {
            // Clearing first and loading a fresh animation makes it start again from the
            // beginning. The null check is there because alphaView is a public field.
            alphaView.clearAnimation();
            alphaView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.repeat_alpha_class));
        }
    }
}
