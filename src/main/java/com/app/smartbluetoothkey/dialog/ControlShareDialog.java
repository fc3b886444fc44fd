/*
 * Bottom sheet for starting a control share and managing existing share records. Its click targets
 * either open a web page for setting the share time, close the sheet, or request the record list.
 * HTTP results arrive in mHttpResultCallBack, which updates mShareRecordBeens and posts the
 * request code to mHandler: 20049 is the list and 20050 is a close. mHandler dismisses the loading
 * dialog and switches the panels, the title and the manage button. The list adapter renders that
 * same mShareRecordBeens instance, so the list is only changed in place, and the caller learns the
 * record count through DialogCallback.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.main.WebControlActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.adapter.CommonAdapter;
import com.app.smartbluetoothkey.adapter.CommonViewHolder;
import com.app.smartbluetoothkey.app.BaseApplication;
import com.app.smartbluetoothkey.bean.ControlShareListBean;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.TimeUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ControlShareDialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private Context mContext;
    private View mView;
    private Dialog mDialog;
    private FrameLayout mRoot;
    /**
     * The adapter holds this exact list. It is declared before mAdapter, so it already exists when
     * the adapter's field initializer runs.
     */
    private List<ControlShareListBean.ObjBean> mShareRecordBeens = new ArrayList<>();
    private LoadDialog mCommonLoadDialog;
    private View mCover;
    private TextView mtitle;
    private ClipboardManager clipboard;
    private LinearLayout ll_app;
    private Object ShareQRCode;
    private Activity activity;
    private DialogCallback callback;

    /**
     * The field initializers for mOnClickListener, mAdapter, mHandler and mHttpResultCallBack run
     * before this body, so they are ready when wired here. The sheet starts in start mode with the
     * manage button visible.
     */
    public ControlShareDialog(Context mContext, DialogCallback callback) {
        this.mContext = mContext;
        this.callback = callback;
        mCommonLoadDialog = new LoadDialog(mContext);
        mView = View.inflate(mContext, R.layout.layout_control_dialog_share, null);
        mDialog = new Dialog(mContext, R.style.dialog_control_share);
        mDialog.setContentView(mView);
        // Used only by the password-copy handler in the adapter rows.
        clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width pinned to the bottom makes the dialog behave as a bottom sheet.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(params);
        ListView lv_record = (ListView) mView.findViewById(R.id.lv_record);
        lv_record.setAdapter(mAdapter);
        mtitle = mView.findViewById(R.id.share_title);
        mtitle.setText("发起控制共享");
        mView.findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.tv_manager).setOnClickListener(mOnClickListener);
        mView.findViewById(R.id.ll_app).setOnClickListener(mOnClickListener);
        mView.findViewById(R.id.ll_cancel_dialog).setOnClickListener(mOnClickListener);
        mRoot = (FrameLayout) mView.findViewById(R.id.root);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_manager:
                    // mHandler dismisses this loading dialog for either result code, so the
                    // spinner stays up until a callback arrives.
                    mCommonLoadDialog.show();
                    HttpApi.getControlShareRecord(mContext, mHttpResultCallBack);
                    break;

                case R.id.ll_app:
                    // The sheet is dismissed before the web page opens. The extras are fixed
                    // strings plus a page path under HttpApi.MAIN_API.
                    mDialog.dismiss();
                    Intent intent = new Intent(mContext, WebControlActivity.class);
                    intent.putExtra("title", "设置分享时间");
                    intent.putExtra("biaoshi", "0");
                    intent.putExtra("type", "1");
                    intent.putExtra("url", HttpApi.MAIN_API + "/static/carh5/setCarShareTime/index.html");
                    mContext.startActivity(intent);
                    break;
                case R.id.ll_cancel_dialog:
                    mDialog.dismiss();
                    break;
            }

        }
    };

    @Override
    public void onClick(View view) {

    }

    /**
     * 复选框选中监听
     *
     * @param compoundButton
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Writes a static field on YhbbCarControlActivity, so the choice outlives this dialog:
        // checked maps to 1 and unchecked maps to 0.
        if (isChecked) {
            YhbbCarControlActivity.mIsCheckedSecret = 1;
        } else {
            YhbbCarControlActivity.mIsCheckedSecret = 0;
        }
    }

    private CommonAdapter<ControlShareListBean.ObjBean> mAdapter = new CommonAdapter<ControlShareListBean.ObjBean>(BaseApplication.getContext(), mShareRecordBeens, R.layout.item_control_share_record) {
        @Override
        public void setViewData(int position, CommonViewHolder holder, final ControlShareListBean.ObjBean bean) {
            TextView tv_num = (TextView) holder.getView(R.id.tv_num);
            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView tv_pwd = (TextView) holder.getView(R.id.tv_pwd);
            TextView tv_close = (TextView) holder.getView(R.id.tv_close);
            // position + 1 is evaluated before the string concatenation, so row 0 shows "1".
            tv_num.setText(position + 1 + "");
            // The record id is shown as the share password, copied on tap, and sent as the key
            // when closing the share.
            tv_pwd.setText(bean.getId());
            //首先获取分享的结束时间
            Date endDate = TimeUtils.getDate(bean.getEndTime(), "yyyy-MM-dd HH:mm:ss");
            Date currentDate = new Date();
            //时间差值秒
            int dateLead = TimeUtils.getDateLead(endDate, currentDate);
            //最后的时间差
            int day = 0;
            // Each unit counts only when the remainder is strictly above it. A difference of 60 or
            // less, including zero or a negative value, leaves all three at zero and the time text
            // empty.
            if (dateLead > 24 * 60 * 60) {
                day = dateLead / (24 * 60 * 60);
            }
            int secondsAfterDays = dateLead - day * (24 * 60 * 60);
            int hour = 0;
            if (secondsAfterDays > 60 * 60) {
                hour = secondsAfterDays / (60 * 60);
            }
            int secondsAfterHours = secondsAfterDays - hour * 60 * 60;
            int min = 0;
            if (secondsAfterHours > 60) {
                min = secondsAfterHours / (60);
            }

            StringBuilder sb = new StringBuilder();
            if (day > 0) {
                sb.append(day + "天");
            }
            if (hour > 0) {
                sb.append(hour + "时");
            }
            if (min > 0) {
                sb.append(min + "分");
            }
            tv_time.setText(sb.toString());
            tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tapped record is stored so the 20050 response knows which row to remove.
                    mShareRecordBean = bean;
                    mCommonLoadDialog.show();
                    HttpApi.closeControlShare(mContext, mHttpResultCallBack, bean.getId());
                }
            });
            tv_pwd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TextView textView = (TextView) view;
                    String content = textView.getText().toString();
                    // Copies the shown id after trimming it; an empty text does nothing.
                    if (content != null && content.length() > 0) {
                        ClipData clipData = ClipData.newPlainText("text", content.trim());
                        clipboard.setPrimaryClip(clipData);
                        ActionDialog.showToast(mContext, true, "口令密码已复制到粘贴板");
                    }

                }
            });
        }

    };
    private ControlShareListBean.ObjBean mShareRecordBean;

    // 20049: 获取分享记录列表, 20050: 关闭控制共享
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handler() binds to the looper of the thread that builds this dialog, so these UI
            // changes run there rather than inside the HTTP callback. The loading dialog is
            // dismissed first for every message.
            mCommonLoadDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case 20049:
                    // For an empty list, the sheet shows a toast, reports 0 and restyles the
                    // manage button without being shown. Otherwise it reports the count, refreshes
                    // the rows, switches to the record panel with the manage button hidden, and
                    // shows itself.
                    if (mShareRecordBeens.isEmpty()) {
                        ActionDialog.showToast(mContext, false, "没有已分享的记录，赶快去分享吧!");
                        if (callback != null) {
                            callback.callBack(0);
                        }
                        mView.findViewById(R.id.tv_manager).setBackgroundResource(R.drawable.bt_control_8);
                    } else {
                        if (callback != null) {
                            callback.callBack(mShareRecordBeens.size());
                        }
                        mAdapter.notifyDataSetChanged();
                        mtitle.setText("分享记录管理");
                        mView.findViewById(R.id.tv_manager).setVisibility(View.GONE);
                        mView.findViewById(R.id.ll_content0).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.ll_content1).setVisibility(View.GONE);
                        mDialog.show();
                    }
                    break;
                case 20050:
                    // Closing the last record returns the sheet to the start panel and reports 0.
                    // Any other close only refreshes the rows and does not notify the caller.
                    if (mShareRecordBeens.isEmpty()) {
                        mView.findViewById(R.id.ll_content0).setVisibility(View.GONE);
                        mView.findViewById(R.id.ll_content1).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
                        mtitle.setText("发起控制共享");
                        mView.findViewById(R.id.tv_manager).setBackgroundResource(R.drawable.bt_control_8);
                        if (callback != null) {
                            callback.callBack(0);
                        }
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int which, String jsonResult, int flag) {
            switch (which) {
                case 20049:
                    Gson gson = new Gson();
                    ControlShareListBean controlShareListBean = gson.fromJson(jsonResult, ControlShareListBean.class);
                    // Only getObj is read from the parsed response.
                    List<ControlShareListBean.ObjBean> records = controlShareListBean.getObj();
                    // The list is replaced, not appended to. A null list leaves it empty.
                    mShareRecordBeens.clear();
                    if (records != null) {
                        mShareRecordBeens.addAll(records);
                    }
                    // Only the code is posted; the handler reads the list, which is already
                    // updated.
                    mHandler.sendEmptyMessage(which);
                    break;
                case 20050:
                    // jsonResult is not read for this code; the stored record is removed as soon
                    // as the callback fires.
                    mShareRecordBeens.remove(mShareRecordBean);
                    mHandler.sendEmptyMessage(which);
                    break;
            }
        }
    };

    /**
     * mode picks the manage button: 1 shows it with bt_control_7, 0 shows it with bt_control_8, and
     * any other value hides it. The start panel is always shown.
     */
    public void show(int mode) {
        // Resets the title, which the record view replaces with "分享记录管理".
        mtitle.setText("发起控制共享");

        if (mode == 1) {
            mView.findViewById(R.id.ll_content0).setVisibility(View.GONE);
            mView.findViewById(R.id.ll_content1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_manager).setBackgroundResource(R.drawable.bt_control_7);
            mDialog.show();
        } else if (mode == 0) {
            mView.findViewById(R.id.ll_content0).setVisibility(View.GONE);
            mView.findViewById(R.id.ll_content1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_manager).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_manager).setBackgroundResource(R.drawable.bt_control_8);
            mDialog.show();
        } else {
            mView.findViewById(R.id.ll_content0).setVisibility(View.GONE);
            mView.findViewById(R.id.ll_content1).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.tv_manager).setVisibility(View.GONE);
            mDialog.show();
        }
    }

    /**
     * Receives the record count after a list fetch, or 0 when no records are found or the last one
     * is closed.
     */
    public interface DialogCallback {
        /**
         * 回调
         */
        void callBack(int shareCount);
    }


}
