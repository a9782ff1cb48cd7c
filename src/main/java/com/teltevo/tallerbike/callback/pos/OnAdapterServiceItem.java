/*
 * One callback whose only argument is the clicked row's int position.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnAdapterServiceItem {

    void onClickAdapterServiceItem(int position);

}
