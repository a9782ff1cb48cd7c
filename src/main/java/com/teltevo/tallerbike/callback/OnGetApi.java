/*
 * Returns company settings with a token, or signals an error.
 */
package com.teltevo.tallerbike.callback;

import com.teltevo.tallerbike.model.company.CompanySetting;

public interface OnGetApi {

    void onGetApi(CompanySetting companySetting, String token);
    void onGetApiError();
}
