/*
 * Main car-key screen that turns taps, long presses and phone shakes into car commands (lock,
 * unlock, trunk, find, windows, start, stop). Each command goes either over Bluetooth through the
 * shared BleHandler or as a network order that is then polled for acknowledgment. A command first
 * passes sendOrder, which runs the bound-car and service-term check in isPay and shows a
 * confirmation dialog; the dialog's right button runs confirmDialogListener, which picks the
 * transport. Results come back through mBleHandlerListener.updateOrderStatus, which updates the
 * message area, animation and vibration. In the background the screen loads the car list into
 * shared preferences, restores the chosen car, polls the car's online and engine state every 3
 * seconds and refreshes the remaining service days on each resume.
 */
package com.app.smartbluetoothkey.activity.main;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.BluetoothScanActivity;
import com.app.smartbluetoothkey.activity.about.MyActivity;
import com.app.smartbluetoothkey.adapter.BaseRecyclerAdapter;
import com.app.smartbluetoothkey.adapter.CarControlAdapter;
import com.app.smartbluetoothkey.bean.AdBean;
import com.app.smartbluetoothkey.bean.AppVersionBean;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.bean.CarNetDataBean;
import com.app.smartbluetoothkey.bean.ControlShareListBean;
import com.app.smartbluetoothkey.bean.GetOrderListBean;
import com.app.smartbluetoothkey.bean.MenuBean;
import com.app.smartbluetoothkey.bean.QueryAppCustomInfoBean;
import com.app.smartbluetoothkey.bean.RechargeBigNewBean;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.dialog.ControlShareDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.LocationTipsDialog;
import com.app.smartbluetoothkey.dialog.PopDialog;
import com.app.smartbluetoothkey.handle.AuthorityHandler;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.CarControlGifHandler;
import com.app.smartbluetoothkey.handle.CarMessageHandler;
import com.app.smartbluetoothkey.handle.Constant;
import com.app.smartbluetoothkey.handle.OrderHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.info.ApkInfo;
import com.app.smartbluetoothkey.listener.ShakeListener;
import com.app.smartbluetoothkey.manager.ActivityManager;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.receiver.BleReceiver;
import com.app.smartbluetoothkey.service.BleService;
import com.app.smartbluetoothkey.service.UpdateService;
import com.app.smartbluetoothkey.utils.GpsUtil;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.PlayHelp;
import com.app.smartbluetoothkey.utils.RenewUtils;
import com.app.smartbluetoothkey.utils.UpDataUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;
import com.app.smartbluetoothkey.utils.VibrateHelp;
import com.app.smartbluetoothkey.widget.PopupWindowCarList;
import com.dlong.rep.dlroundmenuview.DLRoundMenuView;
import com.dlong.rep.dlroundmenuview.Interface.OnMenuClickListener;
import com.dlong.rep.dlroundmenuview.Interface.OnMenuLongClickListener;
import com.google.gson.Gson;
import com.stx.xhb.xbanner.XBanner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the share dialog's callback, whose callBack receives the share count, and as the click
 * listener for the header buttons, so both are handed this.
 */
public class YhbbCarControlActivity extends BaseActivity implements
		ControlShareDialog.DialogCallback, View.OnClickListener {

	public static int mIsCheckedSecret;

	/**
	 * Process-wide BLE singleton; onCreate initialises it and adds the listener, and onDestroy
	 * removes the listener and destroys the session.
	 */
	private BleHandler bleHandler = BleHandler.getInstance();

	private TextView car_control_yhbb_carNum;

	private ImageView car_control_yhbb_ble;
	private ImageView car_control_yhbb_gif;
	private ImageView car_control_yhbb_about;
	private ImageView bg_controller;
	private ImageView img_signal;
	private ImageView car_control_yhbb_share;
	private ImageView car_control_yhbb_carNum_arrow;
	private LinearLayout car_control_yhbb_carNum_ll;
	private LinearLayout car_control_yhbb_ble_ll;
	private LinearLayout car_control_yhbb_share_ll;

	private XBanner car_control_yhbb_banner;
	/**
	 * True while a BLE link is up; initView seeds it from BleHandler.is_connect_success, then the
	 * connect-status callback and ble_ret_net change it. When true, confirmed commands go over
	 * Bluetooth even if the car is online.
	 */
	private boolean is_connect_ble = false;
	/**
	 * Main-thread handler that holds the long-press timers, the order-list polls and the status
	 * poll, so all of them run on the UI thread one after another.
	 */
	private Handler mCommonHandler  = new Handler();

	/**
	 * Share record count; zero opens the share dialog in its empty mode and any positive count
	 * opens it in list mode.
	 */
	private int mShareRecordCount = 0;
	private List<ControlShareListBean.ObjBean> mShareRecords = new ArrayList<ControlShareListBean.ObjBean>();
	private ControlShareDialog shareDialog;
	/**
	 * Static so other screens can read it; this screen sets it in updateCarNetData, true only when
	 * the car reports online with a status time at most 3 whole minutes old.
	 */
	public static Boolean isOnline = false;
	/**
	 * Counts shakes within one shaking burst; it resets on the fourth shake and whenever the
	 * listener reports that shaking stopped.
	 */
	private int shake_count = 0;

	private CarControlAdapter carControlAdapter;
	private RecyclerView car_control_Rv;
	/**
	 * Icons for the four grid buttons in the order lock, unlock, find, trunk; setData pairs entry
	 * i with name i, so the name array must not be longer than four.
	 */
	private int[] icon_list = {R.mipmap.car_lock, R.mipmap.car_unlock, R.mipmap.car_find, R.mipmap.car_open_box};
	private String phone_num;
	private int deadline;
	private QueryAppCustomInfoBean.ObjBean.AppCustomBean appCustom;

	private CarControlGifHandler carControlGifHandler;
	private CarMessageHandler carMessageHandler;

	/**
	 * True between onPause and onResume; shake commands are ignored while it is set.
	 */
	private boolean isPause;
	private PlayHelp playHelp;
	private RechargeBigNewBean.ObjBean obj;
	private String simNo;
	/**
	 * confirmDialog asks the user to confirm a command; the others guide the user when no
	 * transport is available or after a car switch. All are built in setListener, which must run
	 * before any send.
	 */
	private ConfirmDialog confirmDialog, enableBluetoothDialog, connectBluetoothDialog,
			reconnectDialog, confirmDialog2;
	private LocationTipsDialog locationTipsDialog;
	private LoadDialog loadDialog;
	private MyBroadcastReceiver myBroadcastReceiver;
	private BleReceiver mBleReceiver;
	private Handler handler = new Handler();
	private DLRoundMenuView controller_menu;
    private ShakeListener shakeListener;
	private PopDialog mDialog;
	/**
	 * Set by the car list callback just before gotoConnectBluetooth(false, true), which reads it
	 * to decide on the reconnect prompt and then clears it.
	 */
	private boolean isCarChosenFromList;
	private PopupWindowCarList mPopupWindowCarList;
	private TextView state_txt;
	private boolean isStartScan;
	private List<AdBean> controlAd;
	private String url_to_buy;

	/**
	 * Binds the views and fills the command grid, then sets the Bluetooth icon and controller
	 * background from the BLE handler's current connection flag, so the screen is right before any
	 * status callback arrives. The adapter and dialogs built here are used by setListener, so this
	 * must run first.
	 */
	private void initView() {
		shareDialog = new ControlShareDialog(YhbbCarControlActivity.this, this);

		controller_menu = findViewById(R.id.controller_menu);
		controller_menu
				.setOnMenuClickListener(new OnMenuClickListener() {
					@Override
					public void OnMenuClick(int menuId) {
						// Round menu ids are used directly as command ids, so menu item 2 sends
						// command 2, which is lock.
						click_menu_id = menuId;
						sendOrder(controller_menu);
					}
				});
		// A hold of 1000 ms on the round menu counts as a long press.
		controller_menu.setLongClickTime(1000);
        controller_menu.setOnMenuLongClickListener(new OnMenuLongClickListener() {
            @Override
            public void OnMenuLongClick(int menuId) {
                // Long presses remap the menu: holding item 0 sends command 4 (open window) and
                // item 2 sends command 5 (close window). Id -1 passes through; it matches no
                // confirmation branch in sendOrder, so it only reaches the guidance dialogs when
                // no transport is available.
                if(menuId==0){
                    click_menu_id = 4;
                    sendOrder(controller_menu);
                }else if(menuId==2){
                    click_menu_id = 5;
                    sendOrder(controller_menu);
                }else if(menuId == -1){
                    click_menu_id = menuId;
                    sendOrder(controller_menu);
                }
            }
        });
		state_txt = findViewById(R.id.state_txt);
		car_control_yhbb_ble_ll = findViewById(R.id.car_control_yhbb_ble_ll);
		car_control_yhbb_share_ll = findViewById(R.id.car_control_yhbb_share_ll);
		car_control_yhbb_about = findViewById(R.id.car_control_yhbb_about);
		car_control_yhbb_carNum_ll = findViewById(R.id.car_control_yhbb_carNum_ll);
		car_control_yhbb_share = findViewById(R.id.car_control_yhbb_share);
		car_control_yhbb_gif = findViewById(R.id.car_control_yhbb_gif);
		car_control_yhbb_carNum_arrow = findViewById(R.id.car_control_yhbb_carNum_arrow);
		car_control_yhbb_carNum = findViewById(R.id.car_control_yhbb_carNum);
		car_control_yhbb_ble = findViewById(R.id.car_control_yhbb_ble);
		bg_controller = findViewById(R.id.bg_controller);
		img_signal = findViewById(R.id.img_signal);
		car_control_Rv = findViewById(R.id.car_control_Rv);
		car_control_Rv.setLayoutManager(new GridLayoutManager(this, 2));
		carControlAdapter = new CarControlAdapter(this);
		car_control_Rv.setAdapter(carControlAdapter);


		if(BleHandler.is_connect_success){
			car_control_yhbb_ble.setImageResource(R.mipmap.home_langyao);
			bg_controller.setImageResource(R.mipmap.controller_y);
			is_connect_ble = true;
		}else {
			car_control_yhbb_ble.setImageResource(R.mipmap.home_langyao2);
			bg_controller.setImageResource(R.mipmap.controller_n);
			img_signal.setImageResource(R.mipmap.signal0);
			is_connect_ble = false;
		}

		// Copies two stored settings into Constant so they are available before any command is
		// sent.
		Constant.ZDKS_DB = SPHandler.getZDKS_DB();
		Constant.ZDSS_DB = SPHandler.getZDSS_DB();
		setData();
		// The loading dialog is created last; every send path calls show on it, so no command may
		// be sent before initView returns.
		loadDialog = new LoadDialog(context);
	}

	private void initLocationManager() {
		LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			return;
		}
		LocationListener locationListener = new LocationListener() {
			@Override public void onStatusChanged(String provider, int status, Bundle extras) {}
			@Override public void onProviderEnabled(String provider) {}
			@Override public void onProviderDisabled(String provider) {}
			@Override
			public void onLocationChanged(Location location) {
				postLocation(location);
			}
		};
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 2000, locationListener);
	}

	private boolean isPostLocation = false;

	// Reports the location only once
	private void postLocation(Location location){
		if(isPostLocation) return;
		if(location==null) return;
		isPostLocation = true;
		float lon= (float) location.getLongitude();
		float lat=(float) location.getLatitude();
		HttpApi.postLocation(this, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				Log.e("", "");
			}
		}, lon, lat);
	}

	private void getAdvertList(){
		HttpApi.getAdvertList(YhbbCarControlActivity.this, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				final List<AdBean> adBeanList = GsonUtils.jsonToBeans(result,
						AdBean.class);
				controlAd = adBeanList;
				runOnUiThread(new Runnable() {
					public void run() {
						updateBanner(adBeanList);
					}
				});
			}
		});
	}

	private void updateBanner(List<AdBean> adBeanList){
	}

	/**
	 * Builds one grid item per name in the string array, taking the icon at the same index; the
	 * adapter must already exist.
	 */
	private void setData() {
		String[] car_control_name_list = getResources().getStringArray(R.array.car_control_name_list);
		for (int i = 0; i < car_control_name_list.length; i++) {
			MenuBean menuBean = new MenuBean();
			menuBean.setName(car_control_name_list[i]);
			menuBean.setIcon(icon_list[i]);
			carControlAdapter.addItem(menuBean);
		}
	}

	/**
	 * Wires the header buttons and builds every dialog and grid listener; it relies on views and
	 * the adapter from initView.
	 */
	private void setListener() {
		car_control_yhbb_about.setOnClickListener(this);
		car_control_yhbb_carNum_ll.setOnClickListener(this);
		car_control_yhbb_ble_ll.setOnClickListener(this);
		car_control_yhbb_share_ll.setOnClickListener(this);
		confirmDialog = new ConfirmDialog(this);
		confirmDialog.setOnClickListener(confirmDialogListener);
		enableBluetoothDialog = new ConfirmDialog(this);
		connectBluetoothDialog = new ConfirmDialog(this);
		reconnectDialog = new ConfirmDialog(this);
		reconnectDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			@Override
			public void onClickLeft(View v) {
				reconnectDialog.dismiss();
			}

			@Override
			public void onClickRight(View v, int type) {
				// Starts a fresh scan for the stored device id once the user agrees to reconnect
				// after a car switch.
				bleHandler.startScan(Constant.DEVICE_ID, 2000L);
				reconnectDialog.dismiss();
			}

			@Override
			public void onClickCancel(View v) {

			}

			@Override
			public void onClickSwitch(View v, int type) {

			}
		});
		connectBluetoothDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			@Override
			public void onClickLeft(View v) {
				connectBluetoothDialog.dismiss();
			}

			@Override
			public void onClickRight(View v, int type) {
				Intent intent = new Intent(context,
						BluetoothScanActivity.class);
				startActivity(intent);
				connectBluetoothDialog.dismiss();
			}

			@Override
			public void onClickCancel(View v) {

			}

			@Override
			public void onClickSwitch(View v, int type) {

			}
		});

		locationTipsDialog = new LocationTipsDialog(context);
		enableBluetoothDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			@Override
			public void onClickLeft(View v) {
				enableBluetoothDialog.dismiss();
			}

			@Override
			public void onClickRight(View v, int type) {
				// Asks the system to turn Bluetooth on, with the same request code 1001 that
				// gotoConnectBluetooth uses.
				startActivityForResult(new Intent(
						android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), 1001);
				enableBluetoothDialog.dismiss();
			}

			@Override
			public void onClickCancel(View v) {
				enableBluetoothDialog.dismiss();
			}

			@Override
			public void onClickSwitch(View v, int type) {

			}
		});

		confirmDialog2 = new ConfirmDialog(this);
		confirmDialog2.setOnClickListener(new ConfirmDialog.OnClickListener() {
			@Override
			public void onClickLeft(View v) {
				confirmDialog2.dismiss();
			}

			@Override
			public void onClickRight(View v, int type) {
				confirmDialog2.dismiss();
			}

			@Override
			public void onClickCancel(View v) {
			}

			@Override
			public void onClickSwitch(View v, int type) {
			}
		});

		// Grid positions follow the icon order, not the command ids: position 0 (lock) sends 2,
		// position 1 (unlock) sends 0, position 2 (find) sends 3 and position 3 (trunk) sends 1.
		carControlAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<MenuBean>() {
			@Override
			public void onItemClick(MenuBean item, int layoutPosition, int viewType) {
				if (layoutPosition == 0) {
					click_menu_id = 2;
				} else if (layoutPosition == 1) {
					click_menu_id = 0;
				} else if (layoutPosition == 2) {
					click_menu_id = 3;
				} else if (layoutPosition == 3) {
					click_menu_id = 1;
				}
				sendOrder(car_control_Rv);
			}
		});

		carControlAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<MenuBean>() {
			@Override
			public void OnItemLongClick(MenuBean item, int layoutPosition, int isLongTouch) {
				// -2 marks the finger lifting; removing all four pending runnables means a hold
				// shorter than its delay (1 s or 2 s) sends nothing.
				if(isLongTouch==-2){
					mCommonHandler.removeCallbacks(askStartStopRunnable);
					mCommonHandler.removeCallbacks(startStopRunnable);
					mCommonHandler.removeCallbacks(windowUpRunnable);
					mCommonHandler.removeCallbacks(windowDownRunnable);


				}else {
					// Holding position 0 raises the window (command 5) and holding position 1
					// lowers it (command 4), each after 1 s.
					if (layoutPosition == 0) {
						mCommonHandler.postDelayed(windowUpRunnable, 1000);
					} else if (layoutPosition == 1) {
						mCommonHandler.postDelayed(windowDownRunnable, 1000);
					} else if (layoutPosition == 3) {
						// Start/stop holds work only for network cars of the ST kind; for other
						// cars the hold does nothing.
						if (!isNET) {
							return;
						}
						if (isNET_ST) {
							type_long_click = 0;
							mCommonHandler.postDelayed(askStartStopRunnable, 2000);
						}
					}
					else if (layoutPosition == 2) {
						if (!isNET) {
							return;
						}
						if (isNET_ST) {
							type_long_click = 1;
							// Only this path sets type_long_click to 1, so only it is timed by
							// saveTimeLongFindCar and refused within 12 s by checkTimeLongFindCar.
							if(!checkTimeLongFindCar())return;
							mCommonHandler.postDelayed(startStopRunnable, 1000);
						}
					}
				}
			}
		});
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		SPHandler.updateKey();
	}


	/**
	 * Engine state from the last status poll: -1 unknown, 1 reported stopped, 2 reported started.
	 * updateCarNetData resets it to -1 on each poll before reading the status text.
	 */
	private int is_stop = -1;
	private Runnable windowUpRunnable = new Runnable(){
		@Override
		public void run() {
			click_menu_id = 5;
			sendOrder(car_control_Rv);
		}
	};
	private Runnable windowDownRunnable = new Runnable(){
		@Override
		public void run() {
			click_menu_id = 4;
			sendOrder(car_control_Rv);
		}
	};

	private int type_long_click = 0;
	/**
	 * Runs after a 2 s hold on the trunk position of an ST car: the left button picks stop (7) and
	 * the right picks start (6). Either choice then goes through sendOrder, so the user confirms a
	 * second time in confirmDialog.
	 */
	private Runnable askStartStopRunnable = new Runnable(){
		@Override
		public void run() {
				VibrateHelp.vSimple(context, 150);
				final ConfirmDialog confirmDialog_lyy = new ConfirmDialog(context);
				confirmDialog_lyy.setHintMsg("确认执行"+"启动/熄火操作？", "熄火", "启动")
						.setSwitch(false).setCancel(true).show(car_control_Rv);
				confirmDialog_lyy.setOnClickListener(new ConfirmDialog.OnClickListener() {
					@Override
					public void onClickLeft(View v) {
						click_menu_id = 7;
						sendOrder(car_control_Rv);
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickRight(View v, int type) {
						click_menu_id = 6;
						sendOrder(car_control_Rv);
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickCancel(View v) {
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickSwitch(View v, int type) {
					}
				});
		}
	};
	/**
	 * Toggles from the last known engine state: stopped (1) sends start and started (2) sends
	 * stop. When the state is unknown it falls back to the same choice dialog as
	 * askStartStopRunnable.
	 */
	private Runnable startStopRunnable = new Runnable(){
		@Override
		public void run() {

			if(is_stop==1){
				click_menu_id = 6;
				sendOrder(car_control_Rv);
			}else if (is_stop==2){
				click_menu_id = 7;
				sendOrder(car_control_Rv);
			}else {
				VibrateHelp.vSimple(context, 150);
				final ConfirmDialog confirmDialog_lyy = new ConfirmDialog(context);
				confirmDialog_lyy.setHintMsg("确认执行"+"启动/熄火操作？", "熄火", "启动")
						.setSwitch(false).setCancel(true).show(car_control_Rv);
				confirmDialog_lyy.setOnClickListener(new ConfirmDialog.OnClickListener() {
					@Override
					public void onClickLeft(View v) {
						click_menu_id = 7;
						sendOrder(car_control_Rv);
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickRight(View v, int type) {
						click_menu_id = 6;
						sendOrder(car_control_Rv);
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickCancel(View v) {
						confirmDialog_lyy.dismiss();
					}
					@Override
					public void onClickSwitch(View v, int type) {
					}
				});
			}
		}
	};
	/**
	 * Called on confirmed start and stop; it stores the time only when the last long press was the
	 * find-position toggle (type 1). Because the time is kept in preferences, the cooldown
	 * outlives the activity.
	 */
	private void saveTimeLongFindCar(){
		if(type_long_click==0)return;
		SPHandler.put("TimeLongFindCar", new Date().getTime());
	}
	// Allows the next long-press start/stop only 12 seconds after the last one
	private boolean checkTimeLongFindCar(){
		// Example: a last toggle at 100000 ms and a current time of 111000 ms give 11000, below
		// 12000, so the hold is refused. A missing key reads 0, so the first toggle passes.
		long oldTime = SPHandler.sSharedPreference.getLong("TimeLongFindCar",0);
		long curTime = new Date().getTime();
		return curTime-oldTime>=12*1000;
	}
	private Runnable dismissLoadingRunnable = new Runnable(){
		@Override
		public void run() {
			loadDialog.dismiss();
		}
	};


	/**
	 * Sends the command name to the server's history for both transports; the response is ignored.
	 */
	private void postCommandHis(String cmd){
		HttpApi.postCommandHis(context, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {

			}
		}, cmd);
	}

	/**
	 * Bluetooth sends have no poll, so the loading dialog closes after 5 s unless
	 * updateOrderStatus closes it sooner and removes this timeout.
	 */
	private void sendBleLoading(){
		loadDialog.show("发送指令中...");
		handler.postDelayed(dismissLoadingRunnable, 5000);
	}

	/**
	 * Network send: shows the loading dialog and posts the order. Once the server answers,
	 * whatever its code, it resets the poll counter and starts polling after 2 s. The dialog stays
	 * up until GetOrderList sees an acknowledgment or gives up.
	 */
	private void SendDeviceCmd(final String cmd){
		loadDialog.show("发送指令中...");
		HttpApi.SendDeviceCmd(context, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				sendCmdNum = 0;
				mCommonHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetOrderList(cmd);
					}
				}, 2000);
			}
		}, cmd);
	}

	// Polls the order list up to 5 times until the device acknowledges the command
	private void GetOrderList(final String cmd){
		// The attempt is counted before the request, so the fifth unanswered poll ends the loop;
		// with 2 s between polls the user waits about 10 s plus request time before the failure
		// toast.
		sendCmdNum++;

		HttpApi.GetOrderList(context, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				GetOrderListBean getOrderListBean = GsonUtils.jsonToBeanDirect(result, GetOrderListBean.class);
				// Only an entry whose cmd is BLE counts. IsOK or IsReceive equal to True means
				// success, and the result is replayed through the BLE listener with
				// sendNetOderState, so network and Bluetooth results share one display path.
				if(getOrderListBean.getData()!=null){
					for(int i=0;i<getOrderListBean.getData().size();i++){
						if("BLE".equals(getOrderListBean.getData().get(i).getCmd())){
							if("True".equals(getOrderListBean.getData().get(i).getIsOK())
									||"True".equals(getOrderListBean.getData().get(i).getIsReceive())){
								mBleHandlerListener.updateOrderStatus(sendNetOderState);
								loadDialog.dismiss();
								return;
							}
						}
					}
				}


				if(sendCmdNum >=5){
					loadDialog.dismiss();
					showSendNetMsg("发送指令失败");
					return;
				}
				mCommonHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetOrderList(cmd);
					}
				}, 2000);
			}
		}, cmd);
	}
	/**
	 * Posts the toast to the UI thread because it is called from HTTP callbacks.
	 */
	private void showSendNetMsg(final String msg){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
			}
		});
	}

	private ConfirmDialog.OnClickListener confirmDialogListener = new ConfirmDialog.OnClickListener() {
		@Override
		public void onClickLeft(View v) {
			confirmDialog.dismiss();
		}

		@Override
        public void onClickRight(View v, int type) {
            // The service check runs again because time can pass between showing the dialog and
            // confirming it.
            if (isPay()) {
                return;
            }
            // The transport is chosen per command: the network when no BLE link is up and the car
            // is network-capable, otherwise Bluetooth. sendOrder checked isOnline before it showed
            // the dialog.
            switch (click_menu_id) {
                case 0:
                    if(!is_connect_ble&&isNET){
                        // For ST cars whose engine is reported running, unlock uses network order
                        // -1 or sendUnlock_st instead of the plain unlock.
                        if(isNET_ST&&is_stop==2){
                            SendDeviceCmd(OrderHandler.getNetOrder(-1));
                        }else {
                            SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                        }
                    }else {
                        sendBleLoading();
                        if(isNET_ST&&is_stop==2){
                            bleHandler.sendUnlock_st();
                        }else {
                            bleHandler.sendUnlock();
                        }
                    }
                    // sendNetOderState is set after the send call, but the poll that reads it is
                    // posted with a 2 s delay on the main thread, so the value is in place before
                    // GetOrderList uses it. Each value matches the success case that
                    // updateOrderStatus shows for this command.
                    sendNetOderState = 3;
                    postCommandHis("UNLOCK");
                    break;
                case 1:
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendOpenTrunk();
                    }
                    sendNetOderState = 5;
                    postCommandHis("TRUNK");
                    break;
                case 2:
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendLock();
                    }
                    sendNetOderState = 2;
                    postCommandHis("LOCK");
                    break;
                case 3:
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendFindCar();
                    }
                    sendNetOderState = 4;
                    postCommandHis("FIND_CAR");
                    break;
                case 4:
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendOpenWin();
                    }
                    sendNetOderState = 1;
                    postCommandHis("OPEN_WIN");
                    break;
                case 5:
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendCloseWin();
                    }
                    sendNetOderState = 0;
                    postCommandHis("CLOSE_WIN");
                    break;
                case 6:
                    // Start and stop record the time for the long-press cooldown before sending.
                    saveTimeLongFindCar();
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendStart();
                    }
                    sendNetOderState = 6;
                    postCommandHis("START_CAR");
                    break;
                case 7:
                    saveTimeLongFindCar();
                    if(!is_connect_ble&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(click_menu_id));
                    }else {
                        sendBleLoading();
                        bleHandler.sendStop();
                    }
                    sendNetOderState = 9;
                    postCommandHis("STOP_CAR");
                    break;
            }
            confirmDialog.dismiss();

        }

		@Override
		public void onClickCancel(View v) {
			confirmDialog.dismiss();
		}

		@Override
		public void onClickSwitch(View v, int type) {

		}
	};
	/**
	 * Status code replayed to updateOrderStatus when a network order is acknowledged: 0 close
	 * window, 1 open window, 2 lock, 3 unlock, 4 find, 5 trunk, 6 start, 9 stop.
	 */
	private int sendNetOderState = 0;
	private int sendCmdNum = 0;
	/**
	 * Receives connection changes and order results from BleHandler, and network results from
	 * GetOrderList. Each UI change is posted to the UI thread because the callers may run on other
	 * threads.
	 */
	private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {

		@Override
		public void updateStatus(BleHandler.BleConnectStatus status) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
                   // On connect the screen marks the link up and sends the BLE login at once. On
                   // disconnect it clears the flag and resets the signal icon, so later commands
                   // fall back to the network or to the guidance dialogs.
                   if(status==BleHandler.BleConnectStatus.CONNECT_SUCCESS){
						car_control_yhbb_ble.setImageResource(R.mipmap.home_langyao);
						bg_controller.setImageResource(R.mipmap.controller_y);
						is_connect_ble = true;
						bleHandler.sendLogin();
				   }else if(status==BleHandler.BleConnectStatus.CONNECT_DES){
						car_control_yhbb_ble.setImageResource(R.mipmap.home_langyao2);
						bg_controller.setImageResource(R.mipmap.controller_n);
						img_signal.setImageResource(R.mipmap.signal0);
					   is_connect_ble = false;
				   }
				}
			});
		}

		@Override
		public void updateRssi(byte signal) {
		}

        @Override
        public void updateAnswer(String res) {

        }

        @Override
		public void updateOrderStatus(final int order) {
			Log.d("updateOrderStatus","status = "+order);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Closing the dialog and removing the 5 s timeout first means any result, even
					// one with no case below, ends the loading state.
					loadDialog.dismiss();
                    handler.removeCallbacks(dismissLoadingRunnable);
					// Success and failure arrive as separate codes: for example 3 or 8 is unlock
					// success and 13 unlock failure, and 2 or 7 is lock success and 12 lock
					// failure.
					switch (order) {
						case 3:
						case 8:
							// A successful unlock is shown only if the service check passes; the
							// early return also skips the vibration below.
							if (isPay()) {
								return;
							}
							carMessageHandler.updateMsg("解锁命令执行","成功");
							showCarGif();
							carControlGifHandler.UNLOCK();
							break;
						case 13:
							carMessageHandler.updateMsg("解锁命令执行","失败");
							break;
						case 7:
                        case 2:
							carMessageHandler.updateMsg("上锁命令执行","成功");
							carControlGifHandler.LOCK();
							showCarGif();
							break;
						case 12:
							carMessageHandler.updateMsg("上锁命令执行","失败");
							break;
						case 5:
							carMessageHandler.updateMsg("开尾箱命令执行","成功");
							showCarGif();
							carControlGifHandler.OPEN_TRUNK();
							break;
						case 15:
							carMessageHandler.updateMsg("开尾箱命令执行","失败");
							break;
						case 1:
							carMessageHandler.updateMsg("降窗命令执行","成功");
							showCarGif();
							carControlGifHandler.CLOSE_WIN();
							break;
						case 11:
							carMessageHandler.updateMsg("降窗命令执行","失败");
							break;
						case 0:
							carMessageHandler.updateMsg("升窗命令执行","成功");
							showCarGif();
							carControlGifHandler.OPEN_WIN();
							break;
						case 10:
							carMessageHandler.updateMsg("升窗命令执行","失败");
							break;
						case 4:
							carMessageHandler.updateMsg("寻车命令执行","成功");
							showCarGif();
							carControlGifHandler.FIND_CAR();
							break;
						case 14:
							carMessageHandler.updateMsg("寻车命令执行","失败");
							break;
						case 6:
							carMessageHandler.updateMsg("启动命令执行","成功");
							showCarGif();
							carControlGifHandler.START_CAR();
							break;
						case 16:
							carMessageHandler.updateMsg("启动命令执行","失败");
							break;
						case 9:
							carMessageHandler.updateMsg("熄火命令执行","成功");
							showCarGif();
							carControlGifHandler.OPEN_WIN();
							break;
						case 19:
							carMessageHandler.updateMsg("熄火命令执行","失败");
							break;
						case 20:
							carMessageHandler.updateMsg("紧急开锁命令执行","成功");
							showCarGif();
							carControlGifHandler.LOCK();
							break;
						case 30:
							carMessageHandler.updateMsg("紧急开锁命令执行","失败");
							break;
						case 21:
							carMessageHandler.updateMsg("命令执行","失败");
							break;
						default:
							break;
					}
					// Every order except -1 ends with a short vibration.
					if (order != -1) {
						VibrateHelp.vSimple(YhbbCarControlActivity.this, 150);
					}

				}
			});
		}
    };
	/**
	 * Current command id, set by each input path just before sendOrder and read again by
	 * confirmDialogListener when the user confirms: 0 unlock, 1 trunk, 2 lock, 3 find, 4 open
	 * window, 5 close window, 6 start, 7 stop.
	 */
	private int click_menu_id;
	/**
	 * Set when the user taps the Bluetooth button, so gotoConnectBluetooth asks to enable
	 * Bluetooth even for network cars; it is cleared once that request is made.
	 */
	private boolean isCheckBle = false;
	/**
	 * Whether the chosen car's category takes network orders; setCar sets it from cateCode and
	 * saves it. It starts true until the car is known.
	 */
	private Boolean isNET = true;
    /**
     * True for cars whose category contains AMJ-ST; it enables the long-press start/stop and the
     * special unlock.
     */
    private Boolean isNET_ST = false;
	/**
	 * Shared response handler that branches on the result code. 20049 fills the share list, 20034
	 * saves the SIM number and days left, and 10004, the car list, stores the cars and reruns the
	 * car setup chain.
	 */
	private OkHttpWrapper.HttpResultCallBack httpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
		public void httpResultCallBack(int resultCode, String result, int request_code){
			switch (resultCode){
				case 20049:
					if (mShareRecords != null) {
						mShareRecords.clear();
					}
					// A parse failure leaves the list cleared but the count and icon unchanged,
					// because the exception skips the lines below.
					try {
						Gson gson = new Gson();
						ControlShareListBean controlShareListBean = gson.fromJson(result, ControlShareListBean.class);
						mShareRecords.addAll(controlShareListBean.getObj());
						mShareRecordCount = mShareRecords.size();
						// callBack runs only for a positive count, so the icon is not switched
						// back here; the count is still saved.
						if (mShareRecords.size() > 0) {
							callBack(mShareRecordCount);
						}
						SPHandler.put("control_share_count",mShareRecordCount);
						mCommonHandler.sendEmptyMessage(resultCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 20034:
					Gson gson = new Gson();
					try {
						RechargeBigNewBean rechargeBigNewBean = gson.fromJson(result, RechargeBigNewBean.class);
						obj = rechargeBigNewBean.getObj();
						// A missing or empty SIM number leaves both stored values unchanged.
						if (obj.getSimNo() == null
								|| obj.getSimNo().equals("")) {
						} else {
							simNo = obj.getSimNo();
							deadline = obj.getDays();
							SPHandler.put("DEAD_LINE", deadline);
							SPHandler.put("SIM_NO", simNo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 10004:
					ResultBean resultBean = GsonUtils.jsonToBeanDirect(
							result, ResultBean.class);
					List<CarBean> list = (List<CarBean>) resultBean.getObj();
                    // A missing or empty list is saved as an empty list, and a blank car is then
                    // stored as the chosen one.
                    if (list != null && list.size() > 0) {
                        SPHandler.setDataList("carall", list);
                    } else {
                        SPHandler.setDataList("carall", new ArrayList<CarBean>());
                    }
					if(list==null||list.isEmpty()){
						SPHandler.putChooseCar(new CarBean());
					}
					// After a fresh list the chain restores the chosen car, starts a Bluetooth
					// scan for it and refreshes the days left.
					initMyCar();
					autoConnectBle();
					initBanner();
					getOverTime();
					break;
			}
		}
	};

    private boolean check() {
        if("".equals(SPHandler.sSharedPreference.getString("carDId", ""))){
            return true;
        }

        int deadline = SPHandler.sSharedPreference.getInt("DEAD_LINE", 0);
        simNo = SPHandler.sSharedPreference.getString("SIM_NO", "");
        if (deadline > 0 && deadline != 7 && deadline != 30) {
            return false;
        }
        isTips = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RenewUtils.PayDolag(YhbbCarControlActivity.this, simNo, deadline);
            }
        });
        return true;
    }

    private boolean isTips = false;
    // Returns true when no car is bound or the service needs renewal (the renewal dialog is shown)
    private boolean isPay() {
        // With no bound car every command path stops here with a toast.
        if ("".equals(SPHandler.sSharedPreference.getString("carDId", ""))) {
            Toast.makeText(context, "未绑定车辆", Toast.LENGTH_LONG).show();
            return true;
        }
        // isTips is never cleared in this class, so after one reminder the check passes until the
        // activity is recreated.
        if (isTips) {
            return false;
        }
        // Days left decide the rest: -1 (never stored) passes, and so does any positive value
        // other than 7, 15 or 30. 7, 15 or 30 show the renewal dialog once and set isTips; zero or
        // below shows it on every call and blocks every command. Example: 20 passes, 15 blocks
        // once, 0 always blocks.
        final int deadline = SPHandler.sSharedPreference.getInt("DEAD_LINE", -1);
        if (deadline == -1) {
            return false;
        }
        simNo = SPHandler.sSharedPreference.getString("SIM_NO", "");
        if (deadline > 0 && deadline != 7 && deadline != 15 && deadline != 30) {
            return false;
        }
        if (deadline == 7 || deadline == 15 || deadline == 30) {
            isTips = true;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RenewUtils.PayDolag(YhbbCarControlActivity.this, simNo, deadline);
            }
        });
        return true;
    }

	private void initBanner() {
		if("".equals(SPHandler.sSharedPreference.getString("carDId", ""))){
			return;
		}
	}

	/**
	 * Gate for every command. After the service check, a command is allowed when the car is online
	 * and network-capable, or when a BLE link is up (&& binds before ||). An allowed command only
	 * shows a confirmation dialog; the send happens in confirmDialogListener.
	 */
	private void sendOrder(View view) {
		if (isPay()) {
			return;
		}
		if (isOnline && isNET || is_connect_ble) {
			if (click_menu_id == 2) {
				confirmDialog.setHintMsg("确认执行上锁操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 4) {
				confirmDialog.setHintMsg("确认执行降窗操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 5) {
				confirmDialog.setHintMsg("确认执行升窗操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 0) {
				confirmDialog.setHintMsg("确认执行解锁操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 1) {
				confirmDialog.setHintMsg("确认执行打开尾箱操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 3) {
				confirmDialog.setHintMsg("确认执行寻车操作？", "取消", "确定")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 6) {
				confirmDialog.setHintMsg("确认执行启动操作？", "取消", "确定")
						.setTips("启动后如无需用车，请及时操作熄火！")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			} else if (click_menu_id == 7) {
				confirmDialog.setHintMsg("确认执行熄火操作？", "取消", "确定")
						.setTips("禁止在车辆行驶中下发熄火指令！")
						.setSwitch(false).setCancel(false).show(view);
				VibrateHelp.vSimple(this, 150);
			}
		} else {
			// With no transport available the user is led through the missing steps in order: turn
			// on Bluetooth, turn on location, then connect.
			if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
				enableBluetoothDialog.setHintMsg("设备没联网，需在车旁边打开手机蓝牙才能发指令。", "取消", "打开")
						.setLeft(true).setSwitch(false).setCancel(false)
						.show(car_control_yhbb_carNum_ll);
				return;
			}
			// Location must be on before the connect prompt; a drop-down tip is shown instead when
			// GpsUtil reports it off.
			if (!GpsUtil.isOPen(context)) {
				locationTipsDialog.showAsDropDown(car_control_yhbb_carNum_ll);
				return;
			}
			connectBluetoothDialog.setHintMsg("设备没联网，请在车旁边连接蓝牙再发指令。确认连接蓝牙？", "取消", "确定")
					.setLeft(true).setSwitch(false).setCancel(false)
					.show(car_control_yhbb_carNum_ll);
		}
	}

	/**
	 * Setup order matters: the BLE handler is initialised and given the listener before any scan
	 * can start, initView precedes setListener, and the car list popup must exist before setMyCar
	 * fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addAtivity(this);
		setContentView(R.layout.activity_car_control_yhbb);
		AuthorityHandler.application(this);
		bleHandler.init(getApplication());

		bleHandler.addBleHandlerListener(mBleHandlerListener);
		initView();
		setListener();

		mPopupWindowCarList = new PopupWindowCarList(this, car_control_yhbb_carNum_arrow, mCarCallBack);
		myBroadcastReceiver = new MyBroadcastReceiver();
		// Car events arrive as broadcasts with these three actions; the receiver is removed in
		// onDestroy.
		IntentFilter carEventFilter = new IntentFilter("UPDATE_CAR_LIST");
		carEventFilter.addAction("CONNECT_CAR");
		carEventFilter.addAction("DISCONNECT_CAR");
		registerReceiver(myBroadcastReceiver, carEventFilter);


		mBleReceiver = new BleReceiver();
		// BleReceiver follows the system Bluetooth on/off changes while this screen lives.
		IntentFilter bluetoothStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBleReceiver, bluetoothStateFilter);

		carMessageHandler = new CarMessageHandler(this);
		carControlGifHandler = new CarControlGifHandler(this, car_control_yhbb_gif);


		startService(new Intent(this, BleService.class));

		playHelp = new PlayHelp(this);

        yyySendOrder();

		setMyCar();
        getAdvertList();

		updateApp();

		// Automatic lock and unlock done by the BLE layer are still logged to the command history.
		bleHandler.setSendOrderListener(new BleHandler.SendOrderListener() {
			@Override
			public void autoLock() {
				postCommandHis("LOCK");
			}

			@Override
			public void autoUnLock() {
				postCommandHis("UNLOCK");
			}
		});

		// Starts the status poll, which reschedules itself every 3 seconds.
		getCarNetData();

		// A tap on this view sends the BLE login and shows the returned order text in a toast.
		findViewById(R.id.dgfsdgsdg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String loginOrder = bleHandler.sendLogin();
				Toast.makeText(context,loginOrder,Toast.LENGTH_LONG).show();

			}
		});

	}

	// Shaking the phone four times sends the shake command
	private  void yyySendOrder() {
        shakeListener = new ShakeListener(this);
        shakeListener.setSPEED_SHRESHOLD(2000);
        shakeListener.setStopTime(15);
        shakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                if (isPause) {
                    return;
                }
                shake_count++;
                Log.d("onShake","onShake: "+shake_count);
                // On the fourth shake the counter resets first, so even when a later check
                // returns, the next shakes start a new count.
                if (shake_count >= 4) {
                    shake_count = 0;
                    // The shake feature counts as switched on when the preference was never
                    // stored.
                    if (!SPHandler.sSharedPreference.getBoolean(SPHandler.YYY_KS_NO_OFF, true)) {
                        return;
                    }

                    if (isPay()) {
                        return;
                    }

                    // Online network cars get network order 5 with result state 2, so the result
                    // shows as a lock; a BLE link gets sendCloseWin2 instead. Both are logged as
                    // LOCK.
                    if(isOnline&&isNET){
                        SendDeviceCmd(OrderHandler.getNetOrder(5));
                        sendNetOderState = 2;
                        postCommandHis("LOCK");
                    }else if (is_connect_ble) {
                        bleHandler.sendCloseWin2();
						postCommandHis("LOCK");
                    }else {
						ActionDialog.showToast(YhbbCarControlActivity.this, false, "连接设备后才能发指令！");
                    }

                    // The sound plays after every branch, including the toast shown when nothing
                    // is connected.
                    playHelp.play(R.raw.shake);
                }
            }

            @Override
            public void onStopShake() {
                Log.d("ccShake", "onStopShake");
                shake_count = 0;

            }
        });
	}

	/**
	 * Reads the days left as a JSON number, which arrives as a Double, and truncates it, so 15.0
	 * becomes 15. It saves the value and runs isPay at once, so a due renewal shows without
	 * waiting for a command.
	 */
	private void getOverTime(){
		HttpApi.getOverTime(this, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				ResultBean resultBean = GsonUtils.jsonToBeanDirect(
						result, ResultBean.class);
				if(resultBean.getObj()!=null){
					deadline = (int) ((Double) resultBean.getObj()).doubleValue();
					SPHandler.put("DEAD_LINE", deadline);
					isPay();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen re-enables shakes and refreshes the days left, which may show
		// the renewal dialog.
		isPause = false;
		getOverTime();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceiver);
		unregisterReceiver(mBleReceiver);
		bleHandler.removeBleHandlerListener(mBleHandlerListener);
		bleHandler.destroy();
		// Ends the 3-second status poll and the other delayed posts of this screen.
		mCommonHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Fetches the car list only when there is a connection. The stored list is used right away
	 * either way, and the response runs the same setup again through code 10004.
	 */
	private void setMyCar() {
        if (VerifyUtils.isHasNet(this)) {
            HttpApi.getCarList(this, httpResultCallBack);
        }
		initMyCar();
		autoConnectBle();
	}

	/**
	 * Picks the chosen car from the stored list: the saved carDId if it is still in the list, else
	 * the first car. An empty list stores a blank car, and a null list leaves everything as it is.
	 */
	private void initMyCar() {
        final List<CarBean> list = SPHandler.getDataList("carall");
        if (list != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPopupWindowCarList.setCarList(list);
                }
            });
            if (list.isEmpty()) {
                SPHandler.putChooseCar(new CarBean());
            } else {
                String carDId = SPHandler.sSharedPreference.getString("carDId", "");
                if(!VerifyUtils.isNull(carDId)) {
                    boolean isSave = false;
                    for (CarBean carBean : list) {
                        if (carDId.equals(carBean.getCode())) {
                            isSave = true;
                            SPHandler.putChooseCar(carBean);
                            break;
                        }
                    }
                    if (!isSave) {
                        CarBean carBean = list.get(0);
                        SPHandler.putChooseCar(carBean);
                    }
                } else {
                    CarBean carBean = list.get(0);
                    SPHandler.putChooseCar(carBean);
                }
            }
            setCar();
        }
	}

	/**
	 * Reads the chosen car from preferences on the UI thread and derives the transport flags from
	 * cateCode. A code containing AMJ-ST sets both isNET_ST and isNET, AMJ-NET sets only isNET,
	 * and any other code clears both and hides the signal icon.
	 */
	private void setCar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                String carNum = SPHandler.sSharedPreference.getString("KEY_CAR_NUM", "");

                String cateCode = SPHandler.sSharedPreference.getString("cateCode", "");

                if (VerifyUtils.isNull(carNum)) {
					carNum = "添加车辆";
				}
				car_control_yhbb_carNum.setText(carNum);
				if(cateCode.contains("AMJ-ST")){
					isNET_ST = true;
				}else {
					isNET_ST = false;
				}
				if(cateCode.contains("AMJ-NET")||cateCode.contains("AMJ-ST")){
                    img_signal.setVisibility(View.VISIBLE);
                    isNET = true;
				}else {
                    img_signal.setVisibility(View.GONE);

                    state_txt.setText("车辆控制");
                    isNET = false;
				}
                // The icon of grid position 2 depends on the ST flag; any exception here is
                // swallowed so the flag is still saved below.
                try {
                    List<MenuBean> mMenuList = carControlAdapter.getDataList();
                    if(isNET_ST){
                        mMenuList.get(2).setIcon(R.mipmap.car_find_2);
                    }else {
                        mMenuList.get(2).setIcon(R.mipmap.car_find);
                    }
                    carControlAdapter.notifyDataSetChanged();
                }catch (Exception e){}

				SPHandler.mEditor.putBoolean("isNET", isNET);
				SPHandler.mEditor.commit();
			}
		});
	}

	// Refreshes the car's network state every 3 seconds
	void getCarNetData(){
		// The next poll is scheduled right after the request, not after its answer, so polls keep
		// a 3 s rhythm even when a request is slow or fails.
		HttpApi.getCarNetData(context, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String result, int request_code) {
				CarNetDataBean carNetDataBean = GsonUtils.jsonToBeanDirect(
						result, CarNetDataBean.class);
				updateCarNetData(carNetDataBean);
			}
		});
		mCommonHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getCarNetData();
			}
		}, 3000);
	}



    /**
     * Counts whole minutes by integer division, so 3 min 59 s gives 3 and returns false, while 4
     * min returns true. The string is parsed in the device's time zone, and a null or unparseable
     * value returns false, which counts as recent.
     */
    public static boolean isTimeGreaterThan3Minutes(String givenTimeStr) {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date givenTime = formatter.parse(givenTimeStr);
            long differenceInMillis = currentTime.getTime() - givenTime.getTime();
            long differenceInMinutes = differenceInMillis / (60 * 1000);
            return differenceInMinutes > 3;
        } catch (Exception e) {
            return false;
        }
    }


	/**
	 * Only the first car in the response is used. It is online when IsOnline equals True and
	 * itvtime is no more than 3 whole minutes old; the flag is also saved to preferences.
	 */
	public void updateCarNetData(final CarNetDataBean carNetDataBean){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(carNetDataBean.getList()!=null&&carNetDataBean.getList().getCar()!=null
						&&carNetDataBean.getList().getCar().size()>0){
					final CarNetDataBean.MyList.Car car = carNetDataBean.getList().getCar().get(0);
					car.getGprs();
					if("True".equals(car.getIsOnline())&&!isTimeGreaterThan3Minutes(car.getItvtime())){
						isOnline = true;
					}else {
						isOnline = false;
					}

					SPHandler.mEditor.putBoolean("isOnline", isOnline);
					SPHandler.mEditor.commit();

					// is_stop resets on every poll and is set only for an online car whose status
					// text names the engine as started (2) or stopped (1). If both words appear,
					// stopped wins because it is checked last.
					is_stop = -1;
					if(isOnline){
						img_signal.setImageResource(R.mipmap.signal5);
						state_txt.setText("车辆控制");
						if(car.getSta()!=null){
							if(car.getSta().contains("启动")){
								state_txt.setText("已启动");
								is_stop = 2;
							}
							if(car.getSta().contains("熄火")){
								state_txt.setText("已熄火");
								is_stop = 1;
							}
						}
					}else {
						img_signal.setImageResource(R.mipmap.signal0);
						state_txt.setText("已离线");
					}

					// Cars without network support keep the plain label whatever the poll says.
					if(!isNET){
						state_txt.setText("车辆控制");
					}

				}else {
					// A missing or empty car list counts as offline.
					isOnline =  false;
					SPHandler.mEditor.putBoolean("isOnline", isOnline);
					SPHandler.mEditor.commit();
					img_signal.setImageResource(R.mipmap.signal0);
				}
			}
		});
	}

	/**
	 * After a car switch, for network cars with Bluetooth on and a bound device id, stops the
	 * current BLE session and scans for the new device. The link stays marked down until the
	 * connect callback reports success.
	 */
	private void ble_ret_net(){
		if(!isNET){
			return;
		}
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBluetoothAdapter != null ){
			if(!mBluetoothAdapter.isEnabled()){
				return;
			}

			Constant.DEVICE_ID = SPHandler.sSharedPreference.getString("carDId", "");
			if(Constant.DEVICE_ID==null||"".equals(Constant.DEVICE_ID)){
				return;
			}
			bleHandler.stop();
			bleHandler.startScan(Constant.DEVICE_ID, 2000L);
			car_control_yhbb_ble.setImageResource(R.mipmap.home_langyao2);
			is_connect_ble = false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AuthorityHandler.checkResult(this, requestCode, grantResults);
	}

	private void initDialog(boolean execute, String msg) {
		if (TextUtils.isEmpty(msg)) {
			execute = false;
			msg = "车辆正在行驶，为了保证行驶安全，暂不能触发控制指令";
		}
		if (!msg.contains("OBD-OPEN-AC")) {
			try {
				ActionDialog.showToast(YhbbCarControlActivity.this, execute, msg);
			} catch (Exception e) {
			}
		}

		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					sleep(1000);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (mDialog != null) {
									mDialog.mdismiss();
									mDialog = null;
								}
							} catch (NullPointerException e) {
								mDialog = null;
							}
						}
					});

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	@Override
	public void onClick(View v) {

		// The share check is a separate if, so a share tap is handled here and matches none of the
		// branches below.
		if (v.getId() == R.id.car_control_yhbb_share_ll) {
			if (mShareRecordCount > 0) {
				shareDialog.show(1);
			} else {
				shareDialog.show(0);
			}
        }

		if (v.getId() == R.id.car_control_yhbb_ble_ll) {
			isCheckBle = true;
			// Button tap: isCheckBle forces the enable prompt when Bluetooth is off, and isCheck
			// opens the scan screen once the scan has started.
			gotoConnectBluetooth(true, false);
		} else if (v.getId() == R.id.car_control_yhbb_carNum_ll) {
			mPopupWindowCarList.show(v);
			// The arrow is flipped while the car list is open.
			car_control_yhbb_carNum_arrow.setRotation(180);
		} else if (v.getId() == R.id.car_control_yhbb_about) {
			startActivity(new Intent(YhbbCarControlActivity.this, MyActivity.class));
		}
	}

	/**
	 * Called by the share dialog and by the share-list response; it saves the count and shows the
	 * shared icon for any positive count.
	 */
	@Override
	public void callBack(int shareCount) {
		mShareRecordCount = shareCount;
        SPHandler.put("control_share_count",mShareRecordCount);
		if (mShareRecordCount > 0) {
			car_control_yhbb_share.setImageResource(R.mipmap.shared);
        }else {
			car_control_yhbb_share.setImageResource(R.mipmap.share);
        }
	}

	private boolean isConnectBle;
	/**
	 * Starts a background scan for the bound device without opening the scan screen; it does
	 * nothing when no device id is stored.
	 */
	private void autoConnectBle() {

		Constant.DEVICE_ID = SPHandler.sSharedPreference.getString(
				"carDId", "");

		if (Constant.DEVICE_ID == null || "".equals(Constant.DEVICE_ID)) {

            return;
        }
        if (isConnectBle) {
            return;
        }
        isConnectBle = false;
		gotoConnectBluetooth(false, false);
	}

	/**
	 * isCheck opens the scan screen and isChange marks a car switch. With Bluetooth off, network
	 * cars are left alone unless the user pressed the Bluetooth button, since they can still use
	 * the network; others get the system enable request. With Bluetooth on, the current session is
	 * destroyed first so the scan targets the stored device.
	 */
	private void gotoConnectBluetooth(boolean isCheck,boolean isChange) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				if (isNET&&!isCheckBle) {
					return;
				}
				isCheckBle = false;
				Intent enableBtIntent = new Intent(
						android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1001);
			} else {

				Constant.DEVICE_ID = SPHandler.sSharedPreference.getString(
						"carDId", "");

				if (Constant.DEVICE_ID == null
						|| "".equals(Constant.DEVICE_ID)) {
					ActionDialog.showToast(this, false, "请添加设备");
					return;
				}
				bleHandler.destroy();
				// On a car switch no scan starts here. The user is asked to reconnect only when
				// the switch came from the car list (isCarChosenFromList). The flag is then
				// cleared so one switch asks only once.
				if (isChange) {
					if (isCarChosenFromList) {
						reconnectDialog
								.setHintMsg("切换车辆，已断开蓝牙，是否重连？", "取消", "确定")
								.setLeft(true).setSwitch(false).setCancel(false)
								.show(car_control_yhbb_carNum_ll);
					}
					isCarChosenFromList = false;
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							img_signal.setImageResource(R.mipmap.signal0);
						}
					}, 2000);
				} else {
					bleHandler.startScan(Constant.DEVICE_ID, 2000L);
				}
				if (isCheck) {
					Intent intent = new Intent(context,
							BluetoothScanActivity.class);
					startActivity(intent);
				}
			}
		} else {
			ActionDialog.showToast(this, false, "手机没有蓝牙模块");
		}
	}

	private void showCarGif(){
		if(controlAd==null){
			return;
		}
	}

	/**
	 * Choosing the car already selected changes nothing but the key refresh. A new choice is saved
	 * first, because setCar, gotoConnectBluetooth and ble_ret_net read the new carDId and cateCode
	 * from preferences; the days left and network state for it are then fetched.
	 */
	private PopupWindowCarList.CarCallBack mCarCallBack = new PopupWindowCarList.CarCallBack() {
		@Override
		public void selectCarCallBack(CarBean carBean) {
			if (!SPHandler.sSharedPreference.getString("carDId", "").equals(carBean.getCode())) {
				SPHandler.putChooseCar(carBean);
				setCar();
				initBanner();
				isCarChosenFromList = true;
				gotoConnectBluetooth(false, true);
				ble_ret_net();
				getOverTime();
				getCarNetData();

			}
			SPHandler.updateKey();
		}

		@Override
		public void addCarCallBack() {

		}
	};

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// UPDATE_CAR_LIST reloads the car list and DISCONNECT_CAR stops the BLE session.
			if ("UPDATE_CAR_LIST".equals(intent.getAction())) {
				setMyCar();
            } else if ("CONNECT_CAR".equals(intent.getAction())) {
			} else if ("DISCONNECT_CAR".equals(intent.getAction())) {
				bleHandler.stop();
			}
		}
	}

	/**
	 * Shows the update dialog on the UI thread when the server's version code is at least the
	 * installed one and no update is already running.
	 */
	private void updateApp() {
		HttpApi.getAppVersion(YhbbCarControlActivity.this,
				new OkHttpWrapper.HttpResultCallBack() {
					@Override
					public void httpResultCallBack(int code, String result, int request_code) {
						final AppVersionBean appVersionBean = GsonUtils.jsonToBean(result,
								AppVersionBean.class);
						if (appVersionBean.getVersionCode() >= ApkInfo.VERSION_CODE) {
							if(!UpdateService.sIsUpdating)
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UpDataUtils.updataDolag(
											YhbbCarControlActivity.this,
											appVersionBean);
								}
							});
						}
					}
				});
	}

	/**
	 * Back sends the task to the background instead of finishing, so the activity, its BLE
	 * listener and its status poll stay alive.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
}
