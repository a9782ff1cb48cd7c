/*
 * Builds a printed invoice for a Zebra receipt printer on a background thread, then reports
 * success or failure to a listener. doInBackground appends padded text for each section to the
 * shared output buffer: company header, invoice data, client, vehicle, items, totals, exoneration,
 * and an electronic-billing QR block. After each logical row it calls printLine, which sends the
 * buffer as one or more ZPL labels, clears it and sleeps for timeSleep milliseconds.
 * printInvoiceItems must run before the totals rows because it fills totalG and totalE. Any
 * exception ends printing, closes the socket and makes onPostExecute call onPrintFail.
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

public class PrintGenericZebraMZ320Async extends AsyncTask<Boolean, Boolean, Boolean> {

    /**
     * Pending text for the next printed row; every section appends to it and printLine or
     * print_qr_code empties it.
     */
    private String output;
    /**
     * Characters per printed row: 32 when papper_type is 1 and 48 otherwise. Two-column rows give
     * each column pad_length / 2, so 16 or 24 characters.
     */
    private int pad_length;
    private String linePrint;
    private Invoice invoice;
    /**
     * Running sums of price times quantity for taxed (totalG) and exempt (totalE) items, filled by
     * printInvoiceItems. They are never reset, so one instance prints only one invoice.
     */
    private Double totalG, totalE;
    private PrintUtility print;
    private OnPrintAsync listener;
    private Context context;
    /**
     * Pause in milliseconds after each label is sent, applied by both printLine and print_qr_code.
     */
    private int timeSleep;

    /**
     * Stores the invoice and callbacks and picks the row width and separator from papper_type. The
     * streams and sockets go straight to PrintUtility, which owns sending the text and closing the
     * connection.
     */
    public PrintGenericZebraMZ320Async(Invoice invoice, int papper_type, OutputStream outputStream, Socket socket, BluetoothSocket btSocket, Context c, OnPrintAsync listener, int timeSleep) {
        this.invoice = invoice;
        this.listener = listener;
        this.context = c;
        this.timeSleep = timeSleep;
        this.output = "";
        // Only the value 1 selects the narrow layout; any other papper_type, including 0 or an
        // unknown value, gets the 48-column layout.
        if (papper_type == 1) {
            this.pad_length = 32;
            this.linePrint = "-------------------------------";
        } else {
            this.pad_length = 48;
            this.linePrint = "------------------------------------------------";
        }
        this.totalG = 0.0;
        this.totalE = 0.0;
        // The separator is given to PrintUtility as well as kept here, and it is also printed
        // directly as a padded row between sections.
        this.print = new PrintUtility(papper_type, outputStream, "", this.linePrint, btSocket, socket, c);
    }

    /**
     * Runs off the UI thread, and each row is sent as soon as it is finished, so a failure partway
     * leaves a partly printed ticket. The boolean arguments are ignored. Returns true only when
     * every row is sent and the socket is closed without an exception.
     */
    @Override
    protected Boolean doInBackground(Boolean... booleans) {
        try {
            // Collects only the company phones that are not empty or null, in the order main,
            // second, cell. The count then decides between the singular label, the joined plural
            // label, or no phone row at all.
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
            // Headline row: document-type label (electronic_bill when the type is 1, otherwise
            // electronic_ticket) followed by counted when payment_type_id is 1, otherwise credit.
            // Headline rows pass 3 as the last str_pad argument, while all other rows pass 2.
            output +=
                    print.str_pad(
                            String.format("%s %s",
                                    invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket),
                                    invoice.getPayment_type_id() == 1 ? context.getResources().getString(R.string.counted) : context.getResources().getString(R.string.credit)),
                            pad_length, " ", (byte) 3);
            printLine();
            output +=
                    print.str_pad(GlobalContext.getInstance().getCompany().getName(),
                            pad_length, " ", (byte) 3);
            printLine();
            output +=
                    print.str_pad(String.format("%s %s", GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), GlobalContext.getInstance().getCompany().getCed_juridical()),
                            pad_length, " ", (byte) 3);
            printLine();
            if (phones.size() == 1) {
                output +=
                        print.str_pad(String.format("%s %s", context.getResources().getString(R.string.phone), phones.get(0)),
                                pad_length, " ", (byte) 2);
                printLine();
            } else if (phones.size() > 1) {
                // Joins the phones after the plural label, for example "111" and "222" give label
                // + "111 / 222 / ". The substring then cuts the last two characters, the final
                // slash and the space after it.
                String telefonos = context.getResources().getString(R.string.phones);
                for (String tel : phones) {
                    telefonos += tel + " / ";
                }
                telefonos = telefonos.substring(0, telefonos.length() - 2);
                output +=
                        print.str_pad(telefonos, pad_length, " ", (byte) 2);
                printLine();
            }
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
                output +=
                        print.str_pad(String.format("%s %s", context.getResources().getString(R.string.email), GlobalContext.getInstance().getCompany().getEmail()),
                                pad_length, " ", (byte) 2);
                printLine();
            }
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), GlobalContext.getInstance().getCompany().getAddress()),
                            pad_length, " ", (byte) 2);
            printLine();
            // The show_invoice_hour setting picks the format: 1 uses the 12-hour date format with
            // time, and any other value uses the short date format.
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.date), GlobalContext.getInstance().getSetting().getShow_invoice_hour() == 1 ? PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate()) : PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(invoice.getDate())),
                            pad_length, " ", (byte) 2);
            printLine();
            // When the document type is 0 or electronic billing is off, this prints the configured
            // invoice label plus the local invoice number. Otherwise it prints an empty label
            // before "No:" and the hacienda number.
            output +=
                    print.str_pad(String.format("%sNo:%s", (invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing() ? GlobalContext.getInstance().getSetting().getLbl_invoice_number() : ""), (invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing() ? invoice.getInvoice_number() : invoice.getInvoice_number_hacienda())),
                            pad_length, " ", (byte) 2);
            printLine();
            // Each client field gets its own row only when present. The identification row uses
            // the client's identification type name as its label.
            if (invoice.getClient() != null) {
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getName())) {
                    output +=
                            print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.client), invoice.getClient().getName()),
                                    pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getPhone())) {
                    output +=
                            print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.phone), invoice.getClient().getPhone()),
                                    pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail())) {
                    output +=
                            print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.email), invoice.getClient().getEmail()),
                                    pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification())) {
                    output +=
                            print.str_pad(String.format("%s: %s", invoice.getClient().getIdentification_type_name(), invoice.getClient().getIdentification()),
                                    pad_length, " ", (byte) 2);
                    printLine();
                }
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                    output +=
                            print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), invoice.getClient().getAddress()),
                                    pad_length, " ", (byte) 2);
                    printLine();
                }
            }
            // Nothing is printed without a vehicle. Otherwise Config.COMPANY_TYPE_BIKE picks the
            // layout: 1, 3, 5 and 6 print the full vehicleDetail block, 2 and 4 print only brand
            // and model, and any other value prints no vehicle rows.
            if (invoice.getVehicle() != null) {
                // Layout variant is fixed: only brand and model are printed
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        output +=
                                print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        printLine();
                        vehicleDetail();
                        break;
                    case 2:
                    case 4:
                        output +=
                                print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        printLine();
                        output +=
                                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
                        printLine();
                        output +=
                                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
                        printLine();
                        break;
                    case 5:
                    case 6:
                        output +=
                                print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        printLine();
                        vehicleDetail();
                        break;
                    default:
                        break;
                }
            }
            // For country id 79 the exoneration percentage, order and registry are always printed
            // here, whether or not the invoice applies exoneration. That is why the later
            // exoneration block skips this country.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.percentage_exonerated), String.format("%s%s", PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()), "%")), pad_length, " ", (byte) 2);
                printLine();
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_oc_exempt), invoice.getExoneration_order()), pad_length, " ", (byte) 2);
                printLine();
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_exempt_registration), invoice.getExoneration_registry()), pad_length, " ", (byte) 2);
                printLine();
            }
            // Column header row: quantity and price each take half the width, so they line up with
            // the item amount rows below.
            output +=
                    print.str_pad(context.getResources().getString(R.string.quantity).toUpperCase(), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(context.getResources().getString(R.string.price).toUpperCase(), pad_length / 2, " ", (byte) 2);
            printLine();
            // This separator is not flushed here. It stays in output and goes out together with
            // the first item's description, which printLine splits at pad_length characters. With
            // no items at all, it goes out with the tax_exempt row instead.
            output +=
                    print.str_pad(linePrint, pad_length, " ", (byte) 2);
            // Each list is printed in this order and adds to totalG or totalE, so all five calls
            // must finish before the totals rows below read those sums. A null list throws on
            // iteration and ends the print as a failure.
            printInvoiceItems(invoice.getItems_product());
            printInvoiceItems(invoice.getItems_repair());
            printInvoiceItems(invoice.getItems_painting());
            printInvoiceItems(invoice.getItems_review());
            printInvoiceItems(invoice.getItems_carwash());
            output +=
                    print.str_pad(context.getResources().getString(R.string.tax_exempt), pad_length, " ", (byte) 3);
            printLine();
            // Taxed and exempt totals come from the sums built while printing the items, not from
            // the invoice. The subtotal, discount, tax, exonerated and total rows that follow come
            // straight from the invoice.
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.total_g)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(totalG), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.total_e)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(totalE), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.sub_total)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getSubtotal()), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.discount)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getDiscount()), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.total_tax)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_tax()), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.exonerated)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_exonerate()), pad_length / 2, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s:", context.getResources().getString(R.string.total)), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal()), pad_length / 2, " ", (byte) 2);
            printLine();
            // Only payment_type_id 2 adds the initial payment and remaining credit balance rows.
            if (invoice.getPayment_type_id() == 2) {
                output +=
                        print.str_pad(String.format("%s:", context.getResources().getString(R.string.initial_payment)), pad_length / 2, " ", (byte) 2);
                output +=
                        print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getInitial_payment()), pad_length / 2, " ", (byte) 2);
                printLine();
                output +=
                        print.str_pad(String.format("%s:", context.getResources().getString(R.string.balance)), pad_length / 2, " ", (byte) 2);
                output +=
                        print.str_pad(PatternFormatUtility.NUMBER_FORMAT(invoice.getCurrent_credit_balance()), pad_length / 2, " ", (byte) 2);
                printLine();
            }
            // With exoneration applied, country id 47 gets the detailed block with type, issue
            // date, document number and institution. Any other country except 79 gets the order
            // and registry block. Country 79 gets nothing here because those rows were already
            // printed above.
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
                    // Same percentage, order and registry values as the country-79 rows above,
                    // printed with label-colon-value concatenation instead of String.format.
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
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();
            // The QR code and legal footer print only when the document type is not 0, electronic
            // billing is enabled, and both the hacienda number and key are present. If any one is
            // missing, the whole block is skipped.
            if (invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing() && !Utility.IS_EMPTY_OR_NULL(invoice.getInvoice_number_hacienda()) && !Utility.IS_EMPTY_OR_NULL(invoice.getKey_number_hacienda())) {
                // The QR payload has four newline-separated lines: the document-type label with
                // the hacienda number, the key, and two fixed legal lines. The plain-text rows
                // after it repeat the same data without accented characters.
                String qr_code =
                        String.format("%s:%s\n" +
                                        "Clave:%s\n" +
                                        "Autorizada mediante resolución No DGT-R-48-2016 del 7 de octubre de 2016\n" +
                                        "Versión del Documento Electrónico: 4.3"
                                , invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket)
                                , invoice.getInvoice_number_hacienda()
                                , invoice.getKey_number_hacienda());
                // Sent as its own label. output is already empty here because printLine ran just
                // before, so clearing it in print_qr_code discards nothing.
                print_qr_code(qr_code);
                output +=
                        print.str_pad(String.format("Consecutivo:%s", invoice.getInvoice_number_hacienda()), pad_length, " ", (byte) 2);
                printLine();
                output +=
                        print.str_pad(String.format("Clave:%s", invoice.getKey_number_hacienda()), pad_length, " ", (byte) 2);
                printLine();
                output +=
                        print.str_pad("Autorizada mediante resolucion No DGT-R-48-2016 del 7 de octubre de 2016", pad_length, " ", (byte) 2);
                printLine();
                // The last footer row has no printLine of its own; it is flushed together with the
                // first blank row below.
                output +=
                        print.str_pad("Version del Documento Electronico: 4.3", pad_length, " ", (byte) 2);
            }
            // Three padded blank rows are sent at the end, leaving blank space after the last
            // printed row.
            output +=
                    print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
            // The connection is closed only after the last row is sent. The catch below closes it
            // too, so it is released on both paths.
            print.closeSocket();
        } catch (Exception e) {
            e.printStackTrace();
            // The socket may already be broken when the first exception happened. A second failure
            // while closing is ignored so that false is still returned.
            try {
                print.closeSocket();
            } catch (Exception ignored) {
            }
            return false;
        }
        return true;
    }

    /**
     * Prints the full vehicle block used by company types 1, 3, 5 and 6. Plate, year, brand, model
     * and mileage rows always print, and the remaining rows depend on the vehicle data. The
     * invoice's vehicle must be non-null, which the caller checks before calling.
     */
    private void vehicleDetail() throws InterruptedException {
        output +=
                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.plaque), invoice.getVehicle().getPlaque()), pad_length, " ", (byte) 2);
        printLine();
        // A year of 0 is printed as an empty value after the label, not as "0".
        output +=
                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.year_vehicle), invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear())), pad_length, " ", (byte) 2);
        printLine();
        output +=
                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
        printLine();
        output +=
                print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
        printLine();
        // The mileage value comes from the invoice, not the vehicle. is_miles only picks the unit
        // label and does not convert the number.
        output +=
                print.str_pad(String.format("%s %s", context.getResources().getString(invoice.is_miles() ? R.string.miles_pdf : R.string.kilometers), PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);
        printLine();
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.activo_fleet), invoice.getVehicle().getFleet()), pad_length, " ", (byte) 2);
            printLine();
        }
        // Insurance rows print only when insurance_policy_id is non-zero; then the carrier,
        // contact and policy rows all print, even if some of them are empty.
        if (invoice.getVehicle().getInsurance_policy_id() != 0) {
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.insurance_carrier), invoice.getVehicle().getInsurance_policy_name()), pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.contact), invoice.getVehicle().getInsurance_contact_name()), pad_length, " ", (byte) 2);
            printLine();
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.policy), invoice.getVehicle().getPolicy()), pad_length, " ", (byte) 2);
            printLine();
        }
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
            // doInBackground catches any exception, which stops output at that point. It then
            // returns false, so onPostExecute reports the failure.
            output +=
                    print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.notice_number), invoice.getVehicle().getNotice_number()), pad_length, " ", (byte) 2);
            printLine();
        }
    }

    /**
     * Prints each item as two rows: a description row and an amount row with quantity and line
     * total in half-width columns. The same line total is added to totalG when the item applies
     * IVA, otherwise to totalE.
     */
    private void printInvoiceItems(ArrayList<InvoiceItem> lst) throws InterruptedException {
        for (InvoiceItem item : lst) {
            // Items without a code print only the description and the taxed or exempt marker.
            // Items with a code get the upper-cased code label and the code before the
            // description.
            if (Utility.IS_EMPTY_OR_NULL(item.getCode())) {
                output +=
                        print.str_pad(String.format("%s - %s", item.getDescription(), item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            } else {
                output +=
                        print.str_pad(String.format("%s %s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(), item.getCode(), item.getDescription(), item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            }
            printLine();
            // The amount column shows price times quantity, not the unit price. For example, price
            // 2500 and quantity 2 print 5000, and 5000 is added to the matching total.
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()), pad_length / 2, " ", (byte) 2);
            output +=
                    print.str_pad(PatternFormatUtility.NUMBER_FORMAT(item.getPrice() * item.getQuantity()), pad_length / 2, " ", (byte) 2);
            printLine();
            if (item.isApply_iva()) {
                totalG += (item.getPrice() * item.getQuantity());
            } else {
                totalE += (item.getPrice() * item.getQuantity());
            }
        }
    }

    /**
     * Sends the whole text as a single QR label in one call, with no splitting at pad_length. It
     * then clears output and waits the same timeSleep as a normal row.
     */
    private void print_qr_code(String str) throws InterruptedException {
        String stringQR =

                "^XA^POI^PW500^MNN^LL300^LH0,0\r\n" +
                        "^FO10,10\r\n" +
                        "^BQ,2,4\r\n" +
                        "^FDQA,%s^FS\r\n" +
                        "^XZ";
        // The template has exactly one %s, inside the ^FD field data, which String.format fills
        // with the QR text.
        print.printText(String.format(stringQR, str));
        output = "";
        Thread.sleep(this.timeSleep);
    }


    /**
     * Sends the pending row buffer as ZPL labels of pad_length characters each. For example, 70
     * characters with pad_length 32 go out as labels of 32, 32 and 6 characters. It then clears
     * the buffer and sleeps timeSleep. An interrupted sleep or a send failure propagates to
     * doInBackground's catch.
     */
    private void printLine() throws InterruptedException {
        String strPrint =
                "^XA^POI^PW500^MNN^LL30^LH0,0\r\n" +
                        "^FO0,0\r\n" +
                        "^A0,20,20\r\n" +
                        "^FD %s ^FS\r\n" +
                        "^XZ";
        // Split text longer than the paper width into several printed lines
        while (output.length() > pad_length) {
            print.printText(String.format(strPrint, output.substring(0, pad_length)));
            output = output.substring(pad_length);
        }
        // The remainder is always sent, even when empty, so every call produces at least one
        // label. An empty buffer gives a blank row, which the final padding rows rely on.
        print.printText(String.format(strPrint, output));
        output = "";
        Thread.sleep(this.timeSleep);
    }

    /**
     * Runs on the UI thread with the doInBackground result. A null listener means nothing is
     * reported; otherwise true calls onPrintSuccess and false calls onPrintFail.
     */
    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (listener != null) {
            if (aBoolean)
                listener.onPrintSuccess();
            else
                listener.onPrintFail();
        }
    }
}
