/*
 * Holds one row's views for ListView and RecyclerView adapters. getView finds a child by id on
 * first use and caches it in a SparseArray.
 */
package com.app.smartbluetoothkey.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 一行的视图，按 id 查找子视图并缓存；ListView 与 RecyclerView 的适配器共用
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        // A cache miss searches the row. An id that is not in the row stores null, so it is
        // searched again on each call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }
}
