package com.dlong.rep.dlroundmenuview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DLRoundMenuViewTest {

    @Test
    public void tapReportsSectorAndHeldPressReportsLongClick() {
        DLRoundMenuView menu = new DLRoundMenuView(RuntimeEnvironment.getApplication());
        menu.layout(0, 0, 400, 400);
        final List<String> events = new ArrayList<>();
        menu.setOnMenuClickListener(menuId -> events.add("click " + menuId));
        menu.setOnMenuLongClickListener(menuId -> events.add("long " + menuId));
        menu.setLongClickTime(1000);

        // A short tap near the top edge: sector 0.
        touch(menu, MotionEvent.ACTION_DOWN, 200, 40);
        touch(menu, MotionEvent.ACTION_UP, 200, 40);
        // A press near the bottom edge held for a second: sector 2, and no tap on release.
        touch(menu, MotionEvent.ACTION_DOWN, 200, 360);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(menu, MotionEvent.ACTION_UP, 200, 360);

        assertEquals(Arrays.asList("click 0", "long 2"), events);
    }

    private static void touch(DLRoundMenuView menu, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        menu.onTouchEvent(event);
        event.recycle();
    }
}
