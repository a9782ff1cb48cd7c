package com.teltevo.tallerbike.callback.StraighteningPainting;

/**
 * Part click callback; the part state arrives as a byte, not an int.
 */
public interface OnAdapterPartCar {
    void onClickAdapterPartCar(int partCarReparationId, byte partCarState);
}
