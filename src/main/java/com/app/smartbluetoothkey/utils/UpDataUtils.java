/*
 * Builds and shows the app update dialog from an AppVersionBean, and dismisses a renewal dialog on
 * request.
 */
package com.app.smartbluetoothkey.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.bean.AppVersionBean;
import com.app.smartbluetoothkey.dialog.PopDialog;

public class UpDataUtils {

    public static void updataDolag(Activity context, AppVersionBean versionBean) {
        // A new dialog is made on each call, unlike the cached renewal dialog in RenewUtils.
        PopDialog mDialog = new PopDialog();
        mDialog.initCentralityDialog(context, R.layout.dialog_updata);

        TextView updataTvVersionCode = mDialog.view.findViewById(R.id.tv_version_code);
        TextView updataTvContent = mDialog.view.findViewById(R.id.tv_updata_conten);
        TextView updataClose = mDialog.view.findViewById(R.id.tv_close);
        updataClose.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        updataClose.getPaint().setAntiAlias(true);//抗锯齿
        Button updataWeb = mDialog.view.findViewById(R.id.bt_updata_web);
        Button updataClosebtn = mDialog.view.findViewById(R.id.bt_close);

        // Outside touches are set not to close this dialog.
        mDialog.setCanceledOnTouchOutside(false);
        // With a null bean the dialog is built but never shown, and no listeners are set.
        if (versionBean != null) {
            // Empty or missing content and version name each show "--".
            if (!TextUtils.isEmpty(versionBean.getContent())) {
                updataTvContent.setText(versionBean.getContent());
            } else {
                updataTvContent.setText("--");
            }
            if (!TextUtils.isEmpty(versionBean.getVersionName())) {
                updataTvVersionCode.setText(versionBean.getVersionName());
            } else {
                updataTvVersionCode.setText("--");
            }
            // A versionUpdate of "1" hides the underlined close text; the bt_close button keeps
            // its listener either way.
            if (!TextUtils.isEmpty(versionBean.getVersionUpdate()) && "1".equals(versionBean.getVersionUpdate())) {
                updataClose.setVisibility(View.GONE);
            } else {
                updataClose.setVisibility(View.VISIBLE);
            }

            updataWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a fixed download page in whatever app handles ACTION_VIEW; the dialog
                    // stays open.
                    Uri uri = Uri.parse("https://app-download.example:8800/static/html/downapp.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            });
            updataClosebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.mdismiss();
                }
            });
            updataClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.mdismiss();
                }
            });
            mDialog.mShow();
        }
    }

    /**
     * 关闭续费对话框
     */
    public static void closePayDialog(PopDialog mPaytDialog) {
        // Only dismisses; it does not clear RenewUtils' cached dialog. If passed that instance, a
        // later PayDolag call shows it again.
        if (mPaytDialog != null) {
            mPaytDialog.mdismiss();
        }
    }

}
