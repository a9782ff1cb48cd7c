/*
 * Three ServiceItem callbacks, each passing the item and its index; only onChooseProduct also
 * passes an extra id.
 */
package com.teltevo.tallerbike.callback.StraighteningPainting;

import com.teltevo.tallerbike.model.service.ServiceItem;

public interface OnBottomSheetStraighteningPainting {
    void onChooseProduct(ServiceItem item, int index, int id);

    void onDialogChooseServiceStatus(ServiceItem item, int index);
    void onDialogMechanicPayment(ServiceItem item, int index);
}
