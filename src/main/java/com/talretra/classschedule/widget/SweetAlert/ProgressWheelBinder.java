/*
 * Keeps the settings for a ProgressWheel and copies them onto one when it is bound. bindWheel
 * stores the wheel and calls syncWheel. syncWheel compares each setting with the wheel's current
 * value and calls the matching setter only when they differ, starting or stopping the spin to
 * match the spin flag. Defaults come from app resources at construction.
 */
package com.talretra.classschedule.widget.SweetAlert;

import android.content.Context;
import android.graphics.Color;

import com.talretra.classschedule.R;
import com.talretra.classschedule.view.ProgressWheel;

public class ProgressWheelBinder
{
    private ProgressWheel wheel;

    private boolean spin = true;
    private float spinSpeed = 0.75F;
    private int barWidth;
    private int barColor;
    private int rimWidth;
    private int rimColor;
    private float progress;
    private boolean instantProgress;
    private int circleRadius;

    public ProgressWheelBinder(Context context)
    {
        // The bar is one pixel wider than the common circle width. The rim has zero width and is
        // transparent, so only the bar shows.
        this.barWidth = context.getResources().getDimensionPixelSize(R.dimen.common_circle_width) + 1;
        this.barColor = context.getResources().getColor(R.color.success_stroke_color);
        this.rimWidth = 0;
        this.rimColor = Color.TRANSPARENT;
        this.instantProgress = false;
        // Progress starts at -1. syncWheel pushes it whenever the wheel reports a different value.
        this.progress = -1F;
        this.circleRadius = context.getResources().getDimensionPixelOffset(R.dimen.progress_circle_radius);
    }

    /**
     * Does nothing while no wheel is bound. The float fields are compared with !=, so any
     * difference, however small, triggers a setter call.
     */
    private void syncWheel()
    {
        if (this.wheel != null)
        {
            if (!this.spin && this.wheel.isSpinning())
                this.wheel.stopSpinning();
            else if (this.spin && !this.wheel.isSpinning())
                this.wheel.spin();

            if (this.spinSpeed != this.wheel.getSpinSpeed())
                this.wheel.setSpinSpeed(this.spinSpeed);

            if (this.barWidth != this.wheel.getBarWidth())
                this.wheel.setBarWidth(this.barWidth);

            if (this.barColor != this.wheel.getBarColor())
                this.wheel.setBarColor(this.barColor);

            if (this.rimWidth != this.wheel.getRimWidth())
                this.wheel.setRimWidth(this.rimWidth);

            if (this.rimColor != this.wheel.getRimColor())
                this.wheel.setRimColor(this.rimColor);

            if (this.progress != this.wheel.getProgress())
            {
                // instantProgress chooses setInstantProgress over setProgress. The constructor
                // sets it to false.
                if (this.instantProgress)
                    this.wheel.setInstantProgress(this.progress);
                else
                    this.wheel.setProgress(this.progress);
            }

            if (this.circleRadius != this.wheel.getCircleRadius())
                this.wheel.setCircleRadius(this.circleRadius);
        }
    }

    /**
     * State is applied only here, at bind time. Passing null detaches, and later syncs then do
     * nothing.
     */
    public void bindWheel(ProgressWheel wheel)
    {
        this.wheel = wheel;
        this.syncWheel();
    }
}
