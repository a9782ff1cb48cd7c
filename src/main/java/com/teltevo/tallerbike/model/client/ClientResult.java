/*
 * A list of clients with a separate total_items count; the list is null unless filled, as no
 * constructor or setter here sets it.
 */
package com.teltevo.tallerbike.model.client;

import java.io.Serializable;
import java.util.ArrayList;

public class ClientResult implements Serializable {

    private ArrayList<Client> result;
    private int total_items;

    public ArrayList<Client> getResult() {
        return result;
    }

    public int getTotal_items() {
        return total_items;
    }
}
