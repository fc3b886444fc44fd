/*
 * Checks that the RSSI values BleHandler reports reach DbChartActivity. The last value shows as
 * text in tv_db_value, and the chart view draws a line at each value's height when it is rendered
 * into a bitmap of fixed size.
 */
package com.app.smartbluetoothkey.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.handle.BleHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

/**
 * Native graphics mode makes drawing produce real pixels, which the test reads back from the
 * bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DbChartActivityTest {

    @Test
    public void drawsTheSignalValuesBleHandlerReports() throws Exception {
        DbChartActivity activity = Robolectric.buildActivity(DbChartActivity.class).setup().get();
        // BleHandler reports each signal frame through this method to its listeners
        Method updateRssi = BleHandler.class.getDeclaredMethod("updateRssi", byte.class);
        // The method is found with getDeclaredMethod, so access checks are lifted before it is
        // invoked on the singleton.
        updateRssi.setAccessible(true);
        updateRssi.invoke(BleHandler.getInstance(), (byte) 70);
        updateRssi.invoke(BleHandler.getInstance(), (byte) 90);
        // Runs whatever the reports posted to the main looper before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("90", ((TextView) activity.findViewById(R.id.tv_db_value)).getText().toString());

        View chart = activity.findViewById(R.id.chart_view);
        // Exact specs give the chart the same 590 by 300 size as the bitmap, so its 300 px height
        // matches the scale used for the pixel checks.
        chart.measure(View.MeasureSpec.makeMeasureSpec(590, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 590, 300);
        Bitmap bitmap = Bitmap.createBitmap(590, 300, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // range 65..95 over 300 px, 10 px per point: 70 is drawn at y 250, 90 at y 50
        assertTrue(isLine(bitmap.getPixel(1, 230)));
        assertTrue(isLine(bitmap.getPixel(10, 50)));
        assertTrue(!isLine(bitmap.getPixel(300, 150)));
    }

    /**
     * A line pixel is opaque, strongly blue and low in red; a background pixel fails at least one
     * of these checks.
     */
    private static boolean isLine(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 100 && Color.alpha(pixel) > 200;
    }
}
