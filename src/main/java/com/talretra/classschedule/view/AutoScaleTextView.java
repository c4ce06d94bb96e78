package com.talretra.classschedule.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size until the widest line of its text fits its width. The
 * size set in XML (or the default) is the largest size used.
 */
public class AutoScaleTextView extends TextView {

    /** The text is never made smaller than this, in sp. */
    private static final float MIN_TEXT_SIZE_SP = 6f;

    private float maxTextSize;
    private float minTextSize;
    private Paint measurePaint;

    public AutoScaleTextView(Context context) {
        this(context, null);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * A negative defStyleAttr (TextViewSetter passes -1 for "not supplied") means the default
     * text view style.
     */
    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr < 0 ? android.R.attr.textViewStyle : defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        measurePaint = new Paint();
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    /**
     * Text width grows linearly with the size, so the first guess scales the largest size by the
     * overflow; the loop then corrects rounding.
     */
    private void refitText() {
        // onTextChanged runs inside the TextView constructor, before the fields are set.
        if (measurePaint == null) {
            return;
        }
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0) {
            return;
        }
        String[] lines = getText().toString().split("\n");
        float size = maxTextSize;
        float widest = widestLine(lines, size);
        if (widest > available) {
            size = Math.max(minTextSize, size * available / widest);
            while (size > minTextSize && widestLine(lines, size) > available) {
                size = Math.max(minTextSize, size - 0.5f);
            }
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float widestLine(String[] lines, float size) {
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, measurePaint.measureText(line));
        }
        return widest;
    }
}
