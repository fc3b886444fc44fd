/*
 * Presents a full-screen popup where the user enters a command password, either typed, pasted by
 * long-pressing the field, or filled in through setText after a QR scan. The scan icon starts
 * CaptureActivity for a result, so the hosting activity receives it and can pass the text back
 * with setText. Submit rejects an empty field with a toast and otherwise hands the string to the
 * registered SubmitListener; with no listener set, the press does nothing.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

public class WordCommandDialog extends PopupWindow {

    /**
     * Must be an Activity, because the scan click casts it to start the capture screen.
     */
    private Context mContext;
    private View mView;
    private EditText word_command_edt;
    private Button word_command_submit;
    private TextView word_command_tips;
    private ImageView word_command_scan;
    /**
     * Created on the constructing thread, so delayed shows run on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private SubmitListener submitListener;


    public WordCommandDialog(Context context) {
        mContext = context;
        mView = View.inflate(context, R.layout.dialog_word_command, null);
        word_command_edt = mView.findViewById(R.id.word_command_edt);
        word_command_submit = mView.findViewById(R.id.word_command_submit);
        word_command_tips = mView.findViewById(R.id.word_command_tips);
        word_command_scan = mView.findViewById(R.id.word_command_scan);
        setListener();
        setContentView(mView);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void setListener() {
        word_command_edt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && !TextUtils.isEmpty(clipboard.getText())) {
                    // Replaces the field's contents with the clipboard text; an empty clipboard
                    // leaves the field unchanged.
                    word_command_edt.setText("" + clipboard.getText());
                }

                // Returning false lets the field's default long-press handling still run after the
                // paste.
                return false;
            }
        });

        word_command_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        word_command_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Concatenation turns the Editable into a String, so an empty field yields "" and
                // is caught below.
                String pass = "" + word_command_edt.getText();
                if ("".equals(pass)) {
                    Toast.makeText(mContext, "口令密码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    if (submitListener != null) {
                        submitListener.submit(pass);
                    }
                }
            }
        });

        word_command_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 500 is what the hosting activity's onActivityResult sees for the
                // scan result.
                Intent intent = new Intent(mContext, CaptureActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 500);

            }
        });
    }

    public void show(View anchor, int delay) {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The anchor only supplies the window to attach to; Gravity.CENTER with zero
                // offsets centres the popup.
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        }, delay);
    }

    public void setText(String text) {
        word_command_edt.setText(text);
    }

    public void setSubmitListener(SubmitListener listener) {
        this.submitListener = listener;
    }

    public interface SubmitListener {
        void submit(String text);
    }


}
