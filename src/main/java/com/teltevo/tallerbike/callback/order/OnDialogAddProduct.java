/*
 * Delivers one Product to the listener when the dialog adds it.
 */
package com.teltevo.tallerbike.callback.order;

import com.teltevo.tallerbike.model.product.Product;

public interface OnDialogAddProduct {
    void onAddProduct(Product product);
}
