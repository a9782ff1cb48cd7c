/*
 * The success callback hands a RepairOrder back to the receiver, and the failure callback carries
 * no data at all.
 */
package com.teltevo.tallerbike.callback.pdf;

import com.teltevo.tallerbike.model.order.RepairOrder;

public interface OnCreateOrderTemplateB {
    void OnCreateOrderTemplateBSuccess(RepairOrder order);

    void OnCreateOrderTemplateFail();
}
