package com.teltevo.tallerbike.callback;

/**
 * Adapter callback giving the clicked view's id and the row position.
 */
public interface OnAdapterCompany {

    void onClickAdapterCompany(int viewId, int position);
}
