/*
 * Builds the personal-center screen. It shows stored car and subscription details, on/off switches
 * and action choices, and sends some of those settings to the car device. init binds the views and
 * dialogs, and setListener wires the action rows; onCreate first calls SendDeviceMode, which after
 * 3 s calls GetOrderList() to copy the device's reported parameters into SPHandler and
 * OrderHandler. Auto lock, auto unlock, the window-close action and refresh go out over the
 * network or over BleHandler. Either path ends in updateOrderRet, which reads the shared
 * sendOrderType and sendOrderVal to decide what to save. onResume reloads the car number and the
 * subscription days, and isPay uses those days to block several rows.
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.BluetoothScanActivity;
import com.app.smartbluetoothkey.activity.SplashActivity;
import com.app.smartbluetoothkey.activity.WebActivity;
import com.app.smartbluetoothkey.activity.main.WebControlActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.adapter.BaseRecyclerAdapter;
import com.app.smartbluetoothkey.bean.GetOrderListBean;
import com.app.smartbluetoothkey.bean.RateofFlowBean;
import com.app.smartbluetoothkey.bean.RechargeBigNewBean;
import com.app.smartbluetoothkey.dialog.BottomListDialog;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.dialog.ControlShareDialog;
import com.app.smartbluetoothkey.dialog.ListDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.Command;
import com.app.smartbluetoothkey.handle.Constant;
import com.app.smartbluetoothkey.handle.OrderHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.manager.ActivityManager;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.RenewUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.google.gson.Gson;

/**
 * 我的页面
 */
public class MyActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_renew;
    private RelativeLayout rl_flow;
    private RelativeLayout rl_exit; //退出登录
    private RelativeLayout rl_del_user;
    private RelativeLayout rl_myCar;
    private RelativeLayout rl_myCar_state;
    private ImageView iv_back;
    private RelativeLayout rl_about;


    private TextView tv_title;
    private TextView tv_car_num;

    /**
     * One dialog shared by refresh, the two auto switches, account deletion, logout and toBleScan;
     * each flow replaces the listener before showing it, so only the flow that opened it last gets
     * the button clicks.
     */
    private ConfirmDialog confirmDialog;
    private TextView txt_zdksjl;
    private TextView txt_zdssjl;
    private RelativeLayout zdks_rl;
    private RelativeLayout zdgs_rl;
    /**
     * listDialog writes the ZDKS_DB pair and listDialog_ss writes the ZDSS_DB pair; both list
     * Command.db_list_name.
     */
    private ListDialog listDialog;
    private ListDialog listDialog_ss;
    private RelativeLayout rl_open_win_action;
    private RelativeLayout rl_close_win_action;
    private RelativeLayout rl_open_box_action;
    private RelativeLayout rl_find_car_action;
    private RelativeLayout rl_sharing_car;
    private RelativeLayout rl_share_records;
    private RelativeLayout rl_study_key;
    private RelativeLayout rl_study_nfc;
    private TextView tv_end_ll_time;

    private TextView open_win_action;
    private TextView close_win_action;
    private TextView open_box_action;
    private TextView find_car_action;

    /**
     * Each bottom list is filled from a string array, and the chosen position is stored as an
     * index into that same array, which setUI later reads back.
     */
    private BottomListDialog open_win_action_dialog;
    private BottomListDialog close_win_action_dialog;
    private BottomListDialog open_box_action_dialog;
    private BottomListDialog find_car_action_dialog;
    /**
     * Confirming either learning dialog sends its command straight through bleHandler, with no
     * network path and no timed result.
     */
    private ConfirmDialog keyLearningDialog;
    private ConfirmDialog nfcLearningDialog;

    private ControlShareDialog shareDialog;

    private LoadDialog loadDialog;

    /**
     * Position picked in the window-close dialog; updateOrderRet saves it only when sendOrderType
     * is 3.
     */
    private int sendOrderVal = 0;
    /**
     * Created on the main thread, so posted runnables (the 1.5 s Bluetooth wait and the 2 s
     * polling delay) run on the UI thread.
     */
    private Handler mCommonHandler = new Handler();

    private BleHandler bleHandler;
    /**
     * Registered in init and removed in onDestroy; every callback is empty, so Bluetooth replies
     * do not change this screen and results come from timers instead.
     */
    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateStatus(BleHandler.BleConnectStatus status) {

        }

        @Override
        public void updateOrderStatus(int status) {

        }

        @Override
        public void updateRssi(byte rssi) {

        }

        @Override
        public void updateAnswer(String answer) {
        }
    };
    /**
     * Used to delay GetOrderList() by 3 s after the SendDeviceMode response.
     */
    private Handler myhandler;
    /**
     * -1 means no pending switch or action; updateOrderRet resets it to -1 after use, and
     * GetOrderList(String) reads it to pick the failure text.
     */
    private int sendOrderType = -1;//1 主动开锁；2 主动锁锁；3升窗
    private boolean isSendOrder = false;
    /**
     * Switch icons, drawn by updateNoOff or updateNoOff2 from the stored boolean for each key.
     */
    private ImageView img_yyy_off_no, img_zdgs_off_no, img_zdks_off_no;

    private RelativeLayout rl_mine_dzset;

    /**
     * Receives what 20034 from mHttpResultCallBack, which runs off the UI thread, so the labels
     * are changed on the main thread; it also saves the day count as DEAD_LINE, which isPay reads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 20034){
                carId = obj.getSimNo();
                deadline = obj.getDays();
                SPHandler.put("DEAD_LINE", deadline);
                if (obj != null){
                    if (!TextUtils.isEmpty(obj.getEndTime())){
                        tv_end_ll_time.setText("到期时间:" + obj.getEndTime());
                    }else {
                        tv_end_ll_time.setText("到期时间：--");
                    }
                    // A positive count shows as a day total, for example 12 becomes "剩余天数:12天";
                    // zero or a negative value shows the expired text.
                    if (obj.getDays() > 0){
                        tv_liuliang.setText("剩余天数:" + obj.getDays() + "天");
                    }else {
                        tv_liuliang.setText("剩余天数：已过期");
                    }
                }else {
                    tv_liuliang.setText("剩余天数:--");
                    tv_end_ll_time.setText("到期时间：--");
                }
            }
        }
    };
    /**
     * Written by mHttpResultCallBack and read later by handler; carId from it is what the renew
     * flow passes to RechargeActivity as simNo.
     */
    private RechargeBigNewBean.ObjBean obj;
    private String carId;
    private TextView tv_liuliang;
    private int deadline;
    private RelativeLayout rl_mine_refresh;

    /**
     * Used only by the request in onResume. Only result code 20034 is parsed; a parse failure is
     * caught and printed, so the labels keep their earlier text.
     */
    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int code_http, String result, int flag) {
            if (code_http == 20034) {
                Gson gson = new Gson();
                try {
                    final RechargeBigNewBean bean = gson.fromJson(result, RechargeBigNewBean.class);
                    obj = bean.getObj();
                    if (obj.getSimNo() != null || !obj.getSimNo().equals("")){
                        handler.sendEmptyMessage(code_http);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * loadDialog must exist before SendDeviceMode, because the delayed GetOrderList() dismisses
     * it. init runs right after the request starts; the reply comes at least 3 s later, after init
     * has bound the views it updates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        loadDialog = new LoadDialog(this);
        myhandler = new Handler();

        shareDialog = new ControlShareDialog(this, new ControlShareDialog.DialogCallback() {

            @Override
            public void callBack(int shareCount) {

            }
        });
        SendDeviceMode();
        init();
    }

    /**
     * Posts orderStr as a command-history entry; the reply is only logged.
     */
    private void postCommandHis(final String orderStr){
        HttpApi.postCommandHis(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int code, String result, int flag) {
                Log.e("","");
            }
        },orderStr);
    }

    /**
     * Sends the "BPARAMS" mode request, and whatever code comes back, waits 3 s before reading the
     * device's answer with GetOrderList().
     */
    private void SendDeviceMode(){
        HttpApi.SendDeviceMode(context,new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int code, String result, int flag) {
                Log.e("","");
                myhandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetOrderList();
                    }
                },3000);
            }
        },"BPARAMS");
    }

    /**
     * Reads the "BPARAMS" reply list and applies it on the UI thread. Only the first entry's
     * response_message counts: a comma list where index 1 is the ZDGS switch, 2 the ZDKS switch, 3
     * the window-close action index, and an optional 4 the sensitivity. For example, "x,1,0,2,5"
     * stores ZDGS true, ZDKS false, action 2 and sensitivity 5.
     */
    private void GetOrderList(){
        HttpApi.GetOrderListMode(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int code, String result, int flag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadDialog.dismiss();
                        GetOrderListBean getOrderListBean = GsonUtils.jsonToBeanDirect(result,GetOrderListBean.class);
                        // No data leaves every stored setting as it was; only the loading dialog
                        // is closed.
                        if (getOrderListBean.getData() == null || getOrderListBean.getData().size() <= 0){
                            return;
                        }

                        String response_message = getOrderListBean.getData().get(0).getResponse_message();
                        if (response_message == null){
                            return;
                        }
                        String[] respones = response_message.split(",");
                        // A short list throws at the first missing index, and the catch only logs.
                        // Values written before it stay saved: with "x,1", ZDGS_NO_OFF is stored,
                        // then respones[2] throws, so the icons and the action are not refreshed.
                        try {
                            SPHandler.put(SPHandler.ZDGS_NO_OFF, "1".equals(respones[1]));
                            SPHandler.put(SPHandler.ZDKS_NO_OFF, "1".equals(respones[2]));
                            updateNoOff(SPHandler.ZDGS_NO_OFF, img_zdgs_off_no);
                            updateNoOff(SPHandler.ZDKS_NO_OFF, img_zdks_off_no);
                            OrderHandler.save_close_win_action(Integer.parseInt(respones[3]));
                            // Sensitivity is optional, so a four-field reply is still applied in
                            // full.
                            if (respones.length > 4){
                                OrderHandler.save_sensitivity(Integer.parseInt(respones[4]));
                            }
                            // Redraws the action labels so the window-close action read from the
                            // device shows at once.
                            setUI();
                        }catch (Exception e){
                            Log.e("","");
                        }
                    }
                });
            }
        },"BPARAMS");
    }

    /**
     * Binds all views before anything reads them; setUI and updateNoOff dereference these fields.
     * bleHandler is assigned near the end, which works because the listeners that use it only run
     * on later clicks.
     */
    public void init(){
        confirmDialog = new ConfirmDialog(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("个人中心");

        btn_renew = findViewById(R.id.btn_renew);
        btn_renew.setOnClickListener(this);
        rl_flow = findViewById(R.id.rl_flow);
        rl_flow.setOnClickListener(this);
        rl_exit = findViewById(R.id.rl_exit);
        rl_exit.setOnClickListener(this);
        rl_del_user = findViewById(R.id.rl_del_user);
        rl_del_user.setOnClickListener(this);
        rl_myCar = findViewById(R.id.rl_myCar);
        rl_myCar.setOnClickListener(this);
        rl_myCar_state = findViewById(R.id.rl_myCar_state);
        rl_myCar_state.setOnClickListener(this);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_about  = findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        findViewById(R.id.rl_about_sy).setOnClickListener(this);
        tv_car_num = findViewById(R.id.tv_car_num);

        txt_zdksjl  = findViewById(R.id.txt_zdksjl);
        txt_zdksjl.setOnClickListener(this);
        txt_zdssjl  = findViewById(R.id.txt_zdssjl);
        txt_zdssjl.setOnClickListener(this);

        rl_open_win_action  = findViewById(R.id.rl_open_win_action);
        rl_close_win_action = findViewById(R.id.rl_close_win_action);
        rl_open_box_action  = findViewById(R.id.rl_open_box_action);
        rl_find_car_action  = findViewById(R.id.rl_find_car_action);
        find_car_action     = findViewById(R.id.find_car_action);

        rl_sharing_car      = findViewById(R.id.rl_sharing_car);
        rl_share_records    = findViewById(R.id.rl_share_records);

        rl_study_key        = findViewById(R.id.rl_study_key);
        rl_study_nfc        = findViewById(R.id.rl_study_nfc);
        tv_end_ll_time      = findViewById(R.id.tv_end_ll_time);
        tv_liuliang = findViewById(R.id.tv_liuliang);

        open_win_action       = findViewById(R.id.open_win_action);
        close_win_action      = findViewById(R.id.close_win_action);
        open_box_action       = findViewById(R.id.open_box_action);

        open_win_action_dialog = new BottomListDialog(this);
        close_win_action_dialog = new BottomListDialog(this);
        open_box_action_dialog = new BottomListDialog(this);
        find_car_action_dialog = new BottomListDialog(this);

        // These arrays must match the ones setUI indexes, or the shown label would differ from the
        // stored choice.
        open_win_action_dialog.setList(R.array.open_win_action_list);
        close_win_action_dialog.setList(R.array.close_win_action_list);
        open_box_action_dialog.setList(R.array.open_box_action_list);
        find_car_action_dialog.setList(R.array.find_car_action_list);

        img_zdks_off_no = findViewById(R.id.img_zdks_off_no);
        img_zdks_off_no.setOnClickListener(this);
        img_zdgs_off_no = findViewById(R.id.img_zdgs_off_no);
        img_zdgs_off_no.setOnClickListener(this);
        img_yyy_off_no = findViewById(R.id.img_yyy_off_no);
        img_yyy_off_no.setOnClickListener(this);

        zdks_rl = findViewById(R.id.zdks_rl);
        zdgs_rl = findViewById(R.id.zdgs_rl);

        rl_mine_dzset = findViewById(R.id.rl_mine_dzset);
        // Opens the action settings screen directly, with no isPay check.
        rl_mine_dzset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActionSettingActivity.class);
                startActivity(intent);
            }
        });
        rl_mine_refresh = findViewById(R.id.rl_mine_refresh);
        rl_mine_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh uses the network when the device is online, Bluetooth is not connected
                // and isNET is set. Otherwise it needs a Bluetooth link: it sends, waits a fixed
                // 1.5 s and then reports through updateOrderRet.
                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view, int id) {
                        // With -1, updateOrderRet shows only the generic success toast and changes
                        // no stored switch.
                        sendOrderType = -1;
                        if (YhbbCarControlActivity.isOnline && ! BleHandler.is_connect_success && SPHandler.sSharedPreference.getBoolean("isNET",false)) {
                            SendDeviceCmd(bleHandler.sendRefresh_n());
                        }else {
                            if (!BleHandler.is_connect_success){
                                toBleScan();
                                // toBleScan reuses confirmDialog with its own message and
                                // listener, so returning here skips the dismiss below and keeps
                                // that prompt on screen.
                                return;
                            }

                            loadDialog.show("发送指令中...");
                            bleHandler.sendRefresh();
                            isSendOrder = true;
                            mCommonHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateOrderRet();
                                    loadDialog.dismiss();
                                }
                            },1500);
                        }

                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }

                    @Override
                    public void onClickSwitch(View view, int id) {

                    }
                });
                confirmDialog.setHintMsg("确定刷新设备吗？", "取消", "确定").setLeft(true).setSwitch(false).setCancel(true).show(rl_exit);
            }
        });
        // A list click stores the chosen value and its name, then update_zdks_db or update_zdss_db
        // shows it and copies it into Constant.
        listDialog = new ListDialog(this, Command.db_list_name);
        listDialog_ss = new ListDialog(this, Command.db_list_name);
        // Shows the stored values at start and loads them into the static Constant fields before
        // any list click.
        update_zdks_db();
        update_zdss_db();
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int value) {
                SPHandler.setZDKS_DB(value);
                SPHandler.setZDKS_DB_NAME(value);
                update_zdks_db();
            }
        });
        listDialog_ss.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(int value) {
                SPHandler.setZDSS_DB(value);
                SPHandler.setZDSS_DB_NAME(value);
                update_zdss_db();
            }
        });
        // The YYY key uses updateNoOff2, whose default is true, so that switch shows as on until a
        // value is stored.
        updateNoOff(SPHandler.ZDGS_NO_OFF, img_zdgs_off_no);
        updateNoOff(SPHandler.ZDKS_NO_OFF, img_zdks_off_no);
        updateNoOff2(SPHandler.YYY_KS_NO_OFF, img_yyy_off_no);

        setUI();

        // Built once here; their click listeners are attached in setListener.
        keyLearningDialog = new ConfirmDialog(context);
        keyLearningDialog.setHintMsg("确认执行钥匙学习操作？", "取消", "确定").setSwitch(false).setCancel(false);
        nfcLearningDialog = new ConfirmDialog(context);
        nfcLearningDialog.setHintMsg("确认执行NFC学习操作？", "取消", "确定").setSwitch(false).setCancel(false);
        // A shared instance, so the listener added here must be removed in onDestroy.
        bleHandler = BleHandler.getInstance();
        bleHandler.addBleHandlerListener(mBleHandlerListener);
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the shared BleHandler so it no longer holds a listener tied to this
        // finished activity.
        bleHandler.removeBleHandlerListener(mBleHandlerListener);
    }
    /**
     * Set once a 7-, 15- or 30-day reminder has been shown. After that, isPay stops showing
     * reminders for the rest of this activity instance; expired (zero or less) reminders do not
     * set it.
     */
    private  boolean isTips;
    /**
     * Returns true when the caller should stop. That happens when no car is bound (a toast is
     * shown) or when the renewal dialog is opened. Example: DEAD_LINE 15 on the first click shows
     * the dialog, sets isTips and returns true, and later clicks return false. DEAD_LINE 0 shows
     * the dialog on every click. DEAD_LINE 10, or a missing value (-1), returns false.
     */
    private boolean isPay() {

        //判断是否有车
        if ("".equals(SPHandler.sSharedPreference.getString("carDId",""))) {
            Toast.makeText(context,"请绑定车辆",Toast.LENGTH_LONG).show();
            return true;
        }


        if (isTips) {
            return false;
        }
        // DEAD_LINE is the day count saved by handler from the last subscription reply.
        final int deadline = SPHandler.sSharedPreference.getInt("DEAD_LINE",-1);
        if (deadline == -1) {
            return false;//不需要提示付费
        }

        final String simNo = SPHandler.sSharedPreference.getString("SIM_NO", "");

        // Only expired counts and the exact values 7, 15 and 30 reach the dialog; every other
        // count falls to the else branch and returns false.
        if (deadline <=0 || deadline == 7 || deadline == 15 || deadline == 30) {
            if (deadline == 7 || deadline == 15 || deadline == 30) {
                isTips = true;
            }
        } else {
            return false;
        }

        // RenewUtils.PayDolag gets the stored SIM number and day count; callers here are click
        // handlers, so runOnUiThread runs it right away.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RenewUtils.PayDolag(MyActivity.this,simNo,deadline);
            }
        });

        return true;
    }

    /**
     * Each stored action index picks its label from the matching string array, so stored indexes
     * must stay within those arrays' lengths.
     */
    private void setUI() {
        open_win_action.setText(getResources().getStringArray(R.array.open_win_action_list)[OrderHandler.get_open_win_action()]);
        close_win_action.setText(getResources().getStringArray(R.array.close_win_action_list)[OrderHandler.get_close_win_action()]);
        open_box_action.setText(getResources().getStringArray(R.array.open_box_action_list)[OrderHandler.get_open_box_action()]);
        find_car_action.setText(getResources().getStringArray(R.array.find_car_action_list)[OrderHandler.get_find_car_action()]);
    }

    private void setListener() {
        keyLearningDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClickLeft(View view) {
                keyLearningDialog.dismiss();
            }

            // Sends key learning over Bluetooth and clears sendOrderType so a later updateOrderRet
            // shows only a generic result.
            @Override
            public void onClickRight(View view, int id) {
                keyLearningDialog.dismiss();
                bleHandler.sendKeyLearning();
                sendOrderType = -1;
            }

            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickSwitch(View view, int id) {

            }
        });

        nfcLearningDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClickLeft(View view) {
                nfcLearningDialog.dismiss();
            }

            @Override
            public void onClickRight(View view, int id) {
                nfcLearningDialog.dismiss();
                bleHandler.sendNfcLearning();
                sendOrderType = -1;
            }

            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickSwitch(View view, int id) {

            }
        });

        // Open-window, open-box and find-car choices are only saved locally; window-close is the
        // only one that may be sent to the device.
        open_win_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>(){
            @Override
            public void onItemClick(String item, int position, int viewType) {
                OrderHandler.save_open_win_action(position);
                setUI();
                open_win_action_dialog.dismiss();
            }
        });

        // With isNET set, the choice is sent to the device and saved only when updateOrderRet runs
        // with type 3. Without isNET it is saved and shown at once.
        close_win_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>(){
            @Override
            public void onItemClick(String item, final int position, int viewType) {

                if (SPHandler.sSharedPreference.getBoolean("isNET",false)) {
                    sendOrderType = 3;
                    sendOrderVal = position;
                    if (YhbbCarControlActivity.isOnline && ! BleHandler.is_connect_success) {
                        // The list position goes out as the command byte, so list positions must
                        // fit in a byte.
                        SendDeviceCmd(bleHandler.sendOpenWinNum_n((byte) position));
                    }else {
                        if (!BleHandler.is_connect_success){
                            toBleScan();
                            return;
                        }

                        loadDialog.show("发送指令中...");
                        bleHandler.sendOpenWinNum((byte) position);
                        isSendOrder = true;
                        mCommonHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateOrderRet();
                                loadDialog.dismiss();
                            }
                        },1500);
                    }

                }else {
                    OrderHandler.save_close_win_action(position);
                    setUI();
                }

                // Runs after both the network and the Bluetooth path, but is skipped when
                // toBleScan returns early above.
                close_win_action_dialog.dismiss();
            }
        });

        open_box_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>(){
            @Override
            public void onItemClick(String item, int position, int viewType) {
                OrderHandler.save_open_box_action_key(position);
                setUI();
                open_box_action_dialog.dismiss();
            }
        });

        find_car_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>(){
            @Override
            public void onItemClick(String item, int position, int viewType) {
                OrderHandler.save_find_car_action_key(position);
                setUI();
                find_car_action_dialog.dismiss();
            }
        });

        // Each action row first passes isPay; a true result means a toast or renewal dialog was
        // shown instead of the list.
        rl_open_win_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay()) {
                    return;
                }
                open_win_action_dialog.show(rl_open_win_action);
            }
        });

        rl_close_win_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay()) {
                    return;
                }
                close_win_action_dialog.show(rl_open_win_action);
            }
        });

        rl_open_box_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay()) {
                    return;
                }
                open_box_action_dialog.show(rl_open_win_action);
            }
        });

        rl_find_car_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay()) {
                    return;
                }
                find_car_action_dialog.show(rl_find_car_action);
            }
        });


        // Both branches open ControlShareRecordActivity in setTime mode; only a user with a bound
        // car is checked by isPay first.
        rl_sharing_car.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if("".equals(SPHandler.sSharedPreference.getString("carDId",""))) {
                    Intent intent = new Intent(context, ControlShareRecordActivity.class);
                    intent.putExtra("mode", "setTime");
                    startActivity(intent);
                    return;
                }
                if (isPay()) {
                    return;
                }
                Intent intent = new Intent(context, WebControlActivity.class);
                intent = new Intent(context, ControlShareRecordActivity.class);
                intent.putExtra("mode", "setTime");
                startActivity(intent);
            }
        });

        rl_share_records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay()) {
                    return;
                }
         // Share records are checked by isPay first; the key and NFC learning rows below are not
         // checked.
         ControlShareRecordActivity.toControlShareRecordActivity(context);
            }
        });

        // Only opens the confirmation; the command is sent from the listener set in setListener.
        rl_study_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyLearningDialog.show(rl_study_key);
            }
        });

        rl_study_nfc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nfcLearningDialog.show(rl_study_nfc);
            }
        });
    }

    /**
     * Shows the stored name and copies the stored value into the static Constant.ZDKS_DB for other
     * code to read.
     */
    private void update_zdks_db() {
        txt_zdksjl.setText(SPHandler.getZDKS_DB_NAME());
        Constant.ZDKS_DB = SPHandler.getZDKS_DB();
    }

    /**
     * Same as update_zdks_db for the ZDSS pair and Constant.ZDSS_DB.
     */
    private void update_zdss_db() {
        txt_zdssjl.setText(SPHandler.getZDSS_DB_NAME());
        Constant.ZDSS_DB = SPHandler.getZDSS_DB();
    }

    /**
     * Runs on every return to the screen. The vehicle-state row shows when cateCode is empty or
     * contains AMJ-NET or AMJ-ST. The refresh row appears only for the three exact SEN codes and
     * is not hidden here again. Then the car number is reloaded and subscription info for carDId
     * is requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        String  cateCode  = SPHandler.sSharedPreference.getString("cateCode","");
        if (cateCode.contains("AMJ-NET")  ||"".equals(cateCode) || cateCode.contains("AMJ-ST")){
            rl_myCar_state.setVisibility(View.VISIBLE);
        }else {
            rl_myCar_state.setVisibility(View.GONE);
        }
        if ("AMJ-BT-SEN".equals(cateCode) || "AMJ-NET-SEN".equals(cateCode) || "AMJ-ST-SEN".equals(cateCode)){
            rl_mine_refresh.setVisibility(View.VISIBLE);
        }
        loadData();
        //获取流量信息
        HttpApi.RateOfFlowInformation(this, mHttpResultCallBack,
        SPHandler.sSharedPreference.getString("carDId",""));
    }

    /**
     * VerifyUtils.isNull turns an empty or null-like value into "" so the label is simply blank.
     */
    private void loadData() {
        String carNum = SPHandler.sSharedPreference.getString("KEY_CAR_NUM","");
        carNum = VerifyUtils.isNull(carNum)?"":carNum;
        tv_car_num.setText(carNum);
        tv_car_num.invalidate();
    }

    /**
     * Poll counter for GetOrderList(String): SendDeviceCmd's reply sets it to 0, each poll adds
     * one, and polling stops at 5.
     */
    private int sendCmdNum  = 0;
    /**
     * Shows the loading dialog, posts the command, and after any reply waits 2 s before the first
     * status poll.
     */
    private void SendDeviceCmd(final String content){
        loadDialog.show("发送指令中...");
        HttpApi.SendDeviceCmd(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int code, String result, int flag) {
                sendCmdNum = 0;
                mCommonHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetOrderList(content);
                    }
                },2000);
            }
        },content);
    }

    /**
     * Flips the stored switch rather than writing the value that was sent, so it relies on the
     * stored value being unchanged since onOff was computed. Example: ZDKS false, so onOff 1 is
     * sent; on success ZDKS becomes true.
     */
    private void updateOrderRet() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadDialog.dismiss();
                if (sendOrderType == 1 ) {

                    SPHandler.put(SPHandler.ZDKS_NO_OFF,!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));

                    updateNoOff(SPHandler.ZDKS_NO_OFF,img_zdks_off_no);
                    Toast.makeText(context,"设定成功",Toast.LENGTH_LONG).show();

                }else if (sendOrderType == 2 ) {

                    SPHandler.put(SPHandler.ZDGS_NO_OFF,!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));

                    updateNoOff(SPHandler.ZDGS_NO_OFF,img_zdgs_off_no);
                    Toast.makeText(context,"设定成功",Toast.LENGTH_LONG).show();

                }else if (sendOrderType == 3) {
                    OrderHandler.save_close_win_action(sendOrderVal);
                    Toast.makeText(context,"升窗动作设定成功",Toast.LENGTH_LONG).show();
                    setUI();
                }else {
                    Toast.makeText(context,"设定成功",Toast.LENGTH_LONG).show();
                }
                // Cleared so a later generic send does not flip a switch again.
                sendOrderType = -1;

            }
        });
    }

    /**
     * Success is any entry with cmd "BLE" whose IsOK or IsReceive is "True"; the first match
     * triggers updateOrderRet and ends polling. Otherwise it polls again after 2 s. On the fifth
     * unanswered poll it shows a failure message, so it gives up after about 10 s plus request
     * time.
     */
    private void GetOrderList(final String content){
        sendCmdNum++;
        HttpApi.GetOrderList(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int code, String result, int flag) {
                GetOrderListBean getOrderListBean = GsonUtils.jsonToBeanDirect(result,GetOrderListBean.class);
                if (getOrderListBean.getData() != null) {
                    for (int j = 0; j < getOrderListBean.getData().size(); j++){
                        if ("BLE".equals(getOrderListBean.getData().get(j).getCmd())
                                && ("True".equals(getOrderListBean.getData().get(j).getIsOK()) || "True".equals(getOrderListBean.getData().get(j).getIsReceive()))){
                            updateOrderRet();
                            loadDialog.dismiss();
                            return;
                        }
                    }
                }

                // The failure text depends on whether the pending send was the window-close action
                // (type 3).
                if (sendCmdNum >= 5){
                    loadDialog.dismiss();
                    if (sendOrderType == 3) {
                        showSendNetMsg("升窗动作设定失败，请重新设定");
                    }else {
                        showSendNetMsg("设定失败，请重新设定");
                    }
                    return;
                }
                mCommonHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetOrderList(content);
                    }
                },2000);
            }
        },content);
    }

    /**
     * Called from network callbacks, so the toast is posted to the UI thread.
     */
    private void showSendNetMsg(final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The renew button and the flow row share one flow. The plan list for carDId is
            // fetched; if the reply has an obj, RechargeActivity opens with carId from the latest
            // subscription reply, otherwise a no-plan toast shows.
            case R.id.btn_renew:
            case R.id.rl_flow:
                loadDialog.show();
                HttpApi.RateOfBigList(this, new OkHttpWrapper.HttpResultCallBack() {
                    @Override
                    public void httpResultCallBack(int code, String result, int flag) {
                        Gson gson = new Gson();
                        final RateofFlowBean bean = gson.fromJson(result, RateofFlowBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadDialog.dismiss();
                                // A null bean, for example from an empty reply, shows the
                                // network-failure toast.
                                if (bean == null){
                                    Toast.makeText(MyActivity.this, "续费失败，请查看网络是否正常", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                if (bean.getObj() != null) {
                                    startActivity(new Intent(MyActivity.this, RechargeActivity.class)
                                            .putExtra("simNo", carId));
                                } else {
                                    Toast.makeText(MyActivity.this, "暂时没有充值套餐", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                },SPHandler.sSharedPreference.getString("carDId",""));

                break;

            case R.id.img_yyy_off_no:
                // Changed only locally; its default true matches updateNoOff2, so the first tap
                // turns it off.
                SPHandler.put(SPHandler.YYY_KS_NO_OFF,!SPHandler.sSharedPreference.getBoolean(SPHandler.YYY_KS_NO_OFF, true));
                updateNoOff(SPHandler.YYY_KS_NO_OFF,img_yyy_off_no);
                break;

            case R.id.img_zdgs_off_no: //自动锁锁开关

                // Turning the switch off needs no confirmation; turning it on first shows the
                // warning dialog, and toggleAutoLock runs only after the right button.
                if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false)) {
                    toggleAutoLock();
                    return;
                }
                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view, int id) {

                        confirmDialog.dismiss();
                        toggleAutoLock();

                    }

                    @Override
                    public void onClickCancel(View view) {

                    }

                    @Override
                    public void onClickSwitch(View view, int id) {

                    }
                });
                confirmDialog.setHintMsg("打开以后手机离开车时会自动下发上锁指令，原车有升窗功能的会同时升窗，请注意防夹", "取消", "确定").setLeft(true).setSwitch(false).setCancel(false).show(rl_exit);

                break;
            case R.id.img_zdks_off_no: //自动开锁开关
                // Same as the auto-lock switch: turning it off is direct, and turning it on needs
                // confirmation.
                if (SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false)){
                    toggleAutoUnlock();
                    return;
                }
                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view, int id) {
                        confirmDialog.dismiss();
                        toggleAutoUnlock();
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }

                    @Override
                    public void onClickSwitch(View view, int id) {

                    }
                });
                confirmDialog.setHintMsg("打开以后手机靠近车时会自动下发开锁指令", "取消", "确定").setLeft(true).setSwitch(false).setCancel(false).show(rl_exit);
                break;

            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_about:
                Intent intent = new Intent(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_about_sy:
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.putExtra("title","协议内容");
                intent2.putExtra("url","https://vendor.example:8800/static/html/protocol.html");
                startActivity(intent2);
                break;

            // Account deletion goes to the server first. Only reply code 10007 with a result code
            // of 0 leads on; any other reply closes the dialog and shows a failure toast on the UI
            // thread.
            case R.id.rl_del_user:
                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view, int id) {
                        // Login data is cleared only once the server has deleted the account.
                        HttpApi.Expires(context, new OkHttpWrapper.HttpResultCallBack() {
                            @Override
                            public void httpResultCallBack(int code, String result, int flag) {
                                if (code != 10007 || GsonUtils.jsonToResultBean(result).getCode() != 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            confirmDialog.dismiss();
                                            Toast.makeText(context, "注销失败", Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    return;
                                }
                                // After success: the login data is cleared, every activity in the
                                // ActivityManager stack is finished, and the splash screen
                                // restarts.
                                SPHandler.clearLoginInfo();
                                ActivityManager.getInstance().finishAllActivity();
                                context.startActivity(new Intent(context, SplashActivity.class));
                                finish();
                            }
                        });

                    }

                    @Override
                    public void onClickCancel(View view) {

                    }

                    @Override
                    public void onClickSwitch(View view, int id) {

                    }
                });
                confirmDialog.setHintMsg("注销账户会解绑当前所有设备及数据,如需再次使用设备需要重新注册账号，确认注销吗?", "取消", "确定").setLeft(true).setSwitch(false).setCancel(false).show(rl_del_user);
                break;

            // Logout clears the login data locally and restarts at the splash screen without any
            // server request.
            case R.id.rl_exit:
                confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
                    @Override
                    public void onClickLeft(View view) {
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onClickRight(View view, int id) {

                        SPHandler.clearLoginInfo();
                        ActivityManager.getInstance().finishAllActivity();
                        context.startActivity(new Intent(context, SplashActivity.class));
                        finish();
                    }

                    @Override
                    public void onClickCancel(View view) {

                    }

                    @Override
                    public void onClickSwitch(View view, int id) {

                    }
                });
                confirmDialog.setHintMsg("是否退出登陆？", "取消", "确定").setLeft(true).setSwitch(false).setCancel(false).show(rl_exit);

                break;
            // My-car is checked by isPay, which also stops users with no bound car.
            case R.id.rl_myCar:
                if (isPay()) {
                    return;
                }
                Intent intent1 = new Intent(this, MyCarActivity.class);
                startActivity(intent1);
                break;
            // With no bound car, CarState opens without an isPay check; otherwise isPay is
            // checked, and then a web page for that device id opens in WebActivity.
            case R.id.rl_myCar_state:
                String dtuId = SPHandler.sSharedPreference.getString("carDId", "");

                if ("".equals(dtuId)) {
                    Intent carState = new Intent(this, CarState.class);
                    startActivity(carState);
                    return;
                }

                if (isPay()) {
                    return;
                }

                String routeUrl = "https://map.vendor.example/dist/?sortId=" + dtuId;
                Intent intent3 = new Intent(this, WebActivity.class);
                intent3.putExtra("title","车辆状态");
                intent3.putExtra("url",routeUrl);
                startActivity(intent3);
                break;
            // Opens the list dialogs whose item clicks were wired in init.
            case R.id.txt_zdksjl:
                listDialog.show(txt_zdksjl);
                break;
            case R.id.txt_zdssjl:
                listDialog_ss.show(txt_zdssjl);
                break;
            default:
                break;
        }
    }

    /**
     * Turns the shared confirmDialog into a Bluetooth prompt, replacing any listener set before;
     * confirming opens BluetoothScanActivity.
     */
    private void toBleScan() {

        confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
            @Override
            public void onClickLeft(View view) {

                confirmDialog.dismiss();
            }

            @Override
            public void onClickRight(View view, int id) {

                confirmDialog.dismiss();
                Intent intent = new Intent(context, BluetoothScanActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onClickCancel(View view) {

            }

            @Override
            public void onClickSwitch(View view, int id) {

            }
        });
        confirmDialog.setHintMsg("设备没联网，请连接蓝牙使用", "取消", "确定").setLeft(true).setSwitch(false).setCancel(false).show(rl_exit);
    }

    /**
     * With isNET set, the command carries the opposite of the stored ZDGS value: stored true sends
     * 0. It uses the network when the device is online and Bluetooth is not connected. Otherwise a
     * Bluetooth link is needed; after a fixed 1.5 s, updateOrderRet with type 2 flips the stored
     * switch. Without isNET, only the local value and icon change.
     */
    private void toggleAutoLock() {
        if (SPHandler.sSharedPreference.getBoolean("isNET",false)) {
            sendOrderType = 2;
            // The stored value is read before any change, which updateOrderRet relies on when it
            // flips the same key.
            byte onOff = (byte) (!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false) ? 1 : 0);

            if (YhbbCarControlActivity.isOnline && ! BleHandler.is_connect_success) {
                SendDeviceCmd(bleHandler.sendZDSS_n(onOff));
            }else {
                if (!BleHandler.is_connect_success){
                    toBleScan();
                    return;
                }
                loadDialog.show("发送指令中...");
                bleHandler.sendZDSS(onOff);
                isSendOrder = true;
                mCommonHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateOrderRet();
                        loadDialog.dismiss();
                    }
                },1500);
            }

        }else {
            SPHandler.put(SPHandler.ZDGS_NO_OFF,!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDGS_NO_OFF, false));
            updateNoOff(SPHandler.ZDGS_NO_OFF,img_zdgs_off_no);
        }


    }

    /**
     * Same flow as toggleAutoLock for the ZDKS_NO_OFF switch, with sendOrderType 1.
     */
    private void toggleAutoUnlock() {
        if (SPHandler.sSharedPreference.getBoolean("isNET",false)) {
            sendOrderType = 1;
            // Stored ZDKS false gives onOff 1; updateOrderRet with type 1 later flips the stored
            // value to match.
            byte onOff = (byte) (!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false) ? 1 : 0);

            if (YhbbCarControlActivity.isOnline && ! BleHandler.is_connect_success) {
                SendDeviceCmd(bleHandler.sendZDKS_n(onOff));
            }else {
                if (!BleHandler.is_connect_success){
                    toBleScan();
                    return;
                }
                loadDialog.show("发送指令中...");
                bleHandler.sendZDKS(onOff);
                isSendOrder = true;
                mCommonHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateOrderRet();
                        loadDialog.dismiss();
                    }
                },1500);
            }

        }else {
            // Without isNET, nothing is sent; only the stored switch and its icon change.
            SPHandler.put(SPHandler.ZDKS_NO_OFF,!SPHandler.sSharedPreference.getBoolean(SPHandler.ZDKS_NO_OFF, false));
            updateNoOff(SPHandler.ZDKS_NO_OFF,img_zdks_off_no);
        }
    }

    /**
     * Keys never stored count as false and show the home_off icon; true shows home_no.
     */
    private void updateNoOff(String key, ImageView img) {
        if (SPHandler.sSharedPreference.getBoolean(key, false)) {
            img.setImageDrawable(getResources().getDrawable(R.mipmap.home_no));
        }else {
            img.setImageDrawable(getResources().getDrawable(R.mipmap.home_off));
        }
    }

    /**
     * Same as updateNoOff, but a key never stored counts as true, used only for the YYY switch.
     */
    private void updateNoOff2(String key, ImageView img) {
        if (SPHandler.sSharedPreference.getBoolean(key, true)) {
            img.setImageDrawable(getResources().getDrawable(R.mipmap.home_no));
        }else {
            img.setImageDrawable(getResources().getDrawable(R.mipmap.home_off));
        }
    }
}
