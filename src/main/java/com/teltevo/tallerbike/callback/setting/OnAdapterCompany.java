package com.teltevo.tallerbike.callback.setting;

/**
 * Reports a company row change; value and checked arrive as separate flags.
 */
public interface OnAdapterCompany {
    void onChangeAdapterCompany(int company_id, boolean value, boolean checked);
}
