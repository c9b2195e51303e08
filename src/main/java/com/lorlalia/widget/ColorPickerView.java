package com.lorlalia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A field of colours: hue from left to right, and from top to bottom white, the pure hue, then
 * black. Touching or dragging picks the colour under the finger.
 */
public class ColorPickerView extends View {
    /**
     * Red is repeated at the end so the hue wraps. The seven colours are spread evenly, giving six
     * 60° steps across the width.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint mPaint = new Paint();
    private OnColorChangedListener mListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48 dp converted to pixels: 144 px at density 3.
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * The colour at a point given as fractions of the width and the height.
     */
    private static int colorAt(float xFraction, float yFraction) {
        // Both fractions are clamped, so a drag past an edge picks the edge colour.
        float x = Math.max(0, Math.min(1, xFraction));
        float y = Math.max(0, Math.min(1, yFraction));
        // The top half keeps value 1 and raises saturation from white to the pure hue. The bottom
        // half keeps saturation 1 and lowers value to black. x = 0.5, y = 0.5 gives hue 180 at
        // full saturation and value, which is 0xFF00FFFF. The % 360 makes x = 1 red again,
        // matching the gradient.
        float[] hsv = {x * 360 % 360, y < 0.5f ? y * 2 : 1, y < 0.5f ? 1 : (1 - y) * 2};
        return Color.HSVToColor(hsv);
    }

    /**
     * A wrap_content height takes the minimum height, not all the space the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Shaders are rebuilt on each draw because they depend on the current size.
        mPaint.setShader(new LinearGradient(0, 0, getWidth(), 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // Over the hues, this overlay fades from white at the top to clear in the middle to black
        // at the bottom, matching colorAt.
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight(), new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the size is 0, so nothing is reported rather than dividing by zero.
        if (mListener != null && getWidth() > 0 && getHeight() > 0) {
            mListener.onColorChanged(colorAt(event.getX() / getWidth(), event.getY() / getHeight()));
        }
        // Every event is consumed, so the view keeps getting moves after the first down.
        return true;
    }

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }
}
