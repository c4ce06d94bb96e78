/*
 * A 3D rotation animation defined in XML. It reads start and end angles, an axis and a pivot X/Y
 * from attributes, interpolates the angle each frame, and applies a Camera rotation about the
 * pivot. Each pivot is parsed into a type (absolute, relative to self or relative to parent) and a
 * number. initialize converts the pivots to pixels from the view and parent sizes and creates the
 * Camera, so it must run before applyTransformation.
 */
package com.talretra.classschedule.widget.SweetAlert;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.talretra.classschedule.R;

public class Rotate3dAnimation extends Animation
{
    /**
     * fromType/fromValue hold the pivot X attribute and toType/toValue hold the pivot Y attribute;
     * they are not rotation start and end values.
     */
    private int fromType = Animation.ABSOLUTE;
    private int toType = Animation.ABSOLUTE;

    private float fromValue = 0.0f;
    private float toValue = 0.0f;

    /**
     * Pivot point in pixels, used as cx and cy for each frame.
     */
    private float resolvedWidth;
    private float resolvedHeight;

    private float fromDegrees;
    private float toDegrees;
    /**
     * 0 rotates about X, 1 about Y, 2 about Z. Any other value applies no rotation.
     */
    private int axis;

    private Camera camera;

    public Rotate3dAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Rotate3dAnimation);

        fromDegrees = a.getFloat(R.styleable.Rotate3dAnimation_fromDeg, 0.0f);
        toDegrees = a.getFloat(R.styleable.Rotate3dAnimation_toDeg, 0.0f);
        axis = a.getInt(R.styleable.Rotate3dAnimation_rollType, 0);

        TypedDimension tv = parseTypedValue(a.peekValue(R.styleable.Rotate3dAnimation_pivotX));
        fromType = tv.type;
        fromValue = tv.value;

        tv = parseTypedValue(a.peekValue(R.styleable.Rotate3dAnimation_pivotY));
        toType = tv.type;
        toValue = tv.value;

        a.recycle();

        // Gives absolute pivots their pixel value before initialize. Relative pivots stay 0 until
        // initialize resolves them.
        resolveDefaults();
    }

    private void resolveDefaults()
    {
        if (fromType == ABSOLUTE)
        {
            resolvedWidth = fromValue;
        }
        if (toType == ABSOLUTE)
        {
            resolvedHeight = toValue;
        }
    }

    protected static class TypedDimension
    {
        public int type;
        public float value;
    }

    /**
     * Missing attribute gives absolute 0. "50%" gives RELATIVE_TO_SELF 0.5, and "50%p" gives
     * RELATIVE_TO_PARENT 0.5. A float or an integer is taken as absolute pixels. Any other type,
     * such as a dimension like 10dp, falls through to absolute 0.
     */
    TypedDimension parseTypedValue(TypedValue value)
    {
        TypedDimension typedDimension = new TypedDimension();
        if (value == null)
        {
            typedDimension.type = ABSOLUTE;
            typedDimension.value = 0.0f;
        }
        else
        {
            if (value.type == TypedValue.TYPE_FRACTION)
            {
                // The COMPLEX_UNIT_MASK bits of the data hold the fraction unit: FRACTION_PARENT
                // for "%p", plain fraction for "%".
                typedDimension.type = (value.data & TypedValue.COMPLEX_UNIT_MASK)
                        == TypedValue.COMPLEX_UNIT_FRACTION_PARENT ?
                        RELATIVE_TO_PARENT : RELATIVE_TO_SELF;
                typedDimension.value = TypedValue.complexToFloat(value.data);
                return typedDimension;
            }
            else if (value.type == TypedValue.TYPE_FLOAT)
            {
                typedDimension.type = ABSOLUTE;
                typedDimension.value = value.getFloat();
                return typedDimension;
            }
            else if (value.type >= TypedValue.TYPE_FIRST_INT
                    && value.type <= TypedValue.TYPE_LAST_INT)
            {
                typedDimension.type = ABSOLUTE;
                typedDimension.value = value.data;
                return typedDimension;
            }
        }

        typedDimension.type = ABSOLUTE;
        typedDimension.value = 0.0f;

        return typedDimension;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation of the angle: from 0 to 90 at interpolatedTime 0.5 gives 45
        // degrees.
        final float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        final float cx = resolvedWidth;
        final float cy = resolvedHeight;
        final Matrix matrix = t.getMatrix();

        // save and restore stop the Camera's rotation from piling up across frames. Only this
        // frame's rotation reaches the matrix.
        camera.save();

        switch (axis)
        {
            case 0:
                camera.rotateX(degrees);
                break;
            case 1:
                camera.rotateY(degrees);
                break;
            case 2:
                camera.rotateZ(degrees);
                break;
        }

        camera.getMatrix(matrix);
        camera.restore();

        // Moving the pivot to the origin before the rotation and back afterwards makes the view
        // turn about (cx, cy) rather than its top-left corner.
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
        // resolveSize returns the value itself for ABSOLUTE, value × own size for
        // RELATIVE_TO_SELF, and value × parent size for RELATIVE_TO_PARENT. Example: 50% on a
        // 200px-wide view gives pivot x 100.
        resolvedWidth = resolveSize(fromType, fromValue, width, parentWidth);
        resolvedHeight = resolveSize(toType, toValue, height, parentHeight);
    }
}
