/*
 * Reports a compound button's checked change together with an int index.
 */
package com.teltevo.tallerbike.callback.StraighteningPainting;

import android.widget.CompoundButton;

public interface OnAdapterServiceReparationState {
    void onCheckedChanged(CompoundButton buttonView, boolean isChecked, int index);
}
