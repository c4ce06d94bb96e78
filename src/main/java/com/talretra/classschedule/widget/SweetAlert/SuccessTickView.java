/*
 * Draws a check mark as two rounded rectangles rotated 45 degrees and animates it drawing in.
 * animateTick zeroes both stroke lengths and starts an Animation whose applyTransformation updates
 * the lengths and the short-stroke mode flag, then invalidates. draw reads those fields and also
 * computes centerX from the view width, which the animation then uses to scale the short stroke.
 * All lengths are pixels derived from dp values.
 */
package com.talretra.classschedule.widget.SweetAlert;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talretra.classschedule.R;

public class SuccessTickView extends View
{
    /**
     * -1 means the density has not been read yet. This field is declared before the dp-based
     * fields so it is already set when their initializers call dp.
     */
    private float density = -1.0F;

    private final float cornerRadius = dp(1.2f);
    private final float strokeWidth = dp(3);

    private final float initialShortLength = dp(15);
    private final float initialLongLength = dp(25);
    private final float minShortLength = dp(3.3f);
    /**
     * At density 2, initialLongLength is 50.5 and finalLongLength is 50.5 + 13.9 = 64.4.
     */
    private final float finalLongLength = initialLongLength + dp(6.7f);

    private Paint paint;

    private float centerX;

    private float shortStrokeLength;
    private float longStrokeLength;

    private boolean drawingShortStroke;

    public SuccessTickView(Context context)
    {
        super(context);
        init();
    }

    public SuccessTickView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        paint = new Paint();
        paint.setColor(this.getResources().getColor(R.color.success_stroke_color));
        shortStrokeLength = initialShortLength;
        longStrokeLength = initialLongLength;
        drawingShortStroke = false;
    }

    /**
     * Adds 0.5 as a rounding offset but keeps the fraction: at density 2, dp(3) gives 6.5.
     */
    public float dp(float dip)
    {
        if (density == -1F)
            density = getResources().getDisplayMetrics().density;

        return dip * density + 0.5F;
    }

    /**
     * The animation runs 750 ms after a 100 ms delay. Up to fraction 0.54 nothing is updated, so
     * both strokes stay at length 0 and nothing is drawn.
     */
    public void animateTick()
    {
        shortStrokeLength = 0;
        longStrokeLength = 0;
        invalidate();

        final int totalAnimationDuration = 750;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                super.applyTransformation(interpolatedTime, t);

                // From 0.54 to 0.70 the short stroke grows from the left edge up to centerX. From
                // 0.65 the long stroke starts growing too, reaching about 26% of finalLongLength
                // at 0.70 (0.05 / 0.19).
                if (interpolatedTime > 0.54 && interpolatedTime <= 0.70)
                {
                    drawingShortStroke = true;
                    shortStrokeLength = centerX * ((interpolatedTime - 0.54f) / 0.16f);
                    if (interpolatedTime > 0.65)
                    {
                        longStrokeLength = finalLongLength * ((interpolatedTime - 0.65f) / 0.19f);
                    }
                }
                else if (interpolatedTime > 0.70 && interpolatedTime <= 0.84)
                {
                    // From 0.70 to 0.84 the short stroke, now anchored at its right end, shrinks
                    // back from centerX, never below minShortLength. The long stroke keeps growing
                    // and reaches finalLongLength at 0.84.
                    drawingShortStroke = false;
                    shortStrokeLength = centerX * (1 - (interpolatedTime - 0.70f) / 0.14f);
                    shortStrokeLength = shortStrokeLength < minShortLength ? minShortLength : shortStrokeLength;
                    longStrokeLength = finalLongLength * ((interpolatedTime - 0.65f) / 0.19f);
                }
                else if (interpolatedTime > 0.84 && interpolatedTime <= 1)
                {
                    // From 0.84 to 1 the short stroke grows from minShortLength to
                    // initialShortLength while the long stroke shrinks from finalLongLength to
                    // initialLongLength, ending at the resting tick size.
                    drawingShortStroke = false;
                    float v = (interpolatedTime - 0.84f) / 0.16f;
                    shortStrokeLength = minShortLength + (initialShortLength - minShortLength) * v;
                    longStrokeLength = initialLongLength + (finalLongLength - initialLongLength) * (1 - v);
                }
                else
                    return;

                invalidate();
            }
        };
        a.setDuration(totalAnimationDuration);
        a.setStartOffset(100);
        startAnimation(a);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Rotating about the view center turns the upright corner formed by the two strokes into a
        // tilted check mark.
        canvas.rotate(45, width / 2, height / 2);

        // Example: a 100px-wide view gives w = 83, which shifts the tick toward the left.
        int w = (int)(width / 1.2);
        int h = (int)(height / 1.4);
        // This equals the short stroke's right end in the anchored branch. Because it is set
        // during drawing, the animation scales by the latest drawn width, and it is 0 before the
        // first draw.
        centerX = (w + initialShortLength) / 2 + strokeWidth - 1;
        // Draw short stroke
        RectF stroke = new RectF();
        // While growing, the short stroke starts at x 0 and extends right. Otherwise it ends at
        // its fixed right edge and extends left.
        if (drawingShortStroke)
        {
            stroke.left = 0;
            stroke.right = stroke.left + shortStrokeLength;
        }
        else
        {
            stroke.right = (w + initialShortLength) / 2 + strokeWidth - 1;
            stroke.left = stroke.right - shortStrokeLength;
        }

        stroke.top = (h + initialLongLength) / 2;
        stroke.bottom = stroke.top + strokeWidth;
        canvas.drawRoundRect(stroke, cornerRadius, cornerRadius, paint);

        // Draw long stroke
        stroke = new RectF();
        // The long stroke stands upright at the short stroke's right end, its bottom within a
        // pixel of the short stroke's bottom. It grows upward by longStrokeLength.
        stroke.bottom = (h + initialLongLength) / 2 + strokeWidth - 1;
        stroke.left = (w + initialShortLength) / 2;
        stroke.right = stroke.left + strokeWidth;
        stroke.top = stroke.bottom - longStrokeLength;
        canvas.drawRoundRect(stroke, cornerRadius, cornerRadius, paint);
    }
}
