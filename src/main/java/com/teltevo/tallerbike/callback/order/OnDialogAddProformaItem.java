/*
 * Delivers one ProformaItem to the listener, mirroring OnDialogAddProduct.
 */
package com.teltevo.tallerbike.callback.order;

import com.teltevo.tallerbike.model.proforma.ProformaItem;

public interface OnDialogAddProformaItem {
    void onAddProformaItem(ProformaItem proformaItem);
}
