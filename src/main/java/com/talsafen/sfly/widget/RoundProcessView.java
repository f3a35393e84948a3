/*
 * Circular progress indicator: a faint grey ring with an orange arc over it that starts at twelve
 * o'clock and sweeps clockwise by progress times 360 degrees. Radius and stroke width are fixed at
 * construction from ScreenRatio. setProgress redraws through postInvalidate, so it can be called
 * off the UI thread.
 */
package com.talsafen.sfly.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.ScreenRatio;

public class RoundProcessView extends View {
    private Context context;
    private final Paint paint = new Paint();
    private int centerX;
    private int centerY;
    private int radius;
    private int strokeWidth;
    private RectF arcBounds;
    private float progress;

    public RoundProcessView(Context context) {
        this(context, null);
    }

    public RoundProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 开启抗锯齿
        paint.setAntiAlias(true);
        float ratio = ScreenRatio.getInstance().getRatio();
        // Example: a ratio of 2 gives a 100 px radius and a 22 px stroke; the stroke is centred on
        // the circle, so the view needs a width of at least 2 × (100 + 11) = 222 px to show the
        // ring whole.
        radius = (int) (50 * ratio);
        strokeWidth = (int) (11 * ratio);
        progress = 0;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        Logger2.logV("The process = " + this.progress);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Alpha 50 out of 255 makes the background ring faint.
        paint.setARGB(50, 215, 215, 215);//灰色圆圈
        centerX = getWidth() / 2;
        // Both centre coordinates come from the width, so the ring is drawn at (w/2, w/2) and sits
        // at the top of a view taller than it is wide.
        centerY = getWidth() / 2;

        //设置同心圆圈样式
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        //绘制同心圆圈
        canvas.drawCircle(centerX, centerY, radius, paint);

        // Example: progress 0.25 sweeps 90 degrees, from -90 (twelve o'clock) to 0 (three
        // o'clock); a progress of 0 draws only the grey ring.
        if (progress > 0) {
            paint.setARGB(255, 233, 119, 71);//橙色圆圈
            centerX = getWidth() / 2;
            centerY = getWidth() / 2;
            // The arc bounds are made at the first draw with progress and follow the centre on
            // every draw, so a resized view keeps the arc on the ring.
            if (null == arcBounds) {
                arcBounds = new RectF();
            }
            arcBounds.set(centerX - radius, centerX - radius, centerX + radius, centerX
                    + radius);


            //设置扇形轮廓
            paint.setStrokeWidth(strokeWidth);

            //画扇形
            canvas.drawArc(arcBounds, -90, (360 * progress), false,
                    paint);
        }

    }
}
