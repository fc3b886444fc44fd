/*
 * Loading indicator with a transparent background and no dimming; a touch outside does not close
 * it. The layout is inflated once and set as the window content on every show, optionally with new
 * hint text.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

public class LoadDialog extends Dialog {
    private View mLayout;

    public LoadDialog(Context context) {
        super(context);

        mLayout = View.inflate(context, R.layout.layout_dialog_load, null);
        setCanceledOnTouchOutside(false);
        // A ColorDrawable with no color makes the window background transparent.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setDimAmount(0.0f);//变暗程度
    }

    @Override
    public void show() {
        super.show();

        // The content is set after super.show(), and the same mLayout is reused every time.
        getWindow().setContentView(mLayout);
    }


    public void show(String text) {
        super.show();

        getWindow().setContentView(mLayout);
        // Null or empty text leaves the hint unchanged. Because mLayout is reused, that can be the
        // text from an earlier call.
        if (text != null && !text.isEmpty()) {
            TextView hintView = (TextView) mLayout.findViewById(R.id.layout_dialog_load_hint);
            hintView.setText(text);
        }
    }
}
