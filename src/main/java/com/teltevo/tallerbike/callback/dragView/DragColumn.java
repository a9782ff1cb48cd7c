/*
 * A column exposes its drag items and a settable column index.
 */
package com.teltevo.tallerbike.callback.dragView;

import java.util.List;

public interface DragColumn {
    List<? extends DragItem> getItemList();
    void setColumnIndex(int index);
    int getColumnIndex();
}
