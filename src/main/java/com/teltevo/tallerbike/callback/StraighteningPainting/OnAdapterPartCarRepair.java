package com.teltevo.tallerbike.callback.StraighteningPainting;

/**
 * Part callbacks for click and long click, each with an index and a label.
 */
public interface OnAdapterPartCarRepair {
    void onClickAdapterPart(int index, String label);
    void onLongClickAdapterPart(int index, String label);
}
