/*
 * Binds MenuBean items to grid cells of item_car_control. The icon resource id goes into
 * iv_menu_icon and the name into tv_menu_name. Items are added through the base class's list
 * methods.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.smartbluetoothkey.R;
import com.app.smartbluetoothkey.bean.MenuBean;

/**
 * 主页控车宫格：每格一个图标和名称
 */
public class CarControlAdapter extends BaseRecyclerAdapter<MenuBean> {

    public CarControlAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_car_control;
    }

    @Override
    protected void bindData(CommonViewHolder holder, MenuBean item, int position) {
        ((ImageView) holder.getView(R.id.iv_menu_icon)).setImageResource(item.getIcon());
        ((TextView) holder.getView(R.id.tv_menu_name)).setText(item.getName());
    }
}
