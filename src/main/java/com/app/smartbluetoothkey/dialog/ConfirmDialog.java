/*
 * A centred, full-screen confirmation popup with a message, an optional tips line, left and right
 * buttons, a checkbox and a close icon. Every click goes to one OnClickListener. The setters
 * return this, so calls can be chained before show. show records the anchor view and resets type
 * to 1; each checkbox click flips type between 1 and 2, and the right button reports the current
 * value. No click handler here dismisses the popup.
 */
package com.app.smartbluetoothkey.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

public class ConfirmDialog extends PopupWindow{
    private Context mContext;
    private View mView;
    private Button dialog_remind_btn_left;
    private Button dialog_remind_btn_right;
    private TextView tv_hintMsg;
    private CheckBox dialog_remind_switch;

    private ImageView dialog_cancel;

    private TextView tv_tips;

    /**
     * Anchor from the latest show; it is passed back in every listener call and is null until show
     * runs.
     */
    private View pView;
    private boolean is_show_cancel;
    /**
     * Either 1 or 2; it is reset by show and flipped by each checkbox click.
     */
    private int type = 1;

    public ConfirmDialog(Context context){
        mContext = context;
        // initView must run before setListener, because setListener attaches handlers to the views
        // that initView finds.
        initView();
        setListener();
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void initView(){
        mView = View.inflate(mContext, R.layout.confirm_dialog, null);
        dialog_remind_btn_left =  mView.findViewById(R.id.bt_hintLeft);
        dialog_remind_btn_right =  mView.findViewById(R.id.bt_hintRight);
        tv_hintMsg =  mView.findViewById(R.id.tv_hintMsg);
        dialog_remind_switch =  mView.findViewById(R.id.dialog_remind_switch);
        dialog_cancel =  mView.findViewById(R.id.dialog_cancel);
        tv_tips =  mView.findViewById(R.id.tv_tips);
    }

    // 设置附加提示文字
    public ConfirmDialog setTips(String msg){
        tv_tips.setText(msg);
        // Both setHintMsg overloads hide this line again, so call setTips after setHintMsg if the
        // tips should stay visible.
        tv_tips.setVisibility(View.VISIBLE);
        return this;
    }

    // 设置提示文字
    public ConfirmDialog setHintMsg(String msg){
        tv_hintMsg.setText(msg);
        tv_tips.setVisibility(View.GONE);
        return this;
    }

    // 设置提示文字以及按钮文字
    public ConfirmDialog setHintMsg(String msg,String leftText,String rightText){
        tv_hintMsg.setText(msg);
        dialog_remind_btn_left.setText(leftText);
        dialog_remind_btn_right.setText(rightText);
        tv_tips.setVisibility(View.GONE);
        return this;
    }

    // 居中显示弹窗
    public void show(View v){
        pView = v;
        // Resetting here means each showing starts with type 1, whatever toggles happened during
        // an earlier showing.
        type = 1;
        this.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    // 设置勾选样式
    public ConfirmDialog setSwitch(boolean visible){
        if(visible){
            dialog_remind_switch.setVisibility(View.VISIBLE);
        }else{
            dialog_remind_switch.setVisibility(View.GONE);
        }
        return this;
    }

    // 设置关闭按钮
    public ConfirmDialog setCancel(boolean visible){
        if(visible){
            dialog_cancel.setVisibility(View.VISIBLE);
        }else{
            dialog_cancel.setVisibility(View.GONE);
        }
        return this;
    }

    // 设置左边按钮
    public ConfirmDialog setLeft(boolean visible){
        if(visible){
            dialog_remind_btn_left.setVisibility(View.VISIBLE);
        }else{
            dialog_remind_btn_left.setVisibility(View.GONE);
        }
        return this;
    }

    private void setListener(){

        //左边按钮
        dialog_remind_btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, every click in this popup does nothing.
                if(myOnClickListener!=null){
                    myOnClickListener.onClickLeft(pView);
                }
            }
        });

        //右边按钮
        dialog_remind_btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myOnClickListener!=null){
                    myOnClickListener.onClickRight(pView,type);
                }
            }
        });

        //选择标志
        dialog_remind_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the value: from 1, one click gives 2 and a second click gives 1 again. The
                // same value goes to onClickSwitch and to any later onClickRight.
                if(type==1){
                    type = 2;
                }else{
                    type = 1;
                }
                if(myOnClickListener!=null){
                    myOnClickListener.onClickSwitch(pView,type);
                }
            }
        });

        //关闭按钮
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myOnClickListener!=null){
                    myOnClickListener.onClickCancel(pView);
                }
            }
        });
    }

    /**
     * The View argument of each method is the anchor given to show, not the widget that was
     * clicked.
     */
    public interface OnClickListener{
        void onClickLeft(View view);
        void onClickRight(View view,int type);
        void onClickSwitch(View view,int type);
        void onClickCancel(View view);
    }

    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    private OnClickListener myOnClickListener;

    public void setOnClickListener(OnClickListener onClickListener){
        myOnClickListener=onClickListener;
    }
}
