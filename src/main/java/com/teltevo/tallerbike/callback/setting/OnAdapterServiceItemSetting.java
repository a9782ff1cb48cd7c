/*
 * Callbacks reporting an update or delete of a service item row by position.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterServiceItemSetting {
    void onClickOnAdapterServiceItemUpdate(int position);
    void onClickOnAdapterServiceItemDelete(int position);
}
