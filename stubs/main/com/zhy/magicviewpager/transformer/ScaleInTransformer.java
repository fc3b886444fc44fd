/*
 * Stand-in for ScaleInTransformer of the MagicViewPager library (com.zhy.magicviewpager.transformer),
 * which no registry here serves. Written from its caller, RechargeActivity (ViewPager.setPageTransformer):
 * the page in the middle is shown at full size, and the pages beside it shrink towards it.
 */
package com.zhy.magicviewpager.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScaleInTransformer implements ViewPager.PageTransformer {

    /** Scale of a page one place or more away from the middle. */
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // position: 0 = in the middle, -1 = one page to the left, 1 = one page to the right.
        float offset = Math.max(-1f, Math.min(1f, position));
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - Math.abs(offset));
        // Pivot on the edge that faces the middle page, so the side pages shrink towards it.
        page.setPivotX(page.getWidth() * (1f - offset) / 2f);
        page.setPivotY(page.getHeight() / 2f);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
