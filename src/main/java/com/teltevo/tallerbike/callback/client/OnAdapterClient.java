package com.teltevo.tallerbike.callback.client;

import com.teltevo.tallerbike.model.client.Client;

/**
 * Click passes the row's position, a type and the clicked view's id; long click has no view id.
 */
public interface OnAdapterClient {
    void onClickAdapterClient(Client client, int position, int type, int viewId);
    void onLongClickAdapterClient(Client client, int position, int type);
}
