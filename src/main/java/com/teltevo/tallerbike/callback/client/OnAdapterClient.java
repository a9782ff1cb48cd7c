package com.teltevo.tallerbike.callback.client;

import com.teltevo.tallerbike.model.client.Client;

/**
 * Click passes a resource id and a position; long click has no position.
 */
public interface OnAdapterClient {
    void onClickAdapterClient(Client client, int index, int resourceId, int position);
    void onLongClickAdapterClient(Client client, int index, int resourceId);
}
