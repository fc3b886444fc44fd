/*
 * Shows a list of car brands fetched from the server, and after a brand is picked, opens
 * CarSeriesActivity and passes the final choice back to its own caller. init wires up the list,
 * the letter sidebar and the back button, then sends the request. httpResultCallBack refills the
 * shared list and posts a message so mCommonHandler refreshes the adapter on the thread that
 * created the activity. A tap stores the brand in fields and in the static Constant.mBrandId
 * before the series screen starts. onActivityResult then merges the returned series and type
 * extras with that brand into the result.
 */
package com.app.smartbluetoothkey.activity.car;

import android.content.Context;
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

public class CarBrandActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        OkHttpWrapper.HttpResultCallBack {

    /**
     * Keys under which the chosen brand id and name go on the result intent; the brand id is also
     * put on the intent that starts CarSeriesActivity.
     */
    public static final String EXTRA_BRAND_ID = "brandId";
    public static final String EXTRA_BRAND_NAME = "brandName";
    /**
     * Request code matched in onActivityResult; a result that arrives with any other code is
     * ignored.
     */
    private final int REQUEST_CAR_SERIES = 200;

    private LetterSidebarView sidebar;
    private ListView lv_brand;
    /**
     * Backing list shared by reference with mCarBrandAdapter, so it must be refilled in place
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<CarBrandBean> mCarBrandBeans = new ArrayList<CarBrandBean>();
    /**
     * Row binding calls the base setViewData first, then writes each bean's name into tv_brand.
     */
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
     * Created along with the activity, so handleMessage runs on that thread; only what 10006, the
     * same code httpResultCallBack checks, triggers a redraw of the list.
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

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_brand);
        context = this;
        init();
    }

    /**
     * Must run after setContentView, because every view is looked up in the inflated layout; the
     * request is sent last, so the adapter is already attached when data arrives.
     */
    private void init() {
        lv_brand = findViewById(R.id.lv_brand);
        sidebar = findViewById(R.id.sidebar);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("汽车品牌");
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

        // Asks the server for the brand list with this activity as the callback, so the reply
        // arrives in httpResultCallBack.
        HttpApi.getCarBrand(this, this, "0", "1");
    }

    /**
     * Held while CarSeriesActivity is open, because onActivityResult needs them to build the
     * result.
     */
    private String mBrandId, mBrandName;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is taken from the list's adapter at the clicked position, so it follows the
        // sorted order shown on screen.
        CarBrandBean data = (CarBrandBean) parent.getAdapter().getItem(position);
        mBrandId = data.getId();
        mBrandName = data.getName();
        Intent intent = new Intent(this, CarSeriesActivity.class);
        intent.putExtra(EXTRA_BRAND_ID, mBrandId);
        // Also stored in the static Constant.mBrandId, which CarSeriesActivity reads in its init
        // to send its request; the value is set before that activity starts, so the read sees this
        // brand.
        Constant.mBrandId = mBrandId;
        startActivityForResult(intent, REQUEST_CAR_SERIES);
    }

    /**
     * For code 10006 the JSON is parsed into beans, each bean is given the first letter of its
     * name, and the list is sorted with LetterUtils.letterSort and copied into mCarBrandBeans; any
     * other code leaves the list untouched. In both cases the code is forwarded to mCommonHandler,
     * which refreshes only on 10006.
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
        // A child screen that is cancelled, for example closed with its back button, leaves this
        // screen open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CAR_SERIES:
                // The intent that started this activity is reused as the result, so its own extras
                // go back too; picking a brand, a series and a type returns all six ids and names
                // in this one intent.
                Intent intent = getIntent();
                intent.putExtra(EXTRA_BRAND_ID, mBrandId);
                intent.putExtra(EXTRA_BRAND_NAME, mBrandName);
                intent.putExtra(CarSeriesActivity.EXTRA_SERIES_ID, data.getStringExtra(CarSeriesActivity.EXTRA_SERIES_ID));
                intent.putExtra(CarSeriesActivity.EXTRA_SERIES_NAME, data.getStringExtra(CarSeriesActivity.EXTRA_SERIES_NAME));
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
