package com.app.smartbluetoothkey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

/**
 * Loading overlay with a transparent background and no dim. A touch outside does not close it.
 */
public class ShareDialog extends Dialog {

    private View mLayout;


    public ShareDialog(Context context){
        super(context);
        mLayout = View.inflate(context, R.layout.layout_dialog_load, null);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setDimAmount(0.0f);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setContentView(mLayout);
    }


    /**
     * Sets the hint only for a non-empty text; otherwise the layout's current text stays. The
     * view is reused, so text set here remains on later show() calls.
     */
    public void show(String text) {
        super.show();
        getWindow().setContentView(mLayout);
        if (text != null && !text.isEmpty()) {
            ((TextView) mLayout.findViewById(R.id.layout_dialog_load_hint)).setText(text);
        }
    }

}
