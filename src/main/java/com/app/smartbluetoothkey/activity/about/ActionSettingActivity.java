/*
 * Lets the user pick the open-window, close-window, open-box and find-car actions, a sensitivity
 * level and a toggle, stored through OrderHandler and SPHandler and shown by setUI. Close-window
 * and sensitivity choices must also reach the device: over BLE through BleHandler when connected,
 * or as a network command sent by SendDeviceCmd and confirmed by polling GetOrderList. The pending
 * choice waits in sendOrderType and sendOrderVal until updateOrderRet saves it, so the stored
 * value changes only after the send counts as done. With neither link, toBleScan offers to open
 * the Bluetooth scan screen.
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.BluetoothScanActivity;
import com.app.smartbluetoothkey.activity.main.YhbbCarControlActivity;
import com.app.smartbluetoothkey.adapter.BaseRecyclerAdapter;
import com.app.smartbluetoothkey.bean.GetOrderListBean;
import com.app.smartbluetoothkey.dialog.BottomListDialog;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.handle.BleHandler;
import com.app.smartbluetoothkey.handle.OrderHandler;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;

public class ActionSettingActivity extends BaseActivity {

	private TextView open_win_action,close_win_action,open_box_action,find_car_action,tv_mine_sensitivity;
	private ImageView img_yyy_off_no;
	private RelativeLayout rl_close_win_action,rl_open_win_action,rl_open_box_action,rl_find_car_action,rl_mine_sensitivity;
	private LoadDialog loadDialog;
	private BleHandler bleHandler;
	/**
	 * One BottomListDialog per setting; each is built once in onCreate with its string array and
	 * reused on every show.
	 */
	private BottomListDialog close_win_action_dialog,open_win_action_dialog,open_box_action_dialog,find_car_action_dialog,sensitivity_dialog;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_setting);

		((TextView) findViewById(R.id.tv_title)).setText("动作设定");

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

        bleHandler = BleHandler.getInstance();
        bleHandler.addBleHandlerListener(mBleHandlerListener);

		confirmDialog = new ConfirmDialog(this);
		loadDialog = new LoadDialog(this);
		
		open_win_action = (TextView)findViewById(R.id.open_win_action);
		
		close_win_action = (TextView)findViewById(R.id.close_win_action);
		
		open_box_action = (TextView)findViewById(R.id.open_box_action);
		
		find_car_action = (TextView)findViewById(R.id.find_car_action);
		
		// setUI writes into the four action TextViews, so it must run after they are found.
		setUI();

		img_yyy_off_no = (ImageView)findViewById(R.id.img_yyy_off_no);
		// The first draw reads the toggle with a default of true, so an unset preference shows the
		// home_no image.
		updateNoOff2(SPHandler.YYY_KS_NO_OFF, img_yyy_off_no);
		img_yyy_off_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag, reading it with default true to match the first draw;
				// after this put the key exists, so the false default in updateNoOff does not come
				// into play.
				SPHandler.put(SPHandler.YYY_KS_NO_OFF, !SPHandler.sSharedPreference.getBoolean(SPHandler.YYY_KS_NO_OFF, true));
				updateNoOff(SPHandler.YYY_KS_NO_OFF, img_yyy_off_no);
			}
		});

		rl_close_win_action = (RelativeLayout)findViewById(R.id.rl_close_win_action);
		close_win_action_dialog = new BottomListDialog(this);
		close_win_action_dialog.setList(R.array.close_win_action_list);
		rl_close_win_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close_win_action_dialog.show(rl_close_win_action);
			}
		});
		close_win_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int position, int viewType) {
				// The close-window choice is sent to the device only when the isNET preference is
				// true; otherwise it is saved locally at once with no device round trip.
				if(SPHandler.sSharedPreference.getBoolean("isNET",false)){
					// Remembers what is being sent so updateOrderRet can save it after success;
					// type 3 marks the close-window setting.
					sendOrderType = 3;
					sendOrderVal = position;

					// The network path is taken only if the car is reported online and BLE is not
					// connected; a live BLE link wins even when online.
					if(YhbbCarControlActivity.isOnline&&!BleHandler.is_connect_success){
						SendDeviceCmd(bleHandler.sendOpenWinNum_n((byte) position));
					}else {
						if(BleHandler.is_connect_success){
							loadDialog.show("发送指令中...");

							bleHandler.sendOpenWinNum((byte) position);
							isSendOrder = true;
							// BLE sends get no confirmation here: after 1500 ms the choice is
							// taken as applied, saved, and the loading dialog closed.
							mCommonHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									updateOrderRet();
									loadDialog.dismiss();
								}
							},1500);
						}else {
							toBleScan();
							// Returning skips the dismiss below, so the list stays open behind the
							// scan prompt.
							return;
						}
					}
				}else{
					OrderHandler.save_close_win_action(position);
					setUI();
				}
				close_win_action_dialog.dismiss();
			}
		});
		

		rl_open_win_action = (RelativeLayout)findViewById(R.id.rl_open_win_action);
		open_win_action_dialog = new BottomListDialog(this);
		open_win_action_dialog.setList(R.array.open_win_action_list);
		rl_open_win_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open_win_action_dialog.show(rl_open_win_action);
			}
		});
		open_win_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int position, int viewType) {
				// Open-window, open-box and find-car choices are only saved locally and never sent
				// to the device.
				OrderHandler.save_open_win_action(position);
				setUI();
				open_win_action_dialog.dismiss();
			}
		});
		
		
		rl_open_box_action = (RelativeLayout)findViewById(R.id.rl_open_box_action);
		open_box_action_dialog = new BottomListDialog(this);
		open_box_action_dialog.setList(R.array.open_box_action_list);
		rl_open_box_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open_box_action_dialog.show(rl_open_win_action);
			}
		});
		open_box_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int position, int viewType) {
				OrderHandler.save_open_box_action_key(position);
				setUI();
				open_box_action_dialog.dismiss();
			}
		});
		
		
		rl_find_car_action = (RelativeLayout)findViewById(R.id.rl_find_car_action);
		find_car_action_dialog = new BottomListDialog(this);
		find_car_action_dialog.setList(R.array.find_car_action_list);
		rl_find_car_action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				find_car_action_dialog.show(rl_find_car_action);
			}
		});
		find_car_action_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
			@Override
			public void onItemClick(String data, int position, int viewType) {
				OrderHandler.save_find_car_action_key(position);
				setUI();
				find_car_action_dialog.dismiss();
			}
		});

		rl_mine_sensitivity = findViewById(R.id.rl_mine_sensitivity);
		tv_mine_sensitivity = findViewById(R.id.tv_mine_sensitivity);
		rl_mine_sensitivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sensitivity_dialog.show(rl_mine_sensitivity);
			}
		});

		// Built after the row's click listener is set; this works because the listener reads the
		// field only when clicked, after onCreate has finished.
		sensitivity_dialog = new BottomListDialog(this);
		sensitivity_dialog.setList(R.array.sensitivity_list);
			sensitivity_dialog.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
				@Override
				public void onItemClick(String data, int position, int viewType) {
					sendOrderType = 4;
					// The position maps to a device value through sensitivity_val_list: position 0
					// sends 1, position 1 sends 0, position 2 sends 2.
					sendOrderVal = sensitivity_val_list[position];

					// Unlike the close-window path, the isNET check is part of the network
					// condition here; when it fails, a connected BLE link is still used, and with
					// neither link the scan prompt appears.
					if(YhbbCarControlActivity.isOnline&&!BleHandler.is_connect_success&&SPHandler.sSharedPreference.getBoolean("isNET",false)){
						SendDeviceCmd(bleHandler.sendSensitivity_n((byte) sensitivity_val_list[position]));
					}else {
						if(BleHandler.is_connect_success){
							loadDialog.show("发送指令中...");

							bleHandler.sendSensitivity((byte) sensitivity_val_list[position]);
							isSendOrder = true;
							mCommonHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									updateOrderRet();
									loadDialog.dismiss();
								}
							},1500);
						}else {
							toBleScan();
							return;
						}
					}

					sensitivity_dialog.dismiss();
				}
			});

		updateSensitivity();

		String cateCode = SPHandler.sSharedPreference.getString("cateCode", "");
		// The sensitivity row is only made visible for these two category codes; nothing here
		// hides it for other codes.
		if(cateCode.equals("AMJ-NET-SEN")||cateCode.equals("AMJ-ST-SEN")){
			rl_mine_sensitivity.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// BleHandler is one shared object: the listener added in onCreate would keep this screen.
		bleHandler.removeBleHandlerListener(mBleHandlerListener);
	}

	/**
	 * Reverses the mapping used when choosing: it finds the index whose value equals the stored
	 * sensitivity and shows that label, so a stored 0 shows the label at index 1. If no value
	 * matches, the text is left unchanged.
	 */
	private void updateSensitivity(){
		int sensitivity = OrderHandler.get_sensitivity();
		String[] sensitivityList = context.getResources().getStringArray(R.array.sensitivity_list);
		for (int i = 0; i < sensitivity_val_list.length; i++) {
			if(sensitivity == sensitivity_val_list[i]){
				tv_mine_sensitivity.setText(sensitivityList[i]);
			}
		}
	}

	/**
	 * Sends the command text and then, whatever the reply, resets the poll counter and starts
	 * polling the order list 2000 ms later; the reply code itself is not checked.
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
	 * Each call counts one poll. Success is any entry whose cmd is BLE with IsOK or IsReceive
	 * equal to True, which saves the pending choice. Otherwise it retries every 2000 ms until the
	 * limit below is reached.
	 */
	private void GetOrderList(final String command){
		sendCmdNum++;
		HttpApi.GetOrderList(context, new OkHttpWrapper.HttpResultCallBack() {
			@Override
			public void httpResultCallBack(int code, String content, int flag) {

				GetOrderListBean getOrderListBean = GsonUtils.jsonToBeanDirect(content, GetOrderListBean.class);
				if(getOrderListBean.getData()!=null){
					for (int i = 0; i < getOrderListBean.getData().size(); i++) {
						if("BLE".equals(getOrderListBean.getData().get(i).getCmd())){
							if("True".equals(getOrderListBean.getData().get(i).getIsOK())||"True".equals(getOrderListBean.getData().get(i).getIsReceive())){
								updateOrderRet();
								loadDialog.dismiss();
								return;
							}
						}
					}
				}

				// sendCmdNum reaches 5 on the fifth poll, so at most five order-list requests are
				// made per command, about ten seconds of waiting before the failure toast.
				if(sendCmdNum>=5){
					loadDialog.dismiss();
					if(sendOrderType==3){
						showSendNetMsg("升窗动作设定失败，请重新设定");
					}else{
						showSendNetMsg("设定失败，请重新设定");
					}
					return;
				}

				mCommonHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetOrderList(command);
					}
				},2000);
			}
		},command);
	}

	/**
	 * Runs its work on the UI thread because it is also reached from HTTP callbacks. Only types 3
	 * and 4 save anything, and the reset to -1 afterwards means a repeated call just closes the
	 * dialog without saving again.
	 */
	private void updateOrderRet(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadDialog.dismiss();
				if(sendOrderType==3){
					OrderHandler.save_close_win_action(sendOrderVal);
					Toast.makeText(context,"升窗动作设定成功",Toast.LENGTH_LONG).show();
					setUI();
				}
				if(sendOrderType==4){
					OrderHandler.save_sensitivity(sendOrderVal);
					Toast.makeText(context,"设定成功",Toast.LENGTH_LONG).show();
					updateSensitivity();
				}
				sendOrderType = -1;
			}
		});
	}

    /**
     * All four callbacks are empty: this screen reacts to nothing BleHandler reports and instead
     * reads BleHandler.is_connect_success when a choice is made.
     */
    private BleHandler.BleHandlerListener mBleHandlerListener = new BleHandler.BleHandlerListener() {
        @Override
        public void updateStatus(BleHandler.BleConnectStatus status) {

        }

        @Override
        public void updateRssi(byte rssi) {

        }

        @Override
        public void updateAnswer(String cmd) {
        }

        @Override
        public void updateOrderStatus(int status) {
        }
    };

	/**
	 * Each stored action value is used directly as an index into its string array, so it must lie
	 * within that array's length.
	 */
	private void setUI() {		
		open_win_action.setText(this.getResources().getStringArray(R.array.open_win_action_list)[OrderHandler.get_open_win_action()]);

		close_win_action.setText(this.getResources().getStringArray(R.array.close_win_action_list)[OrderHandler.get_close_win_action()]);

		open_box_action.setText(this.getResources().getStringArray(R.array.open_box_action_list)[OrderHandler.get_open_box_action()]);

		find_car_action.setText(this.getResources().getStringArray(R.array.find_car_action_list)[OrderHandler.get_find_car_action()]);
	}
	
	
	/**
	 * Same as updateNoOff2 except that a missing key reads as false; it is called only right after
	 * a put, when the key is present.
	 */
	private void updateNoOff(String key,ImageView img_yyy_off_no){
		boolean yyy_ks_no_off = SPHandler.sSharedPreference.getBoolean(key, false);
		if(yyy_ks_no_off){
			img_yyy_off_no.setImageDrawable(getResources().getDrawable(R.mipmap.home_no));
		}else{
			img_yyy_off_no.setImageDrawable(getResources().getDrawable(R.mipmap.home_off));
		}
	}
	
	/**
	 * Used for the first draw, where an unset toggle counts as on and shows home_no.
	 */
	private void updateNoOff2(String key,ImageView img_yyy_off_no){
		boolean yyy_ks_no_off = SPHandler.sSharedPreference.getBoolean(key, true);
		if(yyy_ks_no_off){
			img_yyy_off_no.setImageDrawable(getResources().getDrawable(R.mipmap.home_no));
		}else{
			img_yyy_off_no.setImageDrawable(getResources().getDrawable(R.mipmap.home_off));
		}
	}

	/**
	 * Created while the activity is built on the main thread, so the posted retries and the BLE
	 * delay run on the UI thread.
	 */
	private Handler mCommonHandler = new Handler();
	/**
	 * -1 means no pending setting; 3 is close-window, 4 is sensitivity.
	 */
	private int sendOrderType = -1;
	private boolean isSendOrder = false;
	private int sendOrderVal = 0;
	/**
	 * Device sensitivity values indexed by the item's position in the sensitivity_list array.
	 */
	private int[] sensitivity_val_list = {1,0,2};
	/**
	 * Poll count for the current network command; SendDeviceCmd resets it and GetOrderList raises
	 * it.
	 */
	private int sendCmdNum = 0;

	/**
	 * Posts to the UI thread because GetOrderList calls it from its HTTP callback.
	 */
	private void showSendNetMsg(final String content){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context,content,Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Reconfigures the shared confirmDialog each time; its right button opens
	 * BluetoothScanActivity. The prompt is anchored to the close-window row for both settings that
	 * call it.
	 */
	private void toBleScan() {
		confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			@Override
			public void onClickLeft(View v) {
				confirmDialog.dismiss();
			}

			@Override
			public void onClickRight(View v, int result) {
				confirmDialog.dismiss();
				Intent intent = new Intent(context, BluetoothScanActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void onClickCancel(View v) {

			}

			@Override
			public void onClickSwitch(View v, int result) {

			}
		});
		confirmDialog.setHintMsg("设备没联网，请连接蓝牙使用", "取消", "确定")
				.setLeft(true).setSwitch(false)
				.setCancel(false)
				.show(rl_close_win_action);
	}
}
