/*
 * Two callbacks keyed by position: boxed Double price and quantity with an exemption flag, and one
 * passing the position alone.
 */
package com.teltevo.tallerbike.callback.proforma;

public interface OnServiceItemListener {

    void onItemServiceChanged(int position, Double price, Double quantity, boolean isExempted);

    void onServiceReparationState(int position);
}
