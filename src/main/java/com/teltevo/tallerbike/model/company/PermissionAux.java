/*
 * Serializable wrapper around one list of Permission objects; it keeps and returns the list it was
 * given, null included.
 */
package com.teltevo.tallerbike.model.company;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionAux implements Serializable {

    private ArrayList<Permission> list;

    public PermissionAux(ArrayList<Permission> list) {
        this.list = list;
    }

    public ArrayList<Permission> getList() {
        return list;
    }
}
