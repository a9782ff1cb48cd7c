/*
 * One callback that reports only an int position.
 */
package com.teltevo.tallerbike.callback.review;

public interface OnClickAdapterService {

    void onClickAdapterService(int position);

}
