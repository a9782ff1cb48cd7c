package com.teltevo.tallerbike.callback.StraighteningPainting;

/**
 * Part click callback; the row's action code arrives as a byte, not an int.
 */
public interface OnAdapterPartCar {
    void onClickAdapterPartCar(int position, byte action);
}
