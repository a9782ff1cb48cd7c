/*
 * Single delete callback that names the email to remove by position.
 */
package com.teltevo.tallerbike.callback.electronicBilling;

public interface OnAdapterEmail {
    void onClickEmailDelete(int position);
}
