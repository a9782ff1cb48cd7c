/*
 * Opens a TCP connection to host and port on a background thread and passes the socket, with a
 * data stream over it, to the listener on the main thread. doInBackground keeps its results in
 * fields and returns null. onPostExecute then chooses the callback from isSuccessful.
 */
package com.teltevo.tallerbike.asyncTask.printer;

import android.os.AsyncTask;

import com.teltevo.tallerbike.callback.printer.OnClientSocketAsync;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

public class ClientSocketAsync extends AsyncTask {
    private OnClientSocketAsync listener;
    private String host;
    private int port;
    private DataOutputStream os;
    private Socket clientSocket;
    private boolean isSuccessful;

    public ClientSocketAsync(String host, int port, OnClientSocketAsync listener) {
        this.listener = listener;
        this.host = host;
        this.port = port;
        this.os = null;
        this.clientSocket = null;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            // The constructor resolves host and connects, blocking until it succeeds or throws.
            clientSocket = new Socket(host, port);
            os = new DataOutputStream(clientSocket.getOutputStream());
            isSuccessful = true;
        } catch (ConnectException | UnknownHostException ce) {
            isSuccessful = false;
        } catch (IOException e) {
            isSuccessful = false;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (listener != null) {
            // On failure os and clientSocket may still be null, so they are passed only on
            // success.
            if (isSuccessful)
                listener.onClientSocketSuccess(os, clientSocket);
            else
                listener.onClientSocketFail();
        }
    }
}
