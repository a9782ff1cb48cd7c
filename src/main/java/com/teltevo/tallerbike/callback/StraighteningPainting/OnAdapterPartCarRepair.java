package com.teltevo.tallerbike.callback.StraighteningPainting;

/**
 * Part callbacks for click and long click, each with the part's large image resource id and its paint option.
 */
public interface OnAdapterPartCarRepair {
    void onClickAdapterPart(int photoLarge, String optionPaint);
    void onLongClickAdapterPart(int photoLarge, String optionPaint);
}
