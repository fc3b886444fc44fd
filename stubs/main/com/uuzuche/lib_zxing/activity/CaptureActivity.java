/*
 * Stand-in for CaptureActivity of the zxing scanner library (com.uuzuche.lib_zxing.activity), which no
 * registry here serves. No camera can be had, so this screen lets the code be typed in and confirmed.
 * It answers as its callers (CarControlActivity, ProductTestingActivity, through WordCommandDialog) read
 * it: RESULT_OK with "result_type" 1 and the text in "result_string", or "result_type" 2 when the field
 * was left empty. Back leaves it with RESULT_CANCELED.
 */
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    private EditText codeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView prompt = new TextView(this);
        prompt.setText("请输入二维码内容");
        root.addView(prompt);

        codeEdit = new EditText(this);
        codeEdit.setSingleLine(true);
        root.addView(codeEdit);

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm);

        setContentView(root);
    }

    private void confirm() {
        String code = codeEdit.getText().toString().trim();
        Bundle bundle = new Bundle();
        if (code.isEmpty()) {
            bundle.putInt("result_type", 2);
        } else {
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", code);
        }
        Intent data = new Intent();
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }
}
