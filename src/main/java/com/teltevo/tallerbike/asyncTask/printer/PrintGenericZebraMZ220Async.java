/*
 * Builds a printed receipt for an invoice on a background thread and sends it to a printer in
 * small batches, then reports success or failure to a listener. The constructor fixes the column
 * width from the paper size and hands the output stream and sockets to a PrintUtility.
 * doInBackground appends padded rows to the shared output buffer and calls printLine, which sends
 * the buffer, clears it and sleeps. printInvoiceItems also sums line totals into totalG and
 * totalE, so it must run before those totals are printed. The socket is closed in a finally block,
 * and onPostExecute turns the boolean result into a listener callback.
 */
package com.teltevo.tallerbike.asyncTask.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.printer.OnPrintAsync;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.teltevo.tallerbike.utility.printer.PrintUtility;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The Boolean parameters passed to execute are not read. Only the result type carries meaning:
 * true when every row was sent, false when any step threw.
 */
public class PrintGenericZebraMZ220Async extends AsyncTask<Boolean, Boolean, Boolean> {

    /**
     * Owns the stream and sockets and does both the padding (str_pad) and the sending (printText).
     * doInBackground closes its socket once it finishes.
     */
    private PrintUtility print;
    private OnPrintAsync listener;
    private Invoice invoice;
    private Context context;
    /**
     * Not assigned by the constructor, so it stays 0. The layout is decided by the constructor
     * argument of the same name.
     */
    private int size_paper;
    /**
     * The dash rule, passed to PrintUtility and also printed as a full-width row between sections.
     */
    private String linePrint;
    /**
     * Full row width in columns. Two-column rows give each column half of it.
     */
    private int pad_length;
    /**
     * Padded text waiting to be sent. Rows are appended here and printLine sends and empties it,
     * so several rows appended between flushes go out as one batch.
     */
    private String output;

    /**
     * Running sum of price times quantity for items with apply_iva set. It is only written by
     * printInvoiceItems.
     */
    private Double totalG;
    /**
     * Running sum of price times quantity for items without apply_iva, accumulated alongside
     * totalG.
     */
    private Double totalE;
    /**
     * Milliseconds the background thread pauses after each batch is sent.
     */
    private int timeSleep;

    /**
     * The stream, network socket and Bluetooth socket are not kept here. They go straight to
     * PrintUtility, which does the sending. The context is kept for resolving every label string.
     */
    public PrintGenericZebraMZ220Async(Invoice invoice, int size_paper, OutputStream outputStream, Socket internet, BluetoothSocket bluetoothSocket, Context context, OnPrintAsync listener, int timeSleep) {
        this.invoice = invoice;
        this.listener = listener;
        this.context = context;
        this.timeSleep = timeSleep;
        output = "";
        // size_paper 1 selects the 32-column layout. Any other value selects 48 columns.
        // Two-column rows use pad_length / 2 for each column, so 16 + 16 or 24 + 24.
        if (size_paper == 1) {
            this.pad_length = 32;
            linePrint = "-------------------------------";
        } else {
            this.pad_length = 48;
            linePrint = "------------------------------------------------";
        }

        // Both sums start at zero and only grow as items are printed. They are never reset, so
        // each instance prints one invoice.
        totalE = 0.00;
        totalG = 0.00;
        print = new PrintUtility(size_paper, outputStream, "", linePrint, bluetoothSocket, internet, context);
    }

    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        try {

            // Collects only the non-empty company phones, in order main, second, cell. The count
            // then picks a single-phone row, a combined row, or no phone row.
            ArrayList<String> phones = new ArrayList<>();
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getMain_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getMain_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getSecond_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getCell_phone());
            }
            // Document type 1 selects the bill label and any other value selects the ticket label.
            // Payment type 1 selects the counted label and any other value selects credit.
            output += print.str_pad(String.format("%s %s",
                    invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket),
                    invoice.getPayment_type_id() == 1 ? context.getResources().getString(R.string.counted) : context.getResources().getString(R.string.credit)),
                    pad_length, " ", (byte) 3);
            printLine();
            output += print.str_pad(GlobalContext.getInstance().getCompany().getName(), pad_length, " ", (byte) 3);
            printLine();
           // This row is not flushed on its own. It goes out in the same batch as the phone row
           // below, or alone at the next flush when there are no phones.
           output += print.str_pad(String.format("%s %s", GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), GlobalContext.getInstance().getCompany().getCed_juridical()), pad_length, " ", (byte) 3);
            if (phones.size() == 1) {
                output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.phone), phones.get(0)), pad_length, " ", (byte) 2);
            } else if (phones.size() > 1) {
                // Joins the phones after the label with " / " and then cuts the last two
                // characters. For example, 111 and 222 give "...111 / 222 / ", which is trimmed to
                // "...111 / 222 ".
                String tempPhones = this.context.getResources().getString(R.string.phones);
                for (String phone : phones) {
                    tempPhones += phone + " / ";
                }
                tempPhones = tempPhones.substring(0, tempPhones.length() - 2);
                output += print.str_pad(tempPhones, pad_length, " ", (byte) 2);
            }
            printLine();
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
               output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.email), GlobalContext.getInstance().getCompany().getEmail()), pad_length, " ", (byte) 2);
                printLine();
            }
             output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), GlobalContext.getInstance().getCompany().getAddress()), pad_length, " ", (byte) 2);
            printLine();
            // The date includes the hour only when the setting show_invoice_hour is 1. Otherwise
            // the short date format is used.
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.date),
                    GlobalContext.getInstance().getSetting().getShow_invoice_hour() == 1 ? PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate()) : PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(invoice.getDate())), pad_length, " ", (byte) 2);
            printLine();
            // When the document type is 0 or electronic billing is off, the row shows the
            // configured label and the internal invoice number. Otherwise it has an empty label
            // and invoice_number_hacienda.
            output += print.str_pad(String.format("%sNo:%s",
                    invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing() ? GlobalContext.getInstance().getSetting().getLbl_invoice_number() : "",
                    invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing() ? invoice.getInvoice_number() : invoice.getInvoice_number_hacienda()), pad_length, " ", (byte) 2);
            printLine();
            //client information
            if (invoice.getClient() != null) {
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getName())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.client), invoice.getClient().getName()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getPhone())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.phone), invoice.getClient().getPhone()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.email), invoice.getClient().getEmail()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification())) {
                    output += print.str_pad(String.format("%s: %s", invoice.getClient().getIdentification_type_name(), invoice.getClient().getIdentification()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), invoice.getClient().getAddress()), pad_length, " ", (byte) 2);
                    printLine();
                }
            }
            //end client information
            //vehicle information
            if (invoice.getVehicle() != null) {
                // Types 1, 3, 5 and 6 print the full detail through vehicleDetail. Types 2 and 4
                // print only brand, model and mileage. Any value outside 1 to 6 prints no vehicle
                // rows, not even the heading.
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1: {
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        this.vehicleDetail();
                        break;
                    }
                    case 2: {
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
                        printLine();
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
                        output += print.str_pad(String.format("%s %s", invoice.is_miles() ? context.getResources().getString(R.string.miles_pdf) : context.getResources().getString(R.string.kilometers), PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
                        printLine();
                        break;
                    }
                    case 3: {
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        this.vehicleDetail();
                        break;
                    }
                    case 4: {
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
                        printLine();
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
                        output += print.str_pad(String.format("%s %s", invoice.is_miles() ? context.getResources().getString(R.string.miles_pdf) : context.getResources().getString(R.string.kilometers), PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
                        printLine();
                        break;
                    }
                    case 5: {
                        output +=  print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        this.vehicleDetail();
                        break;
                    }
                    case 6: {
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        this.vehicleDetail();
                        break;
                    }
                }

            }
            // For country 79, the exoneration percentage, order and registry are printed here on
            // every invoice, whether or not exoneration applies. That is why the later exoneration
            // section skips this country.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.percentage_exonerated), PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%"), pad_length, " ", (byte) 2);
                printLine();
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_oc_exempt), invoice.getExoneration_order()), pad_length, " ", (byte) 2);
                printLine();
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_exempt_registration), invoice.getExoneration_registry()), pad_length, " ", (byte) 2);
                printLine();
            }
            // Header for the two half-width columns that printInvoiceItems fills with quantity and
            // line total.
            output += print.str_pad(context.getResources().getString(R.string.quantity).toUpperCase(), pad_length / 2, " ", (byte) 2);
            output += print.str_pad(context.getResources().getString(R.string.price).toUpperCase(), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            // The five item lists are printed in this order, and each call also adds to totalG or
            // totalE. These calls must come before the totals rows, or the totals would still read
            // 0.
            this.printInvoiceItems(invoice.getItems_product());
            this.printInvoiceItems(invoice.getItems_repair());
            this.printInvoiceItems(invoice.getItems_painting());
            this.printInvoiceItems(invoice.getItems_review());
            this.printInvoiceItems(invoice.getItems_carwash());
            output += print.str_pad(context.getResources().getString(R.string.tax_exempt), pad_length, " ", (byte) 3);
            printLine();
            // Shows the sums built from the printed items. Subtotal, discount, tax and total below
            // come from the invoice itself, not from those sums.
            output += print.str_pad(context.getResources().getString(R.string.total_g) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(totalG), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.total_e) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(totalE), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.sub_total) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getSubtotal()), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.discount) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getDiscount()), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.total_tax) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_tax()), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.exonerated) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_exonerate()), pad_length / 2, " ", (byte) 2);
            printLine();
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();
            output += print.str_pad(context.getResources().getString(R.string.total) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal()), pad_length / 2, " ", (byte) 2);
            printLine();
            // Only for payment type 2 are the initial payment and remaining credit balance added
            // under the total.
            if (invoice.getPayment_type_id() == 2) {
                output += print.str_pad(context.getResources().getString(R.string.initial_payment) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getInitial_payment()), pad_length / 2, " ", (byte) 2);
                printLine();
                output += print.str_pad(context.getResources().getString(R.string.balance) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getCurrent_credit_balance()), pad_length / 2, " ", (byte) 2);
                printLine();
            }
            // Country 47 prints exoneration type, issue date, document number and institution
            // name. Any other country except 79 prints order and registry numbers. Country 79
            // prints nothing here, because it already printed its exoneration rows above.
            if (invoice.isApply_exoneration()) {
                output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
                printLine();
                if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {
                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " + PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.exoneration_type) + ": " + invoice.getExoneration_type(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.issue_date_view) + ": " + PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.document_number) + ": " + invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.institution_name) + ": " + invoice.getCompany_name(), pad_length, " ", (byte) 2);
                    printLine();
                } else if (GlobalContext.getInstance().getSetting().getCountry_id() != 79) {
                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " + PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.no_oc_exempt) + ": " + invoice.getExoneration_order(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.no_exempt_registration) + ": " + invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();
                }
            }
            // The electronic-document block appears only when the document type is non-zero,
            // electronic billing is on, and both the hacienda number and key are non-empty.
            if (invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getInvoice_number_hacienda()) && !Utility.IS_EMPTY_OR_NULL(invoice.getKey_number_hacienda())) {
                    // This text is appended raw, without str_pad. It is a printer command block
                    // that draws a QR code holding the document label, number, key and
                    // authorization text, and it ends with PRINT before being flushed as its own
                    // batch.
                    output += "! 0 0 0 175 1\r\n" +
                            "B QR 10 0 M 2 U 3\r\n" +
                            "MA, " + String.format("%s:%s\nClave:%s\nAutorizada mediante resolución No DGT-R-48-2016 del 7 de octubre de 2016\nVersión del Documento Electrónico: 4.3", invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket), invoice.getInvoice_number_hacienda(), invoice.getKey_number_hacienda()) +"\r\n" +
                            "ENDQR\r\n" +
                            "PRINT";
                    printLine();
                    output += print.str_pad(String.format("Consecutivo:%s", invoice.getInvoice_number_hacienda()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(String.format("Clave:%s", invoice.getKey_number_hacienda()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad("Autorizada mediante resolucion No DGT-R-48-2016 del 7 de octubre de 2016", pad_length, " ", (byte) 2);
                    printLine();
                    // Not flushed here. It goes out together with the blank rows below in the
                    // final batch.
                    output += print.str_pad("Version del Documento Electronico: 4.3", pad_length, " ", (byte) 2);
                }
            }
            // Three blank full-width rows feed paper past the last printed line, and all of them
            // are sent by the printLine that follows.
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
        } catch (Exception e) {
            // The failure is only logged. The false result reaches the listener through
            // onPostExecute.
            e.printStackTrace();
            return false;
        } finally {
            // The socket is closed after the final batch has been flushed, or when sending fails.
            try {
                // Runs on both success and failure, so the socket is released even when a send or
                // sleep throws midway. A failure to close is logged and does not change the
                // result.
                print.closeSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Prints plate, year, brand, model, mileage, and the optional fleet, insurance and notice
     * rows. A year of 0 is printed as an empty value. The year and brand rows, and the model and
     * mileage rows, each go out as one batch.
     */
    private void vehicleDetail() throws InterruptedException {
        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.plaque), invoice.getVehicle().getPlaque()), pad_length, " ", (byte) 2);
        printLine();
        output +=  print.str_pad(String.format("%s %s", context.getResources().getString(R.string.year_vehicle), invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear())), pad_length, " ", (byte) 2);
        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
        printLine();
        output +=  print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
        // Mileage is labelled miles or kilometers from the invoice flag, not from the vehicle. The
        // kilometers value is used either way.
        output +=  print.str_pad(String.format("%s %s", invoice.is_miles() ? context.getResources().getString(R.string.miles_pdf) : context.getResources().getString(R.string.kilometers), PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
        printLine();
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
            output +=  print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.activo_fleet), invoice.getVehicle().getFleet()), pad_length, " ", (byte) 2);
            printLine();
        }
        // The insurance carrier, contact and policy rows appear only when the insurance policy id
        // is non-zero.
        if (invoice.getVehicle().getInsurance_policy_id() != 0) {
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.insurance_carrier), invoice.getVehicle().getInsurance_policy_name()), pad_length, " ", (byte) 2);
            output +=  print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.contact), invoice.getVehicle().getInsurance_contact_name()), pad_length, " ", (byte) 2);
            printLine();
            output +=  print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.policy), invoice.getVehicle().getPolicy()), pad_length, " ", (byte) 2);
            printLine();
        }
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
            output +=  print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.notice_number), invoice.getVehicle().getNotice_number()), pad_length, " ", (byte) 2);
            printLine();
        }
    }

    /**
     * Each item prints a description row, then quantity and line total in the two half-width
     * columns, and is flushed as one batch. A null list would throw NullPointerException in the
     * loop, which doInBackground reports as failure.
     */
    private void printInvoiceItems(ArrayList<InvoiceItem> invoiceItems) throws InterruptedException {
        for (InvoiceItem invoiceItem : invoiceItems) {
            // Items without a code print as "description - tax mark". Items with a code get the
            // upper-case code label and the code in front.
            if (Utility.IS_EMPTY_OR_NULL(invoiceItem.getCode())) {
                output += print.str_pad(String.format("%s - %s", invoiceItem.getDescription(),
                        invoiceItem.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            } else {
                output += print.str_pad(String.format("%s %s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(),
                        invoiceItem.getCode(), invoiceItem.getDescription(),
                        invoiceItem.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            }
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoiceItem.getQuantity()), pad_length / 2, " ", (byte) 2);
            // The line total is price times quantity. For example, price 1500 and quantity 3 print
            // 4500, the same amount added to the running sum below.
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT((invoiceItem.getPrice() * invoiceItem.getQuantity())), pad_length / 2, " ", (byte) 2);
            printLine();
            // The same apply_iva flag that chose the tax mark decides which sum the line total
            // joins.
            if (invoiceItem.isApply_iva()) {
                totalG += invoiceItem.getPrice() * invoiceItem.getQuantity();
            } else {
                totalE += invoiceItem.getPrice() * invoiceItem.getQuantity();
            }
        }
    }

    /**
     * Sends everything appended since the last flush, then empties the buffer so the same text is
     * not sent twice. It then sleeps timeSleep milliseconds before the next row is built. An
     * interrupt during the sleep escapes as InterruptedException.
     */
    private void printLine() throws InterruptedException {
        print.printText(output);
        output = "";
        Thread.sleep(timeSleep);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (this.listener != null) {
            if (aBoolean)
                this.listener.onPrintSuccess();
            else
                this.listener.onPrintFail();
        }
    }
}
