package com.teltevo.tallerbike.callback.order;

/**
 * The style choice is reported only through the style's large image resource id.
 */
public interface OnAdapterChooseStyle {
    void onClickAdapterChooseStyle(int photoLarge);
}
