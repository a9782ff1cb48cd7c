/*
 * Drag events: entering from an index, moving over one, dropping, leaving, and a visibility
 * refresh.
 */
package com.teltevo.tallerbike.callback.dragView;

public interface DragVerticalAdapter {
    void onDrop(int currentIndex, int toIndex, DragItem item);
    void onDragIn(int fromIndex, DragItem item);
    void onDragOut();
    void onDrag(int index);
    void updateDragItemVisibility(int position);
}
