/*
 * Builds a receipt for one invoice as text and sends it to a printer piece by piece from a
 * background task. doInBackground lays out the sections in a fixed order: company header, date and
 * number, client, vehicle, exoneration data, item lines, totals, payment and exoneration details,
 * and, for electronic documents, a QR command block with its text. Each section is appended to the
 * shared output buffer and flushed by printLine, which sends the buffer, empties it and sleeps.
 * printInvoiceItems also adds to totalG and totalE, so it has to run before those totals are
 * printed. The printer socket is closed in finally, and onPostExecute hands the outcome to the
 * listener.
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
 * Runs on a background thread and writes one invoice receipt to the printer through PrintUtility.
 * Text is built up in output and sent in chunks by printLine. The Boolean params are not read, and
 * the result passed on is false when the receipt ended early on an error.
 */
public class PrintGenericInvoiceTSCA_Alpha_3RB_Async extends AsyncTask<Boolean, Boolean, Boolean> {
    private Invoice invoice;
    private OnPrintAsync listener;
    private int timeSleep;
    /**
     * Pending text not yet sent. Every section appends to it and printLine sends and clears it, so
     * text appended without a following printLine is sent with the next section.
     */
    private String output;
    private PrintUtility print;
    /**
     * Width passed to every str_pad call. Two-column rows use pad_length / 2 for each half: 31 / 2
     * = 15 (30 in all), or 47 / 2 = 23 (46 in all).
     */
    private int pad_length;
    private Context context;
    /**
     * Separator row appended between receipt sections and also handed to PrintUtility.
     */
    private String linePrint;
    /**
     * Running sum of price * quantity over taxed items (apply_iva true), filled by
     * printInvoiceItems and printed after the item list.
     */
    private Double totalG;
    /**
     * Running sum of price * quantity over items whose apply_iva is false, printed beside totalG.
     */
    private Double totalE;

    /**
     * @param timeSleep pause after each printed line, in milliseconds
     */
    public PrintGenericInvoiceTSCA_Alpha_3RB_Async(Invoice invoice, int type_printer,
                                                   OutputStream dataOutputStream, Socket socketPrinter,
                                                   BluetoothSocket bluetoothSocket,
                                                   Context context,
                                                   OnPrintAsync listener,
                                                   int timeSleep) {
        this.invoice = invoice;
        this.listener = listener;
        this.timeSleep = timeSleep;
        // Starts as a single space, not empty, so the first chunk sent is that space followed by
        // the padded title.
        this.output = " ";
        this.context = context;

        // Printer type 1 gets the 31 width and a 30-dash separator. Every other type value gets 47
        // and a 47-dash separator.
        if (type_printer == 1) {
            this.pad_length = 31;
            this.linePrint = "------------------------------";
        } else {
            this.pad_length = 47;
            this.linePrint = "-----------------------------------------------";
        }
        // The totals are boxed Doubles, so they start at 0.0 here; the unboxing additions in
        // printInvoiceItems would throw on null.
        totalG = 0.0;
        totalE = 0.0;

        // The output stream and both socket arguments are passed straight to PrintUtility; this
        // class writes only through print.
        this.print = new PrintUtility(type_printer, dataOutputStream, " ", linePrint,
                bluetoothSocket, socketPrinter, context);
    }


    /**
     * Runs on the worker thread. Any exception, including an interrupted sleep in printLine or a
     * null list in printInvoiceItems, stops the receipt where it is and returns false; otherwise
     * true is returned after finally.
     */
    @Override
    protected Boolean doInBackground(Boolean... params) {
        try {
            // Collects, in order, only the company phones that are non-empty; the count (0, 1 or
            // more) picks the phone line format below.
            ArrayList<String> phones = new ArrayList<>();
            String output_phones = "";
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getMain_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getMain_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getSecond_phone());
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone())) {
                phones.add(GlobalContext.getInstance().getCompany().getCell_phone());
            }

            // Document type 1 picks the electronic bill label and any other value the electronic
            // ticket label; payment type 1 picks counted and any other value credit.
            String title = String.format("%s %s", (invoice.getElectronic_billing_document_type() == 1) ?
                            context.getResources().getString(R.string.electronic_bill) :
                            context.getResources().getString(R.string.electronic_ticket),
                    (invoice.getPayment_type_id() == 1) ?
                            context.getResources().getString(R.string.counted) :
                            context.getResources().getString(R.string.credit));
            output += print.str_pad(title, pad_length, " ", (byte) 3);
            printLine();
            output += print.str_pad(GlobalContext.getInstance().getCompany().getName(), pad_length, " ", (byte) 3);
            printLine();
            String ced_juridical = String.format("%s %s",
                    GlobalContext.getInstance().getSetting().getLbl_ced_juridical(),
                    GlobalContext.getInstance().getCompany().getCed_juridical());
            // No printLine follows, so this ID line goes out in the same chunk as the phone line,
            // or alone at the next flush when there are no phones.
            output += print.str_pad(ced_juridical, pad_length, " ", (byte) 3);

            if (phones.size() == 1) {
                output_phones = String.format("%s %s", context.getResources().getString(R.string.phone), phones.get(0));
                output += print.str_pad(output_phones, pad_length, " ", (byte) 2);
            } else if (phones.size() > 1) {
                // The label is joined to the first phone with no separator. With phones "111" and
                // "222" the loop gives label + "111 / 222 / ", and cutting the last 2 characters
                // leaves label + "111 / 222 ".
                output_phones = context.getResources().getString(R.string.phones);
                for (String phone : phones) {
                    output_phones += phone + " / ";
                }
                output_phones = output_phones.substring(0, output_phones.length() - 2);
                output += print.str_pad(output_phones, pad_length, " ", (byte) 2);
            }
            printLine();
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
                String email = String.format("%s %s", context.getResources().getString(R.string.email),
                        GlobalContext.getInstance().getCompany().getEmail());
                this.output += print.str_pad(email, pad_length, " ", (byte) 2);
                printLine();
            }
            String address = String.format("%s: %s", context.getResources().getString(R.string.address),
                    GlobalContext.getInstance().getCompany().getAddress());
            output += print.str_pad(address, pad_length, " ", (byte) 2);
            printLine();


            // Setting show_invoice_hour == 1 prints the date in the 12-hour format; any other
            // value uses the short format.
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.date),
                    GlobalContext.getInstance().getSetting().getShow_invoice_hour() == 1 ?
                            PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate()) :
                            PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(invoice.getDate())), pad_length, " ", (byte) 2);
            printLine();


            String title_invoice_number;
            // This condition is the exact negation of the one at 138. The label is printed only
            // with the local invoice number, and the electronic number gets just "No:".
            if (invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing()) {
                title_invoice_number = GlobalContext.getInstance().getSetting().getLbl_invoice_number();
            } else {
                title_invoice_number = "";
            }

            String invoice_number;
            // With electronic billing on and document type 1, this gives "No:" followed by the
            // electronic number; with type 0 it gives the label, "No:" and the numeric invoice
            // number.
            if (GlobalContext.getInstance().getSetting().is_electronic_billing() && invoice.getElectronic_billing_document_type() != 0) {
                invoice_number = invoice.getInvoice_number_hacienda();
            } else {
                invoice_number = String.valueOf(invoice.getInvoice_number());
            }

            output += print.str_pad(String.format("%sNo:%s", title_invoice_number, invoice_number), pad_length, " ", (byte) 2);
            printLine();
            // The client block is skipped when there is no client. Otherwise each field prints on
            // its own line only when it is non-empty.
            if (invoice.getClient() != null) {
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getName())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.client),
                            invoice.getClient().getName()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getPhone())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.phone),
                            invoice.getClient().getPhone()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.email),
                            invoice.getClient().getEmail()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification())) {
                    output += print.str_pad(String.format("%s: %s",
                            invoice.getClient().getIdentification_type_name(),
                            invoice.getClient().getIdentification()), pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                    output += print.str_pad(String.format("%s: %s",
                            context.getResources().getString(R.string.address),
                            invoice.getClient().getAddress()), pad_length, " ", (byte) 2);
                    printLine();
                }
            }
            if (invoice.getVehicle() != null) {
                // The workshop type is fixed to 2 for this layout
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        vehicleDetail();
                        break;
                    case 2:
                    case 4:
                        // The header is not flushed on its own: it goes out with the brand line,
                        // and model and distance share the next chunk.
                        output += print.str_pad(context.getResources().getString(R.string.details_bicycle), pad_length, " ", (byte) 2);
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand),
                                invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
                        printLine();
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model),
                                invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
                        // The distance label follows is_miles, but the number is always
                        // getKilometers formatted as is.
                        output += print.str_pad(String.format("%s %s", context.getResources().getString((invoice.is_miles()) ? R.string.miles_pdf : R.string.kilometers),
                                PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
                        printLine();
                        break;
                    case 5:
                    case 6:
                        output += print.str_pad(context.getResources().getString(R.string.details_motorcycle), pad_length, " ", (byte) 2);
                        vehicleDetail();
                        break;
                }
            }

            // For country id 79 these three exoneration lines print whether or not the invoice
            // applies exoneration. The closing exoneration block below excludes 79.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.percentage_exonerated),
                        PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%"), pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad(String.format("%s: %s",
                        context.getResources().getString(R.string.no_oc_exempt),
                        invoice.getExoneration_order()), pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_exempt_registration),
                        invoice.getExoneration_registry()), pad_length, " ", (byte) 2);
                printLine();
            }

            // Column header split into two half-width cells, matching the quantity and amount
            // cells of each item row.
            output += print.str_pad(context.getResources().getString(R.string.quantity).toUpperCase(), pad_length / 2, " ", (byte) 2);
            output += print.str_pad(context.getResources().getString(R.string.price).toUpperCase(), pad_length / 2, " ", (byte) 2);
            printLine();

            // Not flushed here, so the separator is sent with the first item row, or with the
            // tax-exempt line when all five lists are empty.
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            // The five item groups print in this order, and together they fill totalG and totalE
            // before the totals are printed at 232 and 236.
            printInvoiceItems(invoice.getItems_product());
            printInvoiceItems(invoice.getItems_repair());
            printInvoiceItems(invoice.getItems_painting());
            printInvoiceItems(invoice.getItems_review());
            printInvoiceItems(invoice.getItems_carwash());
            output += print.str_pad(context.getResources().getString(R.string.tax_exempt), pad_length, " ", (byte) 3);
            printLine();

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

            // Payment type 2 adds the initial payment and the remaining credit balance; other
            // payment types skip both lines.
            if (invoice.getPayment_type_id() == 2) {
                output += print.str_pad(context.getResources().getString(R.string.initial_payment) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getInitial_payment()), pad_length / 2, " ", (byte) 2);
                printLine();
                output += print.str_pad(context.getResources().getString(R.string.balance) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getCurrent_credit_balance()), pad_length / 2, " ", (byte) 2);
                printLine();
            }

            // Only when exoneration applies. Country 47 gets type, issue date, document number and
            // institution; other countries except 79 get order and registry numbers; 79 gets
            // nothing here because its lines were printed above.
            if (invoice.isApply_exoneration()) {
                output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
                printLine();
                if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {
                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " +
                            PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.exoneration_type) + ": " +
                            invoice.getExoneration_type(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.issue_date_view) + ": " +
                            PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.document_number) + ": " +
                            invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.institution_name) + ": " +
                            invoice.getCompany_name(), pad_length, " ", (byte) 2);
                    printLine();
                } else if (GlobalContext.getInstance().getSetting().getCountry_id() != 79) {
                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " +
                            PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.no_oc_exempt) + ": " +
                            invoice.getExoneration_order(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.no_exempt_registration) + ": " +
                            invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();
                }
            }
            // Flushes whatever is pending. When no exoneration block ran, the buffer is already
            // empty, so an empty string is sent and the pause still happens.
            printLine();

            // This if has no braces, so it controls only the inner if. The QR block needs
            // electronic billing on, a nonzero document type, and both electronic number and key
            // non-empty.
            if (invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing())
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getInvoice_number_hacienda()) && !Utility.IS_EMPTY_OR_NULL(invoice.getKey_number_hacienda())) {
                    String tipo = (invoice.getElectronic_billing_document_type() == 1) ?
                            context.getResources().getString(R.string.electronic_bill) :
                            context.getResources().getString(R.string.electronic_ticket);
                    // Assigns instead of appending, so this printer command block, which wraps a
                    // QR payload of document label, number and key, is sent as its own chunk. The
                    // buffer is already empty after the flush at 307.
                    output = "! 0 0 0 175 1\r\nB QR 10 0 M 2 U 3\r\nMA, " + String.format("%s:%s\nClave:%s\nAutorizada mediante resolución No DGT-R-48-2016 del 7 de octubre de 2016\nVersión del Documento Electrónico: 4.3", tipo,invoice.getInvoice_number_hacienda(),invoice.getKey_number_hacienda())
                            + "\r\nENDQR\r\nPRINT";
                    printLine();
                    // The same number and key are repeated below as plain padded text, without
                    // accented characters, after the QR chunk.
                    output += print.str_pad(String.format("Consecutivo:%s", invoice.getInvoice_number_hacienda()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(String.format("Clave:%s", invoice.getKey_number_hacienda()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad("Autorizada mediante resolucion No DGT-R-48-2016 del 7 de octubre de 2016", pad_length, " ", (byte) 2);
                    printLine();
                    // Not flushed here; this line goes out with the three empty str_pad rows in
                    // the final printLine.
                    output += print.str_pad("Version del Documento Electronico: 4.3", pad_length, " ", (byte) 2);
                }

            // Three str_pad calls on an empty string end the last chunk, so they are sent after
            // the final text whether or not the electronic section ran.
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            // Runs whether or not anything above threw, including an interrupted sleep.
            try {
                // Its own try keeps an error while closing from replacing the returned result,
                // since a return in the try or catch above still happens after this.
                print.closeSocket();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Car and motorcycle layout, called inside the vehicle null check. Plate and year share one
     * chunk, and model and distance another.
     */
    private void vehicleDetail() throws InterruptedException {
        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.plaque),
                invoice.getVehicle().getPlaque()), pad_length, " ", (byte) 2);
        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.year_vehicle),
                (invoice.getVehicle().getYear()==0)?"":String.valueOf(invoice.getVehicle().getYear())), pad_length, " ", (byte) 2);
        printLine();

        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand),
                invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
        printLine();

        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model),
                invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
        output += print.str_pad(String.format("%s %s", context.getResources().getString((invoice.is_miles()) ? R.string.miles_pdf : R.string.kilometers),
                PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
        printLine();
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.activo_fleet),
                    invoice.getVehicle().getFleet()), pad_length, " ", (byte) 2);
            printLine();
        }
        // A nonzero insurance policy id adds carrier and contact in one chunk and the policy in
        // another; 0 skips all three.
        if (invoice.getVehicle().getInsurance_policy_id() != 0) {
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.insurance_carrier),
                    invoice.getVehicle().getInsurance_policy_name()), pad_length, " ", (byte) 2);
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.contact),
                    invoice.getVehicle().getInsurance_contact_name()), pad_length, " ", (byte) 2);
            printLine();
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.policy),
                    invoice.getVehicle().getPolicy()), pad_length, " ", (byte) 2);
            printLine();
        }
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.notice_number),
                    invoice.getVehicle().getNotice_number()), pad_length, " ", (byte) 2);
            printLine();
        }
    }

    /**
     * A null list makes the for-each throw, which ends the receipt with false. An empty list
     * prints nothing and leaves the totals unchanged.
     */
    private void printInvoiceItems(ArrayList<InvoiceItem> invoiceItems) throws InterruptedException {
        for (InvoiceItem invoiceItem : invoiceItems) {
            // Items without a code print only description and taxed/exempt tag; items with a code
            // get the upper-cased code label and the code first.
            if (Utility.IS_EMPTY_OR_NULL(invoiceItem.getCode())) {
                this.output += print.str_pad(String.format("%s - %s", invoiceItem.getDescription(), invoiceItem.isApply_iva() ?
                                context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ",
                        (byte) 2);
            } else {
                this.output += print.str_pad(String.format("%s %s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(),
                                invoiceItem.getCode(), invoiceItem.getDescription(),
                                invoiceItem.isApply_iva() ? context.getResources().getString(R.string.taxed_short) :
                                        context.getResources().getString(R.string.exempt_short)),
                        pad_length, " ", (byte) 2);
            }
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoiceItem.getQuantity()), pad_length / 2, " ", (byte) 2);
            // The amount cell is price * quantity, not the unit price. Price 2.5 and quantity 4
            // print 10 and add 10.0 to the matching total.
            output += print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoiceItem.getPrice() * invoiceItem.getQuantity()), pad_length / 2, " ",
                    (byte) 2);
            printLine();
            // Each item goes into exactly one of the two totals, chosen by the same apply_iva flag
            // that picked its taxed or exempt tag.
            if (invoiceItem.isApply_iva()) {
                totalG = totalG + (invoiceItem.getPrice() * invoiceItem.getQuantity());
            } else {
                totalE = totalE + (invoiceItem.getPrice() * invoiceItem.getQuantity());
            }
        }
    }

    /**
     * Sends the buffer, then clears it so the next section does not resend it, then waits
     * timeSleep ms. An interrupt during the sleep throws up to doInBackground.
     */
    private void printLine() throws InterruptedException {
        print.printText(output);
        output = "";
        Thread.sleep(timeSleep);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Called after every run; one where doInBackground caught an exception is reported as
        // onPrintFail.
        if (this.listener != null) {
            if (aBoolean)
                listener.onPrintSuccess();
            else
                listener.onPrintFail();
        }
    }
}
