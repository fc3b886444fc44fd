/*
 * Shows a web page in a WebView and turns a page navigation that carries an '=' parameter into a
 * vehicle-control share. shouldOverrideUrlLoading takes the first parameter value into time and
 * calls HttpApi.ControlShare with the stored carDId. mHttpResultCallBack parses the reply into
 * resultBean and posts message 20048 to handler. When biaoshi is "0", handler Base64-encodes the
 * returned share id and the stored KEY_CAR_NUM, builds the share link into api, calls
 * ThirdPartyApi.shareToWX, closes the screen and records a SHARE command. The fields time,
 * resultBean, api and shareTitle carry state between these callbacks and the dialog callback.
 */
package com.app.smartbluetoothkey.activity.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.bean.ResultBean;
import com.app.smartbluetoothkey.dialog.RemindDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.net.ThirdPartyApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;
import com.app.smartbluetoothkey.utils.VerifyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 加载网页，并处理车辆控制共享
 */
public class WebControlActivity extends BaseActivity implements RemindDialog.OnClickCallBack {
    /**
     * These are intent extra keys read in onCreate and init. EXTRA_URL is the page to load,
     * EXTRA_TITLE shows the title bar when it is not empty, BIAO_SHI picks the share branch,
     * EXTRA_COLOR tints the status bar and progress bar, and EXTRA_TYPE is parsed as an int.
     */
    public final static String EXTRA_URL = "url";
    public final static String EXTRA_TITLE = "title";
    public final static String BIAO_SHI = "biaoshi";
    public final static String URL_REGIST_PROTOCOL = HttpApi.MAIN_API + "/sysh5/login/toProtocol?name=一号保镖";
    public final static String EXTRA_COLOR = "color";
    public final static String EXTRA_TYPE = "type";
    private ImageView iv_back;
    private WebView wv_content;
    private ProgressBar pb_webView;
    private TextView tv_title;
    private ClipboardManager clipboard;

    /**
     * Holds the parameter value from the last intercepted URL and is passed to
     * HttpApi.ControlShare.
     */
    private String time;
    /**
     * The share link built in handler is reused by onClickCallBack, so it stays null until a share
     * reply has been handled.
     */
    private String api;
    private String biaoshi;
    private String content;
    private String shareTitle = "车辆控制共享";
    private ResultBean shareResultBean;
    //分享类型
    private int share_type;
    //车牌
    private String h5url;


    private YhbbCarControlActivity carControlActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // EXTRA_TYPE must be present as decimal text, because Integer.valueOf throws
        // NumberFormatException on null or non-numeric input.
        share_type = Integer.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        init();
    }

    @Override
    protected void onDestroy() {
        wv_content.destroy();
        super.onDestroy();
    }

    private void init() {
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        wv_content = findViewById(R.id.wv_content);
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        pb_webView = findViewById(R.id.pb_webView);
        // JavaScript and the WebViewClient are set before loadUrl, so the first page already runs
        // scripts and has its links intercepted.
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.setWebViewClient(mWebViewClient);
        wv_content.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        wv_content.setWebChromeClient(mWebChromeClient);
        biaoshi = getIntent().getStringExtra(BIAO_SHI);

        // 0 is the default when the extra is absent, so the theme colours are kept.
        // setStatusBarColor exists only from Lollipop on, which is why the version is checked.
        int color = getIntent().getIntExtra(EXTRA_COLOR, 0);
        if (color != 0) {
            final Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
            pb_webView.setProgressDrawable(new ColorDrawable(color));
        }
        // The title bar is shown only for a non-empty title. Otherwise tv_title stays unassigned.
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (!VerifyUtils.isNull(title)) {
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            tv_title = findViewById(R.id.tv_title);
            tv_title.setText(title);
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("=")) {
                // The duration is the value after the first '=', up to the next parameter.
                String[] split = url.split("[=&]");
                // A URL that ends in "=" yields a single piece, because split drops trailing empty
                // strings. In that case no request is sent.
                if (split.length > 1) {
                    time = split[1];
                    // carDId falls back to an empty string when nothing is stored.
                    HttpApi.ControlShare(WebControlActivity.this, mHttpResultCallBack, SPHandler.sSharedPreference.getString("carDId", ""), time);
                }
            }
            return false;
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    };
    /**
     * Only replies tagged 20048 are kept. The parsed bean goes into the shared resultBean field,
     * and the rest of the work is handed to handler.
     */
    public OkHttpWrapper.HttpResultCallBack mHttpResultCallBack = new OkHttpWrapper.HttpResultCallBack() {
        @Override
        public void httpResultCallBack(int what, String serverResult, int flag) {
            if (what == 20048) {
                resultBean=GsonUtils.jsonToBeanDirect(serverResult, ResultBean.class);
                handler.sendEmptyMessage(what);
            }
        }
    };
    ResultBean<String> resultBean;
    /**
     * This Handler is created with the activity, so handleMessage runs on that thread's Looper
     * rather than on the thread that delivered the HTTP reply.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what== 20048){
                // No share happens if parsing gave null or the reply carries no obj.
                if (resultBean!=null&&resultBean.getObj()!=null){
                    /*进行分享*/
                    String id = resultBean.getObj();
                    String numSp = SPHandler.sSharedPreference.getString("KEY_CAR_NUM", "");
                    // The plate is URL-encoded twice, so a space becomes "+" and then "%2B". h5url
                    // keeps this result, but the share link below uses the Base64 form.
                    try {
                       String urlt  = URLEncoder.encode(numSp, "utf-8");
                       h5url = URLEncoder.encode(urlt, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // NO_WRAP keeps each value on one line with no trailing newline, so it can go
                    // straight into the query string. getBytes uses the platform default charset.
                    String ids = Base64.encodeToString(id.getBytes(), Base64.NO_WRAP);
                    String numS = Base64.encodeToString(numSp.getBytes(), Base64.NO_WRAP);
                    // Any other biaoshi value, including null, leaves the screen open and shares
                    // nothing.
                    if ("0".equals(biaoshi)) {//微信分享控制界面
                        shareTitle = "车辆控制共享";
                        content = "点击进入安明捷小程序共享用车";
                        api = HttpApi.MAIN_API + "/static/carControl/shareCar.html?shareId=" + ids + "&carNumber=" + numS;
                        ThirdPartyApi.shareToWX(WebControlActivity.this, 0, shareTitle, content, api);
                        // finish only schedules the close, so postCommandHis still runs afterwards
                        // and records the SHARE command.
                        finish();
                        postCommandHis("SHARE");
                    }
                }
            }
        }

    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 96 percent rather than 100, and it reappears if a later load
            // reports less.
            if (newProgress >= 96) {
                pb_webView.setVisibility(View.INVISIBLE);
            } else {
                if (View.INVISIBLE == pb_webView.getVisibility()) {
                    pb_webView.setVisibility(View.VISIBLE);
                }
                pb_webView.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    };
    /*
    弹窗提示
     */
    private void shareHint(String share_psw) {
        if (share_psw != null && share_psw.length() > 0) {
            ClipData clip = ClipData.newPlainText("text", share_psw.trim());
            clipboard.setPrimaryClip(clip);
        }
        RemindDialog remindDialog = new RemindDialog(this, "本次分享口令密码为" + share_psw + ",已复制到粘贴板,也可在分享记录管理查看!", "知道了", this);
        remindDialog.show();
    }
    /*
     * 发送指令记录
     * */
    private void postCommandHis(String command) {
        // The reply is ignored; only sending the command record matters here.
        HttpApi.postCommandHis(context, new OkHttpWrapper.HttpResultCallBack() {
            @Override
            public void httpResultCallBack(int what, String serverResult, int flag) {
                Log.e("", "");
            }
        }, command);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history first and closes the screen only when no earlier
        // page remains. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wv_content.canGoBack()) {
                wv_content.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickCallBack(RemindDialog dialog, View v, String result, int flag) {
        if ("0".equals(biaoshi)) {//微信分享控制界面
            ThirdPartyApi.shareToWX(WebControlActivity.this, 0, shareTitle, result, api);
        }
        finish();
    }

}
