/*
 * One click callback whose only argument is an int position.
 */
package com.teltevo.tallerbike.callback.reportsMechanic;

public interface OnClickAdapterMechanic {

    void onClickAdapterMechanic(int position);

}
