/*
 * Callback that reports a clicked drawer menu item by its group and child positions.
 */
package com.renvotec.raven.interfaces;

public interface DrawerCallBack {
    void onMenuItemClicked(int groupPosition, int childPosition);
}
