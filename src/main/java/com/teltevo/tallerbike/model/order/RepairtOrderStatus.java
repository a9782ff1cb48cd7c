/*
 * Represents one status column on a drag-and-drop board of repair orders by implementing
 * DragColumn. It holds a status code, an int name, a color, a slug and the DragItem list shown in
 * the column. The list is kept by reference, so addItemList appends in place to the caller's list.
 * Appending RepairOrder lists compiles because RepairOrder is a DragItem type.
 */
package com.teltevo.tallerbike.model.order;

import com.teltevo.tallerbike.callback.dragView.DragColumn;
import com.teltevo.tallerbike.callback.dragView.DragItem;

import java.util.ArrayList;

/**
 * Model for repairt order status, implements DragColumn
 * @see DragColumn
 */
public class RepairtOrderStatus implements DragColumn {
    private final int status;
    private final int name;
    private final ArrayList<DragItem> itemList;
    /**
     * totalItems is the only mutable field. It is set apart from itemList, so this class does not
     * keep it equal to the list size.
     */
    private int totalItems;
    private final String slug;
    private final int color;

    public RepairtOrderStatus(int status, int name, ArrayList<DragItem> itemList, int totalItems, String slug, int color) {
        this.status = status;
        this.name = name;
        this.itemList = itemList;
        this.totalItems = totalItems;
        this.slug = slug;
        this.color = color;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public void setTotalItems(int totalItems) {
        this.totalItems = totalItems;
    }

    public int getStatus() {
        return status;
    }

    public int getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    @Override
    public ArrayList<DragItem> getItemList() {
        return itemList;
    }

    /**
     * Add <repairt_order> arrayList to inner itemList
     * @param order repair orders to append
     */
    public void addItemList(ArrayList<RepairOrder> order) {
        // If the list given at construction was null, the call does nothing. A null order argument
        // with a non-null list throws NullPointerException from addAll.
        if (itemList != null)
            itemList.addAll(order);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setColumnIndex(int columnIndex) {

    }

    @Override
    public int getColumnIndex() {
        return 0;
    }
}
