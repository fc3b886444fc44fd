/*
 * Bottom popup that lists the given strings and reports the tapped position to an optional
 * ItemClickListener. The constructor builds the adapter, inflates the list and sets the size,
 * background and touch behaviour. show anchors the popup to the bottom of the window that holds
 * the given view.
 */
package com.app.smartbluetoothkey.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.ListDialogAdapter;

public class ListDialog extends PopupWindow {

    private View mView;
    private Context mContext;
    private ItemClickListener itemClickListener;
    private ListView dialog_list_lv;

    private ListDialogAdapter listDialogAdapter;

    public ListDialog(Context mContext, String[] strings) {
        this.mContext = mContext;
        // The adapter is created before initView, which attaches it to the list.
        listDialogAdapter = new ListDialogAdapter(mContext,strings);

        initView();

        this.setContentView(mView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A semi-transparent black background, alpha 100 of 255. With a background set,
        // outside-touchable and focusable let an outside tap or the back key dismiss the popup.
        ColorDrawable dw = new ColorDrawable(Color.argb(100, 0, 0, 0));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

    }

    private void initView() {
        mView = View.inflate(mContext, R.layout.dialog_list, null);
        dialog_list_lv = mView.findViewById(R.id.dialog_list_lv);
        dialog_list_lv.setAdapter(listDialogAdapter);


        dialog_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed before the listener is notified, and the callback is
                // skipped when no listener is set.
                dismiss();
                if (itemClickListener != null){
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }


    public void show(View view) {
        // Gravity.BOTTOM with offsets 0,0 places the popup along the bottom edge of the window
        // that contains view.
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }


    public interface ItemClickListener {

        void onItemClick(int position);

    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
