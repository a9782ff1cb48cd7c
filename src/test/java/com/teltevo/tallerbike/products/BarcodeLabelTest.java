/*
 * Checks the TSPL jobs that the product catalogue's barcode dialog sends over a socket. Printer
 * 1's ethernet address is pointed at a local ServerSocket on a free port, and the test reads what
 * arrives. labelPrinter() accepts connections on a daemon thread and queues each connection's full
 * text. labelDialog() searches the catalogue for a single product and opens its dialog once the
 * printer list has a row. Each test changes the printer row in place and puts its address back in
 * finally.
 */
package com.teltevo.tallerbike.products;

import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.activity.ProductActivity;
import com.teltevo.tallerbike.dialog.DialogPrintBarcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Barcode labels of a product, sent as TSPL to the user's label printer. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeLabelTest {

    /** The printer's end: each connection's bytes, as text, once the sender closes it. */
    public static BlockingQueue<String> labelPrinter(ServerSocket server) {
        // Holds up to ten jobs, and add throws once ten unread jobs are queued. The tests take
        // each job before printing the next.
        BlockingQueue<String> jobs = new ArrayBlockingQueue<>(10);
        Thread thread = new Thread(() -> {
            // Closing the server makes accept throw an IOException, and the thread then returns.
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // transferTo reads to end of stream, so a job is queued only after the app
                    // closes its connection. A sender that keeps it open leaves poll waiting its
                    // full 10 seconds.
                    in.transferTo(bytes);
                    jobs.add(bytes.toString(StandardCharsets.UTF_8));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        // A daemon thread blocked in accept doesn't keep the test JVM alive.
        thread.setDaemon(true);
        thread.start();
        return jobs;
    }

    /** Opens the label dialog of the one product the search finds, once its printers are listed. */
    private static DialogFragment labelDialog(ProductActivity products, String search) {
        RecyclerView list = ProductsTest.searchCatalogue(products, search, 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ibtn_printer).performClick();
        DialogFragment dialog = Backend.dialog(products, DialogPrintBarcode.class);
        RecyclerView printers = dialog.getDialog().findViewById(R.id.rv_list);
        Backend.await(() -> printers.findViewHolderForAdapterPosition(0) != null);
        return dialog;
    }

    @Test
    public void labelsWithAndWithoutThePriceReachTheLabelPrinter() throws Exception {
        // Printer 1 is the row the dialog lists first, which is then picked at position 0.
        JsonObject printer = Seed.rows("printers", "id", 1).get(0);
        String address = printer.get("ethernet_printer_ip").getAsString();
        // Port 0 lets the system pick a free port on the loopback address, with a backlog of 5.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            printer.addProperty("ethernet_printer_ip", "127.0.0.1:" + server.getLocalPort());
            BlockingQueue<String> jobs = labelPrinter(server);

            ProductActivity products = ProductsTest.openCatalogue();
            DialogFragment dialog = labelDialog(products, "brake pads");
            RecyclerView printers = dialog.getDialog().findViewById(R.id.rv_list);
            // The quantity starts at the stock; no printer chosen yet prints nothing.
            EditText quantity = dialog.getDialog().findViewById(R.id.txt_quantity);
            // 12 is the brake pads' stock in the seed.
            assertEquals("12", quantity.getText().toString());
            dialog.getDialog().findViewById(R.id.btn_print).performClick();
            // Printing with no printer chosen sends nothing and shows the select_printer message
            // in the dialog's window.
            Backend.await(() -> Backend.shows(dialog.getDialog().getWindow().getDecorView(), products.getString(R.string.select_printer)));

            printers.findViewHolderForAdapterPosition(0).itemView.performClick();
            quantity.setText("3");
            ((SwitchCompat) dialog.getDialog().findViewById(R.id.sw_show_price)).setChecked(true);
            dialog.getDialog().findViewById(R.id.btn_print).performClick();
            // poll gives null after 10 seconds without a job, and the assertions then fail.
            String job = jobs.poll(10, TimeUnit.SECONDS);
            // tag_medium: two labels a row on 100 x 25 mm, so 3 labels take 2 rows.
            assertTrue(job, job.startsWith("SIZE 100 mm, 25 mm\r\nCLS\r\n"));
            assertTrue(job, job.contains("TEXT 0,60,\"ROMAN.TTF\",0,6,6, \"Brake pads (pair)\""));
            assertTrue(job, job.contains("5,650.00 - Pair\""));
            assertTrue(job, job.contains("BARCODE 0,110,\"128\",50,1,0,2,2,\"7501000000001\""));
            // PRINT 2,1 prints 2 sets of 1 copy. 3 labels at two a row need ceil(3 / 2) = 2 rows.
            assertTrue(job, job.endsWith("PRINT 2,1\r\n"));

            ((SwitchCompat) dialog.getDialog().findViewById(R.id.sw_show_price)).setChecked(false);
            quantity.setText("4");
            dialog.getDialog().findViewById(R.id.btn_print).performClick();
            job = jobs.poll(10, TimeUnit.SECONDS);
            assertFalse(job, job.contains("5,650.00"));
            // Without the price, the unit line moves to y 85 with a size 8 font.
            assertTrue(job, job.contains("TEXT 0,85,\"ROMAN.TTF\",0,8,8, \"Pair\""));
            // 4 labels at two a row also need 2 rows.
            assertTrue(job, job.endsWith("PRINT 2,1\r\n"));
        } finally {
            printer.addProperty("ethernet_printer_ip", address);
        }
    }

    @Test
    public void anInchMarkInTheNameStaysInsideTheLabelsText() throws Exception {
        JsonObject printer = Seed.rows("printers", "id", 1).get(0);
        String address = printer.get("ethernet_printer_ip").getAsString();
        // The product rows are changed below and are not covered by any Seed rule here, so restore
        // runs in finally.
        Runnable restore = Backend.keep("products");
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            printer.addProperty("ethernet_printer_ip", "127.0.0.1:" + server.getLocalPort());
            // Product 4 is the one the "tyre" search finds, and its new name holds two inch marks.
            Seed.rows("products", "id", 4).get(0).addProperty("name", "Tyre 29\" x 2.2\"");
            BlockingQueue<String> jobs = labelPrinter(server);

            ProductActivity products = ProductsTest.openCatalogue();
            DialogFragment dialog = labelDialog(products, "tyre");
            RecyclerView printers = dialog.getDialog().findViewById(R.id.rv_list);
            printers.findViewHolderForAdapterPosition(0).itemView.performClick();
            dialog.getDialog().findViewById(R.id.btn_print).performClick();
            String job = jobs.poll(10, TimeUnit.SECONDS);
            // TSPL writes a quote inside a quoted text as \["].
            assertTrue(job, job.contains("TEXT 0,60,\"ROMAN.TTF\",0,6,6, \"Tyre 29\\[\"] x 2.2\\[\"]\"\r\n"));
        } finally {
            printer.addProperty("ethernet_printer_ip", address);
            restore.run();
        }
    }
}
