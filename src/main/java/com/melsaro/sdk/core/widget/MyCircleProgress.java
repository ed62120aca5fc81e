/*
 * Draws a filled disc, then a 2dp ring along its edge, then the progress arc over that ring, all
 * sized from the smaller of the view's half-width and half-height. Each setter stores its value
 * and calls invalidate, so the change shows on the next draw.
 */
package com.melsaro.sdk.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形倒计时进度：实心底色圆，外圈为环形底色，进度从12点方向顺时针绘制
 */
public class MyCircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();
    /**
     * Fixed in the constructor from the screen density; for example, 6px on a density-3 screen.
     */
    private final float ringWidth;

    private int backGroundColor = Color.DKGRAY;
    private int ringBackgroundColor = Color.LTGRAY;
    private int progressColor = Color.WHITE;
    //进度百分比 0-100
    private int progress = 0;

    public MyCircleProgress(Context context) {
        this(context, null);
    }

    public MyCircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp ring
        ringWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    public void setBackGroundColor(int color) {
        backGroundColor = color;
        invalidate();
    }

    public void setRingBackgroundColor(int color) {
        ringBackgroundColor = color;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setProgress(int percent) {
        progress = percent;
        // percent is stored as given: a value above 100 draws a full circle, and a negative one
        // sweeps counter-clockwise.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Using the smaller half-size keeps the circle inside a non-square view; for example,
        // 80x60 gives radius 30 centred at (40, 30).
        float radius = Math.min(cx, cy);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backGroundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // The ring is drawn inside the view, its stroke centred half a width in from the edge.
        float ringRadius = radius - ringWidth / 2;
        ringRect.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(ringBackgroundColor);
        canvas.drawCircle(cx, cy, ringRadius, paint);

        paint.setColor(progressColor);
        // The sweep is progress as a share of 360 degrees; for example, progress 25 sweeps 90
        // degrees and ends at 3 o'clock.
        canvas.drawArc(ringRect, -90, 360f * progress / 100, false, paint);
    }
}
