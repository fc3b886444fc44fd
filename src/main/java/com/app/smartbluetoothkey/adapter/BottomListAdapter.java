/*
 * Shows one string per row in a RecyclerView. setList replaces the rows with the contents of a
 * string-array resource and refreshes the whole list. bindData puts each string into tv_item_text
 * of item_list_text.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;

import java.util.Arrays;

/**
 * 底部弹出列表：每行一个字符串，来自 string-array 资源
 */
public class BottomListAdapter extends BaseRecyclerAdapter<String> {

    public BottomListAdapter(Context context) {
        super(context);
    }

    public void setList(int arrayId) {
        // Clearing first makes each setList call replace the rows instead of appending to them.
        getDataList().clear();
        getDataList().addAll(Arrays.asList(mContext.getResources().getStringArray(arrayId)));
        notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_list_text;
    }

    @Override
    protected void bindData(CommonViewHolder holder, String item, int position) {
        ((TextView) holder.getView(R.id.tv_item_text)).setText(item);
    }
}
