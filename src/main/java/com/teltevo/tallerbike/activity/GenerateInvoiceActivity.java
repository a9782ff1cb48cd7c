/*
 * Turns the current order into a sale and then shows or prints it. InvoiceFragment calls
 * showDialogDoInvoice with the invoice lines. The payment dialog checks the amounts, writes them
 * into the shared RepairOrder and posts it. A positive sale id starts the follow-up request and
 * then either the ticket path or the PDF. The ticket path loads the sale's data, opens a Bluetooth
 * or network socket through async tasks, and picks a print task by logo and brand; those tasks
 * answer through the callback interfaces implemented here. Every end of that path (printed,
 * incompatible, not reached, load failed) goes to showInvoicePdf, which replaces this screen. The
 * fields sale_id, invoice and bluetoothSocket carry state between these asynchronous steps.
 */
package com.teltevo.tallerbike.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.api.api.ApiAdapter;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.asyncTask.printer.BluetoothAsync;
import com.teltevo.tallerbike.asyncTask.printer.ClientSocketAsync;
import com.teltevo.tallerbike.asyncTask.printer.PrintGeneralAsync;
import com.teltevo.tallerbike.asyncTask.printer.PrintGenericAsync;
import com.teltevo.tallerbike.asyncTask.printer.PrintGenericInvoiceTSCA_Alpha_3RB_Async;
import com.teltevo.tallerbike.asyncTask.printer.PrintGenericZebraMZ220Async;
import com.teltevo.tallerbike.asyncTask.printer.PrintGenericZebraMZ320Async;
import com.teltevo.tallerbike.callback.printer.OnBluetoothAync;
import com.teltevo.tallerbike.callback.printer.OnClientSocketAsync;
import com.teltevo.tallerbike.callback.printer.OnPrintAsync;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.fragment.invoice.InvoiceFragment;
import com.teltevo.tallerbike.model.CashAdmin;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.printer.PrinterDevice;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Invoices the current order of GlobalContext. InvoiceFragment edits the invoice data and calls
 * showDialogDoInvoice once it is saved; the payment taken there goes with the order to do_invoice
 * against the open cash register. The sale is then sent on by do_invoice_thread (electronic
 * billing, e-mail), its ticket printed on the user's printer when one is chosen, and its PDF shown.
 */
public class GenerateInvoiceActivity extends AppCompatActivity implements OnBluetoothAync,
        OnClientSocketAsync, OnPrintAsync {

    /**
     * Payment codes are sent as the order's payment_type; printer codes are compared with the
     * printer device's type id.
     */
    private static final byte PAYMENT_CASH = 1, PAYMENT_CREDIT = 2;
    private static final byte PRINTER_BLUETOOTH = 1, PRINTER_ETHERNET = 2;
    /**
     * Raw network print port, used when the configured address has no ":port" part.
     */
    private static final int PRINTER_PORT = 9100;
    /**
     * Pause in milliseconds between the lines a print task sends.
     */
    private static final int PRINT_SLEEP = 50;
    /**
     * The standard Bluetooth Serial Port Profile UUID, used to open the RFCOMM socket to the
     * printer.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private RepairOrder order;
    private ProgressDialog pd_loading;
    private AlertDialog dialogPayment;
    /**
     * Reset each time the dialog opens, so a date picked in an earlier, cancelled dialog is not
     * reused.
     */
    private Date end_date_payment_credit;

    // The sale being printed and the Bluetooth connection to the printer.
    private int sale_id;
    /**
     * Filled by loadInvoiceForTicket before connectPrinter runs; every print task reads it.
     */
    private Invoice invoice;
    /**
     * Kept so the Bluetooth callbacks can take its output stream, and so any failure path can
     * close it.
     */
    private BluetoothSocket bluetoothSocket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generate_invoice);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The same RepairOrder object that GlobalContext holds, so the payment fields written in
        // the dialog land in the shared current order.
        order = GlobalContext.getInstance().getCurrent_order();
        setTitle(String.format("%s | %s", getString(R.string.prompt_invoice), order.getOrder_number()));

        // Only on first creation; after recreation the fragment manager restores InvoiceFragment
        // on its own.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new InvoiceFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        if (dialogPayment != null && dialogPayment.isShowing()) dialogPayment.dismiss();
        dismissDialog();
        super.onDestroy();
    }

    /**
     * The invoice total is what InvoiceFragment last wrote into the order: both subtotals after the
     * discount, plus tax, less the exonerated tax.
     */
    private Double getTotal() {
        // Example: subtotals 100 and 20, tax 13 and exonerated 3 give 100 + 20 + 13 − 3 = 130
        // before rounding. A null field counts as 0 through value.
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(value(order.getSub_total_g()) + value(order.getSub_total_e())
                + value(order.getTax()) - value(order.getTotal_exonerate()));
    }

    private static double value(Double d) {
        return d == null ? 0 : d;
    }

    /**
     * Takes the payment of the invoice: cash sale (1), paid at once with any mix of cash, card,
     * transfer and check, or credit sale (2) with a due date and an optional initial payment.
     */
    public void showDialogDoInvoice(final ArrayList<InvoiceItem> items) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_do_invoice, null, false);
        final TextView tv_total = view.findViewById(R.id.tv_total);
        final TextView tv_cash_name = view.findViewById(R.id.tv_cash_name);
        final TextView tv_change = view.findViewById(R.id.tv_change);
        final RadioGroup rg_payment_type = view.findViewById(R.id.rg_payment_type);
        final EditText txt_end_date = view.findViewById(R.id.txt_end_date_payment_credit);
        final EditText txt_amount_cash = view.findViewById(R.id.txt_amount_cash);
        final EditText txt_amount_card = view.findViewById(R.id.txt_amount_card);
        final EditText txt_amount_transfer = view.findViewById(R.id.txt_amount_transfer);
        final EditText txt_amount_check = view.findViewById(R.id.txt_amount_check);
        final EditText txt_reference_card = view.findViewById(R.id.txt_reference_card_number);
        final EditText txt_reference_transfer = view.findViewById(R.id.txt_reference_transfer_number);
        final EditText txt_reference_check = view.findViewById(R.id.txt_reference_check_number);
        final SwitchCompat sw_send_feedback = view.findViewById(R.id.sw_send_feedback);

        // Worked out once, when the dialog opens; the change text and the cash check both use this
        // value.
        final Double total = getTotal();
        final CashAdmin cashAdmin = GlobalContext.getInstance().getCashAdmin();
        tv_total.setText(String.format("%s: %s", getString(R.string.total), PatternFormatUtility.CURRENCY_FORMAT_POS(total, order.getSymbol())));
        tv_cash_name.setText(cashAdmin != null ? cashAdmin.getName() : "");
        end_date_payment_credit = null;

        // The four payment fields are kept in one array so that the shared watcher and sum treat
        // them alike.
        final EditText[] amounts = {txt_amount_cash, txt_amount_card, txt_amount_transfer, txt_amount_check};
        final Runnable showChange = new Runnable() {
            @Override
            public void run() {
                // Example with a total of 130: cash 150 shows a change of 20, and cash 100 shows 0
                // because of Math.max. A credit sale with 30 paid shows a balance of 100.
                double paid = sum(amounts);
                if (rg_payment_type.getCheckedRadioButtonId() == R.id.rb_credit) {
                    tv_change.setText(getString(R.string.credit_balance_amount, PatternFormatUtility.CURRENCY_FORMAT_POS(total - paid, order.getSymbol())));
                } else {
                    tv_change.setText(getString(R.string.change_amount, PatternFormatUtility.CURRENCY_FORMAT_POS(Math.max(0, paid - total), order.getSymbol())));
                }
            }
        };
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showChange.run();
            }
        };
        // One watcher serves all four fields; any edit recomputes the whole sum.
        for (EditText amount : amounts) {
            amount.addTextChangedListener(watcher);
        }
        rg_payment_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The due-date field is shown only for credit sales, which are the only ones that
                // require it.
                txt_end_date.setVisibility(checkedId == R.id.rb_credit ? View.VISIBLE : View.GONE);
                showChange.run();
            }
        });
        txt_end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(GenerateInvoiceActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month is zero-based, so January (0) becomes 1 before the
                        // date is built.
                        end_date_payment_credit = PatternFormatUtility.GET_DATE_FORMAT_LA(year, month + 1, day);
                        txt_end_date.setText(PatternFormatUtility.GET_DATE_FORMAT(end_date_payment_credit));
                        txt_end_date.setError(null);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // First run, so the text shows the state of the empty fields (0 paid) before any edit.
        showChange.run();

        // The positive button gets no listener here; a builder listener would always close the
        // dialog.
        dialogPayment = new AlertDialog.Builder(this)
                .setTitle(R.string.prompt_invoice)
                .setView(view)
                .setPositiveButton(R.string.prompt_invoice, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialogPayment.show();
        // Set after show so that a refused payment keeps the dialog open.
        dialogPayment.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean credit = rg_payment_type.getCheckedRadioButtonId() == R.id.rb_credit;
                double paid = sum(amounts);
                // A credit sale needs a due date, but any amount paid, including 0, is accepted;
                // the rest stays as a balance.
                if (credit && end_date_payment_credit == null) {
                    txt_end_date.setError(getString(R.string.required_field));
                    return;
                }
                // A cash sale must cover the total: the rounded sum of the four amounts is
                // compared with the rounded total.
                if (!credit && PatternFormatUtility.NUMBER_FORMAT_ROUND(paid) < total) {
                    Toast.makeText(GenerateInvoiceActivity.this, R.string.payment_not_enough, Toast.LENGTH_LONG).show();
                    return;
                }
                order.setInvoice_items(items);
                order.setTotal(total);
                order.setPayment_type(credit ? PAYMENT_CREDIT : PAYMENT_CASH);
                // Non-credit sales send an empty due date.
                order.setEnd_date_payment_credit(credit ? PatternFormatUtility.GET_DATE_FORMAT_MYSQL(end_date_payment_credit) : "");
                // payment is the sum of all four amounts, and the per-method amounts and flags
                // below break it down. For example, cash 100 with card 30 gives payment 130 and
                // only the cash and card flags set to 1.
                order.setPayment(paid);
                order.setAmount_cash(Utility.GET_DOUBLE_NUMBER(txt_amount_cash.getText().toString()));
                order.setAmount_card(Utility.GET_DOUBLE_NUMBER(txt_amount_card.getText().toString()));
                order.setAmount_transfer(Utility.GET_DOUBLE_NUMBER(txt_amount_transfer.getText().toString()));
                order.setAmount_check(Utility.GET_DOUBLE_NUMBER(txt_amount_check.getText().toString()));
                order.setPayed_with_cash(order.getAmount_cash() > 0 ? 1 : 0);
                order.setPayed_with_card(order.getAmount_card() > 0 ? 1 : 0);
                order.setPayed_with_transfer(order.getAmount_transfer() > 0 ? 1 : 0);
                order.setPayed_with_check(order.getAmount_check() > 0 ? 1 : 0);
                order.setReference_card_number(txt_reference_card.getText().toString().trim());
                order.setReference_transfer_number(txt_reference_transfer.getText().toString().trim());
                order.setReference_check_number(txt_reference_check.getText().toString().trim());
                // 0 is sent when no cash register is open in GlobalContext.
                order.setCash_id(cashAdmin != null ? cashAdmin.getId() : 0);
                order.setSend_feedback(sw_send_feedback.isChecked() ? 1 : 0);
                order.setElectronic_bill_type(getElectronicBillType());
                // The dialog closes before the request; from here on progress and errors show
                // through the progress dialog and a message.
                dialogPayment.dismiss();
                doInvoice();
            }
        });
    }

    private static double sum(EditText[] amounts) {
        double paid = 0;
        for (EditText amount : amounts) {
            paid += Utility.GET_DOUBLE_NUMBER(amount.getText().toString());
        }
        return paid;
    }

    /**
     * With electronic billing on, a client registered for electronic invoices gets an electronic
     * invoice (1) and any other an electronic ticket (4); without it the sale is internal (0).
     */
    private int getElectronicBillType() {
        // A missing setting counts the same as electronic billing turned off.
        if (GlobalContext.getInstance().getSetting() == null || !GlobalContext.getInstance().getSetting().is_electronic_billing()) {
            return 0;
        }
        // Example: with billing on, a client without electronic invoicing, or no client, gives 4.
        return order.getClient() != null && order.getClient().isElectronicInvoice() ? 1 : 4;
    }

    /**
     * The server answers the new sale's id; 0 or less means nothing was invoiced.
     */
    private void doInvoice() {
        showDialog(R.string.title_invoicing, R.string.message_invoicing);
        ApiAdapter.getApi().doInvoice(Config.getToken(), Config.getCompanyId(), order).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                // A null body or an id of 0 or less is treated the same as an HTTP error.
                if (response.isSuccessful() && response.body() != null && response.body() > 0) {
                    onInvoiceCreated(response.body());
                } else {
                    dismissDialog();
                    Utility.SHOW_MESSAGE_OK(findViewById(R.id.container), R.string.invoice_not_created);
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "doInvoice");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                dismissDialog();
                Utility.SHOW_MESSAGE_OK(findViewById(R.id.container), R.string.invoice_not_created);
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "doInvoice");
            }
        });
    }

    private void onInvoiceCreated(int sale_id) {
        // Kept in a field because the follow-up request, the ticket load and the PDF intent all
        // need it later.
        this.sale_id = sale_id;
        order.setSale_id(sale_id);
        // The result is set as soon as the sale exists, so the caller learns the order was
        // invoiced even if printing then fails.
        setResult(RESULT_OK);
        // Sent before printing starts and never awaited; its outcome is only logged.
        doInvoiceThread();
        PrinterDevice printer = GlobalContext.getInstance().getPrinterDevice();
        // Printing is tried only with a chosen printer (id not 0) of the Bluetooth or network
        // type; otherwise the PDF opens at once.
        if (printer != null && printer.getId() != 0
                && (printer.getPrinter_type_id() == PRINTER_BLUETOOTH || printer.getPrinter_type_id() == PRINTER_ETHERNET)) {
            loadInvoiceForTicket();
        } else {
            showInvoicePdf();
        }
    }

    /**
     * The server sends the sale on (electronic billing, the e-mail to the client) on its own; the
     * screen does not wait for it.
     */
    private void doInvoiceThread() {
        ApiAdapter.getApi().doInvoiceThreadOrder(Config.getToken(), Config.getCompanyId(), order.getId(),
                order.getSend_feedback(), sale_id, order.getElectronic_bill_type()).enqueue(new Callback<Integer>() {
            @Override
            public void onResponse(Call<Integer> call, Response<Integer> response) {
                Utility.LOG(call, response.body());
                if (!response.isSuccessful()) {
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "doInvoiceThread");
                }
            }

            @Override
            public void onFailure(Call<Integer> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "doInvoiceThread");
            }
        });
    }

    private void loadInvoiceForTicket() {
        showDialog(R.string.printing, R.string.a_moment_while_printing);
        // Loads the sale's invoice data that the ticket tasks print.
        ApiAdapter.getApi().loadInvoiceDataForPDF(Config.getToken(), sale_id).enqueue(new Callback<Invoice>() {
            @Override
            public void onResponse(Call<Invoice> call, Response<Invoice> response) {
                Utility.LOG(call, response.body());
                if (response.isSuccessful() && response.body() != null) {
                    invoice = response.body();
                    connectPrinter();
                } else {
                    // If the ticket data cannot be loaded, printing is skipped and the PDF opens
                    // instead.
                    Utility.SERVER_ERROR(call, response, getLocalClassName(), "loadInvoiceForTicket");
                    showInvoicePdf();
                }
            }

            @Override
            public void onFailure(Call<Invoice> call, Throwable t) {
                Utility.SERVER_ERROR(call, t, getLocalClassName(), "loadInvoiceForTicket");
                showInvoicePdf();
            }
        });
    }

    /**
     * A Bluetooth printer is reached through a serial (RFCOMM) socket to its address, a network
     * printer through a socket to its IP on port 9100 (an address written "host:port" names its
     * own port). Each answers in the callbacks below.
     */
    private void connectPrinter() {
        PrinterDevice printer = GlobalContext.getInstance().getPrinterDevice();
        if (printer.getPrinter_type_id() == PRINTER_ETHERNET) {
            // Example: "printer:9101" connects to host "printer" on port 9101, and "printer" alone
            // uses 9100.
            String[] address = printer.getEthernet_printer_ip().split(":");
            int port;
            try {
                port = address.length > 1 ? Integer.parseInt(address[1].trim()) : PRINTER_PORT;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A port that does not parse takes the same path as a failed connection, so it
                // ends in the PDF.
                onBluetoothFailConnection();
                return;
            }
            new ClientSocketAsync(address[0], port, this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Bluetooth needs a device adapter that is switched on and, on Android 12 and later,
            // the granted permissions; otherwise the PDF opens.
            if (adapter == null || !adapter.isEnabled() || !hasBluetoothPermissions(this)) {
                onBluetoothFailConnection();
                return;
            }
            bluetoothSocket = adapter.getRemoteDevice(printer.getBluetooth_printer_address())
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            // BluetoothAsync answers through the OnBluetoothAync methods below, and each success
            // calls printBluetooth with its own logo and brand pair.
            new BluetoothAsync(this, bluetoothSocket, adapter, printer.getBluetooth_printer_logo(),
                    printer.getBluetooth_printer_brand()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            onBluetoothFailConnection();
        }
    }

    /**
     * Android 12 and later ask the user for the right to connect to devices and to scan (a
     * connection first stops any discovery).
     */
    static boolean hasBluetoothPermissions(Context context) {
        // Below Android 12 (S) this returns true without any check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The logo ticket is the ESC/POS one; without a logo the brand picks the task: 0 generic, 1
     * TSC, 2 Zebra MZ220, 3 Zebra MZ320. Paper size 1 is the narrow paper.
     */
    private void printTicket(OutputStream os, Socket socket, BluetoothSocket btSocket, boolean logo, int brand) {
        int size = GlobalContext.getInstance().getPrinterDevice().getPrinter_size_id();
        AsyncTask<Boolean, Boolean, Boolean> task;
        if (logo) {
            // With the logo flag set the brand is ignored, and PrintGeneralAsync is used whatever
            // the brand.
            task = new PrintGeneralAsync(invoice, size, os, socket, btSocket, getApplicationContext(), this, PRINT_SLEEP);
        } else {
            switch (brand) {
                case 1:
                    task = new PrintGenericInvoiceTSCA_Alpha_3RB_Async(invoice, size, os, socket, btSocket, getApplicationContext(), this, PRINT_SLEEP);
                    break;
                case 2:
                    task = new PrintGenericZebraMZ220Async(invoice, size, os, socket, btSocket, getApplicationContext(), this, PRINT_SLEEP);
                    break;
                case 3:
                    task = new PrintGenericZebraMZ320Async(invoice, size, os, socket, btSocket, getApplicationContext(), this, PRINT_SLEEP);
                    break;
                default:
                    task = new PrintGenericAsync(invoice, size, os, socket, btSocket, getApplicationContext(), this, PRINT_SLEEP);
                    break;
            }
        }
        // The thread-pool executor lets the print task run without waiting behind other AsyncTasks
        // in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void printBluetooth(boolean logo, int brand) {
        try {
            // The Bluetooth path passes no plain Socket; the network path passes no
            // BluetoothSocket.
            printTicket(bluetoothSocket.getOutputStream(), null, bluetoothSocket, logo, brand);
        } catch (IOException e) {
            e.printStackTrace();
            onBluetoothFailConnection();
        }
    }

    @Override
    public void onBluetoothLogoSuccess() {
        // Each success callback maps to a fixed pair of logo and brand: logo, generic 0, TSC 1,
        // MZ220 2, MZ320 3.
        printBluetooth(true, 0);
    }

    @Override
    public void onBluetoothGenericSuccess() {
        printBluetooth(false, 0);
    }

    @Override
    public void onBluetoothTSCSuccess() {
        printBluetooth(false, 1);
    }

    @Override
    public void onBluetoothZebraSuccess() {
        printBluetooth(false, 2);
    }

    @Override
    public void onBluetoothZebraMZ320Success() {
        printBluetooth(false, 3);
    }

    @Override
    public void onBluetoothIncompatible() {
        closeBluetoothSocket();
        // The application context is used because this activity finishes right after, in
        // showInvoicePdf.
        Toast.makeText(GlobalContext.getInstance(), R.string.printer_incompatible, Toast.LENGTH_LONG).show();
        showInvoicePdf();
    }

    @Override
    public void onBluetoothFailConnection() {
        closeBluetoothSocket();
        Toast.makeText(GlobalContext.getInstance(), R.string.printer_not_reached, Toast.LENGTH_LONG).show();
        showInvoicePdf();
    }

    /**
     * The same rules as for Bluetooth: only a generic printer prints the logo.
     */
    @Override
    public void onClientSocketSuccess(DataOutputStream output, Socket client) {
        PrinterDevice printer = GlobalContext.getInstance().getPrinterDevice();
        int brand = printer.getBluetooth_printer_brand();
        // Example: logo 1 with brand 2 is refused, as is brand 4, while logo 0 with brand 3 prints
        // on the Zebra MZ320 task.
        if ((printer.getBluetooth_printer_logo() == 1 && brand != 0) || brand > 3) {
            try {
                client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The client socket is closed just above; onBluetoothIncompatible only closes
            // bluetoothSocket, which is null on this path.
            onBluetoothIncompatible();
            return;
        }
        // Network printers reuse the Bluetooth logo and brand settings of the printer device.
        printTicket(output, client, null, printer.getBluetooth_printer_logo() == 1, brand);
    }

    @Override
    public void onClientSocketFail() {
        // A network connection failure shares the Bluetooth failure path: a message, then the PDF.
        onBluetoothFailConnection();
    }

    @Override
    public void onPrintSuccess() {
        // A printed ticket still ends in the PDF screen.
        showInvoicePdf();
    }

    @Override
    public void onPrintFail() {
        onBluetoothFailConnection();
    }

    private void closeBluetoothSocket() {
        try {
            if (bluetoothSocket != null) bluetoothSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Set to null so a later close on another failure path does nothing.
        bluetoothSocket = null;
    }

    /**
     * The invoiced order is done here: its PDF opens in place of this screen.
     */
    private void showInvoicePdf() {
        dismissDialog();
        Intent intent = new Intent(this, ViewPdfActivity.class);
        // ViewPdfActivity receives OPTION 1 together with the sale and order ids it needs.
        intent.putExtra("OPTION", (byte) 1);
        intent.putExtra("sale_id", sale_id);
        intent.putExtra("order_id", order.getId());
        startActivity(intent);
        // Finishing here means Back from the PDF does not come back to an order that is already
        // invoiced.
        finish();
    }

    private void showDialog(int title, int message) {
        // Replaces any dialog still showing, for example the invoicing dialog when printing
        // starts, so only one is open at a time.
        dismissDialog();
        pd_loading = new ProgressDialog(this);
        pd_loading.setTitle(title);
        pd_loading.setMessage(getResources().getString(message));
        pd_loading.setCancelable(false);
        pd_loading.show();
    }

    private void dismissDialog() {
        if (pd_loading != null && pd_loading.isShowing()) {
            pd_loading.dismiss();
        }
    }
}
