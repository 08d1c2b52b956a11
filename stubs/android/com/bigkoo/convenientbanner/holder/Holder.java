/*
 * Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner), which Maven does not serve:
 * only the members this app calls.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Makes and fills the view of one page. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
