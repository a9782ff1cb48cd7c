package com.teltevo.tallerbike.custom.manager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager que mide la lista con su contenido (la medida automatica de
 * LinearLayoutManager), para listas con wrap_content dentro de dialogs o de otras listas.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {

    public WrappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
