/*
 * Reports a step number together with its new boolean status.
 */
package com.teltevo.tallerbike.callback;

public interface OnStepStatusChange {

    void updateStepStatus(int step, boolean status);
}
