/*
 * Final screen of the car picker: it requests the types of the series passed in the seriesId
 * extra, lists them sorted by first letter, and on a tap returns the chosen type id and name.
 * httpResultCallBack refills this class's mCarBrandBeans and posts its code to this class's
 * mCommonHandler, which redraws the list only for 10006. The chosen values are put on the
 * launching intent, which CarSeriesActivity and then CarBrandActivity extend and pass upward.
 */
package com.app.smartbluetoothkey.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.CommonIndexesAdapter;
import com.app.smartbluetoothkey.adapter.CommonViewHolder;
import com.app.smartbluetoothkey.bean.CarBrandBean;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.LetterUtils;
import com.app.smartbluetoothkey.widget.LetterSidebarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step. Because it extends CarSeriesActivity, super.onCreate runs the parent's onCreate and
 * private init first. The layout is inflated twice; the parent's init sends no request when the
 * series id is present, so only the type "4" one below goes out. Fields here shadow the parent's,
 * and only this class's list view remains on screen.
 */
public class CarTypeActivity extends CarSeriesActivity implements AdapterView.OnItemClickListener,
        OkHttpWrapper.HttpResultCallBack {

    /**
     * Same text as CarSeriesActivity.EXTRA_SERIES_ID, so either constant reads the extra set when
     * this screen was launched.
     */
    public static final String EXTRA_SERIES_ID = "seriesId";
    /**
     * Keys that both parent screens read when they copy the chosen type onto their own results.
     */
    public static final String EXTRA_TYPE_ID = "typeId";
    public static final String EXTRA_TYPE_NAME = "typeName";

    private LetterSidebarView sidebar;
    private ListView lv_brand;
    /**
     * Shadows the parent's list; this one backs the adapter set on the list view that stays on
     * screen.
     */
    private List<CarBrandBean> mCarBrandBeans = new ArrayList<CarBrandBean>();
    private CommonIndexesAdapter<CarBrandBean> mCarBrandAdapter = new CommonIndexesAdapter<CarBrandBean>(this,
            mCarBrandBeans, R.layout.item_car_brand) {

        @Override
        public void setViewData(int position, CommonViewHolder holder, CarBrandBean data) {
            super.setViewData(position, holder, data);
            TextView tv_content = (TextView) holder.getView(R.id.tv_brand);
            tv_content.setText(data.getName());
        }

    };
    /**
     * Separate from the parent's handler, so a message posted here notifies this class's adapter.
     */
    private Handler mCommonHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10006) {
                mCarBrandAdapter.notifyDataSetChanged();
            }
        }
    };

    private TextView tv_title;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        init();
    }

    /**
     * Runs after the parent's init and after the second setContentView, so the views found here
     * are the visible ones.
     */
    private void init() {
        lv_brand = findViewById(R.id.lv_brand);
        sidebar = findViewById(R.id.sidebar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("汽车型号");
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        lv_brand.setTextFilterEnabled(true);
        lv_brand.setAdapter(mCarBrandAdapter);
        lv_brand.setOnItemClickListener(this);

        sidebar.setListView(lv_brand);

        String seriesId = getIntent().getStringExtra(CarSeriesActivity.EXTRA_SERIES_ID);
        // Without a series id no request is sent, and the list stays empty.
        if (seriesId == null) {
            Log.d("ooooooooooooooooooooo", "null");
            return;
        }
        // The series id is the parent id for this request; the reply comes back to
        // httpResultCallBack below.
        HttpApi.getCarBrand(this, this, seriesId, "4");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarBrandBean data = (CarBrandBean) parent.getAdapter().getItem(position);
        // Reuses the launching intent, so the seriesId extra returns along with the type id and
        // name.
        Intent intent = getIntent();
        intent.putExtra(EXTRA_TYPE_ID, data.getId());
        intent.putExtra(EXTRA_TYPE_NAME, data.getName());
        setResult(RESULT_OK, intent);
        // Finishing with RESULT_OK makes CarSeriesActivity's onActivityResult run with
        // REQUEST_CAR_TYPE.
        finish();
    }

    /**
     * Same parsing and sorting as in the parent, but it writes to this class's list, so the
     * visible adapter gets the data.
     */
    @Override
    public void httpResultCallBack(int what, String jsonObj, int flag) {
        if (what == 10006) {
            List<CarBrandBean> datas = GsonUtils.jsonToBeans(jsonObj, CarBrandBean.class);
            for (int i = 0; i < datas.size(); i++) {
                CarBrandBean dataBean = datas.get(i);
                dataBean.setLetter(LetterUtils.getFirstLetter(dataBean.getName()));
            }
            LetterUtils.letterSort(datas);
            mCarBrandBeans.clear();
            mCarBrandBeans.addAll(datas);
        }
        mCommonHandler.sendEmptyMessage(what);
    }

}
