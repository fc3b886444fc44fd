/*
 * In-app browser screen. It loads the URL from the launching Intent into a WebView with JavaScript
 * and DOM storage on. Optional extras show a title bar and tint the status bar and progress bar.
 * The chrome client drives the progress bar and sends page file-picker requests to a system
 * chooser. The pick comes back through onActivityResult to whichever stored callback is waiting.
 * Back steps through the WebView's history before closing the screen.
 */
package com.app.smartbluetoothkey.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.utils.VerifyUtils;

public class WebActivity extends BaseActivity {
    /**
     * Built from HttpApi.MAIN_API when this class is first loaded, so a later change to MAIN_API
     * does not alter it.
     */
    public static final String URL_REGIST_PROTOCOL = HttpApi.MAIN_API + "/sysh5/login/toProtocol?name=一号保镖";
    /**
     * Request codes: 2 for the single-Uri openFileChooser path, and REQUEST_SELECT_FILE (100) for
     * onShowFileChooser's Uri-array path.
     */
    private static final int FILECHOOSER_RESULTCODE = 2;
    /**
     * Pending file-pick callbacks. Each is set to null once answered, so a result is delivered
     * only once.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;

    private ImageView iv_back;
    private int type;
    private TextView tv_title;
    private WebView wv_content;
    /**
     * Intent extra keys read in init; callers put them on the Intent that starts this activity.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_COLOR = "color";
    public static final String TYPE = "TYPE";

    private ProgressBar pb_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        init();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the screen goes away.
        wv_content.destroy();
        super.onDestroy();
    }

    private void init() {
        type = getIntent().getIntExtra(TYPE, 0);
        tv_title = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        wv_content = findViewById(R.id.wv_content);
        pb_webView = findViewById(R.id.pb_webView);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        wv_content.setWebViewClient(mWebViewClient);
        wv_content.setWebChromeClient(mWebChromeClient);
        Log.e("", "");
        wv_content.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        // A color of 0, the default when the extra is absent, means no tint is applied to the
        // status bar or progress bar.
        int color = getIntent().getIntExtra(EXTRA_COLOR, 0);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (color != 0) {
            Window window = getWindow();
            // setStatusBarColor exists only from API 21 (Lollipop), so older devices tint just the
            // progress bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(color);
            }
            pb_webView.setProgressDrawable(new ColorDrawable(color));
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The title bar, hidden otherwise, is made visible only when VerifyUtils.isNull reports
        // that a title was passed.
        if (!VerifyUtils.isNull(title)) {
            findViewById(R.id.rl_title).setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the page history first and closes the activity only when there is
        // none. Returning true consumes the key event.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the chosen file, or null when the chooser was cancelled, to the page's waiting
        // callback.
        if (requestCode == REQUEST_SELECT_FILE && uploadMessage != null) {
            // parseResult turns the result code and returned Intent into the Uri array the page
            // expects.
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        }
    }

    private WebViewClient mWebViewClient = new WebViewClient() {
        private String newUrl;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    };
    private WebChromeClient mWebChromeClient = new WebChromeClient() {


        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 96 or above the bar is hidden. For example, 60 shows it at 60%, re-showing it if
            // an earlier load hid it.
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


        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null first, so the page's earlier request
            // is not left waiting when the new one replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // If no app can handle the chooser Intent, the callback is dropped and false is
                // returned, meaning this method will not call it.
                uploadMessage = null;
                Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    };


}
