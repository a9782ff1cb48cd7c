package com.teltevo.tallerbike.model.setting;

/** 0 this version is disabled, 1 current, 2 a newer version exists. */
public class VersionControl {

    private int is_active;

    public int getIs_active() {
        return is_active;
    }
}
