/*
 * Serializable asset line with an id, status id, order asset id, quantity, name and selection
 * flag. There is no constructor, so the numbers start at 0, the flag at false and the name at null
 * until set or deserialized.
 */
package com.teltevo.tallerbike.model.Vehicle;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model of vehicle asset
 * It is the representation of each object vehicle asset
 */
public class VehicleAsset implements Serializable {

    private int id, status_id, order_asset_id, quantity;
    /**
     * Pins the JSON key to "is_selected", the same key used in the mechanic model.
     */
    @SerializedName("is_selected")
    private boolean is_selected;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder_asset_id() {
        return order_asset_id;
    }

    public void setOrder_asset_id(int order_asset_id) {
        this.order_asset_id = order_asset_id;
    }

    /**
     * Reads the field that setSelected writes.
     */
    public boolean is_Seleted() {
        return is_selected;
    }

    public void setSelected(boolean is_selected) {
        this.is_selected = is_selected;
    }

    public int getStatus_id() {
        return status_id;
    }

    public void setStatus_id(int status_id) {
        this.status_id = status_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
