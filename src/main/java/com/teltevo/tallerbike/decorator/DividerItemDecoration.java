package com.teltevo.tallerbike.decorator;

import android.content.Context;

/**
 * Thin divider between the rows of a list, drawn by the RecyclerView library's decoration.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    /**
     * @param orientation LinearLayoutManager.VERTICAL or HORIZONTAL
     */
    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
