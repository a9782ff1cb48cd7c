/*
 * Tests that invoicing an order prints its ticket on the printer set in the session, over a paired
 * Bluetooth socket or a loopback TCP server, for each printer brand. Each test puts an order at
 * the invoice step, logs in, stores a printer row with `printerInUse` and then runs `invoice`,
 * which drives the invoice screen through payment to the PDF screen. The printed bytes come back
 * on a reader thread or a job queue, and the tests search them for shop, customer, item and total
 * text and for each brand's command bytes. In the last test the server drops each connection, and
 * the app is expected to show a "printer not reached" toast.
 */
package com.teltevo.tallerbike.billing;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltevo.tallerbike.Backend;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.activity.GenerateInvoiceActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.activity.ViewPdfActivity;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.orders.Seed;
import com.teltevo.tallerbike.products.BarcodeLabelTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ticket of a new invoice on the user's printer: Bluetooth or network, each brand's commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TicketTest {

    /**
     * Seeds the invoices, printers and cash_admins tables for each test; other tables come from
     * the seed's defaults.
     */
    @Rule
    public final Seed seed = new Seed("invoices", "printers", "cash_admins");

    /** The user's printer in use, as the printer list keeps it for the session. */
    private static void printerInUse(JsonObject row) {
        // Marks the row as in use and puts it, deserialized with Gson, into the session, so the
        // next print goes to this printer without choosing it in the printer list.
        row.addProperty("in_use", 1);
        GlobalContext.getInstance().setPrinterDevice(new Gson().fromJson(row, PrinterDevice.class));
    }

    /** Invoices the order, paid in cash on the first register, and waits for the invoice PDF to open. */
    private static void invoice(MainActivity main, String number) {
        // The invoice screen for the given order number is opened from the main screen, then
        // signed and sent to invoicing.
        GenerateInvoiceActivity screen = Invoicing.invoiceScreen(main, number);
        Invoicing.signAndInvoice(screen);
        // The register prompt is answered, with the first register, only while the session holds
        // no cash admin.
        if (GlobalContext.getInstance().getCashAdmin() == null) Invoicing.chooseRegister(screen, 0);
        // Cash of 20000 is entered and confirmed, more than either total the tests expect
        // (11,300.00 and 5,650.00).
        Dialog payment = Invoicing.paymentDialog();
        ((EditText) payment.findViewById(R.id.txt_amount_cash)).setText("20000");
        ((AlertDialog) payment).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Invoicing counts as done only when ViewPdfActivity has been started with the OPTION
        // extra 1.
        Intent pdf = Seed.started(screen, ViewPdfActivity.class);
        assertEquals(1, pdf.getByteExtra("OPTION", (byte) 0));
    }

    /** Another order at the invoice step like 1004, with its brake service. */
    private static void orderLike1004(int id) {
        // The seeded row is deep-copied so order 4 itself stays unchanged; with id 104 the copy
        // gets order_number 1104, which is the number `invoice` is later called with.
        JsonObject order = Seed.row("orders", 4).deepCopy();
        order.addProperty("id", id);
        order.addProperty("order_number", 1000 + id);
        Backend.server().rows("orders").add(order);
        // Copies service item 5 to the new order, so each copy carries the same brake service and
        // prints the same line and total.
        JsonObject item = Seed.row("order_service_items", 5).deepCopy();
        item.addProperty("id", id);
        item.addProperty("order_id", id);
        Backend.server().rows("order_service_items").add(item);
    }

    @Test
    public void aBluetoothPrinterGetsTheTicketThroughItsSocket() throws Exception {
        // The seeded order 1004 is placed at the invoice step.
        Invoicing.orderAtTheInvoiceStep();
        // The socket is made on the paired device at its address, so the app's connection to that
        // address writes into this socket's shadow sink.
        BluetoothDevice device = PrintersTest.pairedPrinter("00:11:22:33:44:55", "Pocket RPP02");
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Reads what the app writes to the socket's output stream.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Collects the sink's bytes; access is synchronized because the reader thread writes them
        // while the test thread reads them.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // Copies one byte at a time until the sink ends with -1, which happens once the
                // app's side is done.
                for (int b; (b = sink.read()) != -1; ) synchronized (bytes) { bytes.write(b); }
            } catch (IOException ended) {
                // the app closed its end
            }
        });
        // A daemon thread, so a sink that never ends cannot keep the JVM running after the test.
        reader.setDaemon(true);
        reader.start();

        // Logs in as the demo user, who owns printer row 3 through its user_id.
        MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
        JsonObject row = new JsonObject();
        row.addProperty("id", 3);
        row.addProperty("user_id", 1);
        row.addProperty("name", "Pocket printer");
        row.addProperty("printer_type_id", 1);
        row.addProperty("bluetooth_printer_brand", 0);
        row.addProperty("bluetooth_printer_address", "00:11:22:33:44:55");
        row.addProperty("printer_size_id", 1);
        // The same row goes to the fake server's printers table and into the session, so the
        // server and the app agree on the printer.
        Backend.server().rows("printers").add(row);
        printerInUse(row);
        invoice(main, "1004");
        // Waits up to 10 seconds for the sink to end and then checks whatever bytes have arrived
        // by then.
        reader.join(10000);
        String ticket;
        // ISO-8859-1 maps each byte to one character, so control bytes cannot break the decoding
        // of the text around them.
        synchronized (bytes) { ticket = bytes.toString(StandardCharsets.ISO_8859_1); }
        // The total is padded with spaces, so the padding itself is also asserted here.
        for (String part : new String[]{"Demo Bike Shop", "Customer: Ana Rojas", "Brake pads (pair)", "Adjust brakes", "Total:          11,300.00"})
            assertTrue(ticket, ticket.contains(part));
    }

    @Test
    public void eachPrinterBrandPrintsTheTicketOnANetworkPrinter() throws Exception {
        Invoicing.orderAtTheInvoiceStep();
        // Orders 104 to 107 get the numbers 1104 to 1107, one for each of the four brand setups.
        for (int id = 104; id <= 107; id++) orderLike1004(id);
        // Port 0 lets the OS pick a free port, the backlog is 5, and the server listens on
        // loopback only; try-with-resources closes it after the test.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Each element taken from the queue is one print job received by the server, as text.
            BlockingQueue<String> jobs = BarcodeLabelTest.labelPrinter(server);
            MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
            JsonObject row = Seed.row("printers", 2);
            // The printer is addressed as host:port, using the port the OS chose.
            row.addProperty("ethernet_printer_ip", "127.0.0.1:" + server.getLocalPort());
            // Logo (ESC/POS), then without a logo TSC, Zebra MZ220 and Zebra MZ320.
            int[][] setups = {{0, 1}, {1, 0}, {2, 0}, {3, 0}};
            // Each brand's job is kept so the command bytes can be compared after the loop.
            String[] jobsByBrand = new String[setups.length];
            for (int i = 0; i < setups.length; i++) {
                row.addProperty("bluetooth_printer_brand", setups[i][0]);
                row.addProperty("bluetooth_printer_logo", setups[i][1]);
                printerInUse(row);
                // Round i invoices order 1104+i, which is one of the copies made above.
                invoice(main, String.valueOf(1104 + i));
                // `poll` gives null after 10 seconds without a job, so `assertNotNull` reports a
                // job that never arrived.
                jobsByBrand[i] = jobs.poll(10, TimeUnit.SECONDS);
                assertNotNull(jobsByBrand[i]);
                // The ticket number is expected to rise by one for each invoice: "No:505" in the
                // first round and "No:508" in the fourth.
                for (String part : new String[]{"Demo Bike Shop", "Adjust brakes", "5,650.00", "No:" + (505 + i)})
                    assertTrue(jobsByBrand[i], jobsByBrand[i].contains(part));
            }
            // ESC/POS: the logo as a raster image, the text styles and the cut at the end.
            assertTrue(jobsByBrand[0].contains("\u001Dv0") && jobsByBrand[0].contains("\u001B!") && jobsByBrand[0].contains("\u001DVB"));
            // TSC: padded text, the tax once and then what was exonerated.
            assertEquals(1, jobsByBrand[1].split("Total tax:", -1).length - 1);
            // The TSC job must hold no ESC byte.
            assertTrue(jobsByBrand[1], jobsByBrand[1].contains("Exonerated:") && !jobsByBrand[1].contains("\u001B"));
            // MZ320: one ZPL label a line.
            assertTrue(jobsByBrand[3], jobsByBrand[3].startsWith("^XA") && jobsByBrand[3].contains("^FD Adjust brakes"));
        }
    }

    @Test
    public void aTicketCutOffByThePrinterIsNotShownAsPrinted() throws Exception {
        Invoicing.orderAtTheInvoiceStep();
        // Five copies, 104 to 108, one for each of the five setups.
        for (int id = 104; id <= 108; id++) orderLike1004(id);
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // A network printer that takes each connection and drops it at once.
            Thread printer = new Thread(() -> {
                // Keeps accepting connections until the server is closed; `accept` then throws and
                // the thread returns.
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        // A linger time of 0 makes the close send a TCP reset rather than a normal
                        // close, so the app's write is cut off.
                        socket.setSoLinger(true, 0);
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            // Daemon, so a thread blocked in `accept` cannot hold the JVM open.
            printer.setDaemon(true);
            printer.start();
            MainActivity main = Backend.logIn("demo@demo-shop.example", "DEMO_PASSWORD");
            JsonObject row = Seed.row("printers", 2);
            row.addProperty("ethernet_printer_ip", "127.0.0.1:" + server.getLocalPort());
            // Logo (ESC/POS), then without a logo generic, TSC, Zebra MZ220 and Zebra MZ320.
            int[][] setups = {{0, 1}, {0, 0}, {1, 0}, {2, 0}, {3, 0}};
            for (int i = 0; i < setups.length; i++) {
                row.addProperty("bluetooth_printer_brand", setups[i][0]);
                row.addProperty("bluetooth_printer_logo", setups[i][1]);
                printerInUse(row);
                // Clears earlier toasts, so the one checked below comes from this round's print.
                ShadowToast.reset();
                invoice(main, String.valueOf(1104 + i));
                // Each brand, with or without a logo, must report that the printer was not reached
                // rather than show the ticket as printed.
                assertEquals(main.getString(R.string.printer_not_reached), ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
