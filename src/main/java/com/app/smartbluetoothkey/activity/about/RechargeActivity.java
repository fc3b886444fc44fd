/*
 * Shows the renewal packages for one device in a swipeable pager and starts a WeChat or Alipay
 * payment for the chosen package. Each onResume requests the package list. mHttpResultCallBack
 * parses each reply into fields and posts its tag to handler, which builds the pages or launches
 * the payment on the main thread. The chosen package is kept in id and price: they are set to the
 * first package after loading and updated whenever a page is selected. The pay button opens the
 * payment dialog only once price is set. Each request uses the DID extra as device id if present,
 * else the carCode extra, else the stored "carDId".
 */
package com.app.smartbluetoothkey.activity.about;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.RechargePagerAdapter;
import com.app.smartbluetoothkey.bean.OrderNoBean;
import com.app.smartbluetoothkey.bean.PackageBean;
import com.app.smartbluetoothkey.bean.WxNewPayBean;
import com.app.smartbluetoothkey.bean.ZfbPayBean;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.dialog.PopDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.pay.PayUtils;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.widget.CommonToast;
import com.google.gson.Gson;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

import java.util.ArrayList;
import java.util.List;

public class RechargeActivity extends AppCompatActivity {
    private ImageView iv_back;
    private Button bt_pay;
    private LayoutInflater inflater;
    private TextView tv_title;
    private List<View> viewList = new ArrayList<>();
    /**
     * Written in the network callback and read by handler after the tag message is posted.
     */
    private List<PackageBean> objBeen;
    private String objOrderNo;
    private WxNewPayBean.ObjBean wxNewPayBeanObj;
    private String zfbPay;
    private double jg;
    private String simNo;
    private LoadDialog loadDialog;
    /**
     * Package id sent with the payment request, taken from the selected page.
     */
    private int id;
    /**
     * Null until packages load, and the pay button checks it. Holds the discount price as a string
     * of the raw number, which the page shows divided by 100.
     */
    private String price = null;
    private PopDialog mDialog;
    private LinearLayout tv_zfb_pay;
    private LinearLayout tv_wx_pay;
    /**
     * "1" means WeChat and "2" means Alipay. It must be set before the request, because the reply
     * is parsed according to its value at that time.
     */
    private String payType = null;
    private String DID;
    private ViewPager id_viewpager;
    private String carCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        loadDialog = new LoadDialog(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("续费");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra gives null when the extra is absent, which replaces the "" initial value;
        // MyCarActivity does not pass carCode, so it arrives null from there.
        carCode = getIntent().getStringExtra("carCode");

        simNo = getIntent().getStringExtra("simNo");
        DID = getIntent().getStringExtra("DID");

        id_viewpager = (ViewPager) findViewById(R.id.id_viewpager);
        bt_pay = (Button) findViewById(R.id.bt_pay);
        mDialog = new PopDialog();
        mDialog.initCentralityDialog(this, R.layout.pay_dailog);
        tv_zfb_pay = mDialog.view.findViewById(R.id.tv_zfb_pay);
        tv_wx_pay = mDialog.view.findViewById(R.id.tv_wx_pay);

        bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // price stays empty until a package reply has produced at least one page.
                if (!TextUtils.isEmpty(price)) {
                    mDialog.mShow();
                } else {
                    CommonToast.show("流量卡暂无充值套餐");
                }
            }
        });

        //微信支付
        tv_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pay type is stored in the field first, so the callback and handler can tell
                // which kind of reply to expect.
                payType = "1";
                setOrderNo(payType);

            }
        });

        //支付宝支付
        tv_zfb_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = "2";
                setOrderNo(payType);
            }
        });
        //初始化viewpager
        inflater = LayoutInflater.from(this);

        // 20 px gaps between pages, and up to 3 pages kept alive on each side, so neighbouring
        // packages stay drawn while ScaleInTransformer scales them.
        id_viewpager.setPageMargin(20);
        id_viewpager.setOffscreenPageLimit(3);
        // Starts with an empty page list; handler sets a new adapter once packages arrive.
        RechargePagerAdapter adapter = new RechargePagerAdapter(viewList);
        id_viewpager.setAdapter(adapter);
        id_viewpager.setPageTransformer(true,new ScaleInTransformer());
        id_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps id and price in step with the page being viewed, so paying charges the
                // visible package.
                if (objBeen != null){
                    if (objBeen.size() >= position) {
                        PackageBean packageBean = objBeen.get(position);
                        id = packageBean.getId();
                        price = packageBean.getDiscountPrice() + "";
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int httpTag, String result, int httpId) {
            // The loading dialog closes on every reply, whatever its tag.
            loadDialog.dismiss();
            if (httpTag == 20041) {
                objBeen = (List<PackageBean>) GsonUtils.jsonToBeans(result, PackageBean.class);
                handler.sendEmptyMessage(httpTag);
            } else if (httpTag == 20142) {
                OrderNoBean orderNoBean = new Gson().fromJson(result, OrderNoBean.class);
                OrderNoBean.ObjBean objBean = orderNoBean.getObj();
                // The order number is kept only when the reply has an obj part; otherwise the
                // previous value stays.
                if (objBean !=null) {
                    objOrderNo = objBean.getOrderNo();
                }
                handler.sendEmptyMessage(httpTag);
            } else if (httpTag == 20143) {
                // The payment reply is parsed into the WeChat or the Alipay bean, depending on
                // which option was tapped.
                if (!TextUtils.isEmpty(payType)) {
                    if ("1".equals(payType)) {
                        WxNewPayBean wxNewPayBean = new Gson().fromJson(result, WxNewPayBean.class);
                        wxNewPayBeanObj = wxNewPayBean.getObj();
                    } else if ("2".equals(payType)) {
                        ZfbPayBean zfbPayBean = GsonUtils.jsonToBean(result, ZfbPayBean.class);
                        zfbPay = zfbPayBean.getResult();
                    }
                }
                handler.sendEmptyMessage(httpTag);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Rebuilds all pages from the package list; pages from an earlier load are cleared
            // first.
            if (msg.what == 20041) {
                if (objBeen != null) {
                    if (viewList != null && viewList.size() > 0) {
                        viewList.clear();
                    }

                    for (int i = 0; i < objBeen.size(); i++) {
                        PackageBean packageBean = objBeen.get(i);

                        View layout = inflater.inflate(R.layout.layout_car_order, null);
                        TextView tv_name = (TextView) layout.findViewById(R.id.tv_name);
                        TextView tv_indate = (TextView) layout.findViewById(R.id.tv_indate);
                        TextView tv_price = (TextView) layout.findViewById(R.id.tv_price);
                        tv_name.setText(packageBean.getName());
                        String surfixText = "";
                        // Dimension 1 gives years, 2 months and 3 days; any other value gives no
                        // unit. For example, num 12 with dimension 2 shows "有效期限：12个月".
                        if (packageBean.getDimension() == 1) {
                            surfixText = "年";
                        } else if (packageBean.getDimension() == 2) {
                            surfixText = "个月";
                        } else if (packageBean.getDimension() == 3) {
                            surfixText = "天";
                        }
                        tv_indate.setText("有效期限：" + packageBean.getNum() + surfixText);
                        // The price shown is the raw value divided by 100, so a discount price of
                        // 9900 shows "￥99.0".
                        tv_price.setText("￥" + (packageBean.getDiscountPrice() / 100f));

                        // The pager opens on page 0, so the first package is preselected here
                        // rather than through onPageSelected.
                        if (i == 0) {
                            price = packageBean.getDiscountPrice() + "";
                            id = packageBean.getId();
                        }
                        viewList.add(layout);
                    }
                    // A fresh adapter puts the pager back on its first page, which matches the
                    // preselection above.
                    RechargePagerAdapter adapter = new RechargePagerAdapter(viewList);
                    id_viewpager.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.what == 20142) {
                TextUtils.isEmpty(objOrderNo);
            } else if (msg.what == 20143) {
                if (!TextUtils.isEmpty(payType) && "1".equals(payType)) {
                    //调起微信支付
                    if (wxNewPayBeanObj != null) {
                        PayUtils.wxPay(wxNewPayBeanObj.getAppid(), wxNewPayBeanObj.getPartnerid(), wxNewPayBeanObj.getPrepayid(), wxNewPayBeanObj.getNoncestr(), wxNewPayBeanObj.getPackageX(), wxNewPayBeanObj.getTimestamp(), wxNewPayBeanObj.getSign());
                    }
                } else if (!TextUtils.isEmpty(payType) && "2".equals(payType) && !TextUtils.isEmpty(zfbPay)) {
                    //调起支付宝支付
                    PayUtils.alipay(RechargeActivity.this, zfbPay);
                }
            }
        }
    };

    /**
     * Closes the payment dialog, shows the loading dialog, picks the device id and sends the
     * payment request; its reply comes back through mHttpResultCallBack.
     */
    private void setOrderNo(String payType) {
        mDialog.mdismiss();
        loadDialog.show();
        String deviceId = SPHandler.sSharedPreference.getString("carDId", "");
        if (carCode!=null){
            deviceId = carCode;
        }

        // DID wins over carCode, which wins over the stored "carDId". Coming from MyCarActivity,
        // carCode is null and DID is the car's code, so DID is used.
        if (DID!=null){
            deviceId = DID;
        }

        //创建订单并支付
        HttpApi.Pay(this, mHttpResultCallBack,id, payType,deviceId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the packages are fetched again each time the screen returns to
        // the front.
        loadDialog.show();
        String deviceId = SPHandler.sSharedPreference.getString("carDId", "");
        if (carCode!=null){
            deviceId = carCode;
        }

        if (DID!=null){
            deviceId = DID;
        }
        HttpApi.RateOfBigList(this, mHttpResultCallBack,deviceId);
    }
}
