/*
 * Dismissal callback that returns a ServiceItem together with an int position.
 */
package com.teltevo.tallerbike.callback.StraighteningPainting;

import com.teltevo.tallerbike.model.service.ServiceItem;

public interface OnDialogServiceReparationState {
    void dialogDismiss(ServiceItem serviceItem, int position);
}
