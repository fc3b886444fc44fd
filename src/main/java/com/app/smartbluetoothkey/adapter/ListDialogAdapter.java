/*
 * A CommonAdapter of strings that shows each one in tv_item_text of item_list_text.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

import java.util.Arrays;
import java.util.List;

/**
 * ListView 的字符串列表，每行一个字符串
 */
public class ListDialogAdapter extends CommonAdapter<String> {

    public ListDialogAdapter(Context context, String[] strings) {
        // Arrays.asList gives a fixed-size list backed by the array, so rows can be changed
        // through the array but not added or removed.
        this(context, Arrays.asList(strings));
    }

    public ListDialogAdapter(Context context, List<String> list) {
        super(context, list, R.layout.item_list_text);
    }

    @Override
    public void setViewData(int position, CommonViewHolder holder, String item) {
        ((TextView) holder.getView(R.id.tv_item_text)).setText(item);
    }
}
