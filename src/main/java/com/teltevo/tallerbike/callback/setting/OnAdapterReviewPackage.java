/*
 * Callbacks for tapping, editing or deleting a review package row, each given its position.
 */
package com.teltevo.tallerbike.callback.setting;

public interface OnAdapterReviewPackage {
    void onClickAdapterReviewPackage(int position);
    void onClickAdapterReviewPackageEdit(int position);
    void onClickAdapterReviewPackageDelete(int position);
}
