/*
 * Stand-in for the listener interfaces of the DLRoundMenuView library (com.dlong.rep.dlroundmenuview),
 * which no registry here serves. Written from its one caller, YhbbCarControlActivity.
 */
package com.dlong.rep.dlroundmenuview;

public interface Interface {

    /** A tap on a sector (0..3) or on the centre (-1). */
    interface OnMenuClickListener {
        void OnMenuClick(int menuId);
    }

    /** A press held past the long click time on a sector (0..3) or on the centre (-1). */
    interface OnMenuLongClickListener {
        void OnMenuLongClick(int menuId);
    }
}
