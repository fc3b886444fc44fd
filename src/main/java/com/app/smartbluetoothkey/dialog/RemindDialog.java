/*
 * Builds a confirmation dialog from the dialog_remind layout in one of three modes: a bare dialog
 * whose view is attached only on show, a two-button prompt whose message a checkbox can toggle,
 * and a single-button notice. Button clicks dismiss the dialog and then report the clicked view
 * through OnClickCallBack, so callers tell buttons apart by the view's id. The message text
 * decides which checkbox appears and, for the safety prompt, whether it concerns the 启动 or the 熄火
 * action.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.smartbluetoothkey.R;

public class RemindDialog extends Dialog implements View.OnClickListener {

    /**
     * Equals the right button's id, so a callback can compare view.getId() against it to detect
     * the right-hand choice.
     */
    public static final int ONCLICK_HINT_RIGHT = R.id.bt_hintRight;

    private View mLayout;
    private OnClickCallBack mOnClickCallBack;

    TextView tv_hintMsg;

    /**
     * True when the safety prompt mentioned 启动; it picks which pair of texts check_box_2 toggles
     * between.
     */
    private boolean isStartPrompt;
    private int type;

    public RemindDialog(Context context){
        super(context);
        // This constructor wires no clicks, so the layout appears as inflated; the transparent
        // background and zero dim leave nothing visible around it.
        mLayout = View.inflate(context, R.layout.dialog_remind, null);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setDimAmount(0.0f);
    }

    @Override
    public void show() {
        super.show();
        // The content view is set after super.show() on every call, so the same inflated layout is
        // reattached each time the dialog appears.
        getWindow().setContentView(mLayout);
    }

    public RemindDialog(Context context, String msg, String leftTxt, String rightTxt, OnClickCallBack listener){
        super(context);
        mOnClickCallBack = listener;
        mLayout = View.inflate(context, R.layout.dialog_remind, null);
        tv_hintMsg = (TextView) mLayout.findViewById(R.id.tv_hintMsg);
        Button bt_left = (Button) mLayout.findViewById(R.id.bt_hintLeft);
        Button bt_right = (Button) mLayout.findViewById(R.id.bt_hintRight);
        CheckBox check_box_1 = mLayout.findViewById(R.id.check_box_1);
        CheckBox check_box_2 = mLayout.findViewById(R.id.check_box_2);

        tv_hintMsg.setText(msg);
        bt_left.setText(leftTxt);
        bt_right.setText(rightTxt);

        // Null or empty messages leave both checkboxes at their layout defaults. Only the exact
        // unlock text shows check_box_1, while any text containing the safety phrase shows
        // check_box_2; for example "注意，为确保行车安全，确认执行启动操作？" shows check_box_2 and sets isStartPrompt
        // to true.
        if (!TextUtils.isEmpty(msg)) {
            if ("请注意车内财物安全，确认执行开锁操作？".equals(msg)) {
                check_box_1.setVisibility(View.VISIBLE);
            } else if (msg.contains("注意，为确保行车安全")) {
                check_box_2.setVisibility(View.VISIBLE);
                isStartPrompt = msg.contains("启动");
            } else {
                check_box_1.setVisibility(View.GONE);
                check_box_2.setVisibility(View.GONE);
            }
        }

        check_box_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tv_hintMsg.setText("请注意车内财物安全，确认执行紧急开锁操作？");
                } else {
                    tv_hintMsg.setText("请注意车内财物安全，确认执行开锁操作？");
                }
            }
        });

        // With isStartPrompt true, ticking shows the "熄火" wording and unticking the "启动" one;
        // with isStartPrompt false it is the reverse. Unticking always restores a text containing
        // the original safety phrase.
        check_box_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    if(isStartPrompt){
                        tv_hintMsg.setText("注意，车辆已熄火，确认执行熄火操作？");
                    }else{
                        tv_hintMsg.setText("注意，车辆已启动，确认执行启动操作？");
                    }
                } else{
                    if(isStartPrompt){
                        tv_hintMsg.setText("注意，为确保行车安全，确认执行启动操作？");
                    }else{
                        tv_hintMsg.setText("注意，为确保行车安全，确认执行熄火操作？");
                    }
                }
            }
        });

        bt_left.setOnClickListener(this);
        bt_right.setOnClickListener(this);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bt_white_8));
    }

    public RemindDialog(Context context, String msg, String okTxt, OnClickCallBack listener){
        super(context, R.style.dialog_hint);
        mOnClickCallBack = listener;
        mLayout = View.inflate(context, R.layout.dialog_remind, null);
        // Single-button mode: the left and right buttons and v_hint are hidden and bt_hintOk is
        // shown instead, routed to the same onClick.
        mLayout.findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
        mLayout.findViewById(R.id.v_hint).setVisibility(View.GONE);
        mLayout.findViewById(R.id.bt_hintLeft).setVisibility(View.GONE);
        mLayout.findViewById(R.id.bt_hintRight).setVisibility(View.GONE);
        ((TextView)mLayout.findViewById(R.id.tv_hintMsg)).setText(msg);
        Button bt_ok = (Button)mLayout.findViewById(R.id.bt_hintOk);
        bt_ok.setVisibility(View.VISIBLE);
        bt_ok.setText(okTxt);
        bt_ok.setOnClickListener(this);

        getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bt_white_8));
    }

    @Override
    public void onClick(View view) {
        // Dismisses before notifying, so the callback runs with the dialog already closed; txt is
        // always empty and type always 0 here.
        dismiss();
        mOnClickCallBack.onClickCallBack(this, view, "", 0);
    }

    public interface OnClickCallBack{
        void onClickCallBack(RemindDialog remindDialog, View view, String txt, int type);
    }
}
