/*
 * Fetches the list of firmware versions for the "categoryId" extra and shows it in a ListView.
 * Tapping a row returns it as the "versionNo" extra with RESULT_OK and closes the screen. The
 * versions list is shared with the adapter, so the callback refills it in place on the UI thread
 * and then notifies the adapter. The loading dialog opens before the request and closes in the
 * callback.
 */
package com.app.smartbluetoothkey.activity.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.ListDialogAdapter;
import com.app.smartbluetoothkey.dialog.ActionDialog;
import com.app.smartbluetoothkey.dialog.LoadDialog;
import com.app.smartbluetoothkey.net.HttpApi;
import com.app.smartbluetoothkey.okhttp.OkHttpWrapper;
import com.app.smartbluetoothkey.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the firmware versions the server has for the "categoryId" extra. Tapping one returns it as
 * the "versionNo" extra; Back returns no data.
 */
public class UpdateProgramActivity extends AppCompatActivity {

    /**
     * The same instance is handed to the adapter, so it must be changed in place and never
     * reassigned.
     */
    private List<String> versions = new ArrayList<>();
    private ListDialogAdapter adapter;
    private LoadDialog loadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_program);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lvVersion = findViewById(R.id.lv_version);
        adapter = new ListDialogAdapter(this, versions);
        lvVersion.setAdapter(adapter);
        lvVersion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes versions directly, because the adapter shows exactly this list.
                setResult(RESULT_OK, new Intent().putExtra("versionNo", versions.get(position)));
                finish();
            }
        });
        loadDialog = new LoadDialog(this);
        loadDialog.show("获取版本列表...");
        // The "categoryId" extra is sent as received; if it is absent, getStringExtra gives null.
        HttpApi.listBluetoothDeviceVersion(this, getIntent().getStringExtra("categoryId"),
                new OkHttpWrapper.HttpResultCallBack() {
                    @Override
                    public void httpResultCallBack(int what, String result, int flag) {
                        // Parsed on the callback's thread; the value of what is not checked here.
                        final List<String> list = GsonUtils.jsonToBeans(result, String.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadDialog.dismiss();
                                // Clearing before adding replaces the contents instead of
                                // appending to them.
                                versions.clear();
                                versions.addAll(list);
                                adapter.notifyDataSetChanged();
                                // An empty list after the refill is reported to the user as a
                                // fetch failure.
                                if (versions.isEmpty()) {
                                    ActionDialog.showToast(UpdateProgramActivity.this, false, "获取版本列表失败");
                                }
                            }
                        });
                    }
                });
    }
}
