/*
 * Lays out two children, a menu and a panel, at the same padded origin, and shows the menu by
 * moving and shrinking the panel through view transforms instead of a new layout. A single
 * slideOffset from 0 to 1 drives everything: applyOffset turns it into the menu's alpha and the
 * panel's scale and translation. setSlideOffset is the only writer and notifies the listener. The
 * offset changes either directly during a drag in onTouchEvent or through a ValueAnimator started
 * by animateTo. Touch interception decides which gestures may become drags, and cancelAnimation
 * keeps a superseded animator from reporting its end.
 */
package com.talretra.classschedule.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * A side menu layout. The first child is the menu, which lies behind; the second child is the
 * content panel, which slides to the right and shrinks a little to uncover the menu. The panel is
 * dragged open from the left edge, and dragged or tapped shut while open.
 */
public class ResideLayout extends ViewGroup {

    /**
     * onPanelSlide fires on every change of slideOffset, from drags and animations alike.
     * onPanelOpened and onPanelClosed fire only when a slide runs to its end without being
     * cancelled.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    /** How much the panel shrinks when fully open. */
    private static final float PANEL_SCALE = 0.2f;
    /** The part of the width the panel moves when the menu fills the whole width. */
    private static final float DEFAULT_RANGE = 0.7f;
    private static final long SLIDE_DURATION = 300;
    private static final int EDGE_SIZE_DP = 24;
    private static final int MIN_FLING_DP = 400;

    private final int touchSlop;
    private final int edgeSize;
    /**
     * Minimum release speed in px per second that counts as a fling. At density 3 this is 400 * 3
     * = 1200 px/s.
     */
    private final float minFlingVelocity;

    private PanelSlideListener listener;
    /** 0 = closed, 1 = open. */
    private float slideOffset;
    private ValueAnimator animator;

    /**
     * downX and downY record where the gesture started; downX is reset when a drag begins.
     * downOffset is slideOffset at that moment. maybeDragging marks a gesture that may still
     * become a drag, and dragging marks one that has.
     */
    private float downX;
    private float downY;
    private float downOffset;
    private boolean maybeDragging;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public ResideLayout(Context context) {
        this(context, null);
    }

    public ResideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (EDGE_SIZE_DP * density);
        minFlingVelocity = MIN_FLING_DP * density;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /**
     * True while any part of the menu shows, including while the panel slides.
     */
    public boolean isOpen() {
        return slideOffset > 0;
    }

    public void openPane() {
        animateTo(1f);
    }

    public void closePane() {
        animateTo(0f);
    }

    private View getMenu() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the panel's left edge moves when fully open, in px. */
    private int getSlideRange() {
        View menu = getMenu();
        int width = getWidth();
        // A menu narrower than the layout sets the range. For example, at width 1080 a 600 px menu
        // gives 600, while a full-width menu gives 1080 * 0.7 = 756.
        if (menu != null && menu.getMeasuredWidth() < width) {
            return menu.getMeasuredWidth();
        }
        return (int) (width * DEFAULT_RANGE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        View menu = getMenu();
        if (menu != null) {
            LayoutParams lp = menu.getLayoutParams();
            // The menu's own width param decides its width within the inner area, and that width
            // sets the slide range. Its height, and the panel's whole size, are fixed to the inner
            // area.
            menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), 0, lp.width),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            panel.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // The panel moves only by translation and scale, so sliding never needs a new layout. Only
        // the first two children are laid out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // Reapplied after layout because the slide range and the panel's pivot depend on the new
        // sizes.
        applyOffset();
    }

    private void applyOffset() {
        View menu = getMenu();
        if (menu != null) {
            // The menu fades in with the offset. It is INVISIBLE when closed, so it then neither
            // draws nor receives touches.
            menu.setAlpha(slideOffset);
            menu.setVisibility(slideOffset > 0 ? VISIBLE : INVISIBLE);
        }
        View panel = getPanel();
        if (panel != null) {
            float scale = 1f - PANEL_SCALE * slideOffset;
            // Scaling about the left middle keeps the panel's left edge at the translated x and
            // shrinks the panel towards it. When fully open the scale is 1 - 0.2 = 0.8.
            panel.setPivotX(0);
            panel.setPivotY(panel.getHeight() / 2f);
            panel.setScaleX(scale);
            panel.setScaleY(scale);
            panel.setTranslationX(getSlideRange() * slideOffset);
        }
    }

    private void setSlideOffset(float offset) {
        offset = Math.max(0f, Math.min(1f, offset));
        // Repeated values are dropped, including clamped ones during an overdrag, so the listener
        // sees only real changes.
        if (offset == slideOffset) {
            return;
        }
        slideOffset = offset;
        applyOffset();
        if (listener != null && getPanel() != null) {
            listener.onPanelSlide(getPanel(), slideOffset);
        }
    }

    private void cancelAnimation() {
        if (animator != null) {
            // The field is cleared before cancel because cancel leads to onAnimationEnd. That
            // handler skips its report when the field no longer points at its own animator.
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    /**
     * Slides to the target and then reports the open or closed state. A new slide cancels the
     * running one without a report.
     */
    private void animateTo(final float target) {
        cancelAnimation();
        final ValueAnimator slide = ValueAnimator.ofFloat(slideOffset, target);
        // Duration scales with the distance, with a floor of 30%. From 0.5 to 1 it is 150 ms, and
        // any distance below 0.3 takes 90 ms.
        slide.setDuration((long) (SLIDE_DURATION * Math.max(0.3f, Math.abs(target - slideOffset))));
        slide.setInterpolator(new DecelerateInterpolator());
        slide.addUpdateListener(animation -> setSlideOffset((float) animation.getAnimatedValue()));
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != slide) {
                    // Cancelled by a newer slide or a drag.
                    return;
                }
                animator = null;
                // This makes the final value exact even if the last update frame fell short of it.
                setSlideOffset(target);
                View panel = getPanel();
                if (listener != null && panel != null) {
                    if (target == 1f) {
                        listener.onPanelOpened(panel);
                    } else {
                        listener.onPanelClosed(panel);
                    }
                }
            }
        });
        animator = slide;
        slide.start();
    }

    /** Whether a touch at x lies on the visible panel. */
    private boolean isOnPanel(float x) {
        // For example, with range 756 and offset 1 the panel's left edge is at 756, so a touch at
        // x 700 lands on the menu.
        return x >= getSlideRange() * slideOffset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // When closed, only a touch within 24 dp of the left edge can start a drag. When
                // open, only a touch on the panel can, and touches on the menu go to the menu.
                maybeDragging = slideOffset > 0 ? isOnPanel(downX) : downX < edgeSize;
                // While open, the panel's own views get no touches: the panel is only dragged or
                // tapped shut.
                return slideOffset > 0 && maybeDragging;
            case MotionEvent.ACTION_MOVE:
                if (maybeDragging && startDragIfMoved(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                maybeDragging = false;
                break;
        }
        return false;
    }

    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        // A drag starts only after the finger passes the system touch slop and moves more sideways
        // than vertically, so vertical scrolling inside the panel is left alone.
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            cancelAnimation();
            dragging = true;
            // downX restarts here so the offset does not jump by the slop distance already
            // covered.
            downX = ev.getX();
            downOffset = slideOffset;
            if (getParent() != null) {
                // Ancestors stop intercepting for the rest of this gesture, so a scrolling parent
                // cannot take the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches this layout is not tracking are refused, so they pass on to other views.
        if (!maybeDragging && !dragging) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the down keeps later events coming here when no child took a touch that
                // began on the edge strip.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfMoved(ev);
                }
                if (dragging) {
                    int range = getSlideRange();
                    if (range > 0) {
                        // For example, with range 756 a 378 px drag to the right from closed gives
                        // 0 + 378 / 756 = 0.5. setSlideOffset clamps values outside 0..1.
                        setSlideOffset(downOffset + (ev.getX() - downX) / range);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    // The pane opens on a fast rightward fling. It also opens when past halfway,
                    // unless the release was a fast leftward fling.
                    boolean open = velocity > minFlingVelocity
                            || (velocity > -minFlingVelocity && slideOffset > 0.5f);
                    animateTo(open ? 1f : 0f);
                } else if (slideOffset > 0) {
                    // A tap on the shifted panel.
                    closePane();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled gesture has no release velocity to judge, so only the halfway
                    // rule decides.
                    animateTo(slideOffset > 0.5f ? 1f : 0f);
                }
                endTouch();
                return true;
        }
        return true;
    }

    /**
     * Runs on every up or cancel, so the next gesture starts fresh and the tracker goes back to
     * its pool.
     */
    private void endTouch() {
        dragging = false;
        maybeDragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a running slide when the view leaves its window. Since cancelAnimation clears the
        // field first, no opened or closed report follows.
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
