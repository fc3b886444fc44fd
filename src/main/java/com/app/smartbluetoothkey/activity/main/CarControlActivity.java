/*
 * Runs the car-control home screen. On creation it requests permissions, binds the views,
 * registers a Bluetooth-state receiver, attaches a listener to the shared BleHandler, and then
 * either asks the system to turn Bluetooth on or scans for the stored device id. Each control tap
 * is gated by addCar, which refuses until a device id is known. It then opens one shared
 * ConfirmDialog, whose right button sends the matching BleHandler command. Replies come back to
 * updateOrderStatus as integer codes that update the message line and the animation, and they feed
 * continuSendOrder, which uses the is_continu flag to chain unlock, find car, lock and open trunk.
 */
package com.app.smartbluetoothkey.activity.main;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.BluetoothScanActivity;
import com.app.smartbluetoothkey.activity.WebActivity;
import com.app.smartbluetoothkey.bean.QueryAppCustomInfoBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.WordCommandDialog;
import com.app.smartbluetoothkey.handle.AuthorityHandler;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.BleSeedHandler;
import com.app.smartbluetoothkey.handle.CarControlGifHandler;
import com.app.smartbluetoothkey.handle.CarMessageHandler;
import com.app.smartbluetoothkey.handle.Constant;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.receiver.BleReceiver;
import com.app.smartbluetoothkey.service.BleService;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VibrateHelp;
import com.app.smartbluetoothkey.widget.ButtonImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.stx.xhb.xbanner.XBanner;

//车辆控制 主页面
//Car control main page
public class CarControlActivity extends BaseActivity {

    //蓝牙辅助类
    //Bluetooth auxiliary class
    private BleHandler bleHandler = BleHandler.getInstance();

    //控制器
    //View controller
    private CarMessageHandler carMessageHandler;

    //蓝牙状态广播监听器
    //Bluetooth status broadcast listener
    private BleReceiver mBleReceiver;

    //指令dialog
    //Command dialog box
    private WordCommandDialog wordCommandDialog;

    //界面控件定义
    //Interface control definition
    private TextView car_control_ble_db, car_control_qh;
    /**
     * Ad carousel; updateBanner shows it only when ad data exists, and otherwise hides it in
     * favour of vp_gif.
     */
    private XBanner car_control_banner_view;
    /**
     * Tapping this container opens the scan screen once a device id exists, and addCar also uses
     * it as the anchor for the device-id dialog.
     */
    private LinearLayout car_control_ble_net_ll;
    /**
     * car_control_ble swaps between two images to show whether the Bluetooth link is up; it is set
     * in initView and again on each connect or disconnect event.
     */
    private ImageView car_control_ble, car_control_net;
    /**
     * Handed to CarControlGifHandler in initView, so it must be found before that handler is
     * built.
     */
    private ImageView vp_gif;
    /**
     * One dialog serves every control; onClickRight picks the command by comparing its view
     * argument with the same fields passed to show.
     */
    private ConfirmDialog confirmDialog;
    private LoadDialog loadDialog;
    private Activity context;
    /**
     * Seven control buttons, indexed as in the comment above myButtonClickListener: 0 start, 1
     * unlock, 2 close window, 3 open window, 4 lock, 5 open trunk, 6 find car.
     */
    private ButtonImageView iv_carControl0, iv_carControl1, iv_carControl2, iv_carControl3, iv_carControl4, iv_carControl5, iv_carControl6;
    /**
     * Starts the chained sequence; confirming it sets is_continu before the first unlock is sent.
     */
    private Button car_control_lf;
    //连续发送 请求状态
    //continuous sending request status
    private boolean is_continu = false;

    //车辆控制 静图更换及点击变色
    //Vehicle control static image change and click to change color
    private CarControlGifHandler carControlGifHandler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logged at error level, so it shows even under filters that hide lower levels.
        Log.e("CarControlActivity", "onCreate");
        setContentView(R.layout.activity_car_control);
        context = this;
        // Built here before any dialog or view setup, so it is ready for later use.
        loadDialog = new LoadDialog(context);
        //权限申请
        // permission application
        AuthorityHandler.application(this);
        //初始化界面
        //initialize the interface
        initView();
        //设置监听
        //set up listening
        setListener();
        //注册广播
        //Register broadcast
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Listens only for adapter on/off changes (ACTION_STATE_CHANGED); it is paired with
        // unregisterReceiver in onDestroy.
        mBleReceiver = new BleReceiver();
        this.registerReceiver(mBleReceiver, filter);
        //蓝牙辅助类
        //Bluetooth auxiliary class init
        bleHandler.init(getApplication());
        //添加蓝牙状态监听
        //Add Bluetooth Status Listening
        bleHandler.addBleHandlerListener(mBleHandlerListener);
        //控制器
        //controller
        carMessageHandler = new CarMessageHandler(CarControlActivity.this);
        //轻触发指令dialog
        //Touch to activate command dialog
        wordCommandDialog = new WordCommandDialog(CarControlActivity.this);
        //蓝牙编号输入框
        //Bluetooth serial number input
        wordCommandDialog.setSubmitListener(new WordCommandDialog.SubmitListener() {
            // The typed or scanned code picks one of two setup paths: a code ending in "a" skips
            // the seed request and scans straight away, while any other code must first get a seed
            // from the server.
            @Override
            public void submit(final String code) {
                //以a结尾的编号，去掉a字符后扫描
                if (code.endsWith("a")) {
                    //MAC转种子的无线蓝牙
                    bleHandler.isMacToSeed(true);
                    //回复指令
                    bleHandler.isSendReplyOrder(true);


                    //保存蓝牙编号
                    // Save the Bluetooth number
                    SPHandler.mEditor.putString("DEVICE_ID_KEY", code);
                    // commit writes synchronously, so the id is already in preferences before
                    // scanning starts, and addCar will find it on the next launch.
                    SPHandler.mEditor.commit();

                    // The code is passed on with its "a" characters removed; the saved copy keeps
                    // them, which is how addCar later knows to set both flags to true.
                    scan(code.replace("a", ""));


                } else {

                    //请求设备种子 & 指定时间间隔扫描设备
                    //Request device seed & specify time interval to scan device
                    BleSeedHandler.queryBluetoothSeed(context, code, new BleSeedHandler.BleSeedHandlerListener() {
                        // Scanning starts only when the seed query succeeds; on failure nothing
                        // happens and the dialog stays open.
                        @Override
                        public void querySeedResult(boolean is_success_seed) {
                            //得到种子
                            //Get the seed
                            if (is_success_seed) {
                                //不是MAC转种子的无线蓝牙
                                //It is not a wireless Bluetooth for the conversion of the MAC
                                bleHandler.isMacToSeed(false);
                                //回复指令
                                bleHandler.isSendReplyOrder(false);
                                // Unlike the "a" path, this path does not save the code to
                                // preferences.
                                scan(code);
                            }

                        }
                    });


                }


            }
        });

        //确认确认dialog
        //Confirm confirmation dialog box
        confirmDialog = new ConfirmDialog(context);
        // The listener must be set before any control can be confirmed, and gotoConnectBluetooth
        // below may already trigger a scan.
        confirmDialog.setOnClickListener(confirmDialogListener);
        //蓝牙扫描连接
        //Bluetooth scan connection
        gotoConnectBluetooth();

        // Started last, after the receiver, the listener and the first connect attempt are in
        // place.
        Intent intent = new Intent(context, BleService.class);
        startService(intent);
    }

    private void scan(String code) {

        // The dialog is dismissed first so it does not stay over the scan screen that opens at the
        // end.
        wordCommandDialog.dismiss();


        //销毁服务
        //destruction service
        bleHandler.destroy();
        // The handler is destroyed before the new scan so that a link to the previous device does
        // not stay alongside the new one; 1000L is the same argument addCar passes.
        bleHandler.startScan(code, 1000L);

        // Opened after the scan has started, so the scan screen shows a search that is already
        // running.
        Intent intent = new Intent(context, BluetoothScanActivity.class);
        startActivity(intent);
    }


    //蓝牙编号添加
    private boolean addCar(boolean is_startScan) {
        // Returns false only when no id is in memory or in preferences; in that case it shows the
        // entry dialog. If Constant.DEVICE_ID is already set, it returns true at once and never
        // scans, even when is_startScan is true. Example: preferences hold "1234a" and memory is
        // empty, so both flags become true, DEVICE_ID becomes "1234", and the scan targets "1234"
        // while preferences keep "1234a".
        if (Constant.DEVICE_ID == null) {
            Constant.DEVICE_ID = SPHandler.sSharedPreference.getString("DEVICE_ID_KEY", null);

            if (Constant.DEVICE_ID == null) {
                // 500 is the same value onActivityResult tests as a request code for the QR scan
                // result.
                wordCommandDialog.show(car_control_ble_net_ll, 500);
                return false;
            } else {
                // Callers pass true only from gotoConnectBluetooth and onActivityResult; button
                // taps pass false, so they load the id without starting a scan.
                if (is_startScan) {
                    //不是空 直接扫描
                    //Not empty, scan directly
                    if (Constant.DEVICE_ID.endsWith("a")) {
                        //MAC转种子的无线蓝牙
                        bleHandler.isMacToSeed(true);
                        //回复指令
                        bleHandler.isSendReplyOrder(true);
                        // Only the in-memory copy is stripped, so later calls see an id without
                        // the marker and skip this branch.
                        Constant.DEVICE_ID = Constant.DEVICE_ID.replace("a", "");
                    } else {
                        //不是MAC转种子的无线蓝牙
                        bleHandler.isMacToSeed(false);
                        //回复指令
                        bleHandler.isSendReplyOrder(false);
                    }
                    // This runs only on the first load of the id from preferences in this process.
                    bleHandler.startScan(Constant.DEVICE_ID, 1000L);
                }
            }
        }
        // Reached whenever an id exists, whether it was already in memory or was just loaded.
        return true;
    }

    private void initView() {
        car_control_ble_db = findViewById(R.id.car_control_ble_db);
        car_control_banner_view = findViewById(R.id.car_control_banner_view);
        vp_gif = findViewById(R.id.vp_gif);
        // The animation helper needs vp_gif, so it is built right after that view is found.
        carControlGifHandler = new CarControlGifHandler(context, vp_gif);
        car_control_qh = findViewById(R.id.car_control_qh);
        car_control_ble_net_ll = findViewById(R.id.car_control_ble_net_ll);
        car_control_ble = findViewById(R.id.car_control_ble);
        car_control_net = findViewById(R.id.car_control_net);
        iv_carControl0 = findViewById(R.id.iv_carControl0);
        iv_carControl1 = findViewById(R.id.iv_carControl1);
        iv_carControl2 = findViewById(R.id.iv_carControl2);
        iv_carControl3 = findViewById(R.id.iv_carControl3);
        iv_carControl4 = findViewById(R.id.iv_carControl4);
        iv_carControl5 = findViewById(R.id.iv_carControl5);
        iv_carControl6 = findViewById(R.id.iv_carControl6);
        car_control_lf = findViewById(R.id.car_control_lf);


        // Sets the starting icon from the current link state, since the listener only reports
        // later changes.
        if (bleHandler.IsConnectSuccess()) {
            car_control_ble.setImageResource(R.mipmap.home_langyao);
        } else {
            car_control_ble.setImageResource(R.mipmap.home_langyao2);
        }
    }

    /**
     * Written from the HTTP callback and read on the UI thread by the banner click and by
     * updateBanner.
     */
    private QueryAppCustomInfoBean.ObjBean.AdPositionBean controlAd;

    private void initBanner() {

        HttpApi.queryAppCustomInfo(CarControlActivity.this, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int id, String jsonString, int cookie) {
                // The null checks on the bean and its obj mean an unparseable or empty reply
                // leaves the banner unchanged.
                QueryAppCustomInfoBean queryAppCustomInfoBean = GsonUtils.jsonToBeanDirect(jsonString, QueryAppCustomInfoBean.class);
                if (queryAppCustomInfoBean != null) {
                    QueryAppCustomInfoBean.ObjBean objBean = queryAppCustomInfoBean.getObj();
                    if (objBean != null) {
                        controlAd = objBean.getControlAd();
                        // Posts to the UI thread before calling updateBanner, because that method
                        // touches views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateBanner(controlAd);
                            }
                        });
                    }
                }
            }
        });

        car_control_banner_view.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, View view, int position) {
                // The ad is looked up by the clicked position in the same list that updateBanner
                // gave to the banner.
                if (controlAd != null) {
                    String title = controlAd.getAdList().get(position).getName();
                    String actionUrl = controlAd.getAdList().get(position).getUrl();
                    int type = controlAd.getAdList().get(position).getType();
                    // Type 5 opens the in-app WebActivity with title, type and url extras; type 1
                    // hands the URL to any app that handles ACTION_VIEW; other types do nothing.
                    if (type == 5) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("TYPE", type);
                        intent.putExtra("url", actionUrl);
                        startActivity(intent);
                    } else if (type == 1) {
                        Uri uri = Uri.parse(actionUrl);
                        Intent it = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(it);
                    }
                }
            }
        });

    }

    private void updateBanner(QueryAppCustomInfoBean.ObjBean.AdPositionBean controlAd) {

        // A null position hides the carousel and shows the animation; otherwise the carousel
        // replaces it.
        if (controlAd != null) {
            car_control_banner_view.setData(controlAd.getAdList(), null);
            //加载广告图片
            car_control_banner_view.loadImage(new XBanner.XBannerAdapter() {
                @Override
                public void loadBanner(XBanner banner, Object model, View view, int
                        position) {
                    final ImageView imageView = (ImageView) view;
                    //用Glide 加载Bitmap
                    SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            // Wraps the loaded bitmap in a RoundedBitmapDrawable before it is set
                            // on the slide's ImageView.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), resource);
                            imageView.setImageDrawable(circularBitmapDrawable);
                        }
                    };

                    //加载图片
                    //load picture
                    Glide.with(CarControlActivity.this).load(HttpApi.MAIN_API + controlAd.getAdList().get(position).getPath()).asBitmap().into(simpleTarget);


                }
            });

            car_control_banner_view.setVisibility(View.VISIBLE);
            vp_gif.setVisibility(View.GONE);
        } else {
            car_control_banner_view.setVisibility(View.GONE);
            vp_gif.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 恢复按钮
     */
    private void restoreControlBtn() {
        // Resets all seven buttons to their "_d" images; this is called after the dialog is
        // cancelled and after every order reply.
        iv_carControl0.setImageResource(R.mipmap.ic_car_control0_d);
        iv_carControl1.setImageResource(R.mipmap.ic_car_control1_d);
        iv_carControl2.setImageResource(R.mipmap.ic_car_control2_d);
        iv_carControl3.setImageResource(R.mipmap.ic_car_control3_d);
        iv_carControl4.setImageResource(R.mipmap.ic_car_control4_d);
        iv_carControl5.setImageResource(R.mipmap.ic_car_control5_d);
        iv_carControl6.setImageResource(R.mipmap.ic_car_control6_d);
    }

    private void setListener() {
        // The three plain buttons share one OnClickListener and the seven control images share one
        // ButtonImageView listener; each listener tells them apart by view id.
        car_control_ble_net_ll.setOnClickListener(myOnClickListener);
        car_control_qh.setOnClickListener(myOnClickListener);
        iv_carControl0.setButtonClickListener(myButtonClickListener);
        iv_carControl1.setButtonClickListener(myButtonClickListener);
        iv_carControl2.setButtonClickListener(myButtonClickListener);
        iv_carControl3.setButtonClickListener(myButtonClickListener);
        iv_carControl4.setButtonClickListener(myButtonClickListener);
        iv_carControl5.setButtonClickListener(myButtonClickListener);
        iv_carControl6.setButtonClickListener(myButtonClickListener);
        car_control_lf.setOnClickListener(myOnClickListener);
    }

    /**
     * 连续发送指令：解锁后寻车，寻车后上锁，上锁后开尾箱
     *
     * @param status 上一条指令的返回码
     */
    private void continuSendOrder(final int status) {
        // Each reply starts its own thread that waits 2000 ms and then reads is_continu. A flag
        // cleared within that wait, for example by code 21 or by a later failure, stops the
        // pending step. Example: confirming the chain sends unlock; reply 3 leads to find car 2 s
        // later, reply 4 to lock, reply 2 to open trunk, and reply 5 ends the chain.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the thread is interrupted, it logs the trace and goes on at once to the
                    // flag check.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Codes 3, 4 and 2 also arrive after single button presses, but is_continu is
                // false then, so nothing is chained.
                if (is_continu) {
                    // Each successful reply sends the next step: 3 (unlocked) leads to find car, 4
                    // (found) to lock, 2 (locked) to open trunk, and 5 (trunk opened) or the failure
                    // of a chained command (12 to 15) ends the chain. Any other code leaves
                    // is_continu as it is and sends nothing.
                    if (status == 3) {
                        bleHandler.sendFindCar();
                    } else if (status == 4) {
                        bleHandler.sendLock();

                    } else if (status == 2) {
                        bleHandler.sendOpenTrunk();
                    } else if (status == 5 || (status >= 12 && status <= 15)) {
                        is_continu = false;
                    }
                }

            }
        });
        thread.start();
    }


    @Override
    protected void onDestroy() {
        // The receiver is removed here to match its registration in onCreate.
        super.onDestroy();
        if (mBleReceiver != null) {
            unregisterReceiver(mBleReceiver);
        }
        //删除回调
        //delete callback
        bleHandler.removeBleHandlerListener(mBleHandlerListener);
    }

    // 监听器
    // listener
    private View.OnClickListener myOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the container and the chain button first require a device id; if none exists,
            // addCar has already shown the entry dialog, so the handler just returns.
            if (v.getId() == R.id.car_control_ble_net_ll) {
                if (!addCar(false)) {
                    return;
                }
                Intent intent = new Intent(context, BluetoothScanActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.car_control_qh) {
                // Opens the id dialog for switching devices with 0, rather than the 500 used when
                // no id is set.
                wordCommandDialog.show(car_control_qh, 0);

            } else if (v.getId() == R.id.car_control_lf) {
                if (!addCar(false)) {
                    return;
                }
                // The switch is off because only the start button offers a start/stop choice.
                confirmDialog.setHintMsg("确认执行发指令操作？").setSwitch(false).show(car_control_lf);
            }

        }
    };

    //来自个按键的通知 0启动，1解锁，2关窗，3开窗，4锁车，5开启尾箱， 6寻车
    //Notifications from keys 0 start, 1 unlock, 2 close window, 3 open window, 4 lock, 5 open trunk, 6 Find the car
    private ButtonImageView.onButtonClickListener myButtonClickListener = new ButtonImageView.onButtonClickListener() {
        @Override
        public void onButtonClick(View v) {
            // Passes false so that a tap never starts a scan; it only loads the stored id or asks
            // for one.
            if (!addCar(false)) {
                return;
            }
            int id = v.getId();
            if (id == R.id.iv_carControl0) {
                //启动
                //start
                confirmDialog.setHintMsg("注意，为确保行车安全，确认执行启动操作？").setSwitch(true).show(iv_carControl0);
            } else if (id == R.id.iv_carControl1) {
                //解锁
                //Unlock
                confirmDialog.setHintMsg("确认执行解锁操作？").setSwitch(false).show(iv_carControl1);
            } else if (id == R.id.iv_carControl2) {
                //关窗
                //close window
                confirmDialog.setHintMsg("确认执行关窗操作？").setSwitch(false).show(iv_carControl2);
            } else if (id == R.id.iv_carControl3) {
                //开窗
                //open window
                confirmDialog.setHintMsg("确认执行开窗操作？").setSwitch(false).show(iv_carControl3);
            } else if (id == R.id.iv_carControl4) {
                //锁车
                //lock car
                confirmDialog.setHintMsg("确认执行上锁操作？").setSwitch(false).show(iv_carControl4);
            } else if (id == R.id.iv_carControl5) {
                //开启尾箱
                //Open the trunk
                confirmDialog.setHintMsg("确认执行打开尾箱操作？").setSwitch(false).show(iv_carControl5);
            } else if (id == R.id.iv_carControl6) {
                //寻车
                //find the car
                confirmDialog.setHintMsg("确认执行寻车操作？").setSwitch(false).show(iv_carControl6);
            }
            //震动
            //The vibration
            VibrateHelp.vSimple(context, 150);


        }

        @Override
        public void onButtonFirst(View v) {
        }

        @Override
        public void onButtonLongClick(View v) {
        }
    };

    //确认控制监听器
    //Confirmation control listener
    private ConfirmDialog.OnClickListener confirmDialogListener = new ConfirmDialog.OnClickListener() {
        @Override
        public void onClickLeft(View v) {
            // Cancel sends nothing and resets the button images.
            confirmDialog.dismiss();
            //还原
            //restore
            restoreControlBtn();
        }

        @Override
        public void onClickRight(View v, int progress) {
            //此处progress为1为点击启动按钮后确定时返回，progress为0时表示点击熄火确定后返回
            //When the progress is 1, it is returned after clicking the start button. When the progress is 0, it means returning after clicking the flameout.
            if (v == iv_carControl0) {
                // The switch position sets the command: 1 sends start, and any other value sends
                // stop engine.
                if (progress == 1) {
                    bleHandler.sendStartCar();
                } else {
                    bleHandler.sendStopCar();
                }
            } else if (v == iv_carControl1) {
                bleHandler.sendUnlock();
            } else if (v == iv_carControl2) {
                bleHandler.sendCloseWin();
            } else if (v == iv_carControl3) {
                bleHandler.sendOpenWin();
            } else if (v == iv_carControl4) {
                bleHandler.sendLock();
            } else if (v == iv_carControl5) {
                bleHandler.sendOpenTrunk();
            } else if (v == iv_carControl6) {
                bleHandler.sendFindCar();
            } else if (v == car_control_lf) {
                // The flag is set before the unlock is sent so that it is already true when reply
                // 3 reaches continuSendOrder.
                is_continu = true;
                bleHandler.sendUnlock();
            }

            // Dismissed after any right-button click, including one whose view matches no branch.
            confirmDialog.dismiss();
        }

        @Override
        public void onClickSwitch(View v, int progress) {
            //此处progress为1为点击启动按钮时返回，progress为0时表示点击熄火时
            //When progress is 1, it returns when the start button is clicked. When progress is 0, it means clicking on flameout.
            if (v == iv_carControl0) {
                // Changes only the prompt text; the command itself is chosen in onClickRight from
                // the same progress value.
                if (progress == 1) {
                    confirmDialog.setHintMsg("注意，为确保行车安全，确认执行启动操作？");
                } else {
                    confirmDialog.setHintMsg("确认执行熄火操作？");
                }
            }
        }

        @Override
        public void onClickCancel(View v) {
        }
    };

    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateRssi(final byte rssi) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The signed byte is shown as decimal text, so a reading of -60 displays as
                    // "-60".
                    car_control_ble_db.setText(rssi + "");
                }
            });
        }

        @Override
        public void updateStatus(final BleHandler.BleConnectStatus status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only CONNECT_SUCCESS and CONNECT_DES change the icon; any other status
                    // leaves it as it is.
                    if (status == BleHandler.BleConnectStatus.CONNECT_SUCCESS) {
                        //连接成功
                        //connect successfully
                        car_control_ble.setImageResource(R.mipmap.home_langyao);
                    } else if (status == BleHandler.BleConnectStatus.CONNECT_DES) {
                        //连接断开
                        //Connection is broken
                        car_control_ble.setImageResource(R.mipmap.home_langyao2);
                    }
                }
            });
        }

        @Override
        public void updateOrderStatus(final int status) {
            // Each command has a success code, and its failure code is that number plus 10: 0/10,
            // 1/11, 2/12, 3/13, 4/14, 5/15, 6/16, 9/19, and 20/30 for emergency unlock. Code 21 is
            // a general failure. A code outside these still reaches continuSendOrder, the
            // vibration and the button reset below.
            Log.d("updateOrderStatus", "status = " + status);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //车窗开启 正常返回码
                    //Car window open normal return code
                    if (status == 0) {
                        carMessageHandler.updateMsg("升窗命令执行", "成功");
                        carControlGifHandler.OPEN_WIN();
                        //车窗开启 失败返回码
                        //Car window open failure code
                    } else if (status == 10) {
                        carMessageHandler.updateMsg("升窗命令执行", "失败");
                    }
                    //车窗关闭 正常返回码
                    //Car window closes normal return code
                    else if (status == 1) {
                        carMessageHandler.updateMsg("降窗命令执行", "成功");
                        carControlGifHandler.CLOSE_WIN();
                        //车窗关闭 失败返回码
                        //Car window close failure code
                    } else if (status == 11) {
                        carMessageHandler.updateMsg("降窗命令执行", "失败");
                    }
                    //解锁 正常返回码
                    //Unlock normal return code
                    else if (status == 3) {
                        carMessageHandler.updateMsg("解锁命令执行", "成功");
                        carControlGifHandler.UNLOCK();

                        //解锁 失败返回码
                        //Unlock failure code
                    } else if (status == 13) {
                        carMessageHandler.updateMsg("解锁命令执行", "失败");
                    }
                    //上锁 正常返回码
                    //Lock normal return code
                    else if (status == 2) {
                        carMessageHandler.updateMsg("上锁命令执行", "成功");
                        carControlGifHandler.LOCK();

                        //上锁 失败返回码
                        //Lock failure code
                    } else if (status == 12) {
                        carMessageHandler.updateMsg("上锁命令执行", "失败");
                    }
                    //开启尾箱 正常返回码
                    //Enable the trunk return code
                    else if (status == 5) {
                        carMessageHandler.updateMsg("开尾箱命令执行", "成功");
                        carControlGifHandler.OPEN_TRUNK();

                        //开启尾箱 失败返回码
                        //Open trunk failure code
                    } else if (status == 15) {
                        carMessageHandler.updateMsg("开尾箱命令执行", "失败");
                    }
                    //寻车 正常返回码
                    //Find the car return code
                    else if (status == 4) {
                        carMessageHandler.updateMsg("寻车命令执行", "成功");
                        carControlGifHandler.FIND_CAR();

                        //寻车 失败返回码
                        //Find car failure code
                    } else if (status == 14) {
                        carMessageHandler.updateMsg("寻车命令执行", "失败");
                    }

                    //紧急开锁 正常返回码
                    //Emergency unlock normal return code
                    else if (status == 20) {
                        carMessageHandler.updateMsg("紧急开锁命令执行", "成功");
                        carControlGifHandler.UNLOCK();
                        //紧急开锁 失败返回码
                        //Emergency unlock failure code
                    } else if (status == 30) {
                        carMessageHandler.updateMsg("紧急开锁命令执行", "失败");
                    }
                    //启动 正常返回码
                    //start normal return code
                    else if (status == 6) {
                        carMessageHandler.updateMsg("启动命令执行", "成功");
                        carControlGifHandler.START_CAR();
                        //启动 失败返回码
                        //Start failure code
                    } else if (status == 16) {
                        carMessageHandler.updateMsg("启动命令执行", "失败");
                    }
                    //熄火 正常返回码
                    //Stop the normal return code
                    else if (status == 9) {
                        carMessageHandler.updateMsg("熄火命令执行", "成功");
                        //熄火 失败返回码
                        //Stop failure code
                    } else if (status == 19) {
                        carMessageHandler.updateMsg("熄火命令执行", "失败");
                    }

                    //命令执行失败，停止连续发送
                    //Command failed, stop continuous sending
                    else if (status == 21) {
                        // Code 21 ends a running chain here; the chained commands' own failure
                        // codes end it in continuSendOrder.
                        carMessageHandler.updateMsg("命令执行", "失败");
                        // Clearing the flag here, before continuSendOrder runs, means the delayed
                        // step sees false and sends nothing.
                        is_continu = false;
                    }

                    //连续发送
                    //continuous send
                    continuSendOrder(status);

                    //震动
                    //vibrate
                    VibrateHelp.vSimple(context, 150);
                    //还原
                    //restore
                    restoreControlBtn();
                }
            });

        }

        @Override
        public void updateAnswer(String str) {

        }

    };

    /**
     * Request code 1001 ties the enable-Bluetooth prompt to its branch in onActivityResult.
     */
    private void gotoConnectBluetooth() {
        //蓝牙未开启时请求系统打开蓝牙，已开启则直接扫描
        // Ask the system to enable Bluetooth if it is off, otherwise scan directly

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth, so only a toast is shown and
        // no scan is tried.
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1001);
            } else {
                // The boolean result is ignored; a false result has already shown the id dialog.
                addCar(true);
            }
        } else {
            //设备不支持蓝牙（模拟器）
            // The device does not support Bluetooth (simulator)
            ActionDialog.showToast(context, false, "手机没有蓝牙模块");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the grant results first and then requests again, so permissions that are still
        // missing are asked for once more.
        AuthorityHandler.checkResult(this, requestCode, grantResults);
        //再次判断授权
        //Judge again
        AuthorityHandler.application(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //请求打开蓝牙
        //Request to open Bluetooth
        if (requestCode == 1001) {
            //用户未开启蓝牙则再次请求
            //Ask again if the user did not enable Bluetooth
            if (resultCode == RESULT_CANCELED) {
                // A refused prompt leads straight back to gotoConnectBluetooth, which asks again
                // while Bluetooth stays off.
                gotoConnectBluetooth();
            } else {
                // Any result other than cancel is treated as Bluetooth being on, and a scan for
                // the stored id starts.
                addCar(true);
            }
        } else if (requestCode == 500) {
            //回传扫描结果
            //scan result
            if (data == null) {
                // The scan result can come back without data or extras; in either case nothing is
                // shown.
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            //显示扫描到的内容
            //Show the content of the scan
            if (bundle.getInt("result_type") == 1) {
                String result = bundle.getString("result_string");
                wordCommandDialog.setText(result);

            } else if (bundle.getInt("result_type") == 2) {
                ActionDialog.showToast(context, false, "解析二维码失败");
            }
            //摄像头权限不可用
            //Camera permission unavailable
            if (bundle.getInt("result_type") == 3) {
                // result_type 3 is checked separately and shows a toast asking the user to grant
                // camera permission.
                ActionDialog.showToast(context, false, "无法获取摄像头数据，请在手机应用权限管理中打开摄像头权限");

            }
        }

    }


}
