/*
 * Shows the app name with its version, an underlined link that opens the terms page in
 * WebActivity, and an account-deletion flow. Deletion goes through ConfirmDialog: its right button
 * calls HttpApi.Expires. Only a successful reply clears saved login data through SPHandler,
 * finishes the activities tracked by ActivityManager and starts SplashActivity; any other reply
 * dismisses the dialog and shows a toast. The back arrow just finishes the screen.
 */
package com.app.smartbluetoothkey.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.activity.BaseActivity;
import com.app.smartbluetoothkey.activity.SplashActivity;
import com.app.smartbluetoothkey.activity.WebActivity;
import com.app.smartbluetoothkey.dialog.ConfirmDialog;
import com.app.smartbluetoothkey.handle.SPHandler;
import com.app.smartbluetoothkey.info.ApkInfo;
import com.app.smartbluetoothkey.manager.ActivityManager;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_version;
	private ImageView iv_qrCode;
	private ImageView iv_back;
	private TextView rl_del_user;
	private TextView tv_title;
	private TextView tv_about_sy;
	private ConfirmDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		iv_qrCode = (ImageView) findViewById(R.id.iv_qrCode);
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_del_user = (TextView) findViewById(R.id.rl_del_user);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("关于我们");

		confirmDialog = new ConfirmDialog(this);

		String appNameStr = getResources().getString(R.string.app_name);
		// The version text is the app_name string with ApkInfo.VERSION_NAME appended directly,
		// with no separator between them.
		tv_version.setText(appNameStr + ApkInfo.VERSION_NAME);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_about_sy = (TextView) findViewById(R.id.tv_about_sy);
		String underlineText = "<u>使用条款及隐私政策</u>";
		// Html.fromHtml turns the u tag into an underline span so the label reads as a link; the
		// click handler below starts WebActivity with title and url extras.
		tv_about_sy.setText(Html.fromHtml(underlineText));

		findViewById(R.id.tv_about_sy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, WebActivity.class);
				intent.putExtra("title", "协议内容");
				intent.putExtra("url", "https://app-server.example:8800/static/html/protocol.html");
				startActivity(intent);
			}
		});

		findViewById(R.id.rl_del_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
					@Override
					public void onClickLeft(View v) {
						confirmDialog.dismiss();
					}

					@Override
					public void onClickRight(View v, int result) {
						// Local login data is cleared and the app restarts only once the server
						// has deleted the account; otherwise the user is told and stays.
						HttpApi.Expires(context, new OkHttpWrapper.HttpResultCallBack() {
							@Override
							public void httpResultCallBack(int code, String content, int flag) {
								// Success needs both the callback code to equal 10007 and the
								// parsed body to carry code 0; either mismatch takes the failure
								// path, which posts to the UI thread before dismissing the dialog
								// and showing the toast.
								if (code != 10007 || GsonUtils.jsonToResultBean(content).getCode() != 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											confirmDialog.dismiss();
											Toast.makeText(context, "注销失败", Toast.LENGTH_LONG).show();
										}
									});
									return;
								}
								SPHandler.clearLoginInfo();

								// Tracked activities are finished before SplashActivity starts, so
								// the restart begins from the splash rather than from screens
								// opened under the deleted login.
								ActivityManager.getInstance().finishAllActivity();
								context.startActivity(new Intent(context, SplashActivity.class));
								finish();
							}
						});
					}

					@Override
					public void onClickCancel(View v) {

					}

					@Override
					public void onClickSwitch(View v, int result) {

					}
				});
				// The dialog is set up again on each click, with the left button and no switch or
				// cancel option, and is shown anchored to the delete-account view.
				confirmDialog.setHintMsg("注销账户会解绑当前所有设备及数据,如需再次使用设备需要重新注册账号，确认注销吗?", "取消", "确定")
						.setLeft(true).setSwitch(false)
						.setCancel(false)
						.show(rl_del_user);
			}
		});
	}

	/**
	 * Required by View.OnClickListener but empty; the clicks set up in onCreate each use their own
	 * anonymous listener instead.
	 */
	@Override
	public void onClick(View v) {

	}
}
