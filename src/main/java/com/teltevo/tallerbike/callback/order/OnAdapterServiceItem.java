/*
 * Service item row events: a menu choice keyed by menu item id, an edit by index with its View,
 * and a job type toggle.
 */
package com.teltevo.tallerbike.callback.order;

import android.view.View;
import android.widget.CompoundButton;

import com.teltevo.tallerbike.model.service.ServiceItem;

public interface OnAdapterServiceItem {
    void onMenuItemClickAdapterServiceItem(int menuItemId, ServiceItem serviceItem);
    void onEditServiceItemAdapterServiceItem(int index, View view);
    void onChangeServiceItemJobTypeAdapterServiceItem(int index, CompoundButton compoundButton, boolean isChecked);
}
