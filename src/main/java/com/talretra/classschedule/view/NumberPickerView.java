/*
 * Draws a wheel picker over a string list and turns vertical touches into scrolling. scrollPos is
 * the single position: onDraw derives every visible row from it, onTouchEvent moves it directly
 * while dragging, and fling or snapTo hand it to the Scroller, whose frames scrollStep copies back
 * until settle rounds it to a row, sets pickedIndex and reports the change. userScrolling marks a
 * gesture-driven movement from ACTION_DOWN until settle. setDisplayedValuesAndPickedIndex and
 * onSizeChanged clear it, so values set in code are never reported. itemHeight comes from
 * onSizeChanged, so nothing is drawn or handled before the first layout.
 */
package com.talretra.classschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import androidx.core.content.ContextCompat;

import com.talretra.classschedule.R;

/**
 * A wheel picker over a list of strings. The picked value sits in the middle row between two
 * divider lines, with its neighbours above and below in smaller, lighter text. A vertical drag or
 * fling turns the wheel; once it settles on another value the listener gets the old and new
 * index. Values set in code are not reported.
 */
public class NumberPickerView extends View {

    public interface OnValueChangedListener {
        void onValueChanged(NumberPickerView picker, int oldVal, int newVal);
    }

    /** Rows shown: the picked one and two on each side. */
    private static final int SHOWN_COUNT = 5;
    /**
     * Length in ms of the scroll animation that snapTo starts.
     */
    private static final int SNAP_DURATION = 300;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final float selectedTextSize;
    private final float normalTextSize;
    private final int selectedTextColor;
    private final int normalTextColor;
    /**
     * Space above and below the text in each row, and on each side of the widest value in
     * onMeasure.
     */
    private final float rowPadding;

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch event of a gesture and recycled at ACTION_UP or ACTION_CANCEL.
     */
    private VelocityTracker velocityTracker;

    private String[] displayedValues = new String[0];
    /**
     * Kept within 0..length-1 while there are values; it is 0 for an empty list.
     */
    private int pickedIndex;
    /**
     * Takes effect only through canWrap, so it needs more values than SHOWN_COUNT.
     */
    private boolean wrapSelectorWheel = true;
    private OnValueChangedListener listener;

    /**
     * A fifth of the inner height, at least 1, set in onSizeChanged; it stays 0 until the first
     * size change, and onDraw and onTouchEvent treat that as not laid out.
     */
    private int itemHeight;
    /** Scroll position in px; row i is centred when it equals i * itemHeight. */
    private int scrollPos;
    /** The index when the current user gesture began, for the change report. */
    private int indexBeforeGesture;
    /**
     * True from ACTION_DOWN until settle; scrollStep and settle do nothing while it is false, so a
     * reset scroll never reports.
     */
    private boolean userScrolling;

    private float downY;
    private float lastY;
    /**
     * Finger is down; settle picks nothing while it is set.
     */
    private boolean touching;
    /**
     * Set once the finger has moved past touchSlop; until then a release counts as a tap.
     */
    private boolean dragging;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        rowPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        selectedTextColor = ContextCompat.getColor(context, R.color.gray_33);
        normalTextColor = ContextCompat.getColor(context, R.color.gray_99);
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.line_color));
        // At least 1px, and one dp on denser screens.
        dividerPaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        textPaint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        this.wrapSelectorWheel = wrapSelectorWheel;
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /**
     * The picked string, or null when there are no values.
     */
    public String getContentByCurrValue() {
        if (displayedValues.length == 0) {
            return null;
        }
        return displayedValues[pickedIndex];
    }

    /**
     * Replaces the values and keeps the picked index, limited to the new range.
     */
    public void setDisplayedValues(String[] values, boolean refresh) {
        setDisplayedValuesAndPickedIndex(values, pickedIndex, refresh);
    }

    /**
     * Replaces the values and picks the given index (limited to the new range). Any running
     * scroll is stopped. refresh also asks for a new layout, since the text width may change.
     */
    public void setDisplayedValuesAndPickedIndex(String[] values, int index, boolean refresh) {
        // The scroll is stopped and the gesture flags are cleared first, so a pending scrollStep
        // or settle cannot overwrite the new index or report it.
        stopScroll();
        userScrolling = false;
        touching = false;
        dragging = false;
        displayedValues = values != null ? values : new String[0];
        // For example, 12 values with index 20 give 11, and an empty array gives 0 because min
        // yields -1 and max lifts it to 0.
        pickedIndex = Math.max(0, Math.min(index, displayedValues.length - 1));
        // Before layout itemHeight is 0, so this is 0 and onSizeChanged sets it again.
        scrollPos = pickedIndex * itemHeight;
        if (refresh) {
            requestLayout();
        }
        invalidate();
    }

    private boolean canWrap() {
        // A wrapping wheel needs at least six values.
        return wrapSelectorWheel && displayedValues.length > SHOWN_COUNT;
    }

    private int normalizeIndex(int index) {
        int count = displayedValues.length;
        if (canWrap()) {
            // The double modulo also maps negative rows: with 8 values, row -3 gives (-3 % 8 + 8)
            // % 8 = 5 and row 10 gives 2.
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    private int preferredItemHeight() {
        textPaint.setTextSize(selectedTextSize);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // The text height at the selected size plus the padding on both sides, rounded up.
        return (int) Math.ceil(metrics.descent - metrics.ascent + 2 * rowPadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textPaint.setTextSize(selectedTextSize);
        float widest = 0;
        for (String value : displayedValues) {
            widest = Math.max(widest, textPaint.measureText(value));
        }
        // The width fits the widest value at the selected size, and the height asks for five rows;
        // resolveSize lets the parent's spec override both.
        int width = (int) Math.ceil(widest + 2 * rowPadding) + getPaddingLeft() + getPaddingRight();
        int height = preferredItemHeight() * SHOWN_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        stopScroll();
        userScrolling = false;
        // For example, a 250px height with no padding gives itemHeight 50. Any running scroll was
        // in old row units, so it is dropped and scrollPos is reset to pickedIndex * itemHeight to
        // keep the picked row centred.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / SHOWN_COUNT);
        scrollPos = pickedIndex * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        // The two lines, half a row above and half a row below the centre, frame the middle row.
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY - itemHeight / 2f, dividerPaint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(),
                centerY + itemHeight / 2f, dividerPaint);

        int count = displayedValues.length;
        if (count == 0) {
            return;
        }
        // floorDiv keeps negative positions, which only a wrapping wheel reaches, on the right
        // row: scrollPos -10 with itemHeight 50 gives row -1, not 0.
        int centerRow = Math.floorDiv(scrollPos, itemHeight);
        // half is 3, one more than the two rows on each side, and the loop runs from centerRow - 3
        // to centerRow + 4, so rows partly scrolled in at either edge are drawn too.
        int half = SHOWN_COUNT / 2 + 1;
        for (int row = centerRow - half; row <= centerRow + half + 1; row++) {
            // Without wrapping, rows before the first value and after the last are left blank.
            if (!canWrap() && (row < 0 || row >= count)) {
                continue;
            }
            // This is the row's centre; row i sits on centerY when scrollPos equals i *
            // itemHeight.
            float y = centerY + row * itemHeight - scrollPos;
            // 0 on the middle row, 1 one row away or more.
            float distance = Math.min(1f, Math.abs(y - centerY) / itemHeight);
            // Size is interpolated by distance. A row 25px off centre with itemHeight 50 has
            // distance 0.5, so its size is halfway between 18sp and 14sp, and it takes the normal
            // colour because 0.5 is not below 0.5.
            textPaint.setTextSize(selectedTextSize + (normalTextSize - selectedTextSize) * distance);
            textPaint.setColor(distance < 0.5f ? selectedTextColor : normalTextColor);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Shifting by half of ascent plus descent centres the glyphs vertically on y.
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            // Folds wrapped rows back into the array.
            canvas.drawText(displayedValues[normalizeIndex(row)], centerX, baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false before layout, with no values, or when disabled, so the touch is not
        // consumed.
        if (!isEnabled() || displayedValues.length == 0 || itemHeight <= 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch that catches a scroll still in motion keeps the index from the gesture
                // that started it, so the report compares against the value before that first
                // touch.
                if (!userScrolling) {
                    indexBeforeGesture = pickedIndex;
                }
                stopScroll();
                userScrolling = true;
                touching = true;
                dragging = false;
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes touchSlop, the parent is asked not to intercept, so a
                // scrolling parent cannot take over the vertical drag.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // A finger moving up (lastY greater than getY) raises scrollPos, which brings
                    // later rows to the centre.
                    scrollPos = clampScroll(scrollPos + (int) (lastY - event.getY()));
                    lastY = event.getY();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (dragging) {
                    // Velocity in px per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // Negated because scrollPos grows opposite to the finger's direction.
                        fling(-velocity);
                    } else {
                        // A slow release snaps to the nearest row.
                        snapTo(Math.round(scrollPos / (float) itemHeight));
                    }
                } else {
                    // A tap above or below the middle row moves the wheel one row that way.
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    float offset = event.getY() - centerY;
                    // For example, with itemHeight 50 a tap 40px below the centre gives 40 > 25,
                    // so rows is 1 and the wheel moves to the next value; a tap within 25px of the
                    // centre snaps in place.
                    int rows = Math.abs(offset) > itemHeight / 2f ? (offset > 0 ? 1 : -1) : 0;
                    snapTo(Math.round(scrollPos / (float) itemHeight) + rows);
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                // A cancelled gesture snaps to the nearest row without a fling.
                snapTo(Math.round(scrollPos / (float) itemHeight));
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    private void recycleVelocityTracker() {
        // dragging is cleared here, so every end of a gesture resets it.
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int clampScroll(int pos) {
        if (canWrap()) {
            // A wrapping wheel has no bounds; scrollPos may grow or go negative, and
            // normalizeIndex folds it back.
            return pos;
        }
        // Without wrapping, scrollPos stays between the first and last rows: 10 values with
        // itemHeight 50 allow 0..450.
        return Math.max(0, Math.min(pos, (displayedValues.length - 1) * itemHeight));
    }

    /**
     * The fling's end point is moved to the nearest row so the wheel stops on a value.
     */
    private void fling(int velocity) {
        // A wrapping wheel gets bounds far beyond any position a fling reaches, so the fling is
        // effectively unbounded.
        int min = canWrap() ? Integer.MIN_VALUE / 2 : 0;
        int max = canWrap() ? Integer.MAX_VALUE / 2 : (displayedValues.length - 1) * itemHeight;
        scroller.fling(0, scrollPos, 0, velocity, 0, 0, min, max);
        // For example, with itemHeight 50 a fling ending at 1237 is moved to round(24.74) * 50 =
        // 1250.
        int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
        scroller.setFinalY(clampScroll(end));
        postOnAnimation(scrollStep);
    }

    private void snapTo(int row) {
        int target = clampScroll(row * itemHeight);
        // When already on the row no scroll runs, so scrollStep would never call settle; it is
        // called here directly.
        if (target == scrollPos) {
            settle();
            return;
        }
        scroller.startScroll(0, scrollPos, 0, target - scrollPos, SNAP_DURATION);
        postOnAnimation(scrollStep);
    }

    /**
     * Moves the wheel one animation frame along the running scroll.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // Does nothing once userScrolling has been cleared.
            if (!userScrolling) {
                return;
            }
            // computeScrollOffset advances the Scroller to the current time; the step reposts
            // itself each frame until the Scroller finishes, and then settles.
            if (scroller.computeScrollOffset()) {
                scrollPos = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            settle();
        }
    };

    private void stopScroll() {
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
    }

    /**
     * The wheel stands on a row: pick it and report a change since the gesture began.
     */
    private void settle() {
        // Nothing is picked while a finger is down or when no user scroll is in progress.
        if (!userScrolling || touching) {
            return;
        }
        // Rounds to the nearest row and folds it into the list, then rewrites scrollPos to that
        // index's own position; with 8 values and itemHeight 50, scrollPos -150 gives row -3,
        // index 5 and scrollPos 250.
        int row = Math.round(scrollPos / (float) itemHeight);
        pickedIndex = normalizeIndex(row);
        scrollPos = pickedIndex * itemHeight;
        userScrolling = false;
        invalidate();
        // The comparison is with the index at the start of the gesture, so a drag that ends back
        // on the same value reports nothing.
        int oldIndex = indexBeforeGesture;
        if (oldIndex != pickedIndex && listener != null) {
            listener.onValueChanged(this, oldIndex, pickedIndex);
        }
    }
}
