/*
 * Shows an undimmed dialog that a touch outside cannot cancel, holding a round progress bar;
 * callers set the maximum with setMax and push values with setProgress, both forwarded directly to
 * the bar.
 */
package com.app.smartbluetoothkey.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.widget.RoundProgressBar;

public class UpdateLoadDialog extends Dialog {

    private View mLayout;

    private RoundProgressBar update_loading_progressbar;

    public UpdateLoadDialog(Context context){
        super(context);
        mLayout = View.inflate(context, R.layout.update_loading_layout, null);
        update_loading_progressbar =  mLayout.findViewById(R.id.update_loading_progressbar);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setDimAmount(0.0f);
    }

    public void setMax(int max){
        update_loading_progressbar.setMax(max);
    }

    public void setProgress(int progress){
        update_loading_progressbar.setProgress(progress);
    }

    @Override
    public void show() {
        super.show();
        // Reattaching the same layout keeps the bar held in the field on screen, so progress set
        // before show stays visible.
        getWindow().setContentView(mLayout);
    }

}
