/*
 * Shows the signal strength that BleHandler reports, both as a number and as a line chart that
 * moves along. The activity registers one listener with the BleHandler singleton in onCreate and
 * removes it in onDestroy. Of the listener methods, only updateRssi does anything: it moves to the
 * UI thread, sets the text and appends the value to ChartView. ChartView keeps the most recent
 * MAX_POINTS values and redraws after each one is added.
 */
package com.app.smartbluetoothkey.activity.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.handle.BleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Live chart of the signal strength that BleHandler reports: the last MAX_POINTS values as a line.
 */
public class DbChartActivity extends AppCompatActivity {

    private TextView tvDbValue;
    private ChartView chartView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_chart);
        tvDbValue = findViewById(R.id.tv_db_value);
        chartView = findViewById(R.id.chart_view);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Paired with the removal in onDestroy; without it the singleton would keep calling into a
        // destroyed activity.
        BleHandler.getInstance().addBleHandlerListener(mBleHandlerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BleHandler.getInstance().removeBleHandlerListener(mBleHandlerListener);
    }

    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateRssi(final byte rssi) {
            // Reported off the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // rssi is a signed byte, so the shown value lies between -128 and 127, for
                    // example "-60".
                    tvDbValue.setText(rssi + "");
                    chartView.addValue(rssi);
                }
            });
        }

        @Override
        public void updateAnswer(String answer) {
        }

        @Override
        public void updateStatus(BleHandler.BleConnectStatus status) {
        }

        @Override
        public void updateOrderStatus(int status) {
        }
    };

    /**
     * Draws the recent values as a polyline, scaled between their lowest and highest value.
     */
    public static class ChartView extends View {
        /**
         * Size of the sliding window. It also sets the horizontal spacing, so the line reaches the
         * right edge only once the window is full.
         */
        private static final int MAX_POINTS = 60;
        private final List<Integer> mValues = new ArrayList<>();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public ChartView(Context context, AttributeSet attrs) {
            super(context, attrs);
            mPaint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
            mPaint.setStrokeWidth(4);
        }

        public void addValue(int value) {
            mValues.add(value);
            if (mValues.size() > MAX_POINTS) {
                // Drops the oldest value once there are more than MAX_POINTS, so at most 60 values
                // are kept.
                mValues.remove(0);
            }
            // Requests a redraw, which runs onDraw with the updated list.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mValues.isEmpty()) {
                return;
            }
            // The scale is rebuilt on every draw from the values currently in the window.
            int min = mValues.get(0);
            int max = min;
            for (int v : mValues) {
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
            // Keep a visible range when the values hardly change.
            min -= 5;
            // Example: if every value is -60, min becomes -65 and max becomes -55, giving a range
            // of 10 instead of 0, so scaleY never divides by zero.
            max += 5;
            // Spacing is based on MAX_POINTS rather than the current count. With a width of 590,
            // points are 10 px apart and the 60th point lands at x = 590.
            float stepX = getWidth() / (float) (MAX_POINTS - 1);
            float scaleY = getHeight() / (float) (max - min);
            float lastX = 0;
            // Y is flipped so that higher values are drawn higher. With height 100, min -65 and
            // max -55 (scale 10), a value of -60 lands at y = 100 - 5 * 10 = 50.
            float lastY = getHeight() - (mValues.get(0) - min) * scaleY;
            // Each pass draws a segment from the previous point, so a single value draws no line,
            // only the end dot.
            for (int i = 1; i < mValues.size(); i++) {
                float x = i * stepX;
                float y = getHeight() - (mValues.get(i) - min) * scaleY;
                canvas.drawLine(lastX, lastY, x, y, mPaint);
                lastX = x;
                lastY = y;
            }
            // The dot marks the newest value at the end of the line.
            canvas.drawCircle(lastX, lastY, 6, mPaint);
        }
    }
}
