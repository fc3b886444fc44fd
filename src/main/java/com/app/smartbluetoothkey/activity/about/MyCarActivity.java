/*
 * Lists the user's cars from the server and lets the user add, edit, delete or renew them.
 * initCarList fetches the list, and its callback refills mCarBeans on the main thread; mCarAdapter
 * reads that same list. A row's delete icon stores the car in mCarBean and opens a confirmation
 * dialog. Confirming sends a delete request, whose reply goes through mHttpResultCallBack to
 * handler, which updates the list, the saved car data and the broadcasts. A receiver registered in
 * init and unregistered in onDestroy reloads the list when "MY_CAR_UPDATE_CAR_LIST" arrives.
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.car.AddCarActivity;
import com.app.smartbluetoothkey.adapter.CommonAdapter;
import com.app.smartbluetoothkey.adapter.CommonViewHolder;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.RemindDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyCarActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    ImageView iv_back;
    /**
     * The adapter is built on this exact object, so it is never reassigned, only emptied and
     * refilled.
     */
    private List<CarBean> mCarBeans = new ArrayList<>();
    private ListView lv_car;
    private RemindDialog mDeleteHintDialog;
    private LinearLayout mycar_delect_ll;
    private LinearLayout mycar_add_ll;
    /**
     * The car the open delete dialog refers to, set by a row's delete icon. It is read both when
     * the user confirms and when the delete reply arrives.
     */
    private CarBean mCarBean;
    /**
     * False at start, so the delete icons stay hidden until the delete button is pressed once.
     */
    private boolean isDelete;
    private LoadDialog loadDialog;
    // 广播
    private MyBroadcastReceiver myBroadcastReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in init, which onCreate always runs, so the receiver exists
        // here.
        unregisterReceiver(myBroadcastReceiver);
    }

    private void init(){
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        loadDialog=new LoadDialog(this);
        mDeleteHintDialog =new RemindDialog(this,"是否删除车辆？","否","是",mOnClickCallBack);
        lv_car = findViewById(R.id.lv_car);
        lv_car.setOnItemClickListener(this);
        // mCarAdapter and mOnClickCallBack are field initializers, so they already exist when
        // onCreate runs, even though they are declared further down.
        lv_car.setAdapter(mCarAdapter);
        mycar_delect_ll = findViewById(R.id.mycar_delect_ll);
        mycar_add_ll = findViewById(R.id.mycar_add_ll);
        mycar_delect_ll.setOnClickListener(this);
        mycar_add_ll.setOnClickListener(this);
        initCarList();

        // 广播
        this.myBroadcastReceiver = new MyBroadcastReceiver();
        // Other screens must send this exact action string to make this screen reload its list.
        IntentFilter intentFilter = new IntentFilter("MY_CAR_UPDATE_CAR_LIST");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }
    //车辆列表
    private void initCarList(){
        HttpApi.getCarList(this, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int httpTag, String result, int flag) {
                // Only replies tagged 10004 are handled. Any other tag, including a failed
                // request, leaves the current list untouched.
                if (httpTag==10004){
                    final List<CarBean> carBeans = GsonUtils.jsonToBeans(result,CarBean.class);
                    if (!carBeans.isEmpty()){
                        // The list is cleared in place because the adapter holds this same list
                        // object; assigning a new list would leave the adapter showing the old
                        // one. An empty response keeps the old rows. It is changed on the main
                        // thread, where the list view reads it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mCarBeans.removeAll(mCarBeans);
                                mCarBeans.addAll(carBeans);
                                mCarAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.mycar_delect_ll:
                // Toggling alone changes nothing on screen; notifyDataSetChanged makes every
                // visible row rebind so that setViewData reads the new flag.
                isDelete=!isDelete;
                mCarAdapter.notifyDataSetChanged();
                break;
            case R.id.mycar_add_ll:
                Intent intent= new Intent(this, AddCarActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Field initializers run in declaration order, so mCarBeans is already non-null when it is
     * handed to the adapter here.
     */
    private CommonAdapter<CarBean> mCarAdapter =new CommonAdapter<CarBean>(this,mCarBeans,R.layout.item_my_car) {
        @Override
        public void setViewData(int position, CommonViewHolder holder, CarBean bean) {
            ImageView iv_deleteCar =(ImageView) holder.getView(R.id.iv_deleteCar);
            TextView item_my_car_carNum=(TextView) holder.getView(R.id.item_my_car_carNum);
            TextView item_my_car_num=(TextView) holder.getView(R.id.item_my_car_num);
            TextView buy=(TextView)holder.getView(R.id.buy);
            // Visibility is set on every bind because row views are reused, and a reused row would
            // otherwise keep the previous state.
            if (isDelete){
                iv_deleteCar.setVisibility(View.VISIBLE);
            }else {
                iv_deleteCar.setVisibility(View.GONE);
            }
            item_my_car_carNum.setText(bean.getCarNo());
            item_my_car_num.setText("设备号 "+bean.getCode());
            // Listeners are replaced on each bind so that a reused row acts on the car now shown,
            // not the one it showed before.
            iv_deleteCar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCarBean=bean;
                    mDeleteHintDialog.show();
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int deadline = SPHandler.sSharedPreference.getInt("DEAD_LINE", 0);
                    // The stored SIM number and this car's code (sent as "DID") go to
                    // RechargeActivity, which prefers DID over any other device id.
                    String simNo = SPHandler.sSharedPreference.getString("SIM_NO", "");
                    startActivity(new Intent(context,RechargeActivity.class).putExtra("simNo",simNo).putExtra("DID",bean.getCode()));
                }
            });
        }
    };
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's car from the adapter, so position maps straight into mCarBeans.
        CarBean carBean = (CarBean) parent.getAdapter().getItem(position);
        startActivity(new Intent(this, EditCarActivity.class).putExtra(EditCarActivity.EXTRA_CAR_BEAN, carBean));
    }
    private RemindDialog.OnClickCallBack mOnClickCallBack =new RemindDialog.OnClickCallBack() {
        @Override
        public void onClickCallBack(RemindDialog remindDialog, View view, String content, int position) {
            switch (view.getId()){
                // Only the right-hand button sends the delete request; taps on other views do
                // nothing here.
                case R.id.bt_hintRight:
                    if (mCarBean!=null){
                        loadDialog.show();
                        // The loading dialog shown just above is dismissed in handler, on success
                        // and on failure alike.
                        HttpApi.delCar(MyCarActivity.this, mHttpResultCallBack,mCarBean.getCode());
                    }
                    break;
            }
        }
    };
    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack =new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int httpTag, String result, int flag) {
            // The tag and the parsed answer are forwarded, so the list and dialogs are updated on
            // the main thread.
            handler.obtainMessage(httpTag, GsonUtils.jsonToResultBean(result)).sendToTarget();
        }
    };
    /**
     * Built during construction on the main thread, so it handles messages on the main looper,
     * where the list and the dialogs may be touched.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Success needs both tag 10008 and a result code of 0. Any other combination is
            // treated as a failed delete.
            if (msg.what==10008 && ((ResultBean) msg.obj).getCode()==0){//删除成功
                mCarBeans.remove(mCarBean);
                mCarAdapter.notifyDataSetChanged();
                ActionDialog.showToast(MyCarActivity.this,true,"删除成功");

                // If the deleted car is the currently chosen one (its code equals the stored
                // "carDId"), the choice is reset to an empty CarBean and the disconnect broadcast
                // is sent.
                String carDId = SPHandler.sSharedPreference.getString("carDId", "");
                if (carDId.equals(mCarBean.getCode())){
                    SPHandler.putChooseCar(new CarBean());
                    // 通知断开当前车辆
                    sendBroadcast(new Intent("DISCONNECT_CAR"));
                }
                // The saved list is overwritten only after the removal, so it matches what is now
                // on screen.
                SPHandler.setDataList("carall", mCarBeans);
                // 通知刷新车辆列表
                sendBroadcast(new Intent("UPDATE_CAR_LIST"));
                loadDialog.dismiss();
            }else {
                // The request failed or the server refused it: the car stays listed.
                loadDialog.dismiss();
                ActionDialog.showToast(MyCarActivity.this,false,"删除失败");
            }
        }
    };

    /**
     * The receiver is registered without a handler, so onReceive runs on the main thread; the
     * reload still goes through the network callback.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action =intent.getAction();
            if ("MY_CAR_UPDATE_CAR_LIST".equals(action)){//我的车辆页刷新
                initCarList();
            }
        }
    }
}
