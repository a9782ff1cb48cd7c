/*
 * Reports whether saving a user signature succeeded, passing its path on success.
 */
package com.teltevo.tallerbike.callback.user;

public interface OnAddUserSignature {
    void onAddUserSignatureSuccess(String path);
    void onAddUserSignatureFail();
}
