package com.teltevo.tallerbike.callback.setting;

/**
 * Reports a company row change; value and isBinding arrive as separate flags.
 */
public interface OnAdapterCompany {
    void onChangeAdapterCompany(int position, boolean value, boolean isBinding);
}
