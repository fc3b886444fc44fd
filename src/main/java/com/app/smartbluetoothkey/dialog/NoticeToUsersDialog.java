/*
 * Consent dialog that explains the required permissions and data collection and asks the user to
 * accept the agreement. It cannot be cancelled and it swallows the back key, so it only closes
 * when the caller acts on the ClickListener result. The result is 1 for agree, sent only when the
 * checkbox is ticked, and 0 for decline. Tapping the agreement line opens the agreement page in
 * WebActivity.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.WebActivity;

/**
 * 通知用户 用户协议 弹框
 */
public class NoticeToUsersDialog extends Dialog {
    private ClickListener clickListener;
    private CheckBox cb_agree;
    private TextView tv_hintMsg;
    private TextView tipsTv;

    public NoticeToUsersDialog(Context context) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_notice_to_users, null);
        getWindow().setContentView(view);
        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bt_white_8));
        // With the key listener below, neither back nor an outside tap dismisses the dialog.
        setCancelable(false);
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Returning true consumes the back key; other keys fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        cb_agree = view.findViewById(R.id.cb_agree);
        tv_hintMsg = view.findViewById(R.id.tv_hintMsg);
        tipsTv = view.findViewById(R.id.tipsTv);
        // Html.fromHtml turns the font tags into colored spans.
        tv_hintMsg.setText(Html.fromHtml("尊敬的用户，您将要使用的是由示例企业开发的汽车应用。" +
                "\n我们根据服务需要获取权限以保证您的正常使用。为了让您了解，" +
                "\n我们作出说明：" + "<font color='#F2AA22'>" +
                "为了保障您的使用，使用本应用会产生联网行为，在进入应用时我们会访问您手机相机， " +
                "\n我们会收集您的设备IMEI、MAC地址、手机号 " +
                "\n等信息。 " +
                "\n点击”同意“代表已阅读并同意" +
                "</font>。"));

        tipsTv.setText(Html.fromHtml("我已阅读并同意<font color='#3485FB'>《用户协议》</font>及<font color='#3485FB'>《隐私政策》</font>"));
        // The whole line is one click target, so either highlighted title opens the same page.
        tipsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "协议内容");
                intent.putExtra("url", "https://smartkey.example:8800/static/html/protocol.html");
                context.startActivity(intent);
            }
        });

        view.findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a ticked checkbox, only a toast appears and no result is sent.
                if(!cb_agree.isChecked()){
                    ActionDialog.showToast(context,false,"请同意协议");
                    return;
                }
                // clickListener is called without a null check, so setClickListener must run
                // before the buttons are tapped. The dialog is not dismissed here; that is left to
                // the listener.
                clickListener.onClick(1);
            }
        });
        view.findViewById(R.id.no_agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining reports 0 and also leaves dismissing to the listener.
                clickListener.onClick(0);
            }
        });
    }

    /**
     * 设置点击监听
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 点击监听接口
     */
    public interface ClickListener {
        /**
         * 点击回调
         */
        void onClick(int type);
    }
}
