/*
 * Shows a dropdown popup listing cars, and it ticks the row whose code equals the "carDId" value
 * saved in shared preferences. Tapping a row closes the popup and passes that CarBean to
 * CarCallBack.selectCarCallBack. Tapping add opens AddCarActivity and calls addCarCallBack.
 * setCarList fills the list object that the adapter shares, and every dismissal turns the anchor
 * arrow back to 0 degrees.
 */
package com.app.smartbluetoothkey.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.car.AddCarActivity;
import com.app.smartbluetoothkey.adapter.CommonAdapter;
import com.app.smartbluetoothkey.adapter.CommonViewHolder;
import com.app.smartbluetoothkey.bean.CarBean;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.utils.VerifyUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupWindowCarList extends PopupWindow implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private View mView;
    private ListView lv_car;
    private CommonAdapter<CarBean> mCarAdapter;
    /**
     * The adapter holds this same list object, so setCarList has to change it in place and never
     * replace it.
     */
    private List<CarBean> mCarBeens = new ArrayList<>();
    private CarCallBack mCarCallBack;
    private ImageView mArrow;

    public PopupWindowCarList(Context context, ImageView iv_arrow, CarCallBack carCallBack) {
        mContext = context;
        mArrow = iv_arrow;
        mCarCallBack = carCallBack;
        mView = View.inflate(context, R.layout.layout_popup_car, null);
        lv_car = mView.findViewById(R.id.lv_car);
        // The adapter must be built before setAdapter, or the list would get null.
        initAdapter(context);
        lv_car.setAdapter(mCarAdapter);
        lv_car.setOnItemClickListener(this);
        mView.findViewById(R.id.tv_add).setOnClickListener(this);
        VerifyUtils.isHasNet(mContext);

        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击外部消失
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        //设置可以获得焦点
        setFocusable(true);
    }

    private void initAdapter(Context context) {
        mCarAdapter = new CommonAdapter<CarBean>(context, mCarBeens, R.layout.item_car) {
            @Override
            public void setViewData(int position, CommonViewHolder holder, CarBean item) {
                ((TextView) holder.getView(R.id.tv_car)).setText(item.getCarNo());
                // The saved id is read again on every bind, so a refresh moves the tick to
                // whichever car is now saved.
                String carDId=SPHandler.sSharedPreference.getString("carDId","");

              if(carDId.equals(item.getCode())){
                  holder.getView(R.id.iv_choose).setVisibility(View.VISIBLE);
              }else{
                  // INVISIBLE instead of GONE keeps the space for the tick, so every row has the
                  // same layout.
                  holder.getView(R.id.iv_choose).setVisibility(View.INVISIBLE);
              }
            }
        };
    }

    @Override
    public void dismiss() {
        // Every dismissal runs through here, whether from an outside touch, an item tap or the add
        // button, so the arrow is always reset.
        mArrow.setRotation(0f);
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add) {
            mContext.startActivity(new Intent(mContext, AddCarActivity.class));
            dismiss();
            if (mCarCallBack != null) {
                mCarCallBack.addCarCallBack();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // The position indexes mCarBeens directly, because the adapter shows that same list.
        CarBean carBean = mCarBeens.get(position);
        if (mCarCallBack != null) {
            mCarCallBack.selectCarCallBack(carBean);
        }
    }

    public void setCarList(List<CarBean> values) {
        // A null list keeps the current rows, while an empty list clears them.
        if (values == null) {
            return;
        }
        mCarBeens.clear();
        mCarBeens.addAll(values);
        mCarAdapter.notifyDataSetChanged();
    }

    public void show(View view) {
        // Gravity.LEFT lines up the popup's left edge with the anchor's left edge.
        showAsDropDown(view, 0, 0, Gravity.LEFT);
        // The rows are bound again 50 ms after showing, so the tick matches the current saved id.
        // new Handler() uses the calling thread's Looper, so show must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //刷新页面
                mCarAdapter.notifyDataSetChanged();
            }
        }, 50);
    }

    public interface CarCallBack {
        void addCarCallBack();

        void selectCarCallBack(CarBean carBean);
    }
}
