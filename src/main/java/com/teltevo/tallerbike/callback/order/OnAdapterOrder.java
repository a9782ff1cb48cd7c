/*
 * Click passes the order, its position and an int modified value; long click omits that value.
 */
package com.teltevo.tallerbike.callback.order;

import com.teltevo.tallerbike.model.order.RepairOrder;

public interface OnAdapterOrder {
    void onClickAdapterOrder(RepairOrder repairOrder, int position, int modified);
    void onLongClickAdapterOrder(RepairOrder repairOrder, int position);
}
