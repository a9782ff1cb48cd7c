package com.teltevo.tallerbike.callback.StraighteningPainting;

import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.service.ServiceItem;

/**
 * Dismissal callback overloaded by item type; only the ServiceItem overload carries isDelete.
 */
public interface OnDialogServiceReparationStateProforma {
    void dialogDismissServiceReparationStateProforma(ProformaItem proformaItem, int position);
    void dialogDismissServiceReparationStateProforma(ServiceItem serviceItem, int position, boolean isDelete);
}
