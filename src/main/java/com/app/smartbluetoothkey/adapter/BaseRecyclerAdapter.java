/*
 * Base class for RecyclerView adapters that own their item list and use one row layout; subclasses
 * supply getLayoutId and bindData. onCreateViewHolder inflates a row and attaches click,
 * long-click and touch listeners once per holder. Each listener reads the holder's adapter
 * position when the event happens and passes on the item at that position. The touch listener
 * never consumes events, so the view's normal click and long-press handling still runs.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器基类：持有数据列表，分发点击与长按。
 * 长按：按住到系统长按时间时回调 OnItemLongClick(item, position, 1)（此时不再触发点击），
 * 手指抬起或取消时回调 OnItemLongClick(item, position, -2)。
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position, int viewType);
    }

    public interface OnItemLongClickListener<T> {
        /**
         * isLongTouch is 1 when the long press fires and -2 when the finger lifts or the gesture
         * is cancelled.
         */
        void OnItemLongClick(T item, int layoutPosition, int isLongTouch);
    }

    protected Context mContext;
    /**
     * Final and never replaced, so the list returned by getDataList stays the one the adapter
     * shows.
     */
    private final List<T> mDataList = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getLayoutId();

    protected abstract void bindData(CommonViewHolder holder, T item, int position);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        mOnItemLongClickListener = listener;
    }

    public void addItem(T item) {
        mDataList.add(item);
        // Notifies only the new last index, so just that row is bound again.
        notifyItemInserted(mDataList.size() - 1);
    }

    // 返回正在显示的列表本身，改动后调用 notifyDataSetChanged
    public List<T> getDataList() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        final CommonViewHolder holder = new CommonViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is read when the click happens, not at bind time, so it stays right
                // after inserts. NO_POSITION, for example while a row is being removed, is
                // ignored.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(mDataList.get(position), position, getItemViewType(position));
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mOnItemLongClickListener == null || position == RecyclerView.NO_POSITION) {
                    // Without a listener this returns false, so a long press can still end in an
                    // ordinary click.
                    return false;
                }
                mOnItemLongClickListener.OnItemLongClick(mDataList.get(position), position, 1);
                return true;
            }
        });
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                int position = holder.getAdapterPosition();
                // -2 is sent on every up or cancel, including after a plain tap that never became
                // a long press.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                        && mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemLongClickListener.OnItemLongClick(mDataList.get(position), position, -2);
                }
                // Returning false lets the touch go on to the view's own click and long-click
                // handling.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindData(holder, mDataList.get(position), position);
    }
}
