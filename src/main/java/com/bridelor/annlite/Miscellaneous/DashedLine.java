package com.bridelor.annlite.Miscellaneous;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical dashed line from the top of the view down. The screens set height and call
 * requestLayout so the line reaches the pin.
 */
public class DashedLine extends View {
    /**
     * Height in pixels. At 0 or below, onMeasure keeps the layout's height and stores it here.
     */
    public int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public DashedLine(Context context) {
        this(context, null);
    }

    public DashedLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFF555555);
        // A 2dp stroke, for example 6 px at density 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        // Dashes of 10 px with 8 px gaps; these intervals are raw pixels and are not scaled by
        // density.
        paint.setPathEffect(new DashPathEffect(new float[]{10, 8}, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs first, so getMeasuredWidth and getMeasuredHeight hold the layout's values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Until a screen sets height, the height from the layout is kept.
        if (height > 0)
            setMeasuredDimension(getMeasuredWidth(), height);
        else
            height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Reset on each draw, otherwise segments would pile up in the path.
        path.reset();
        // Down the horizontal centre, from the top edge to the full height.
        path.moveTo(getWidth() / 2f, 0);
        path.lineTo(getWidth() / 2f, getHeight());
        canvas.drawPath(path, paint);
    }
}
