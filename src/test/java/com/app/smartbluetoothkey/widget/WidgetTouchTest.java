/*
 * Touch-handling checks for two custom widgets, with MotionEvents fed in by hand under
 * Robolectric. A ButtonImageView that is pressed and then cancelled must report no click, even
 * after the main looper runs past its 2000 ms maximum time. A ViewPagerSlide with sliding on must
 * not intercept a plain down event.
 */
package com.app.smartbluetoothkey.widget;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class WidgetTouchTest {

    @Test
    public void aHeldButtonWhoseGestureAParentTakesFiresNoClick() {
        ButtonImageView button = new ButtonImageView(RuntimeEnvironment.getApplication());
        button.setMaxTime(2000);
        final int[] clicks = {0};
        button.setButtonClickListener(new ButtonImageView.onButtonClickListener() {
            @Override public void onButtonClick(View v) { clicks[0]++; }
            @Override public void onButtonLongClick(View v) { }
            @Override public void onButtonFirst(View v) { }
        });
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // ACTION_CANCEL at 100 ms is what a view gets when a parent takes the gesture, and no
        // ACTION_UP follows it.
        button.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        // This runs main-thread tasks due within 3000 ms, past the 2000 ms set above, so any
        // delayed task the button posted has run.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(0, clicks[0]);
    }

    @Test
    public void aSlidingPagerLeavesATapToItsPage() {
        ViewPagerSlide pager = new ViewPagerSlide(RuntimeEnvironment.getApplication());
        pager.setSlide(true);
        // A down event at (10, 10); false means the gesture stays with the child page.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
