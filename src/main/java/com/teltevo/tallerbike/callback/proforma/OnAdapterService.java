/*
 * One click callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.proforma;

public interface OnAdapterService {

    void onClickAdapterService(int position);

}
