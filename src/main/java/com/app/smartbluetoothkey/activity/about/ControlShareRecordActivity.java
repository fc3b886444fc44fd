/*
 * Lists the user's control-share records and, when started with the "mode" extra "setTime", also
 * lets the user pick a share duration and create a new share. onCreate wires the views, requests
 * the record list and builds the duration picker; the list reply refills mShareRecordBeens on the
 * UI thread and tells mAdapter. Creating a share sends the chosen TimeList entry and the stored
 * carDId through HttpApi.ControlShare. Its callback leaves the parsed reply in resultBean and
 * posts the response code to handler, which builds a link with Base64 parameters, shares it to
 * WeChat, finishes and posts a SHARE command. Each row's close button stores that row in
 * mShareRecordBean just before closeControlShare reads its id.
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.adapter.CommonAdapter;
import com.app.smartbluetoothkey.adapter.CommonViewHolder;
import com.app.smartbluetoothkey.app.BaseApplication;
import com.app.smartbluetoothkey.bean.ControlShareBean;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.net.ThirdPartyApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.TimeUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ControlShareRecordActivity extends BaseActivity {
    private ListView lv_record;
    /**
     * Backing list held by mAdapter itself; it is changed only inside runOnUiThread blocks, after
     * the list reply and after a successful close.
     */
    private List<ControlShareBean> mShareRecordBeens = new ArrayList<>();
    private TextView tv_title;
    private ImageView iv_back;
    private LoadDialog mCommonLoadDialog;
    /**
     * Row picked for closing: set by the row's close click right before closeControlShare, which
     * sends its id and removes this same object on success.
     */
    private ControlShareBean mShareRecordBean;
    private LinearLayout set_time_ll;
    /**
     * The ten duration buttons, added in init_set_time in TimeList order, so button i stands for
     * TimeList[i].
     */
    private List<TextView> timeListV=new ArrayList<>();
    private TextView my_btn;
    private ImageView isShareTv;
    // 可选分享时长，格式：天:时:分:秒
    private String[] TimeList ={"00:00:04:59","00:00:29:59","00:00:59:59","00:23:59:59","06:23:59:59","14:23:59:59"
            ,"29:23:59:59","89:23:59:59","179:23:59:59","364:23:59:59"};
    /**
     * Index shared by timeListV and TimeList; it starts at 3, so "00:23:59:59" (0 days, 23:59:59)
     * is selected by default.
     */
    private int cur_time_index = 3;
    private ClipboardManager clipboard;
    private TextView txt_tips;
    /**
     * Creating a share is allowed only while this is true; the isShareTv click flips it and swaps
     * the icon to match.
     */
    private boolean isAgree = true;

    /**
     * Starts the screen without the "mode" extra, so the duration panel stays hidden and only the
     * record list shows.
     */
    public static void toControlShareRecordActivity(Context context) {
        context.startActivity(new Intent(context, ControlShareRecordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_share_record);
        clipboard= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mCommonLoadDialog = new LoadDialog(context);
        lv_record = (ListView) findViewById(R.id.lv_record);
        // mAdapter is a field initializer, so it already exists when onCreate runs and can be
        // attached here.
        lv_record.setAdapter(mAdapter);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title.setText("分享记录");
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getControlShareRecord();
        init_set_time();
    }

    private void init_set_time() {
        //分享用车协议
        txt_tips=(TextView) findViewById(R.id.txt_tips);
        isShareTv=(ImageView) findViewById(R.id.isShareTv);
        my_btn = (TextView) findViewById(R.id.my_btn);
        set_time_ll= (LinearLayout)findViewById(R.id.set_time_ll);
        timeListV.add((TextView)findViewById(R.id.time1));
        timeListV.add((TextView)findViewById(R.id.time2));
        timeListV.add((TextView)findViewById(R.id.time3));
        timeListV.add((TextView)findViewById(R.id.time4));
        timeListV.add((TextView)findViewById(R.id.time5));
        timeListV.add((TextView)findViewById(R.id.time6));
        timeListV.add((TextView)findViewById(R.id.time7));
        timeListV.add((TextView)findViewById(R.id.time8));
        timeListV.add((TextView)findViewById(R.id.time9));
        timeListV.add((TextView)findViewById(R.id.time10));
        // index is a final copy of i because the anonymous listener cannot capture the changing
        // loop variable.
        for(int i=0;i<timeListV.size();i++){
            final int index=i;
            timeListV.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cur_time_index=index;
                    updateTimeUI();
                }
            });
        }
        // Paints the default selection before any button is clicked.
        updateTimeUI();
        Intent intent=getIntent();
        String mode=intent.getStringExtra("mode");
        // Comparing from the literal side keeps a missing extra (null) on the else branch instead
        // of throwing.
        if("setTime".equals(mode)){
            set_time_ll.setVisibility(View.VISIBLE);
            tv_title.setText("设置分享时间");
        }else{
            set_time_ll.setVisibility(View.GONE);
        }
        txt_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setHintMsg("1、甲方认真核对乙方取得合法有效机动车驾驶证，且准驾车型高于或等于C1驾照；" +
                        "2、甲方向乙方介绍车辆性能情况及操作习惯，行驶证件及保险有效期；" +
                        "3、根据《侵权责任法》第49条规定；借用车辆期间若发生事故、责任等甲方将" +
                        "承担除保险公司以外的全部费用；4、在此期间甲方、乙方及任何第三方之间纠纷与本软件及设备生产商、销售方无关。"+
                        "（其中，分享控制发起者（同时需为被控制车辆所有者）为甲方，分享控制者为乙方）。",
                        "取消", "确定")
                        .setSwitch(false)
                        .setCancel(false);
                dialog.show(txt_tips);
                // Every button only dismisses the dialog; reading or accepting the terms here does
                // not change isAgree.
                dialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View v) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onClickRight(View v, int index) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickCancel(View v) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickSwitch(View v, int index) {

                    }
                });

            }
        });
        my_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: network, bound device, agreement; the first one that fails
                // shows a toast and no request is sent.
                if (!VerifyUtils.isHasNet(context)) {
                    Toast.makeText(context, "请在手机联网时分享", Toast.LENGTH_LONG).show();
                    return;
                }
                String carDId=SPHandler.sSharedPreference.getString("carDId","");
                // The empty string is the default returned when no device id is stored.
                if("".equals(carDId)){
                    Toast.makeText(context, "请绑定设备再操作", Toast.LENGTH_LONG).show();
                    return;
                }
                if(!isAgree){
                    Toast.makeText(context, "请同意分享", Toast.LENGTH_LONG).show();
                    return;
                }
                // With the default index 3 the server receives "00:23:59:59"; after tapping the
                // first button it receives "00:00:04:59".
                String sCurTime = TimeList[cur_time_index];
                // The reply goes to mHttpResultCallBack, and from there to handler; the device id
                // is read from preferences a second time here.
                HttpApi.ControlShare(context, mHttpResultCallBack, 
                        SPHandler.sSharedPreference.getString("carDId", ""), sCurTime);
            }
        });
        isShareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAgree = !isAgree;
                if(isAgree){
                    isShareTv.setImageResource(R.mipmap.share_select_yes);
                }else {
                    isShareTv.setImageResource(R.mipmap.share_select_no);
                }
            }
        });
    }

    /**
     * Reports a command name to the server; the reply is only logged with empty strings.
     */
    private void postCommandHis(String command){
        HttpApi.postCommandHis(context,new OkHttpWrapper.HttpResultCallBack(){
            @Override
            public void httpResultCallBack(int responseCode, String response, int flag) {
                Log.e("","");
            }
        },command);
    }

    /**
     * Resets all ten buttons to the unselected look, then marks cur_time_index; it needs timeListV
     * to be filled first, as it is when init_set_time calls it.
     */
    private void updateTimeUI(){
        for(int i=0;i<timeListV.size();i++){
            timeListV.get(i).setTextColor(Color.BLACK);
            timeListV.get(i).setBackgroundResource(R.drawable.bt_blue_30);
        }
        timeListV.get(cur_time_index).setTextColor(Color.WHITE);
        timeListV.get(cur_time_index).setBackgroundResource(R.drawable.bg_blue_30);
    }

    private void getControlShareRecord() {
        // The dialog is dismissed in the runnable below once the list has been replaced.
        mCommonLoadDialog.show();
        HttpApi.getControlShareRecordList(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int responseCode, String response, int flag) {
                final List<ControlShareBean> list =
                        GsonUtils.jsonToBeans(response, ControlShareBean.class);
                // The list is refilled on the UI thread, where the list view reads it, and the
                // adapter is told there. The response code is not checked before parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mShareRecordBeens.clear();
                        mShareRecordBeens.addAll(list);
                        mAdapter.notifyDataSetChanged();
                        mCommonLoadDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Written by mHttpResultCallBack before it sends the message, and read by handler when the
     * message arrives.
     */
    ResultBean<String> resultBean;
    /**
     * The parsed result is left in resultBean, and the handler does the UI work: it shares on a
     * 20048 reply with code 0 and reports any other outcome.
     */
    public OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(final int responseCode, String response, int flag) {
            resultBean = GsonUtils.jsonToBeanDirect(response, ResultBean.class);
            // The HTTP response code becomes msg.what, which handler checks before it shares.
            handler.sendEmptyMessage(responseCode);
        }
    };

    private void closeControlShare() {
        mCommonLoadDialog.show();
        HttpApi.closeControlShare(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int responseCode, String response, int flag) {
                final ResultBean<String> resultBean =
                        GsonUtils.jsonToBean(response, ResultBean.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On code 0 the stored row is removed from the backing list and the
                        // adapter is told; on any other code the list is left as is and only the
                        // dialog closes.
                        if (resultBean.getCode() == 0) {
                            mShareRecordBeens.remove(mShareRecordBean);
                            mAdapter.notifyDataSetChanged();
                        }
                        mCommonLoadDialog.dismiss();
                    }
                });
            }
        }, "" + mShareRecordBean.getId());
    }

    /**
     * Built with the application context; it reads mShareRecordBeens directly, so list changes
     * show after notifyDataSetChanged.
     */
    CommonAdapter<ControlShareBean> mAdapter =
            new CommonAdapter<ControlShareBean>(BaseApplication.getContext(),
                    mShareRecordBeens, R.layout.item_control_share_record) {
                @Override
                public void setViewData(final int position, CommonViewHolder holder,
                                        final ControlShareBean bean) {
                    TextView tv_num = (TextView) holder.getView(R.id.tv_num);
                    TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                    TextView tv_pwd = (TextView) holder.getView(R.id.tv_pwd);
                    TextView tv_close = (TextView) holder.getView(R.id.tv_close);
                    // Row numbers are 1-based: position 0 shows "1".
                    tv_num.setText((position + 1) + "");
                    tv_pwd.setText(bean.getCipher());
                    // Seconds from now to overTime, split into days, hours and minutes with strict
                    // > tests; e.g. 90061 gives day 1, then 3661 gives hour 1, then 61 gives
                    // minute 1, showing "1天1时1分". Leftover seconds are dropped, exactly 86400
                    // shows "24时", and 60 or fewer shows an empty text.
                    int leftSeconds = TimeUtils.getDateLead(TimeUtils.getDate(bean.getOverTime()
                            , "yyyy-MM-dd HH:mm:ss"), new Date());
                    int day = 0, hour = 0, minute = 0;
                    if (leftSeconds > 1 * 24 * 3600) {
                        day = leftSeconds / (1 * 24 * 3600);
                    }
                    leftSeconds = leftSeconds - (day * 24 * 3600);
                    if (leftSeconds > 3600) {
                        hour = leftSeconds / 3600;
                    }
                    leftSeconds = leftSeconds - (hour * 3600);

                    if (leftSeconds > 60) {
                        minute = leftSeconds / 60;
                    }
                    StringBuilder sbTime = new StringBuilder();
                    if (day > 0) {
                        sbTime.append(day + "天");
                    }
                    if (hour > 0) {
                        sbTime.append(hour + "时");
                    }
                    if (minute > 0) {
                        sbTime.append(minute + "分");
                    }
                    tv_time.setText(sbTime.toString());
                    // The row is stored before the request so closeControlShare knows which id to
                    // send and which entry to remove.
                    tv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mShareRecordBean = bean;
                            closeControlShare();
                        }
                    });
                    tv_pwd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the shown password, trimmed, to the clipboard; an empty field
                            // copies nothing and shows no toast.
                            String text = ((TextView) v).getText().toString();
                            if(text != null && text.length()>0) {
                                ClipData clip = ClipData.newPlainText("text", text.trim());
                                clipboard.setPrimaryClip(clip);
                                ActionDialog.showToast(context,true,"口令密码已复制到粘贴板");
                            }
                        }
                    });
                }
            };

    /**
     * Created during activity construction, so messages are handled on the main thread. It shares
     * only when the 20048 response has set a successful resultBean.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20048 &&
                    resultBean != null && resultBean.getCode() == 0) {
                // The reply's obj is used as the share id; it and the stored car number are
                // Base64-encoded with NO_WRAP so no line breaks end up in the link query.
                String share_id=resultBean.getObj();

                String car_num = SPHandler.sSharedPreference.getString("KEY_CAR_NUM", "");

                String share_id64 = android.util.Base64.encodeToString(share_id.getBytes(), android.util.Base64.NO_WRAP);
                String car_num64 = android.util.Base64.encodeToString(car_num.getBytes(), android.util.Base64.NO_WRAP);
                String sUrl = HttpApi.MAIN_API + "/static/carControl/shareCar.html?shareId=" + share_id64 + "&carNumber=" + car_num64;
                ThirdPartyApi.shareToWX(ControlShareRecordActivity.this.context, SendMessageToWX.Req.WXSceneSession, "车辆控制共享", "点击进入示例小程序共享用车", sUrl);

                // The screen finishes right after the share is handed to WeChat, then the SHARE
                // command is posted.
                ControlShareRecordActivity.this.finish();
                ControlShareRecordActivity.this.postCommandHis("SHARE");
            } else {
                // A different message code, a null result or a non-zero result code all end here
                // with the same toast.
                Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
            }
        }
    };

}
