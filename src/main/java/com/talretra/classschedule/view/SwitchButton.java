/*
 * Keeps a checked flag and a thumbPosition from 0 to 1. onDraw turns thumbPosition into both the
 * thumb's x and the track colour, blended from the off colour to the on colour. setChecked is the
 * single way the state changes, whether from code or from performClick on a click. It calls
 * moveThumb, which either animates thumbPosition towards the new state or sets it at once, and
 * then notifies the listener. Detaching snaps the thumb to match the state.
 */
package com.talretra.classschedule.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talretra.classschedule.R;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A click toggles it; every change
 * of state, by click or by setChecked, is reported to the listener.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onSwitchCheckedChanged(SwitchButton button, boolean isChecked);
    }

    private static final long ANIMATION_DURATION = 200;
    private static final ArgbEvaluator COLOR_EVALUATOR = new ArgbEvaluator();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int onColor;
    private final int offColor;
    private final int thumbColor = Color.WHITE;

    private boolean checked;
    /** 0 = off, 1 = on; animated between the two. */
    private float thumbPosition;
    private ValueAnimator animator;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        onColor = ContextCompat.getColor(context, R.color.colorPrimary);
        offColor = ContextCompat.getColor(context, R.color.line_color);
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Calls that keep the same state return early, so the listener hears only real changes.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        moveThumb();
        if (listener != null) {
            listener.onSwitchCheckedChanged(this, checked);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state changes before super runs, so any click listener invoked by super already sees
        // the new value.
        setChecked(!checked);
        return super.performClick();
    }

    /**
     * Slides the thumb when the view is on screen, otherwise puts it in place at once.
     */
    private void moveThumb() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        float target = checked ? 1f : 0f;
        if (!isAttachedToWindow() || getWidth() == 0) {
            thumbPosition = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        // Duration scales with the distance left: reversing from halfway takes 100 ms instead of
        // 200.
        animator.setDuration((long) (ANIMATION_DURATION * Math.abs(target - thumbPosition)));
        animator.addUpdateListener(animation -> {
            thumbPosition = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // The thumb snaps to its end state so reattaching draws it where checked says, not
        // mid-slide.
        thumbPosition = checked ? 1f : 0f;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (48 * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // The default size is 48 x 28 dp plus padding.
        int height = resolveSize((int) (28 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is at least twice as wide as it is high and is centred vertically.
        float trackHeight = Math.min(height, width / 2f);
        top += (height - trackHeight) / 2f;
        float radius = trackHeight / 2f;
        track.set(left, top, left + width, top + trackHeight);

        // The track colour blends from offColor to onColor as the thumb moves, so halfway shows
        // the colour halfway between them.
        paint.setColor((int) COLOR_EVALUATOR.evaluate(thumbPosition, offColor, onColor));
        canvas.drawRoundRect(track, radius, radius, paint);

        // With a 48 px track, the inset is max(2, 48 / 14), about 3.43, so the thumb radius is
        // about 20.6 px.
        float inset = Math.max(2f, trackHeight / 14f);
        float thumbRadius = radius - inset;
        // The centre runs from left + radius at 0 to left + width - radius at 1. With width 96 and
        // track height 48, that is 24 to 72 px past left.
        float cx = left + radius + (width - trackHeight) * thumbPosition;
        paint.setColor(thumbColor);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }
}
