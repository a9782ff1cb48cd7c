/*
 * A holder binds its content views from itemView and exposes its RecyclerView.
 */
package com.teltevo.tallerbike.callback.dragView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface DragHorizontalViewHolder {
    void findViewForContent(View itemView);
    RecyclerView getRecyclerView();
}
