// A plain stand-in for the TSC label printer SDK (com.example.tscdll), not the SDK.
package com.example.tscdll;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends TSPL command text to a TSC printer over TCP. Each call queues its text on one worker
 * thread, in call order, so callers may call it from the main thread; a failed connection or
 * write is printed and the rest is dropped, as a printer that is off would drop it.
 */
public class TscWifiActivity {

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Socket socket;
    private OutputStream out;

    /**
     * Opens the connection to the printer; delay is the pause in ms after connecting. An address
     * written "host:port" names its own port, so a printer can listen on another port than port.
     */
    public void openport(final String ip, final int port, final int delay) {
        worker.execute(() -> {
            try {
                socket = new Socket();
                int colon = ip.lastIndexOf(':');
                socket.connect(colon < 0 ? new InetSocketAddress(ip, port)
                        : new InetSocketAddress(ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1))), 5000);
                out = socket.getOutputStream();
                Thread.sleep(delay);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                out = null;
            }
        });
    }

    public void sendcommand(final String command) {
        worker.execute(() -> {
            if (out == null) return;
            try {
                out.write(command.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                out = null;
            }
        });
    }

    /** Empties the printer's image buffer. */
    public void clearbuffer() {
        sendcommand("CLS\r\n");
    }

    public void barcode(int x, int y, String type, int height, int humanReadable, int rotation,
                        int narrow, int wide, String data) {
        sendcommand("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + humanReadable
                + "," + rotation + "," + narrow + "," + wide + ",\"" + data + "\"\r\n");
    }

    /** Prints the buffer: sets labels, each copies times. */
    public void printlabel(int sets, int copies) {
        sendcommand("PRINT " + sets + "," + copies + "\r\n");
    }

    /** Closes the connection, giving the printer up to timeout ms to take what was sent. */
    public void closeport(final int timeout) {
        worker.execute(() -> {
            try {
                if (socket != null) {
                    socket.setSoLinger(true, Math.max(1, timeout / 1000));
                    socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            out = null;
        });
        worker.shutdown();
    }
}
