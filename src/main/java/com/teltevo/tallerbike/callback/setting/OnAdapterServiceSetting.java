/*
 * Callbacks reporting edit, delete or drag actions on a service row by position.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterServiceSetting {
    void onClickOnAdapterServiceEdit(int position);
    void onClickOnAdapterServiceDelete(int position);
    void onClickOnAdapterServiceDrag(int position);
}
