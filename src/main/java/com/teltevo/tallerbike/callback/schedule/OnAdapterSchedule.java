package com.teltevo.tallerbike.callback.schedule;

public interface OnAdapterSchedule {

    /**
     * The row position is passed with the clicked view's or menu item's id.
     */
    void onClickAdapterSchedule(int position, int viewId);

    void onMenuAdapterSchedule(int position, int menuItemId);

}
