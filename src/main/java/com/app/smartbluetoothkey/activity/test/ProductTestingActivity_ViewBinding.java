/*
 * Connects ProductTestingActivity to its layout. The constructor finds each view by id under a
 * root view and stores it in the activity's matching field. For the eleven clickable ids, it also
 * installs a listener that forwards the clicked view to onViewClicked, and it keeps each clickable
 * view in a field of this binder. unbind later uses those fields to detach the listeners and
 * clears every activity field. It may run only once, and a second call throws.
 */
package com.app.smartbluetoothkey.activity.test;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.smartbluetoothkey.R;

public class ProductTestingActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound; unbind sets it to null, which is how a repeated unbind is
     * detected.
     */
    private ProductTestingActivity target;

    /**
     * Clickable views kept only so unbind can remove their listeners; the constructor assigns each
     * of them exactly once.
     */
    private View view7f0a0218;
    private View view7f0a011c;
    private View view7f0a0222;
    private View view7f0a0230;
    private View view7f0a0231;
    private View view7f0a0232;
    private View view7f0a0233;
    private View view7f0a0234;
    private View view7f0a0214;
    private View view7f0a0240;
    private View view7f0a0238;

    /**
     * Uses the window's decor view as the root, so lookups search everything set by
     * setContentView. It must therefore run after setContentView, as onCreate does by calling
     * ButterKnife.bind right after it.
     */
    public ProductTestingActivity_ViewBinding(ProductTestingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ProductTestingActivity_ViewBinding(final ProductTestingActivity target, View source) {
        this.target = target;

        View view;
        // Fails with an exception naming the field when the id is missing from the layout or the
        // view has another type, so a layout change shows up at bind time rather than as a later
        // null.
        target.ivBt = Utils.findRequiredViewAsType(source, R.id.iv_bt, "field 'ivBt'", ImageView.class);
        // A clickable view takes two steps: findRequiredView and then castView to the field type.
        // The description string names both the field and the method for the error message.
        view = Utils.findRequiredView(source, R.id.tv_db_detail, "field 'tvCutBt' and method 'onViewClicked'");
        target.tvCutBt = Utils.castView(view, R.id.tv_db_detail, "field 'tvCutBt'", TextView.class);
        view7f0a0218 = view;
        // DebouncingOnClickListener drops rapid repeat clicks; doClick passes the clicked view to
        // onViewClicked, which switches on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etBtName = Utils.findRequiredViewAsType(source, R.id.et_bt_name, "field 'etBtName'", EditText.class);
        view = Utils.findRequiredView(source, R.id.iv_scan, "field 'ivScan' and method 'onViewClicked'");
        target.ivScan = Utils.castView(view, R.id.iv_scan, "field 'ivScan'", ImageView.class);
        view7f0a011c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_link_bt, "field 'tvLinkBt' and method 'onViewClicked'");
        target.tvLinkBt = Utils.castView(view, R.id.tv_link_bt, "field 'tvLinkBt'", TextView.class);
        view7f0a0222 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Inputs without a click handler only need the typed lookup and are not stored in the
        // binder.
        target.etOrder1 = Utils.findRequiredViewAsType(source, R.id.et_order1, "field 'etOrder1'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_send_order1, "field 'tvSendOrder1' and method 'onViewClicked'");
        target.tvSendOrder1 = Utils.castView(view, R.id.tv_send_order1, "field 'tvSendOrder1'", TextView.class);
        view7f0a0230 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etOrder2 = Utils.findRequiredViewAsType(source, R.id.et_order2, "field 'etOrder2'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_send_order2, "field 'tvSendOrder2' and method 'onViewClicked'");
        target.tvSendOrder2 = Utils.castView(view, R.id.tv_send_order2, "field 'tvSendOrder2'", TextView.class);
        view7f0a0231 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etOrder3 = Utils.findRequiredViewAsType(source, R.id.et_order3, "field 'etOrder3'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_send_order3, "field 'tvSendOrder3' and method 'onViewClicked'");
        target.tvSendOrder3 = Utils.castView(view, R.id.tv_send_order3, "field 'tvSendOrder3'", TextView.class);
        view7f0a0232 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etOrder4 = Utils.findRequiredViewAsType(source, R.id.et_order4, "field 'etOrder4'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_send_order4, "field 'tvSendOrder4' and method 'onViewClicked'");
        target.tvSendOrder4 = Utils.castView(view, R.id.tv_send_order4, "field 'tvSendOrder4'", TextView.class);
        view7f0a0233 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.etOrder5 = Utils.findRequiredViewAsType(source, R.id.et_order5, "field 'etOrder5'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_send_order5, "field 'tvSendOrder5' and method 'onViewClicked'");
        target.tvSendOrder5 = Utils.castView(view, R.id.tv_send_order5, "field 'tvSendOrder5'", TextView.class);
        view7f0a0234 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_clear_data, "field 'tvClearData' and method 'onViewClicked'");
        target.tvClearData = Utils.castView(view, R.id.tv_clear_data, "field 'tvClearData'", TextView.class);
        view7f0a0214 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // lvResult, tvDbValue and tvTitleBtname are display-only, so they get no listener.
        target.lvResult = Utils.findRequiredViewAsType(source, R.id.lv_result, "field 'lvResult'", ListView.class);
        target.tvDbValue = Utils.findRequiredViewAsType(source, R.id.tv_db_value, "field 'tvDbValue'", TextView.class);
        target.tvTitleBtname = Utils.findRequiredViewAsType(source, R.id.tv_title_btname, "field 'tvTitleBtname'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_update_program, "field 'tvUpdateProgram' and method 'onViewClicked'");
        target.tvUpdateProgram = Utils.castView(view, R.id.tv_update_program, "field 'tvUpdateProgram'", TextView.class);
        view7f0a0240 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // tv_time_check has a click handler but no activity field, so this binder holds the only
        // reference to the view.
        view = Utils.findRequiredView(source, R.id.tv_time_check, "method 'onViewClicked'");
        view7f0a0238 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ProductTestingActivity target = this.target;
        // Guards against a second unbind, since the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields releases the activity's hold on its views; any use of them after
        // unbind finds null.
        target.ivBt = null;
        target.tvCutBt = null;
        target.etBtName = null;
        target.ivScan = null;
        target.tvLinkBt = null;
        target.etOrder1 = null;
        target.tvSendOrder1 = null;
        target.etOrder2 = null;
        target.tvSendOrder2 = null;
        target.etOrder3 = null;
        target.tvSendOrder3 = null;
        target.etOrder4 = null;
        target.tvSendOrder4 = null;
        target.etOrder5 = null;
        target.tvSendOrder5 = null;
        target.tvClearData = null;
        target.lvResult = null;
        target.tvDbValue = null;
        target.tvTitleBtname = null;
        target.tvUpdateProgram = null;

        // Each stored view loses its listener, so a later click can no longer reach onViewClicked
        // on the unbound activity.
        view7f0a0218.setOnClickListener(null);
        view7f0a0218 = null;
        view7f0a011c.setOnClickListener(null);
        view7f0a011c = null;
        view7f0a0222.setOnClickListener(null);
        view7f0a0222 = null;
        view7f0a0230.setOnClickListener(null);
        view7f0a0230 = null;
        view7f0a0231.setOnClickListener(null);
        view7f0a0231 = null;
        view7f0a0232.setOnClickListener(null);
        view7f0a0232 = null;
        view7f0a0233.setOnClickListener(null);
        view7f0a0233 = null;
        view7f0a0234.setOnClickListener(null);
        view7f0a0234 = null;
        view7f0a0214.setOnClickListener(null);
        view7f0a0214 = null;
        view7f0a0240.setOnClickListener(null);
        view7f0a0240 = null;
        view7f0a0238.setOnClickListener(null);
        view7f0a0238 = null;
    }
}
