/*
 * Adapter callbacks for selecting, editing or deleting a package row.
 */
package com.teltevo.tallerbike.callback;

public interface OnAdapterPackage {

    void onClickAdapterPackage(int position);
    void onClickAdapterPackageEdit(int position);
    void onClickAdapterPackageDelete(int position);
}
