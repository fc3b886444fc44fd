/*
 * Draws a ring gauge in onDraw each time setMax or setProgress calls invalidate. Sizes come from
 * the view's current width and height, so the ring scales with the layout.
 */
package com.app.smartbluetoothkey.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress/max 画出进度弧，中间显示百分比
 */
public class RoundProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float ringWidth = Math.min(getWidth(), getHeight()) / 10f;
        // Subtracting the ring width keeps the stroke inside the view: a 200 x 100 view gets a 10
        // px ring with radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, mPaint);

        // The percent is an integer, capped at 100, and 0 when max is 0 or less; progress 37 of
        // max 50 gives 74.
        int percent = max > 0 ? Math.min(100, progress * 100 / max) : 0;
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
        // Starts at -90 degrees, which is the top, and sweeps clockwise 3.6 degrees per percent.
        canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(radius / 2);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Shifting by half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(percent + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
