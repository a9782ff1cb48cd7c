/*
 * Builds a text receipt for one invoice and sends it to a printer off the UI thread. The
 * constructor picks a 32- or 48-column layout from the width flag and wraps the given stream and
 * sockets in a PrintUtility. doInBackground then appends padded lines to the output buffer, and
 * printLine flushes that buffer in chunks, pausing timeSleep milliseconds after each. Company and
 * settings data come from the GlobalContext singleton, and invoice data comes from the Invoice.
 * printInvoiceItems adds to totalG and totalE, which are printed only after every item list. The
 * socket is closed whether printing succeeds or fails, and onPostExecute tells the listener
 * whether the whole receipt went out.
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
import com.teltevo.tallerbike.utility.printer.PrintUtility;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_US_12;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_US_SHORT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * The task is meant for one run per instance, because the output buffer and both totals live in
 * fields and are never reset after the constructor.
 */
public class PrintGenericAsync extends AsyncTask<Boolean, Boolean, Boolean> {


    /**
     * Source of every invoice value on the receipt. It is read throughout doInBackground and the
     * helpers, so it must be fully loaded before execute is called.
     */
    private Invoice invoice;
    private PrintUtility print;
    private OnPrintAsync listener;
    private Context context;
    /**
     * Holds the padded text appended since the last printLine call. printLine sends it and clears
     * it, so its content always covers one chunk.
     */
    private String output;
    /**
     * Pause after each chunk, passed to Thread.sleep as milliseconds.
     */
    private int timeSleep;
    /**
     * Column count for a full line: 32 when width is 1, otherwise 48. Two-column rows use
     * pad_length / 2 for each half, 16 or 24 columns.
     */
    private int pad_length;
    private String linePrint;
    /**
     * Sum of price times quantity for items with IVA applied, built up by printInvoiceItems.
     */
    private Double totalG;
    /**
     * Sum of price times quantity for items without IVA, built up the same way.
     */
    private Double totalE;

    /**
     * Any width other than 1, for example 2 or 0, falls to the 48-column layout. Both the stream
     * and the two sockets go to PrintUtility, which decides how to send and how to close.
     */
    public PrintGenericAsync(Invoice invoice, int width, OutputStream _os, Socket socket, BluetoothSocket bluetoothSocket, Context context, OnPrintAsync listener, int timeSleep) {
        this.invoice = invoice;
        this.listener = listener;
        this.context = context;
        this.timeSleep = timeSleep;
        this.output = "";

        if (width == 1) {
            this.pad_length = 32;
            this.linePrint = "-------------------------------";
        } else {
            this.pad_length = 48;
            this.linePrint = "------------------------------------------------";
        }

        // linePrint is passed both here and to later str_pad calls, so the separator width matches
        // the chosen layout.
        this.print = new PrintUtility(width, _os, "", linePrint, bluetoothSocket, socket, context);
        this.totalG = 0d;
        this.totalE = 0d;
    }


    /**
     * Builds and sends the receipt top to bottom: header, company block, date and number, client,
     * vehicle, item lists, totals, payment and exoneration details, and the electronic billing
     * footer. The param values are not read. The result is true only when the final cut is
     * reached.
     */
    @Override
    protected Boolean doInBackground(Boolean... param) {

        try {

            // Collects up to three company numbers in the order main, second, cell. Empty or null
            // ones are skipped, so the list size decides the phone line format below.
            ArrayList<String> phonesCompany = new ArrayList<>();
            //establecemos los primeros datos
            if (!IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getMain_phone()))
                phonesCompany.add(GlobalContext.getInstance().getCompany().getMain_phone());
            // Each GlobalContext lookup assumes a company is loaded. If getCompany returns null,
            // the call throws, and the catch ends the print with false.
            if (!IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone()))
                phonesCompany.add(GlobalContext.getInstance().getCompany().getSecond_phone());
            if (!IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone()))
                phonesCompany.add(GlobalContext.getInstance().getCompany().getCell_phone());


            // Header line. Document type 1 selects the electronic bill text and any other value
            // the electronic ticket text. Payment type 1 selects counted and any other value
            // credit.
            output += print.str_pad(String.format("%s %s",
                    invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket),//factura o tiquete
                    invoice.getPayment_type_id() == 1 ? context.getResources().getString(R.string.counted) : context.getResources().getString(R.string.credit)),//CONTADO O CREDITO
                    pad_length, " ", (byte) 3);


            // The header goes out as its own chunk before the company block.
            printLine();


            //establecemos los primeros datos
            output += print.str_pad(GlobalContext.getInstance().getCompany().getName(), pad_length, " ", (byte) 3);

            printLine();

            // Cédula Jurídica
            output += print.str_pad(String.format("%s %s", GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), GlobalContext.getInstance().getCompany().getCed_juridical()), pad_length, " ", (byte) 3);


            //telefonos
            if (phonesCompany.size() == 1)
                output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.phone), phonesCompany.get(0)), pad_length, " ", (byte) 2);
            else if (phonesCompany.size() > 1) {
                // With two numbers A and B, the loop builds label+"A / B / ". The substring then
                // drops the last two characters, leaving label+"A / B ". No phone line is printed
                // when the list is empty.
                String phones = context.getResources().getString(R.string.phones);
                for (String item : phonesCompany) {
                    phones += item + " / ";
                }
                phones = phones.substring(0, phones.length() - 2);
                output += print.str_pad(phones, pad_length, " ", (byte) 2);
            }

            // Sends the identification and phone lines in one chunk.
            printLine();

            //Corrreo
            if (!IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
                output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.email), GlobalContext.getInstance().getCompany().getEmail()), pad_length, " ", (byte) 2);

                printLine();
            }

            //Direccion
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), GlobalContext.getInstance().getCompany().getAddress()), pad_length, " ", (byte) 2);

            printLine();

            // When the setting show_invoice_hour is 1, the date uses the 12-hour format, and any
            // other value uses the short date-only format.
            output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.date), GlobalContext.getInstance().getSetting().getShow_invoice_hour() == 1 ? GET_DATE_FORMAT_US_12(invoice.getDate()) : GET_DATE_FORMAT_US_SHORT(invoice.getDate())), pad_length, " ", (byte) 2);

            printLine();

            // NUMEROS DE FACTURAS
            output += print.str_pad(String.format("%sNo:%s",
                    invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing() ? "" : GlobalContext.getInstance().getSetting().getLbl_invoice_number(),
                    invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing() ? invoice.getInvoice_number_hacienda() : invoice.getInvoice_number()),
                    pad_length, " ", (byte) 2);

            printLine();

            //DETALLE DE CLIENTE
            if (invoice.getClient() != null) {
                //nombre del cliente
                if (!IS_EMPTY_OR_NULL(invoice.getClient().getName())) {
                    // Client fields are printed only if the client exists, and each field only
                    // when it is non-empty. Each field goes out as its own chunk.
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.client), invoice.getClient().getName().trim()), pad_length, " ", (byte) 2);
                    printLine();

                }
                //Telefono del cliente
                if (!IS_EMPTY_OR_NULL(invoice.getClient().getPhone())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.phone), invoice.getClient().getPhone()), pad_length, " ", (byte) 2);
                    printLine();

                }
                //Correo Electronico del cliente
                if (!IS_EMPTY_OR_NULL(invoice.getClient().getEmail())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.email), invoice.getClient().getEmail()), pad_length, " ", (byte) 2);
                    printLine();

                }
                //Identificacion del cliente
                if (!IS_EMPTY_OR_NULL(invoice.getClient().getIdentification())) {
                    // The identification label is the client's own identification type name, not a
                    // string resource, so it follows the stored type.
                    output += print.str_pad(String.format("%s: %s", invoice.getClient().getIdentification_type_name(), invoice.getClient().getIdentification()), pad_length, " ", (byte) 2);
                    printLine();

                }
                //Direccion del cliente
                if (!IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.address), invoice.getClient().getAddress()), pad_length, " ", (byte) 2);
                    printLine();
                }
            }

            //DETALLE DEL VEHICULO
            if (invoice.getVehicle() != null) {

                // The vehicle block depends on the configured company type, not on the vehicle.
                // Values 1 and 3 use the car heading, 5 and 6 the motorcycle heading, and both
                // call vehicleDetail. Values 2 and 4 print only brand, model and distance. Any
                // other value prints no vehicle section.
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        output += print.str_pad(context.getResources().getString(R.string.car_details), pad_length, " ", (byte) 2);
                        vehicleDetail();
                        break;
                    case 2:
                    case 4:
                        output += print.str_pad(context.getResources().getString(R.string.details_bicycle), pad_length, " ", (byte) 2);

                        //Brand
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
                        printLine();
                        //model
                        output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);
                        // The model and distance lines are not separated by printLine, so they are
                        // sent together with the next flush. is_miles chooses the unit label shown
                        // beside the kilometers value.
                        output += print.str_pad(String.format("%s %s",
                                context.getResources().getString(invoice.is_miles() ? R.string.miles_pdf : R.string.kilometers)
                                , NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);

                        printLine();
                        break;
                    case 5:
                    case 6:
                        output += print.str_pad(context.getResources().getString(R.string.details_motorcycle), pad_length, " ", (byte) 2);
                        vehicleDetail();
                        break;

                }
            }

            // For country id 79, the exoneration percentage, order and registry are printed here,
            // before the item columns, whether or not exoneration applies. The later exoneration
            // block skips this country so they do not appear twice.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.percentage_exonerated), NUMBER_FORMAT(invoice.getPercentage()) + "%"), pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_oc_exempt), invoice.getExoneration_order()), pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.no_exempt_registration), invoice.getExoneration_registry()), pad_length, " ", (byte) 2);
                printLine();
            }


            //Columnas de los rubros
            output += print.str_pad(context.getResources().getString(R.string.quantity).toUpperCase(), pad_length / 2, " ", (byte) 2);
            output += print.str_pad(context.getResources().getString(R.string.price).toUpperCase(), pad_length / 2, " ", (byte) 2);

            printLine();

            // The separator is followed by the five item lists in a fixed order: products,
            // repairs, paintings, reviews and car wash. Each list must be non-null, since the
            // for-each loop in printInvoiceItems would throw and end the print.
            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);


            //PRODUCTOS---------------------------------------------------------

            printInvoiceItems(invoice.getItems_product());


            //REPARACIONES---------------------------------------------------------

            printInvoiceItems(invoice.getItems_repair());

            //PINTURAS---------------------------------------------------------

            printInvoiceItems(invoice.getItems_painting());


            //REVISIONES---------------------------------------------------------

            printInvoiceItems(invoice.getItems_review());


            //LAVADOS---------------------------------------------------------
            printInvoiceItems(invoice.getItems_carwash());

            //-----------------------------------------------------------

            output += print.str_pad(context.getResources().getString(R.string.tax_exempt), pad_length, " ", (byte) 3);
            printLine();


            // totalG and totalE are final here only because all five printInvoiceItems calls have
            // already run. Moving these rows above the item lists would print zeros.
            output += print.str_pad(context.getResources().getString(R.string.total_g) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(totalG), pad_length / 2, " ", (byte) 2);
            printLine();

            output += print.str_pad(context.getResources().getString(R.string.total_e) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(totalE), pad_length / 2, " ", (byte) 2);
            printLine();


            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();

            //SUBTOTAL
            output += print.str_pad(context.getResources().getString(R.string.sub_total) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(invoice.getSubtotal()), pad_length / 2, " ", (byte) 2);
            printLine();

            //DESCUENTO
            output += print.str_pad(context.getResources().getString(R.string.discount) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(invoice.getDiscount()), pad_length / 2, " ", (byte) 2);
            printLine();

            //IMPUESTO
            output += print.str_pad(context.getResources().getString(R.string.total_tax) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(invoice.getTotal_tax()), pad_length / 2, " ", (byte) 2);
            printLine();

            //EXONERADO
            output += print.str_pad(context.getResources().getString(R.string.exonerated) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(invoice.getTotal_exonerate()), pad_length / 2, " ", (byte) 2);
            printLine();


            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();

            //TOTAL
            output += print.str_pad(context.getResources().getString(R.string.total) + ":", pad_length / 2, " ", (byte) 2);
            output += print.str_pad(NUMBER_FORMAT(invoice.getTotal()), pad_length / 2, " ", (byte) 2);
            printLine();


            // Only payment type 2 adds the initial payment and balance rows. Other non-1 types
            // still show credit in the header but get no balance.
            if (invoice.getPayment_type_id() == 2) {
                //PAGO INICIAL
                output += print.str_pad(context.getResources().getString(R.string.initial_payment) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(NUMBER_FORMAT(invoice.getInitial_payment()), pad_length / 2, " ", (byte) 2);
                printLine();

                //SALDO
                output += print.str_pad(context.getResources().getString(R.string.balance) + ":", pad_length / 2, " ", (byte) 2);
                output += print.str_pad(NUMBER_FORMAT(invoice.getCurrent_credit_balance()), pad_length / 2, " ", (byte) 2);
                printLine();
            }


            // Country id 47 gets type, date, document number and institution. Every country except
            // 47 and 79 gets order and registry. Country 79 gets nothing here because its details
            // were printed above.
            if (invoice.isApply_exoneration()) {
                //Informacion de exoneracion
                output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
                printLine();

                if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {

                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();

                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " + NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();

                    output += print.str_pad(context.getResources().getString(R.string.exoneration_type) + ": " + invoice.getExoneration_type(), pad_length, " ", (byte) 2);
                    printLine();

                    output += print.str_pad(context.getResources().getString(R.string.issue_date_view) + ": " + GET_DATE_FORMAT_US_12(invoice.getDate_exoneration()), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.document_number) + ": " + invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.institution_name) + ": " + invoice.getCompany_name(), pad_length, " ", (byte) 2);
                    printLine();

                } else if (GlobalContext.getInstance().getSetting().getCountry_id() != 79) {// DEFAULT

                    output += print.str_pad(context.getResources().getString(R.string.exoneration), pad_length, " ", (byte) 2);
                    printLine();

                    output += print.str_pad(context.getResources().getString(R.string.percentage_exonerated) + ": " + NUMBER_FORMAT(invoice.getPercentage()) + "%", pad_length, " ", (byte) 2);
                    printLine();

                    output += print.str_pad(context.getResources().getString(R.string.no_oc_exempt) + ": " + invoice.getExoneration_order(), pad_length, " ", (byte) 2);
                    printLine();
                    output += print.str_pad(context.getResources().getString(R.string.no_exempt_registration) + ": " + invoice.getExoneration_registry(), pad_length, " ", (byte) 2);
                    printLine();

                }

            }

            output += print.str_pad(linePrint, pad_length, " ", (byte) 2);
            printLine();


            // The footer needs a non-zero document type, electronic billing switched on, and both
            // hacienda numbers non-empty. If either number is missing, the footer is left out
            // entirely.
            if (invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing() && !IS_EMPTY_OR_NULL(invoice.getInvoice_number_hacienda()) && !IS_EMPTY_OR_NULL(invoice.getKey_number_hacienda())) {
                output += print.str_pad(String.format("Consecutivo:%s", invoice.getInvoice_number_hacienda()),
                        pad_length, " ", (byte) 2);

                printLine();

                output += print.str_pad(String.format("Clave:%s", invoice.getKey_number_hacienda()),
                        pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad("Autorizada mediante resolucion No DGT-R-48-2016 del 7 de octubre de 2016",
                        pad_length, " ", (byte) 2);
                printLine();

                output += print.str_pad("Version del Documento Electronico: 4.3",
                        pad_length, " ", (byte) 2);
            }


            // Three blank padded lines are appended and then sent in one chunk just before
            // printCut.
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            output += print.str_pad("", pad_length, " ", (byte) 2);
            printLine();
            print.printCut();

        } catch (Exception e) {
            // Any failure above ends the print at that point. The cut is skipped, the socket is
            // still closed, and onPostExecute reports the failure.
            e.printStackTrace();
            return false;
        } finally {
            try {
                // The close runs on both the success and failure paths. Its own exception is
                // caught here so it cannot replace the true or false returned from the try.
                print.closeSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Reached only when the whole receipt was sent.
        return true;
    }

    /**
     * IMPRIMIMOS LA INFORMACION DE VEHICLE EN EL TICKET
     *
     * @throws InterruptedException
     */

    private void vehicleDetail() throws InterruptedException {
        // Prints plate, year, brand, model, distance, then fleet and insurance data. The year row
        // has no printLine after it, so it goes out with the brand row. A year of 0 prints the
        // label with an empty value.
        if (invoice.getVehicle() != null) {

            //Placa
            output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.plaque), invoice.getVehicle().getPlaque()), pad_length, " ", (byte) 2);
            printLine();

            //Year
            output += print.str_pad(String.format("%s %s",
                    context.getResources().getString(R.string.year_vehicle), invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear())),
                    pad_length, " ", (byte) 2);

            //Brand
            output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), pad_length, " ", (byte) 2);
            printLine();

            //model
            output += print.str_pad(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), pad_length, " ", (byte) 2);

            output += print.str_pad(String.format("%s %s",
                    context.getResources().getString(invoice.is_miles() ? R.string.miles_pdf : R.string.kilometers)
                    , NUMBER_FORMAT(invoice.getKilometers())), pad_length, " ", (byte) 2);

            printLine();

            // The fleet line appears only when a fleet value is set.
            if (!IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.activo_fleet), invoice.getVehicle().getFleet()), pad_length, " ", (byte) 2);
                printLine();
            }
            // Insurance rows appear only when the policy id is non-zero. Carrier and contact share
            // one chunk, the policy goes in the next, and the notice number follows only when it
            // is set.
            if (invoice.getVehicle().getInsurance_policy_id() != 0) {
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.insurance_carrier), invoice.getVehicle().getInsurance_policy_name()), pad_length, " ", (byte) 2);
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.contact), invoice.getVehicle().getInsurance_contact_name()), pad_length, " ", (byte) 2);
                printLine();
                output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.policy), invoice.getVehicle().getPolicy()), pad_length, " ", (byte) 2);
                printLine();
                if (!IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
                    output += print.str_pad(String.format("%s: %s", context.getResources().getString(R.string.notice_number), invoice.getVehicle().getNotice_number()), pad_length, " ", (byte) 2);
                    printLine();
                }
            }

        }
    }

    /**
     * imprimmimos la informacion de las linea
     *
     * @param items
     * @throws InterruptedException
     */
    private void printInvoiceItems(ArrayList<InvoiceItem> items) throws InterruptedException {
        // Each item prints a description line and a two-column row of quantity and line total,
        // then adds the line total to totalG or totalE based on apply_iva. For example, price 1500
        // and quantity 2 with IVA prints 3000 and adds 3000 to totalG. An empty list prints
        // nothing and leaves both totals unchanged.
        for (InvoiceItem item : items) {
            //ESTABLECEMOS LOS DATOS DE LAS CANTIDADES
            if (IS_EMPTY_OR_NULL(item.getCode())) {
                // Without a code, the line is description plus the taxed or exempt marker. With a
                // code, the upper-cased code label and the code come first.
                output += print.str_pad(String.format("%s - %s", item.getDescription(), item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            } else {
                output += print.str_pad(String.format("%s %s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(), item.getCode(), item.getDescription(), item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)), pad_length, " ", (byte) 2);
            }
            output += print.str_pad(NUMBER_FORMAT(item.getQuantity()), pad_length / 2, " ", (byte) 2);
            // The printed amount is price times quantity before any discount or tax. Discount and
            // tax appear only in the invoice-level rows.
            output += print.str_pad(NUMBER_FORMAT(Double.valueOf(item.getPrice() * item.getQuantity())), pad_length / 2, " ", (byte) 2);
            printLine();

            //establecemos el total por cada
            if (item.isApply_iva())
                totalG += item.getPrice() * item.getQuantity();
            else
                totalE += item.getPrice() * item.getQuantity();
        }
    }

    /**
     * IMPRIMIMOS POR LINEAS
     *
     * @throws InterruptedException
     */
    private void printLine() throws InterruptedException {
        // Sends everything appended since the last call as one printText call, then clears it. Any
        // str_pad lines appended before this call go out together. The sleep paces each chunk to
        // the printer. If the sleep is interrupted, the exception ends doInBackground, and the cut
        // is not reached.
        print.printText(output);
        output = "";
        Thread.sleep(timeSleep);
    }


    /**
     * The listener may be null, in which case the result is dropped.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread and reports success only when the whole receipt was sent.
        if (this.listener != null) {
            // result always comes from doInBackground as true or false, so unboxing it here does
            // not meet a null.
            if (result)
                this.listener.onPrintSuccess();
            else
                this.listener.onPrintFail();
        }
    }


}
