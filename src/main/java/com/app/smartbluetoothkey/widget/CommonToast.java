/*
 * Shows short toasts through one shared custom-layout Toast, so each call changes the text of the
 * same toast instead of building a new one.
 */
package com.app.smartbluetoothkey.widget;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.app.BaseApplication;
import com.app.smartbluetoothkey.utils.VerifyUtils;

public class CommonToast {
    private static Toast sToast;

    public static void show(String content) {
        // Content rejected by VerifyUtils.isNull shows nothing at all.
        if (VerifyUtils.isNull(content)) {
            return;
        }
        if (sToast == null) {
            // It is built from the application context, so the single instance is not tied to any
            // activity.
            sToast = Toast.makeText(BaseApplication.getContext(), content, Toast.LENGTH_SHORT);
            View view = View.inflate(BaseApplication.getContext(), R.layout.layout_toast, null);
            sToast.setView(view);
        }
        ((TextView) sToast.getView().findViewById(R.id.tv_content)).setText(content);
        sToast.show();
    }
}
