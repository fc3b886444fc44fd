/*
 * Shows a renewal dialog for a SIM number and caches it in a static field, so repeated calls
 * re-show one instance. Its pay button opens RechargeActivity with the number as the "simNo"
 * extra.
 */
package com.app.smartbluetoothkey.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.about.RechargeActivity;
import com.app.smartbluetoothkey.dialog.PopDialog;

public class RenewUtils {
    static PopDialog mPaytDialog = null;

    public static PopDialog PayDolag(Activity context, String mSimNo, int lastDays) {
        // A cached dialog is re-shown as is, so a later call's mSimNo and lastDays are ignored
        // until the cancel button clears the cache.
        if (mPaytDialog != null) {
            mPaytDialog.mShow();
            return mPaytDialog;
        }
        mPaytDialog = new PopDialog();
        mPaytDialog.initCentralityDialog(context, R.layout.dialog_renew);

        Button btnPay = mPaytDialog.view.findViewById(R.id.bt_renew);
        Button redShow = mPaytDialog.view.findViewById(R.id.bt_qx);
        TextView updataTvContent = mPaytDialog.view.findViewById(R.id.tv_updata_conten);

        // Both branches set the same outside-touch and cancel-button state; only a positive
        // lastDays replaces the layout's text with a days-left message.
        if (lastDays <= 0) {
            mPaytDialog.setCanceledOnTouchOutside(true);
            redShow.setVisibility(View.VISIBLE);
        } else {
            updataTvContent.setText("服务还有" + lastDays + "天到期，为不影响使用请立即续费");
            mPaytDialog.setCanceledOnTouchOutside(true);
            redShow.setVisibility(View.VISIBLE);

        }


        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open while RechargeActivity is started.
                context.startActivity(new Intent(context, RechargeActivity.class).putExtra("simNo", mSimNo));
            }
        });

        redShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPaytDialog.mdismiss();
                mPaytDialog = null;
            }
        });
        mPaytDialog.mShow();

        return mPaytDialog;
    }

}
