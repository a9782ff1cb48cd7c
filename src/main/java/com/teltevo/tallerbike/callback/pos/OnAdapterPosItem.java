/*
 * The interface declares no methods, so implementing it adds a type but no callback contract.
 */
package com.teltevo.tallerbike.callback.pos;

public interface OnAdapterPosItem {

}
