/*
 * The success callback passes a Socket together with a DataOutputStream, and the failure callback
 * passes nothing.
 */
package com.teltevo.tallerbike.callback.printer;

import java.io.DataOutputStream;
import java.net.Socket;

public interface OnClientSocketAsync {

    void onClientSocketSuccess(DataOutputStream output, Socket client);

    void onClientSocketFail();

}
