/*
 * Reports whether updating a user signature succeeded, passing its path on success.
 */
package com.teltevo.tallerbike.callback.user;

public interface OnUpdateUserSignature {
    void onUpdateUserSignatureSuccess(String path);
    void onUpdateUserSignatureFail();
}
