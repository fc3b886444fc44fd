/*
 * A full-screen popup that shows a vertical list filled from a resource array and passes taps on
 * its items to a single listener. The constructor inflates the layout, attaches a
 * BottomListAdapter to the RecyclerView and dismisses the popup on taps on the root view. Callers
 * set the listener, fill the list with setList, then call show with any view in the target window.
 */
package com.app.smartbluetoothkey.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.adapter.BaseRecyclerAdapter;
import com.app.smartbluetoothkey.adapter.BottomListAdapter;

public class BottomListDialog extends PopupWindow{

    private Context mContext;
    private View mView;

    private RecyclerView listRv;
    private BottomListAdapter bottomListAdapter;
    /**
     * Null until setOnItemClickListener is called; item taps before then are dropped.
     */
    protected BaseRecyclerAdapter.OnItemClickListener<String> onItemClickListener;

    public BottomListDialog(Context context) {
        this.mContext = context;
        mView = View.inflate(mContext, R.layout.dialog_bottom_list, null);
        setContentView(mView);
        // MATCH_PARENT makes the popup cover the window, so the root view receives taps around the
        // list.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        // Being focusable lets the popup take key input, so the back key dismisses it.
        setFocusable(true);

        listRv = mView.findViewById(R.id.listRv);
        listRv.setLayoutManager(new LinearLayoutManager(mContext));
        bottomListAdapter = new BottomListAdapter(mContext);
        listRv.setAdapter(bottomListAdapter);

        // Taps that land on the root view rather than on a list row close the popup.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bottomListAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(String bean, int position, int flags) {
                if (onItemClickListener!=null){
                    // The adapter's flags are replaced with 0. The popup stays open after an item
                    // tap, so the listener must call dismiss if it wants it closed.
                    onItemClickListener.onItemClick(bean,position,0);
                }
            }
        });
    }

    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener<String> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show(View v){
        // v only supplies the window; with BOTTOM gravity and zero offsets the popup is placed
        // against the bottom edge of that window.
        this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * arrayId goes straight to the adapter, which decides the items.
     */
    public void setList(int arrayId) {
        bottomListAdapter.setList(arrayId);
    }
}
