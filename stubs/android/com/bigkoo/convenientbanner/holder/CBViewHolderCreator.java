/*
 * Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner), which Maven does not serve:
 * only the members this app calls.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
