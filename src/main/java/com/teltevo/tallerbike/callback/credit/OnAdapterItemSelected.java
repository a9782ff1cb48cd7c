package com.teltevo.tallerbike.callback.credit;

import android.app.Activity;

/**
 * Passes the clientId on click and exposes an Activity through getCurrentActivity.
 */
public interface OnAdapterItemSelected {
    void onClickAdapterItemSelected(int clientId);
    Activity getCurrentActivity();
}
