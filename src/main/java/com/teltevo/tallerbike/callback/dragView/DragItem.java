/*
 * Items expose setters and getters for an item index and column index.
 */
package com.teltevo.tallerbike.callback.dragView;

public interface DragItem {
    void setItemIndex(int index);
    int getItemIndex();
    void setColumnIndex(int index);
    int getColumnIndex();
}
