/*
 * Single callback reporting a tap on a review package item by position.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterReviewPackageItem {
    void onClickAdapterReviewPackageItem(int position);
}
