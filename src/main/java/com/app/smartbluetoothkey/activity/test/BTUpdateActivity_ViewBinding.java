/*
 * Binds BTUpdateActivity's views by id, stores them in the activity's fields and sends clicks on
 * four of them to onViewClicked. Utils.findRequiredView throws when an id is missing, and the
 * description string names the field in that error. unbind reverses the work: it clears the
 * activity's fields, detaches the listeners and marks the binding cleared, so a second unbind
 * throws.
 */
package com.app.smartbluetoothkey.activity.test;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.smartbluetoothkey.R;

/**
 * Butter Knife binding for BTUpdateActivity, written in the form of the generated
 * ProductTestingActivity_ViewBinding (the annotation processor is not used). Every view is
 * required. Each clickable view calls onViewClicked.
 */
public class BTUpdateActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null is the "already cleared" marker checked in
     * unbind.
     */
    private BTUpdateActivity target;

    /**
     * Clickable views are kept here as well, so unbind can detach their listeners after the
     * activity's own fields are nulled.
     */
    private View viewIvBack;
    private View viewSelectDeviceType;
    private View viewTvVerdionSearch;
    private View viewTvUpdateNow;

    public BTUpdateActivity_ViewBinding(final BTUpdateActivity target, View source) {
        this.target = target;

        View view;
        // Looked up first as a plain View because it is both a field and a click source; castView
        // then checks that it is an ImageView.
        view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
        target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
        viewIvBack = view;
        // Butter Knife's debouncing listener suppresses rapid repeat clicks, so one tap reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Views with no click handler are found and type-checked in one call.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.rlTitle = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rlTitle'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.select_device_type, "field 'selectDeviceType' and method 'onViewClicked'");
        target.selectDeviceType = Utils.castView(view, R.id.select_device_type, "field 'selectDeviceType'", TextView.class);
        viewSelectDeviceType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_verdion_search, "field 'tvVerdionSearch' and method 'onViewClicked'");
        target.tvVerdionSearch = Utils.castView(view, R.id.tv_verdion_search, "field 'tvVerdionSearch'", TextView.class);
        viewTvVerdionSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_update_now, "field 'tvUpdateNow' and method 'onViewClicked'");
        target.tvUpdateNow = Utils.castView(view, R.id.tv_update_now, "field 'tvUpdateNow'", TextView.class);
        viewTvUpdateNow = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
        target.tvChoicePackage = Utils.findRequiredViewAsType(source, R.id.tv_choice_package, "field 'tvChoicePackage'", TextView.class);
    }

    @Override
    public void unbind() {
        BTUpdateActivity target = this.target;
        // Guards against a double unbind, which would otherwise fail later on the already-nulled
        // view fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulled so the activity keeps no references to views after unbinding.
        target.ivBack = null;
        target.tvTitle = null;
        target.rlTitle = null;
        target.selectDeviceType = null;
        target.tvVerdionSearch = null;
        target.tvUpdateNow = null;
        target.tvCurrentVersion = null;
        target.tvChoicePackage = null;

        // Detaching the listener breaks the link from each view back to the activity through the
        // anonymous listener.
        viewIvBack.setOnClickListener(null);
        viewIvBack = null;
        viewSelectDeviceType.setOnClickListener(null);
        viewSelectDeviceType = null;
        viewTvVerdionSearch.setOnClickListener(null);
        viewTvVerdionSearch = null;
        viewTvUpdateNow.setOnClickListener(null);
        viewTvUpdateNow = null;
    }
}
