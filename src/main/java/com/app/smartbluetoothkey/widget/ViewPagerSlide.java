/*
 * A ViewPager whose swipe paging can be turned off: it intercepts child touch events for paging
 * only while setSlide(true) is in effect, and swiping starts disabled.
 */
package com.app.smartbluetoothkey.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerSlide extends ViewPager {
    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The flag is read on every intercept call, so a change applies from the next touch event.
     */
    public void setSlide(boolean slide) {
        this.isSlide = slide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 仅在允许滑动时拦截子控件的事件
        return isSlide && super.onInterceptTouchEvent(event);
    }
}
