/*
 * Its one method has the same signature as the add callback in OnAdapterProformaPackage: position,
 * byte type, ProformaItem.
 */
package com.teltevo.tallerbike.callback.proforma;

import com.teltevo.tallerbike.model.proforma.ProformaItem;

public interface OnProformaItemHolder {

    void onProformaItemAddProduct(int position, byte type, ProformaItem item);

}
