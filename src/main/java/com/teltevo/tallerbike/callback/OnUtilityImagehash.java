/*
 * Delivers the result string of an image hash computation.
 */
package com.teltevo.tallerbike.callback;

public interface OnUtilityImagehash {

    void onUtilityImageHash(String result);
}
