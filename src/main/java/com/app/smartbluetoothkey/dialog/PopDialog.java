/*
 * Wraps a bottom-anchored full-width dialog and a centred AlertDialog, each built from a layout
 * resource the caller passes in. The inflated roots are public fields (inflate and view), so
 * callers can find and wire child views before showing.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.app.smartbluetoothkey.R;

/**
 * Holds two separate dialogs: dialog from initBottomDialog and mAlertDialog from
 * initCentralityDialog. Each show or dismiss method needs its matching init call first.
 */
public class PopDialog {

    public Dialog dialog;
    public View inflate;
    private AlertDialog mAlertDialog;
    public View view;

    public void initBottomDialog(Context context, int layout) {
        dialog = new Dialog(context, R.style.AddressStyle);
        inflate = LayoutInflater.from(context).inflate(layout, null);
        dialog.setContentView(inflate);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        window.setBackgroundDrawableResource(android.R.color.black);
        // The width is the display width in pixels, so the bottom dialog spans the screen.
        attributes.width = dm.widthPixels;
        window.setAttributes(attributes);
    }

    public void initCentralityDialog(Activity context, int layout) {
        view = View.inflate(context, layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.dialog_hint);
        // The view is set on the builder before create, so the created AlertDialog shows it.
        builder.setView(view);
        mAlertDialog = builder.create();
    }

    public void show() {
        dialog.show();
    }

    public void mShow() {
        mAlertDialog.show();
    }

    public void mdismiss() {
        mAlertDialog.dismiss();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Affects only mAlertDialog, and sets both outside-touch and back-key cancellation to the same
     * value.
     */
    public void setCanceledOnTouchOutside(boolean cancelable) {
        mAlertDialog.setCanceledOnTouchOutside(cancelable);
        mAlertDialog.setCancelable(cancelable);
    }
}
