/*
 * A ViewPager adapter whose pages are views the caller has already built. instantiateItem adds the
 * page's own view and returns it as its key, isViewFromObject compares by identity, and
 * destroyItem takes the view out again.
 */
package com.app.smartbluetoothkey.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 充值套餐页：每页是调用方已建好的视图
 */
public class RechargePagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public RechargePagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        // addView fails if the view still has a parent, so a page must be removed by destroyItem
        // before it is instantiated again.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
