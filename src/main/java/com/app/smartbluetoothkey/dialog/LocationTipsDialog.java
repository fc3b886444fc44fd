/*
 * Full-screen popup inflated from dialog_location_tips, which its close_tv dismisses. The caller
 * positions and shows it through the inherited PopupWindow methods.
 */
package com.app.smartbluetoothkey.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

public class LocationTipsDialog extends PopupWindow {

    private View mView;
    private TextView close_tv;
    private Context mContext;

    public LocationTipsDialog(Context mContext) {
        this.mContext = mContext;

        mView = View.inflate(mContext, R.layout.dialog_location_tips, null);
        close_tv = mView.findViewById(R.id.close_tv);

        this.setContentView(mView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Both dimensions match the parent, so the popup covers its whole anchor window.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setOutsideTouchable(true);
        // Focusable lets the popup take key input while it is shown.
        this.setFocusable(true);



        close_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }


}
