/*
 * Three callbacks keyed by position: a click, a delete, and an add carrying a byte type and a
 * ProformaItem, with the same signature as OnProformaItemHolder's method.
 */
package com.teltevo.tallerbike.callback.proforma;

import com.teltevo.tallerbike.model.proforma.ProformaItem;

public interface OnAdapterProformaPackage {

    void onClickAdapterProformaPackage(int position);

    void onClickDeleteAdapterProformaPackage(int position);

    void onProformaItemAddProduct(int position, byte type, ProformaItem item);

}
