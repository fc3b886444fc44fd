/*
 * Shows a short status message as a borderless, undimmed dialog with a success or failure icon,
 * and the dialog closes itself after 1.5 seconds. The context must be an Activity. A null or empty
 * message, or a destroyed activity, shows nothing.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

public class ActionDialog {

    public static void showToast(Context context,boolean execute,String msg){

        if(msg==null||msg.isEmpty()){
            return;
        }
        // A context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        if (activity.isDestroyed()) {
            return;
        }
        final View view  = View.inflate(context, R.layout.dialog_action_remind, null);
        TextView view_tv =  view.findViewById(R.id.tv_toastMsg);
        view_tv.setVisibility(View.VISIBLE);
        int iconId = R.mipmap.ic_execute_true;
        if(!execute){
            iconId = R.mipmap.ic_execute_false;
        }
        // The icon goes on the left of the text; zeros mean no drawable on the other sides.
        view_tv.setCompoundDrawablesWithIntrinsicBounds(iconId,0,0,0);
        view_tv.setText(msg);

        final Dialog toastDialog = new Dialog(context);
        toastDialog.setContentView(view);
        toastDialog.setCanceledOnTouchOutside(false);
        // An empty ColorDrawable gives a transparent window background, and a dim amount of 0
        // leaves the screen behind the dialog unshaded.
        toastDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        toastDialog.getWindow().setDimAmount(0);
        toastDialog.show();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one. The destroyed check keeps dismiss off a window that has already been torn
        // down.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!activity.isDestroyed()) {
                    toastDialog.dismiss();
                }
            }
        }, 1500);
    }
}
