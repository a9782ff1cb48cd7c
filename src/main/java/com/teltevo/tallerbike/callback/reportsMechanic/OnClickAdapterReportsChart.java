/*
 * Click and long-click callbacks, each passing only an int position.
 */
package com.teltevo.tallerbike.callback.reportsMechanic;

public interface OnClickAdapterReportsChart {

    void onClickAdapterReportsChart(int position);

    void onLongClickAdapterReportsChart(int position);

}
