/*
 * Second screen of the car picker: it lists the series of the brand stored in Constant.mBrandId,
 * and after a series is picked, opens CarTypeActivity and hands its result back up. The list,
 * adapter and handler work as on the brand screen: httpResultCallBack refills mCarBrandBeans in
 * place and posts its code to mCommonHandler, which redraws only on 10006. CarTypeActivity
 * subclasses this class, so onCreate and the private init here also run for that screen.
 * onActivityResult adds the series id and name to the returned type extras.
 */
package com.app.smartbluetoothkey.activity.car;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.handle.Constant;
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

public class CarSeriesActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        OkHttpWrapper.HttpResultCallBack {

    /**
     * Same text as CarBrandActivity.EXTRA_BRAND_ID, so both constants name one extra.
     */
    public static final String EXTRA_BRAND_ID = "brandId";
    /**
     * Same text as CarTypeActivity.EXTRA_SERIES_ID, so the check in init and the subclass read the
     * same extra, whichever constant they use.
     */
    public static final String EXTRA_SERIES_ID = "seriesId";
    public static final String EXTRA_SERIES_NAME = "seriesName";
    /**
     * Request code matched in onActivityResult for the type screen; other codes are ignored.
     */
    private final int REQUEST_CAR_TYPE = 300;

    private LetterSidebarView sidebar;
    private ListView lv_brand;
    /**
     * Shared by reference with mCarBrandAdapter, so the callback clears and refills it instead of
     * assigning a new list.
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
     * Created while the activity is built, so handleMessage runs on that thread and notifies the
     * adapter there after the callback has changed the list.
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
     * Private, so CarTypeActivity's own init does not replace it; the views are looked up in the
     * layout inflated just before.
     */
    private void init() {
        lv_brand = findViewById(R.id.lv_brand);
        sidebar = findViewById(R.id.sidebar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("汽车系列");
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

        // When launched from CarBrandActivity only "brandId" is set, so this is null and the brand
        // id comes from Constant.mBrandId. When this runs as part of CarTypeActivity, the
        // "seriesId" extra is present and that screen sends its own type "4" request instead.
        String seriesId = getIntent().getStringExtra(CarTypeActivity.EXTRA_SERIES_ID);
        if (seriesId != null) {
            return;
        }
        HttpApi.getCarBrand(this, this, Constant.mBrandId, "3");
    }

    /**
     * Kept for onActivityResult, which puts them on the result once the type screen returns.
     */
    private String mSeriesId, mSeriesName;

    /**
     * A CarTypeActivity instance overrides this method, so it runs only for the plain series
     * screen.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CarBrandBean data = (CarBrandBean) parent.getAdapter().getItem(position);
        mSeriesId = data.getId();
        mSeriesName = data.getName();
        Intent intent = new Intent(this, CarTypeActivity.class);
        // Only the series id is passed; CarTypeActivity reads it in its init to send its request.
        intent.putExtra(EXTRA_SERIES_ID, mSeriesId);
        startActivityForResult(intent, REQUEST_CAR_TYPE);
    }

    /**
     * A 10006 reply is parsed into beans, each is given the first letter of its name, and they are
     * sorted before they replace the list contents; the code is forwarded to the handler whatever
     * its value.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel from CarTypeActivity leaves this screen open so another series can be picked.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAR_TYPE:
                // The launching intent becomes the result, so the brand id it was started with
                // returns too; CarBrandActivity then reads the series and type values from it.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_SERIES_ID, mSeriesId);
                intent.putExtra(EXTRA_SERIES_NAME, mSeriesName);
                intent.putExtra(CarTypeActivity.EXTRA_TYPE_ID, data.getStringExtra(CarTypeActivity.EXTRA_TYPE_ID));
                intent.putExtra(CarTypeActivity.EXTRA_TYPE_NAME, data.getStringExtra(CarTypeActivity.EXTRA_TYPE_NAME));
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
