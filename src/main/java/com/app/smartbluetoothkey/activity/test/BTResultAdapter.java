/*
 * A ListDialogAdapter with nothing added: each string in the caller's list shows as one text row.
 */
package com.app.smartbluetoothkey.activity.test;

import android.content.Context;

import com.app.smartbluetoothkey.adapter.ListDialogAdapter;

import java.util.List;

/**
 * 测试页收发记录列表，每行一条 "发送/回复 时间 数据"
 */
public class BTResultAdapter extends ListDialogAdapter {

    public BTResultAdapter(Context context, List<String> list) {
        super(context, list);
    }
}
