/*
 * Marker interface for the mechanic payment dialog; it declares no methods.
 */
package com.teltevo.tallerbike.callback;

public interface OnDialogSetMechanicPayment {

}
