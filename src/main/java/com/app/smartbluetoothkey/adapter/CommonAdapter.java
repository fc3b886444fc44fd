/*
 * ListView adapter over a list owned by the caller. getView inflates a row only when no recycled
 * view is offered and keeps a CommonViewHolder in the row's tag. It calls setViewData for every
 * position, so subclasses must set every child view each time.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView 适配器：显示调用方自己的列表（调用方改动列表后调用 notifyDataSetChanged），
 * 每行由 setViewData 填充。构造时不使用 Context（调用方在字段初始化时以 this 创建），
 * 行布局在 getView 时用父视图的 Context 加载。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * Only the reference is stored, so the caller's later changes show after notifyDataSetChanged.
     */
    private final List<T> mDatas;
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void setViewData(int position, CommonViewHolder holder, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
            holder = new CommonViewHolder(convertView);
            // Read back as the holder when this row is offered for reuse, so lookups inside the
            // holder are not repeated.
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        setViewData(position, holder, getItem(position));
        return convertView;
    }
}
