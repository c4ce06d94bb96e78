/*
 * Draws a circular progress indicator: a full rim circle with an arc over it, recomputed on every
 * onDraw from elapsed uptime. In spinning mode the arc rotates and repeatedly grows and shrinks.
 * Otherwise the shown progress moves towards the target progress each frame. onDraw asks for the
 * next frame only while something still moves, and the public setters change the mode, the target
 * or the look and then invalidate. The frame clock fields, lastFrameTime, rotation, pulseBase and
 * pulseTime, are shared between onDraw and the mode switches.
 */
package com.talretra.classschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress view: a full rim circle and an arc on top of it. While spinning, the arc
 * turns and pulses between a short and a long sweep; otherwise it shows the progress (0..1) as its
 * sweep, moving towards a new value at the spin speed.
 */
public class ProgressWheel extends View {

    /**
     * Bounds of the spinning arc's sweep in degrees. Each pulse grows the arc from MIN_SWEEP to
     * MAX_SWEEP and back, so the tail moves forward by their difference, 254 degrees, per cycle.
     */
    private static final float MIN_SWEEP = 16f;
    private static final float MAX_SWEEP = 270f;
    /** One grow-and-shrink cycle of the spinning arc, in ms. */
    private static final long PULSE_CYCLE = 1200;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF circleBounds = new RectF();

    private int circleRadius;
    private int barWidth;
    private int barColor = 0xFF5CB85C;
    private int rimWidth;
    private int rimColor = Color.TRANSPARENT;
    /** Full turns per second. */
    private float spinSpeed = 0.75f;

    private boolean spinning;
    private float progress;
    private float shownProgress;

    /**
     * Uptime of the previous animated frame. A value of 0 means no frame has run since the view
     * went idle, so the next frame's delta is 0 instead of the whole idle gap.
     */
    private long lastFrameTime;
    private float rotation;
    /**
     * pulseBase holds the degrees added to rotation so each new pulse starts where the last one's
     * head ended. pulseTime is the ms elapsed in the current cycle.
     */
    private float pulseBase;
    private long pulseTime;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        circleRadius = (int) (28 * density);
        barWidth = (int) (4 * density);
        rimWidth = (int) (4 * density);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        rimPaint.setStyle(Paint.Style.STROKE);
        updatePaints();
    }

    private void updatePaints() {
        barPaint.setColor(barColor);
        barPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(rimColor);
        rimPaint.setStrokeWidth(rimWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The outer size leaves a full width of the wider stroke on each side. At density 2, the
        // default 56 px radius and 8 px stroke give 2 * (56 + 8) = 128 px before padding.
        int diameter = 2 * (circleRadius + Math.max(barWidth, rimWidth));
        int width = resolveSize(diameter + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The circle is centred in the content area and shrunk if the view is smaller than it.
     */
    private void updateBounds() {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(barWidth, rimWidth);
        // Example: a 100 x 60 px content area with an 8 px stroke gives min(56, 30 - 4) = 26, so
        // the stroke still fits the shorter side.
        float radius = Math.min(circleRadius, Math.min(contentWidth, contentHeight) / 2f - stroke / 2f);
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        circleBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateBounds();
        // Nothing is drawn when the content area leaves no room. For example, a 6 px side with an
        // 8 px stroke gives a negative radius.
        if (circleBounds.width() <= 0) {
            return;
        }
        if (rimWidth > 0) {
            canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        }

        long now = SystemClock.uptimeMillis();
        // Steps are capped at 100 ms, so a late frame moves the arc by at most that much.
        long delta = lastFrameTime == 0 ? 0 : Math.min(now - lastFrameTime, 100);
        lastFrameTime = now;
        boolean animating = false;

        if (spinning) {
            // At 0.75 turns per second and a 16 ms frame, the arc turns 16 * 0.75 * 360 / 1000 =
            // 4.32 degrees.
            rotation = (rotation + delta * spinSpeed * 360f / 1000f) % 360f;
            pulseTime += delta;
            if (pulseTime >= PULSE_CYCLE) {
                pulseTime -= PULSE_CYCLE;
                // At the end of a cycle the head sits at rotation + pulseBase + 254. Moving
                // pulseBase by the same 254 makes the next cycle's start continue from that point.
                pulseBase = (pulseBase + MAX_SWEEP - MIN_SWEEP) % 360f;
            }
            float phase = pulseTime / (float) PULSE_CYCLE;
            float start;
            float sweep;
            // In the first half, ease(phase * 2) runs from 0 to 1. At phase 0.25, ease(0.5) = 0.5,
            // so the sweep is 16 + 254 * 0.5 = 143.
            if (phase < 0.5f) {
                // The head runs ahead: the arc grows.
                float e = ease(phase * 2);
                start = rotation + pulseBase;
                sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * e;
            } else {
                // The tail catches up: the arc shrinks.
                float e = ease((phase - 0.5f) * 2);
                // The start moves by the same eased amount the sweep loses. This keeps the head
                // fixed at rotation + pulseBase + 254 while the tail closes in.
                start = rotation + pulseBase + (MAX_SWEEP - MIN_SWEEP) * e;
                sweep = MAX_SWEEP - (MAX_SWEEP - MIN_SWEEP) * e;
            }
            // drawArc measures 0 degrees at three o'clock, so subtracting 90 puts the origin at
            // twelve o'clock. The progress arc below uses the same origin.
            canvas.drawArc(circleBounds, start - 90, sweep, false, barPaint);
            animating = true;
        } else {
            if (shownProgress != progress) {
                // Progress moves spinSpeed units per second. At 0.75 and a 16 ms frame the step is
                // 0.012, so going from 0 to 1 takes about 1.33 s. The snap below stops it from
                // overshooting.
                float step = delta * spinSpeed / 1000f;
                if (Math.abs(progress - shownProgress) <= step) {
                    shownProgress = progress;
                } else {
                    shownProgress += progress > shownProgress ? step : -step;
                    animating = true;
                }
            }
            if (shownProgress > 0) {
                canvas.drawArc(circleBounds, -90, shownProgress * 360f, false, barPaint);
            }
        }

        // The clock is reset when idle, so a later start sees a delta of 0.
        if (animating) {
            postInvalidateOnAnimation();
        } else {
            lastFrameTime = 0;
        }
    }

    /**
     * Cosine ease-in-out: 0 maps to 0, 0.5 to 0.5 and 1 to 1, slow at both ends.
     */
    private static float ease(float x) {
        return (float) (1 - Math.cos(Math.PI * x)) / 2f;
    }

    public boolean isSpinning() {
        return spinning;
    }

    /**
     * The pulse restarts from its beginning, but rotation and pulseBase are kept, so the arc
     * resumes from its last angle.
     */
    public void spin() {
        if (!spinning) {
            spinning = true;
            lastFrameTime = 0;
            pulseTime = 0;
            invalidate();
        }
    }

    /**
     * Leaving spin mode also clears the progress, so the wheel ends up empty.
     */
    public void stopSpinning() {
        if (spinning) {
            spinning = false;
            progress = 0;
            shownProgress = 0;
            lastFrameTime = 0;
            invalidate();
        }
    }

    public float getSpinSpeed() {
        return spinSpeed;
    }

    public void setSpinSpeed(float spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    public int getBarWidth() {
        return barWidth;
    }

    /**
     * A width change alters the measured size, so layout is requested as well as a redraw.
     */
    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        updatePaints();
        requestLayout();
        invalidate();
    }

    public int getBarColor() {
        return barColor;
    }

    public void setBarColor(int barColor) {
        this.barColor = barColor;
        updatePaints();
        invalidate();
    }

    public int getRimWidth() {
        return rimWidth;
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        updatePaints();
        requestLayout();
        invalidate();
    }

    public int getRimColor() {
        return rimColor;
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        updatePaints();
        invalidate();
    }

    /**
     * -1 while spinning, otherwise the target progress (0..1).
     */
    public float getProgress() {
        return spinning ? -1f : progress;
    }

    /**
     * Stops any spinning and moves the arc to the given progress (clamped to 0..1) at the spin
     * speed.
     */
    public void setProgress(float progress) {
        if (spinning) {
            spinning = false;
            // Coming out of spinning, the progress arc grows from 0 at the top.
            shownProgress = 0;
        }
        this.progress = Math.max(0f, Math.min(1f, progress));
        lastFrameTime = 0;
        invalidate();
    }

    /**
     * Like setProgress, but the arc jumps to the value without moving.
     */
    public void setInstantProgress(float progress) {
        spinning = false;
        this.progress = Math.max(0f, Math.min(1f, progress));
        // With shownProgress equal to progress, onDraw finds nothing to move and requests no
        // further frames.
        shownProgress = this.progress;
        invalidate();
    }

    public int getCircleRadius() {
        return circleRadius;
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
        requestLayout();
        invalidate();
    }
}
