/*
 * Success delivers a Drawable, while the failure callback carries no data.
 */
package com.teltevo.tallerbike.callback.StraighteningPainting;

import android.graphics.drawable.Drawable;

public interface OnGetDrawable {
    void onGetDrawableSuccess(Drawable logo);
    void onGetDrawableFail();
}
