/*
 * Prints one invoice as a receipt on a printer reached through the given output stream and
 * sockets, working on a background thread and reporting the outcome to an OnPrintAsync listener.
 * The constructor picks a separator width from the paper size and wraps the stream and sockets in
 * a PrintUtility. doInBackground then writes the sections in a fixed order: company header,
 * invoice and client data, vehicle details, item rows, totals, an optional exoneration block, an
 * optional electronic-billing QR block, and the cut. printInvoiceItems writes the rows and
 * accumulates totalG and totalE, which are printed only after every item list has passed through
 * it. onPostExecute turns the Boolean result into onPrintSuccess or onPrintFail.
 */
package com.teltevo.tallerbike.asyncTask.printer;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.printer.OnPrintAsync;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.utility.GenerateQR;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.Utility;
import com.teltevo.tallerbike.utility.printer.PrintUtility;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * One instance prints one invoice. An AsyncTask can be executed only once, so the running totals
 * start at zero for each print.
 */
public class PrintGeneralAsync extends AsyncTask<Boolean, Boolean, Boolean> {

    private PrintUtility print;
    /**
     * 1 selects the narrow layout: a shorter separator, three item columns and the quantity on the
     * description line. Any other value selects the wide four-column layout.
     */
    private int size_paper;
    private Invoice invoice;
    private OnPrintAsync listener;
    private Context context;
    /**
     * Separator printed between sections and also handed to PrintUtility.
     */
    private String linePrint;
    /**
     * Milliseconds passed to each Thread.sleep between writes. Zero gives no pause. A negative
     * value makes Thread.sleep throw IllegalArgumentException, which the catch in doInBackground
     * reports as a failed print.
     */
    private int timeSleep;
    /**
     * Sum of price times quantity over items with apply_iva set, filled by printInvoiceItems.
     */
    private Double totalG;
    /**
     * Sum of price times quantity over items without apply_iva, filled by printInvoiceItems.
     */
    private Double totalE;
    /**
     * Turns the electronic-billing text into the QR bitmap printed near the end of the receipt.
     */
    private GenerateQR generateQR;

    public PrintGeneralAsync(Invoice invoice, int size_paper, OutputStream mmOutputStream, Socket socket, BluetoothSocket mmSocket
            , Context context, OnPrintAsync listener, int timeSleep) {
        this.invoice = invoice;
        this.timeSleep = timeSleep;
        this.size_paper = size_paper;
        this.listener = listener;
        this.context = context;
        generateQR = new GenerateQR();

        // The same string width drives both the separators printed here and the one PrintUtility
        // receives, so it has to match the column layout chosen by size_paper.
        if (size_paper == 1) {
            linePrint =  "-----------------------------------------";
        } else {
            linePrint =  "---------------------------------------------------------------";
        }
        // Boxed Doubles start at zero so the += in printInvoiceItems can unbox them without a
        // null.
        totalG = 0D;
        totalE = 0D;

        // PrintUtility receives both the plain socket and the Bluetooth socket along with the
        // stream. The task itself keeps only this wrapper and closes it when the job ends, whether
        // or not it finished.
        print = new PrintUtility(size_paper, mmOutputStream, "", linePrint, mmSocket, socket,  context);
    }

    @Override
    protected Boolean doInBackground(Boolean... openDrawer) {

        // Any exception stops the receipt at the point it was reached and makes the result false.
        // This includes an interrupted sleep, a null item list or a missing company or setting.
        // The finally block still closes the connection.
        try {
            // The reset is sent before any content.
            print.printResetCommand();
            // Collects up to three non-empty company numbers in the order main, second, cell. The
            // count chooses the singular label, the plural label, or no phone line at all.
            ArrayList<String> phones = new ArrayList<>();
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getMain_phone()))
                phones.add(GlobalContext.getInstance().getCompany().getMain_phone());
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone()))
                phones.add(GlobalContext.getInstance().getCompany().getSecond_phone());
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone()))
                phones.add(GlobalContext.getInstance().getCompany().getCell_phone());

            // The logo is printed only when the company has a photo path, which is appended to the
            // URL_COMPANY_LOGO_150 prefix and decoded on this background thread.
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getPhoto_url()))
                print.printPhoto(print.decodeLogo(ApiConstant.URL_COMPANY_LOGO_150 + GlobalContext.getInstance().getCompany().getPhoto_url()));

            // Title line: document type 1 gives the electronic-bill label and any other type gives
            // the ticket label. Payment type 1 gives the counted label and any other gives credit.
            print.printCustom(String.format("%s %s",
                    invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill)
                            : context.getResources().getString(R.string.electronic_ticket),
                    invoice.getPayment_type_id() == 1 ? context.getResources().getString(R.string.counted) : context.getResources().getString(R.string.credit)), (byte) 3, (byte) 1);
            Thread.sleep(timeSleep);
            print.printCustom(GlobalContext.getInstance().getCompany().getName(), (byte) 2, (byte) 1);
            Thread.sleep(timeSleep);
            print.printCustom(String.format("%s %s", GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), GlobalContext.getInstance().getCompany().getCed_juridical()), (byte) 0, (byte) 1);
            // With exactly one number the singular phone label is used. With none, no line is
            // printed.
            if (phones.size() == 1)
                print.printCustom(String.format("%s %s", context.getResources().getString(R.string.phone), phones.get(0)), (byte) 0, (byte) 1);
            else if (phones.size() > 1) {
                // Numbers are appended straight after the plural label, each followed by " / ".
                // For example, numbers A and B build label+"A / B / ", which the trim below turns
                // into label+"A / B".
                String strPhones = context.getResources().getString(R.string.phones);
                for (String ph : phones) {
                    strPhones = strPhones.concat(ph).concat(" / ");
                }
                // drop the trailing " / " separator
                strPhones = strPhones.substring(0, strPhones.length() - 3);
                print.printCustom(strPhones, (byte) 0, (byte) 1);
                Thread.sleep(timeSleep);
            }

            // Only the email line is conditional; the pause after it always runs.
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail()))
                print.printCustom(String.format("%s %s", context.getResources().getString(R.string.email), GlobalContext.getInstance().getCompany().getEmail()), (byte) 0, (byte) 1);
            Thread.sleep(timeSleep);
            // The address is printed even when empty, unlike email and phones.
            print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.address), GlobalContext.getInstance().getCompany().getAddress()), (byte) 0, (byte) 1);

            print.printNewLine();

            // When show_invoice_hour is 1 the date uses the GET_DATE_FORMAT_US_12 pattern.
            // Otherwise it uses GET_DATE_FORMAT_US_SHORT.
            print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.date),
                            GlobalContext.getInstance().getSetting().getShow_invoice_hour() == 1 ? PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate()) : PatternFormatUtility.GET_DATE_FORMAT_US_SHORT(invoice.getDate())),
                    (byte) 0, (byte) 0);
            Thread.sleep(timeSleep);

            // Both operands use the same test. If the document type is 0 or electronic billing is
            // off, the configured invoice label is printed with the internal invoice number.
            // Otherwise the label is empty and getInvoice_number_hacienda is printed. Example:
            // type 2 with billing on prints "No:" followed by that number.
            print.printCustom(String.format("%sNo:%s", invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing()
                            ? GlobalContext.getInstance().getSetting().getLbl_invoice_number() : ""
                    , invoice.getElectronic_billing_document_type() == 0 || !GlobalContext.getInstance().getSetting().is_electronic_billing()
                            ? invoice.getInvoice_number() : invoice.getInvoice_number_hacienda()
            ), (byte) 0, (byte) 0);
            Thread.sleep(timeSleep);

            // The client block is skipped entirely when there is no client. Inside it, each field
            // prints only when non-empty, while the pauses run regardless.
            if (invoice.getClient() != null) {
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getName()))
                    print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.client), invoice.getClient().getName()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);

                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getPhone()))
                    print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.phone), invoice.getClient().getPhone()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);

                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getEmail()))
                    print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.email), invoice.getClient().getEmail()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);

                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification()))
                    print.printCustom(String.format("%s: %s", invoice.getClient().getIdentification_type_name(), invoice.getClient().getIdentification()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);

                if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress()))
                    print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.address), invoice.getClient().getAddress()), (byte) 0, (byte) 0);
            }

            // The blank line is printed whenever a vehicle exists, even if the switch below
            // matches no case.
            if (invoice.getVehicle() != null) {
                print.printNewLine();
                // vehicle type is fixed here, so the bicycle details are printed
                switch (Config.COMPANY_TYPE_BIKE) {
                    // Cases 1 and 3 use the car heading and cases 5 and 6 the motorcycle heading,
                    // both via vehicleDetails. Cases 2 and 4 print only brand, model and distance
                    // inline, with no plate, year, fleet, insurance or notice lines. Any other
                    // value prints only the blank line.
                    case 1:
                    case 3:
                        print.printCustom(context.getResources().getString(R.string.car_details), (byte) 1, (byte) 0);
                        vehicleDetails();
                        break;
                    case 2:
                    case 4:
                        print.printCustom(context.getResources().getString(R.string.details_bicycle), (byte) 1, (byte) 0);
                        print.printCustom(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), (byte) 0, (byte) 0);
                        Thread.sleep(timeSleep);
                        print.printCustom(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), (byte) 0, (byte) 0);
                        // is_miles only switches the unit label; getKilometers is printed as
                        // stored, with no conversion.
                        print.printCustom(String.format("%s %s", invoice.is_miles() ? context.getResources().getString(R.string.miles_pdf) : context.getResources().getString(R.string.kilometers),
                                PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), (byte) 0, (byte) 0);
                        Thread.sleep(timeSleep);
                        break;
                    case 5:
                    case 6:
                        print.printCustom(context.getResources().getString(R.string.details_motorcycle), (byte) 1, (byte) 0);
                        vehicleDetails();
                        break;
                }
            }

            // For country id 79 the exoneration percentage, order and registry are printed here,
            // before the items and whether or not isApply_exoneration is set. The later
            // exoneration block skips this country so the lines do not appear twice.
            if (GlobalContext.getInstance().getSetting().getCountry_id() == 79) {
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.percentage_exonerated), PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%"), (byte) 0, (byte) 0);
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.no_oc_exempt), invoice.getExoneration_order()), (byte) 0, (byte) 0);
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.no_exempt_registration), invoice.getExoneration_registry()), (byte) 0, (byte) 0);
            }

            // The header that follows has three columns on narrow paper and four otherwise. Narrow
            // paper drops quantity because printInvoiceItems puts the quantity on each description
            // line; the headers must match the rows written per item.
            print.printNewLine();

            //Column Title
            if (size_paper == 1)
                print.colunm(
                        context.getResources().getString(R.string.discount).toUpperCase(),
                        context.getResources().getString(R.string.proforma_price_unit).toUpperCase(),
                        context.getResources().getString(R.string.price).toUpperCase());
            else
                print.colunm(
                        context.getResources().getString(R.string.quantity).toUpperCase(),
                        context.getResources().getString(R.string.discount).toUpperCase(),
                        context.getResources().getString(R.string.proforma_price_unit).toUpperCase(),
                        context.getResources().getString(R.string.price).toUpperCase());
            Thread.sleep(timeSleep);

            print.printCustom(linePrint, (byte) 0, (byte) 0);

            //Items
            printInvoiceItems(invoice.getItems_product());
            // Items are printed in this order: products, repairs, painting, reviews, car wash.
            // Each call adds to totalG and totalE, so all five must run before the totals are
            // printed.
            printInvoiceItems(invoice.getItems_repair());
            printInvoiceItems(invoice.getItems_painting());
            printInvoiceItems(invoice.getItems_review());
            printInvoiceItems(invoice.getItems_carwash());

            print.printNewLine();
            print.printCustom(context.getResources().getString(R.string.tax_exempt), (byte) 0, (byte) 1);
            // totalG and totalE are complete only at this point. They are the raw price times
            // quantity sums from the rows, without discounts, and are not taken from the invoice.
            Thread.sleep(timeSleep);

            //Total G
            print.colunm(context.getResources().getString(R.string.total_g) + ":", PatternFormatUtility.NUMBER_FORMAT(totalG));
            Thread.sleep(timeSleep);

            //Total E
            print.colunm(context.getResources().getString(R.string.total_e) + ":", PatternFormatUtility.NUMBER_FORMAT(totalE));
            Thread.sleep(timeSleep);

            // Subtotal, discount, tax, exonerated and total below come from the invoice as stored,
            // not from the item sums above.
            print.printCustom(linePrint, (byte) 0, (byte) 0);

            //Subtotal
            print.colunm(context.getResources().getString(R.string.sub_total) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getSubtotal()));
            Thread.sleep(timeSleep);

            //Discount
            print.colunm(context.getResources().getString(R.string.discount) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getDiscount()));
            Thread.sleep(timeSleep);

            //tax
            print.colunm(context.getResources().getString(R.string.total_tax) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_tax()));
            Thread.sleep(timeSleep);

            //Exonerated
            print.colunm(context.getResources().getString(R.string.exonerated) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal_exonerate()));
            Thread.sleep(timeSleep);

            print.printCustom(linePrint, (byte) 0, (byte) 0);
            Thread.sleep(timeSleep);

            print.colunm(context.getResources().getString(R.string.total) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getTotal()));
            // Only payment type 2 adds the initial-payment and balance lines. For example, type 3
            // is titled credit at the top but prints no balance.
            if (invoice.getPayment_type_id() == 2) {
                print.colunm(context.getResources().getString(R.string.initial_payment) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getInitial_payment()));
                print.colunm(context.getResources().getString(R.string.balance) + ":", PatternFormatUtility.NUMBER_FORMAT(invoice.getCurrent_credit_balance()));
            }

            // Country id 47 gets a detailed block with type, issue date, document number and
            // institution name. Country 79 gets only the separator, since its lines were printed
            // before the items. Any other country gets percentage, order and registry.
            if (invoice.isApply_exoneration()) {
                print.printCustom(linePrint, (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);
                if (GlobalContext.getInstance().getSetting().getCountry_id() == 47) {
                    print.printCustom(context.getResources().getString(R.string.exoneration), (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.percentage_exonerated) + ": " + PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.exoneration_type) + ": " + invoice.getExoneration_type(), (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.issue_date_view) + ": " + PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration()), (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.document_number) + ": " + invoice.getExoneration_registry(), (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.institution_name) + ": " + invoice.getCompany_name(), (byte) 0, (byte) 0);
                } else if (GlobalContext.getInstance().getSetting().getCountry_id() != 79) {
                    print.printCustom(context.getResources().getString(R.string.percentage_exonerated) + ": " + PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.no_oc_exempt) + ": " + invoice.getExoneration_order(), (byte) 0, (byte) 0);
                    print.printCustom(context.getResources().getString(R.string.no_exempt_registration) + ": " + invoice.getExoneration_registry(), (byte) 0, (byte) 0);
                }
            }

            Thread.sleep(timeSleep);

            // The QR block needs a non-zero document type, electronic billing enabled, and both
            // the consecutive number and the key present. If any of these is missing, the receipt
            // ends without a QR.
            if (invoice.getElectronic_billing_document_type() != 0 && GlobalContext.getInstance().getSetting().is_electronic_billing()){
                if (!Utility.IS_EMPTY_OR_NULL(invoice.getInvoice_number_hacienda()) && !Utility.IS_EMPTY_OR_NULL(invoice.getKey_number_hacienda())) {

                    // The QR payload carries the document label, number, key and the authorisation
                    // text with accents. The text lines printed after the image repeat the number,
                    // key and text without accents.
                    final String qr_code_info = String.format("%s:%s\n" +
                                    "Clave:%s\n" +
                                    "Autorizada mediante resolución No DGT-R-48-2016 del 7 de octubre de 2016\n" +
                                    "Versión del Documento Electrónico: 4.3",
                            invoice.getElectronic_billing_document_type() == 1 ? context.getResources().getString(R.string.electronic_bill) : context.getResources().getString(R.string.electronic_ticket),
                            invoice.getInvoice_number_hacienda(),
                            invoice.getKey_number_hacienda());
                    Thread.sleep(timeSleep);
                    // The QR bitmap is generated here on the background thread and sent like the
                    // logo, through printPhoto.
                    Bitmap qr = generateQR.TextToImageEncode(qr_code_info, context);
                    Thread.sleep(timeSleep);
                    print.printPhoto(qr);
                    Thread.sleep(timeSleep);
                    print.printCustom(String.format("Consecutivo:%s", invoice.getInvoice_number_hacienda()), (byte) 0, (byte) 0);
                    Thread.sleep(timeSleep);
                    print.printCustom(String.format("Clave:%s", invoice.getKey_number_hacienda()), (byte) 0, (byte) 0);
                    Thread.sleep(timeSleep);
                    print.printCustom("Autorizada mediante resolucion No DGT-R-48-2016 del 7 de octubre de 2016", (byte) 0, (byte) 0);
                    Thread.sleep(timeSleep);
                    print.printCustom("Version del Documento Electronico: 4.3", (byte) 0, (byte) 0);
                }
            }

            Thread.sleep(timeSleep);

            // Three blank lines come before the final newline-and-cut call, so the content is
            // followed by empty space before the cut.
            print.printNewLine();
            Thread.sleep(timeSleep);
            print.printNewLine();
            Thread.sleep(timeSleep);
            print.printNewLine();
            Thread.sleep(timeSleep);

            print.printNewLineAndCut();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Closing runs after success and after failure alike. An error while closing is
                // only logged and does not change the returned result.
                print.closeSocket();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True only when the whole receipt was sent; false reaches onPostExecute from the catch
        // above. The openDrawer arguments passed to execute are never read.
        return true;
    }

    /**
     * Writes plate, year, brand, model and distance, then fleet, insurance and notice lines only
     * when those fields are set. InterruptedException can come only from the sleeps and propagates
     * to the catch in doInBackground.
     */
    private void vehicleDetails() throws InterruptedException {
        if (invoice.getVehicle() != null) {
            print.printCustom(String.format("%s %s", context.getResources().getString(R.string.plaque), invoice.getVehicle().getPlaque()), (byte) 0, (byte) 0);
            Thread.sleep(timeSleep);
            // A year of 0 prints the label with an empty value rather than "0".
            print.printCustom(String.format("%s %s", context.getResources().getString(R.string.year_vehicle), invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear())), (byte) 0, (byte) 0);
            print.printCustom(String.format("%s %s", context.getResources().getString(R.string.brand), invoice.getVehicle().getBrand_name()), (byte) 0, (byte) 0);
            Thread.sleep(timeSleep);
            print.printCustom(String.format("%s %s", context.getResources().getString(R.string.model), invoice.getVehicle().getModel_name()), (byte) 0, (byte) 0);
            print.printCustom(String.format("%s %s",
                    invoice.is_miles() ? context.getResources().getString(R.string.miles_pdf) : context.getResources().getString(R.string.kilometers),
                    PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers())), (byte) 0, (byte) 0);
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.activo_fleet), invoice.getVehicle().getFleet()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);
            }

            // A non-zero insurance policy id prints carrier, contact and policy together. The
            // contact and policy values are printed as they are, even if empty.
            if (invoice.getVehicle().getInsurance_policy_id() != 0) {
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.insurance_carrier), invoice.getVehicle().getInsurance_policy_name()), (byte) 0, (byte) 0);
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.contact), invoice.getVehicle().getInsurance_contact_name()), (byte) 0, (byte) 0);
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.policy), invoice.getVehicle().getPolicy()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);
            }

            if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
                print.printCustom(String.format("%s: %s", context.getResources().getString(R.string.notice_number), invoice.getVehicle().getNotice_number()), (byte) 0, (byte) 0);
                Thread.sleep(timeSleep);
            }
        }
    }

    /**
     * Each item produces a description line followed by a column row. In the row, the line amount
     * is price times quantity followed by the taxed or exempt mark. The discount percent is shown
     * but not subtracted from that amount. An empty list prints nothing and leaves the totals
     * unchanged.
     */
    private void printInvoiceItems(ArrayList<InvoiceItem> lstItems) throws InterruptedException {
        for (InvoiceItem item : lstItems) {
            if (size_paper == 1) {
                // On narrow paper the quantity goes on this line, and the code prefix is added
                // only when the item has a code.
                if (Utility.IS_EMPTY_OR_NULL(item.getCode()))
                    print.printCustom(String.format("%s %s %s", context.getResources().getString(R.string.quantity_short).toUpperCase(),
                                    PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()),
                                    item.getDescription()),
                            (byte) 0, (byte) 0);
                else
                    print.printCustom(String.format("%s %s - %s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(),
                                    item.getCode(),
                                    context.getResources().getString(R.string.quantity_short).toUpperCase(),
                                    PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()),
                                    item.getDescription()),
                            (byte) 0, (byte) 0);

                // Three columns matching the narrow header: discount percent, unit price, and line
                // amount with its mark.
                print.colunm(
                        PatternFormatUtility.NUMBER_FORMAT(item.getDiscount()) + "%",
                        PatternFormatUtility.NUMBER_FORMAT(item.getPrice()),
                        String.format("%s  %s", PatternFormatUtility.NUMBER_FORMAT(item.getPrice() * item.getQuantity()),
                                item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)));
            } else {
                // On wide paper this line holds only the code, if any, and the description; the
                // quantity moves into the first column.
                if (Utility.IS_EMPTY_OR_NULL(item.getCode())) {
                    print.printCustom(item.getDescription(), (byte) 0, (byte) 0);
                } else {
                    print.printCustom(String.format("%s %s - %s", context.getResources().getString(R.string.code_short).toUpperCase(),
                                    item.getCode(),
                                    item.getDescription()),
                            (byte) 0, (byte) 0);
                }

                //Items
                print.colunm(
                        PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()),
                        PatternFormatUtility.NUMBER_FORMAT(item.getDiscount()) + "%",
                        PatternFormatUtility.NUMBER_FORMAT(item.getPrice()),
                        String.format("%s  %s", PatternFormatUtility.NUMBER_FORMAT(item.getPrice() * item.getQuantity()),
                                item.isApply_iva() ? context.getResources().getString(R.string.taxed_short) : context.getResources().getString(R.string.exempt_short)));
            }
            // The pause follows each item's two lines, so a long item list adds one timeSleep per
            // item.
            Thread.sleep(timeSleep);

            // The same unrounded product that was printed is added to one total. For example,
            // price 2500 and quantity 2 with apply_iva add 5000 to totalG; without apply_iva they
            // add 5000 to totalE.
            if (item.isApply_iva())
                totalG += item.getPrice() * item.getQuantity();
            else
                totalE += item.getPrice() * item.getQuantity();
        }
    }

    @Override
    protected void onPostExecute(Boolean printed) {
        // This runs after every doInBackground; one that ended in the caught exception is reported
        // as onPrintFail.
        super.onPostExecute(printed);
        // With no listener the result is dropped. doInBackground returns true or false on every
        // path, so printed is never null when unboxed here.
        if (listener != null) {
            if (printed)
                listener.onPrintSuccess();
            else
                listener.onPrintFail();
        }
    }
}
