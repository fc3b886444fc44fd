/*
 * Stand-in for DLRoundMenuView of the DLRoundMenuView library (com.dlong.rep.dlroundmenuview), which no
 * registry here serves. Written from its one caller, YhbbCarControlActivity: a round control of 4 sectors
 * around a centre button. A tap reports OnMenuClick(sector index, or -1 for the centre); a press held past
 * setLongClickTime reports OnMenuLongClick(index) instead of the tap.
 */
package com.dlong.rep.dlroundmenuview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class DLRoundMenuView extends View {

    /** Index of the centre button. */
    private static final int CENTER = -1;
    /** No part of the menu (outside the ring, or no press). */
    private static final int NONE = -2;
    private static final int SECTOR_COUNT = 4;
    /** Radius of the centre button as a share of the outer radius. */
    private static final float CENTER_RATIO = 0.4f;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Interface.OnMenuClickListener onMenuClickListener;
    private Interface.OnMenuLongClickListener onMenuLongClickListener;
    private int longClickTime = ViewConfiguration.getLongPressTimeout();
    private int pressedIndex = NONE;
    private boolean longClickFired;

    private final Runnable longClickRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressedIndex == NONE) {
                return;
            }
            longClickFired = true;
            if (onMenuLongClickListener != null) {
                onMenuLongClickListener.OnMenuLongClick(pressedIndex);
            }
        }
    };

    public DLRoundMenuView(Context context) {
        this(context, null);
    }

    public DLRoundMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent colours, so whatever the layout puts behind the menu stays visible.
        sectorPaint.setColor(0x22000000);
        pressedPaint.setColor(0x55000000);
        centerPaint.setColor(0x33000000);
        linePaint.setColor(0x44FFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
    }

    public void setOnMenuClickListener(Interface.OnMenuClickListener listener) {
        onMenuClickListener = listener;
    }

    public void setOnMenuLongClickListener(Interface.OnMenuLongClickListener listener) {
        onMenuLongClickListener = listener;
    }

    /** How long (ms) a press is held before it counts as a long click. */
    public void setLongClickTime(int ms) {
        longClickTime = ms;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    private float outerRadius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Sector 0 is at the top and the others follow clockwise: 1 right, 2 bottom, 3 left. Each sector spans
     * 90 degrees centred on its direction, so sector 0 covers -135..-45 degrees in canvas angles (0 = right,
     * growing clockwise because y grows downward).
     */
    private int indexAt(float x, float y) {
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.hypot(dx, dy);
        float outer = outerRadius();
        if (distance > outer) {
            return NONE;
        }
        if (distance <= outer * CENTER_RATIO) {
            return CENTER;
        }
        double angle = Math.toDegrees(Math.atan2(dy, dx)) + 135;
        if (angle < 0) {
            angle += 360;
        }
        return ((int) (angle / 90)) % SECTOR_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float outer = outerRadius();
        if (outer <= 0) {
            return;
        }
        float inner = outer * CENTER_RATIO;
        oval.set(cx - outer, cy - outer, cx + outer, cy + outer);
        for (int i = 0; i < SECTOR_COUNT; i++) {
            canvas.drawArc(oval, -135 + 90 * i, 90, true, i == pressedIndex ? pressedPaint : sectorPaint);
        }
        canvas.drawCircle(cx, cy, inner, pressedIndex == CENTER ? pressedPaint : centerPaint);
        for (int i = 0; i < SECTOR_COUNT; i++) {
            double a = Math.toRadians(-135 + 90 * i);
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * outer, cy + (float) Math.sin(a) * outer, linePaint);
        }
        canvas.drawCircle(cx, cy, inner, linePaint);
        canvas.drawCircle(cx, cy, outer, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int index = indexAt(event.getX(), event.getY());
                if (index == NONE) {
                    return false;
                }
                pressedIndex = index;
                longClickFired = false;
                if (onMenuLongClickListener != null) {
                    handler.postDelayed(longClickRunnable, longClickTime);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the pressed part drops the press.
                if (pressedIndex != NONE && indexAt(event.getX(), event.getY()) != pressedIndex) {
                    clearPress();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int clicked = pressedIndex;
                boolean wasLongClick = longClickFired;
                clearPress();
                if (clicked != NONE && !wasLongClick && onMenuClickListener != null) {
                    onMenuClickListener.OnMenuClick(clicked);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPress();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void clearPress() {
        handler.removeCallbacks(longClickRunnable);
        pressedIndex = NONE;
        longClickFired = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(longClickRunnable);
        super.onDetachedFromWindow();
    }
}
