/*
 * Draws a spinning arc. start sets a flag and asks for a redraw. While the flag is set, each
 * onDraw paints a 270-degree arc and schedules the next frame. stop clears the flag, so the next
 * onDraw paints nothing and schedules no more frames.
 */
package com.welretia.account;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A turning arc shown while a login loads. */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean started;
    private int angle;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2196F3"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, angle, 270, false, paint);
        // At ten degrees a frame and about 16 ms between frames, one turn takes 36 frames, roughly
        // 0.6 s. The modulo keeps angle between 0 and 350.
        angle = (angle + 10) % 360;
        postInvalidateDelayed(16);
    }
}
