/*
 * Reports a successful bottom-sheet payment along with its token string.
 */
package com.teltevo.tallerbike.callback;

public interface OnBottomSheetPayment {

    void onSuccess(String token);
}
