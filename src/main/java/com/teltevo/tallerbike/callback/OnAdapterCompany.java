package com.teltevo.tallerbike.callback;

/**
 * Adapter callback giving the row position and chosen menu item.
 */
public interface OnAdapterCompany {

    void onClickAdapterCompany(int Position, int MenuItem);
}
