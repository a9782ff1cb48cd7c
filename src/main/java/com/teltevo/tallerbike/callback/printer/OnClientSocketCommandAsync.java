/*
 * One success callback and one failure callback, neither taking arguments.
 */
package com.teltevo.tallerbike.callback.printer;

public interface OnClientSocketCommandAsync {

    void onClientSockeCommandtSuccess();

    void onClientSocketCommandFail();

}
