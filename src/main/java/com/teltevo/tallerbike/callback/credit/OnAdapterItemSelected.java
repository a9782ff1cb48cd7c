package com.teltevo.tallerbike.callback.credit;

import android.app.Activity;

/**
 * Passes the row's position on click and exposes an Activity through getCurrentActivity.
 */
public interface OnAdapterItemSelected {
    void onClickAdapterItemSelected(int position);
    Activity getCurrentActivity();
}
