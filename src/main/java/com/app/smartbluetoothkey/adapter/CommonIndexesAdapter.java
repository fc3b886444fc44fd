/*
 * Makes each row its own section, named by that row's letter. Section and position map one to one,
 * so a section index is the row to jump to.
 */
package com.app.smartbluetoothkey.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import com.app.smartbluetoothkey.bean.IndexesBean;

import java.util.List;

/**
 * 带字母索引的 ListView 适配器：每行一个分区，分区名为该行的首字母，
 * LetterSidebarView 按字母找到第一行并跳转。
 */
public class CommonIndexesAdapter<T extends IndexesBean> extends CommonAdapter<T> implements SectionIndexer {

    public CommonIndexesAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    // 子类先调用 super 再填写自己的视图；本类没有要填的视图
    @Override
    public void setViewData(int position, CommonViewHolder holder, T item) {
    }

    @Override
    public Object[] getSections() {
        // Rebuilt from every row on each call. Rows that share a letter give repeated entries
        // rather than one merged section.
        String[] sections = new String[getCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = getItem(i).getLetter();
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Identity mapping: section 3 is row 3, and row 3 is in section 3.
        return sectionIndex;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }
}
