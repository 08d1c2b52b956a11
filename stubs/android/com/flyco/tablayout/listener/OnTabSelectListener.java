/*
 * Stand-in for FlycoTabLayout (com.flyco.tablayout), which Maven does not serve with the support
 * library: only the members this app calls.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
