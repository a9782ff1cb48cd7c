/*
 * Narrower than the client package's OnAdapterClient: only the Client is passed.
 */
package com.teltevo.tallerbike.callback.order;

import com.teltevo.tallerbike.model.client.Client;

public interface OnAdapterClient {
    void onClickAdapterClient(Client client);
}
