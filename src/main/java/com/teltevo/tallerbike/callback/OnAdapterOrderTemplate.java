/*
 * Delivers the PDF order template selected in an adapter.
 */
package com.teltevo.tallerbike.callback;

import com.teltevo.tallerbike.model.setting.OrdenTemplatePDF;

public interface OnAdapterOrderTemplate {

    void onClickAdapterOrderTemplate(OrdenTemplatePDF mOrdenTemplatePDF);
}
