package com.teltevo.tallerbike.callback;

public interface OnPackage {

    /**
     * option is a byte, so it only holds -128 to 127.
     */
    void onAddPackage(String name, byte option, int position);
}
