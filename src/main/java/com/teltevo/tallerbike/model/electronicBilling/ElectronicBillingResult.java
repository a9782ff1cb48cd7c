/*
 * Holds a list of ElectronicBilling entries alongside a separate item count.
 */
package com.teltevo.tallerbike.model.electronicBilling;

import java.io.Serializable;
import java.util.ArrayList;

public class ElectronicBillingResult implements Serializable {

    private ArrayList<ElectronicBilling> result;
    /**
     * Stored independently of result, so it need not equal result.size(); a null result beside
     * total_items 5 is possible.
     */
    private int total_items;

    public ArrayList<ElectronicBilling> getResult() {
        return result;
    }

    public void setResult(ArrayList<ElectronicBilling> result) {
        this.result = result;
    }

    public int getTotal_items() {
        return total_items;
    }

    public void setTotal_items(int total_items) {
        this.total_items = total_items;
    }
}
