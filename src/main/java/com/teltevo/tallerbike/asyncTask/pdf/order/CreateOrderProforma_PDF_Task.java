/*
 * Builds an A4 PDF with iText on an AsyncTask worker thread: a repair-order proforma, or a
 * pre-invoice when option is 9. The constructor gathers the order, company, items, signature and a
 * price-visibility permission into fields. doInBackground then writes, in order, the header,
 * client block, vehicle block, optional parts-state grid, item table with totals, damages,
 * messages, QR tracking link and signature. It also writes the computed subtotals back onto the
 * order. On success it closes the document and calls onOrderProformaSuccess; on any exception it
 * closes what was opened, deletes the partial file and calls onOrderProformaFail.
 */
package com.teltevo.tallerbike.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.OnCreateOrderProforma;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.GenerateQR;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.PreferenceUtil;
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CreateOrderProforma_PDF_Task extends AsyncTask<Object, String, Object> {
    /**
     * Cell and font factory shared by every section; all cells, images and fonts in the document
     * come from this one instance.
     */
    private PDF_HelperUtility pdf;
    private RepairOrder order;
    /**
     * Receives exactly one of onOrderProformaSuccess or onOrderProformaFail per run, called from
     * doInBackground and so on the worker thread rather than the UI thread.
     */
    private OnCreateOrderProforma listener;
    private Company company;
    private Client client;
    private ArrayList<InvoiceItem> invoiceItem;
    /**
     * When false, every price, total and discount cell shows the R.string.lines text instead of an
     * amount; the item quantities and descriptions are still printed.
     */
    private Boolean seePrices;
    /**
     * Only the value 9 is tested: it switches the file name to prefactura.pdf and the header title
     * to the pre-invoice label, and drops the order number from the header.
     */
    private byte option;
    /**
     * When true, every item's tax column reads the exempt label and the tax total is forced to
     * zero, while lines are still split into taxable and exempt sums by their own apply_iva flag.
     */
    private boolean isExonerated;
    private UserSignature userSignature;
    private Context context;

    public CreateOrderProforma_PDF_Task(RepairOrder order, Company company,
                                        ArrayList<InvoiceItem> invoiceItems,
                                        byte option,
                                        OnCreateOrderProforma listener, UserSignature userSignature, boolean isExonerated, Context context) {
        this.order = order;
        this.company = company;
        // Substituting an empty Client keeps the client getters in doInBackground from failing on
        // a null; the exemption check near the totals still reads order.getClient() directly.
        this.client = order.getClient() == null ? new Client() : order.getClient();
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.invoiceItem = invoiceItems;
        // The permission is read once here, so a change while the task is queued or running does
        // not affect this PDF.
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.option = option;
        this.userSignature = userSignature;
        this.isExonerated = isExonerated;
        this.context = context;
    }

    /**
     * Pie de pagina del PDF
     */
    class PdfFooter extends PdfPageEventHelper {
        /**
         * Size 7 italic, used only for the footer line.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * Called by iText at the end of every page, so the order-number line appears on each page.
         * With A4 and the default 36-point margins, x is (559 - 36) / 2 + 36 = 297.5, the page
         * centre, and y sits 10 points below the bottom margin.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }

    /**
     * The varargs parameter is ignored; all inputs come from the fields set in the constructor.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        Document document = null;
        FileOutputStream outputStream = null;
        File pdfFile = null;
        try {
            // totalIva accumulates the gross amount of taxable lines and totalGSubTotal the tax on
            // them; totalESubTotal holds the exempt lines. totalG and totalE end as the discounted
            // taxable and exempt amounts, and numberToplusIva as the grand total.
            Double totalIva, totalESubTotal, totalETotal, totalGSubTotal, totalG, totalE, numberToplusIva;

            totalETotal = totalIva = totalGSubTotal = totalG = totalE = 0d;
            totalESubTotal = numberToplusIva = 0d;
            document = new Document(PageSize.A4);
            pdfFile = option == 9 ? FileUtility.newFile("prefactura.pdf") : FileUtility.newFile("orden_proforma.pdf");
            // The stream is captured in a local so discardPdf can close it if a later step throws
            // before document.close().
            PdfWriter writer = PdfWriter.getInstance(document, outputStream = new FileOutputStream(pdfFile));
            document.open();
            // The page event is registered right after open() so that the end of the first page
            // already triggers the footer.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            // ***********************************************************************
            // Header
            PdfPTable mainTable = new PdfPTable(6);
            mainTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            mainTable.setWidthPercentage(100);

            // The logo is fetched from the company's photo URL through the helper, with context
            // passed to it.
            PdfPCell imgEncabezado = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, context);
            imgEncabezado.setBorderWidthBottom(1);
            imgEncabezado.setBorderWidthTop(1);
            imgEncabezado.setBorderWidthLeft(1);
            imgEncabezado.setBorderWidthRight(0);
            mainTable.addCell(imgEncabezado);
            // ------------------ ------------------ ------------------
            // Informacion del taller
            PdfPTable workshopTable = new PdfPTable(1);
            workshopTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            workshopTable.setWidthPercentage(100);

            workshopTable.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            // The label comes from global settings, and the company's juridical number is appended
            // after a space.
            workshopTable.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), Element.ALIGN_CENTER, Rectangle.TOP));
            // The "|" separator and the second phone value are printed only when a second phone
            // exists.
            workshopTable.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|", Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                workshopTable.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                workshopTable.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), Element.ALIGN_CENTER, Rectangle.TOP));
            }
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                workshopTable.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), Element.ALIGN_CENTER, Rectangle.TOP));
            }
            // Unlike phone, website and email, the address row is added even when the address is
            // empty.
            workshopTable.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                workshopTable.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), Element.ALIGN_CENTER, Rectangle.TOP));
            }
            PdfPCell workshopCell = new PdfPCell(workshopTable);
            workshopCell.setColspan(3);
            workshopCell.setBorderWidthBottom(1);
            workshopCell.setBorderWidthTop(1);
            workshopCell.setBorderWidthLeft(0);
            workshopCell.setBorderWidthRight(0);
            workshopCell.setBorderColor(pdf.BASE_BLUE);
            workshopCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            mainTable.addCell(workshopCell);
            // ------------------ ------------------ ------------------
            // Informacion del numero y fecha de orden
            PdfPTable orderTable = new PdfPTable(1);
            orderTable.setHorizontalAlignment(Element.ALIGN_CENTER);
            orderTable.setWidthPercentage(100);

            // The pre-invoice header has no number row; the footer still prints the order number
            // on each page.
            if (option == 9) {
                orderTable.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.preinvoice).toUpperCase(), Paragraph.ALIGN_RIGHT));
            } else {
                orderTable.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.proforma_order).toUpperCase(), Paragraph.ALIGN_RIGHT));
                orderTable.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), Element.ALIGN_CENTER, Paragraph.ALIGN_RIGHT));
            }
            // Date and time both come from the same created_at value, formatted with two different
            // patterns.
            orderTable.addCell(pdf.newCelda8(R.string.creation_date_proforma, ": " + (PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at())), Paragraph.ALIGN_RIGHT));
            orderTable.addCell(pdf.newCelda8(R.string.time, ": " + PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), Paragraph.ALIGN_RIGHT));
            PdfPCell orderCell = new PdfPCell(orderTable);
            orderCell.setBorderWidthBottom(1);
            orderCell.setBorderWidthTop(1);
            orderCell.setBorderWidthLeft(0);
            orderCell.setBorderWidthRight(1);
            orderCell.setColspan(2);
            orderCell.setBorderColor(pdf.BASE_BLUE);
            orderCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            mainTable.addCell(orderCell);

            document.add(mainTable);
            // ***************************************************
            // Datos del Propietario
            PdfPTable client_datatable = new PdfPTable(6);
            client_datatable.setHorizontalAlignment(Element.ALIGN_LEFT);
            client_datatable.setWidthPercentage(100);
            client_datatable.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));
            // Nombre del cliente
            client_datatable.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            client_datatable.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Rectangle.NO_BORDER));
            // Identificacion del cliente
            int country_id = GlobalContext.getInstance().getSetting().getCountry_id();
            // The identification label depends on the configured country id; any id not listed
            // here falls back to the generic client-identification label.
            switch (country_id) {
                case 73:
                    client_datatable.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Rectangle.NO_BORDER));
                    break;
                case 79:
                    client_datatable.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Rectangle.NO_BORDER));
                    break;
                case 59:
                    client_datatable.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Rectangle.NO_BORDER));
                    break;
                default:
                    client_datatable.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Rectangle.NO_BORDER));
                    break;
            }
            client_datatable.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Rectangle.NO_BORDER));
            // Direccion del cliente
            client_datatable.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            client_datatable.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Rectangle.NO_BORDER));

            // exento
            client_datatable.addCell(pdf.newCelda8(R.string.exempt, 1, Element.ALIGN_LEFT));
            // Only the yes or no label is printed here; the client's exemption also zeroes the tax
            // total further down.
            client_datatable.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Rectangle.NO_BORDER));


            // Numero de celular del cliente
            client_datatable.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // When the client has no WhatsApp number, the phone stored on the order is shown
            // instead.
            client_datatable.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, Rectangle.NO_BORDER));
            // Correo del cliente
            client_datatable.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            client_datatable.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Rectangle.NO_BORDER));
            document.add(client_datatable);

            // ***************************************************

            PdfPTable vehicleTable = new PdfPTable(6);
            vehicleTable.setHorizontalAlignment(Element.ALIGN_LEFT);
            vehicleTable.setWidthPercentage(100);
            // Categoria de vehiculo fija: bicicleta (2)
            switch (Config.COMPANY_TYPE_BIKE) {
                case 5:
                case 6:
                    vehicleTable.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(vehicleTable);
                    break;
                case 1:
                case 3:
                    vehicleTable.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(vehicleTable);
                    break;
                case 2:
                case 4:
                    vehicleTable.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
                    // Marca de la bicicleta
                    vehicleTable.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Rectangle.NO_BORDER));
                    // Modelo de la bicicleta
                    vehicleTable.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Rectangle.NO_BORDER));
                    // Estilo Bici
                    vehicleTable.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Rectangle.NO_BORDER));

                    // Module 3 swaps the colour swatch for the stored colour code; the same check
                    // appears in vehicleDetail.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        // codigo de color
                        vehicleTable.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        vehicleTable.addCell(pdf.newCeldaBorderBottom((order.getVehicle().getCode_color()), 2, Rectangle.NO_BORDER));
                    } else {
                        // Color Bici
                        vehicleTable.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        vehicleTable.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }
                    break;
                default:
                    break;

            }
            // Numero de orden de entrada
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                vehicleTable.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Rectangle.NO_BORDER));
                vehicleTable.addCell(pdf.newCeldaEmpty(3));
            }
            document.add(vehicleTable);
            // ***************************************************
            // Estado de las partes
            if (PreferenceUtil.readBooleanFromPreferences("show_parts_vehicle")) {
                if (order.getAssets().size() > 0) {
                    // Forty columns let the legend fit on one row: three icons of 1 column, three
                    // labels of 8, and 13 empty columns, totalling 40.
                    PdfPTable checks = new PdfPTable(40);
                    checks.setHorizontalAlignment(Element.ALIGN_LEFT);
                    checks.setWidthPercentage(100);
                    checks.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_bicycle, "", 40, Element.ALIGN_LEFT));
                    checks.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                    checks.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));
                    checks.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                    checks.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));
                    checks.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                    checks.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));
                    checks.addCell(pdf.newCeldaEmpty(13));
                    document.add(checks);
                    document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0f));
                    document.add(new Paragraph(" "));

                    PdfPTable partesMoto = new PdfPTable(3);
                    partesMoto.setHorizontalAlignment(Element.ALIGN_LEFT);
                    partesMoto.setWidthPercentage(100);
                    // One cell per asset, three per row; what each cell shows is produced by the
                    // helper's loadVehicleAsset.
                    for (VehicleAsset asset : order.getAssets()) {
                        partesMoto.addCell(pdf.loadVehicleAsset(asset, 7));
                    }
                    // Completa la ultima fila de la tabla
                    for (int i = order.getAssets().size(); i % 3 != 0; i++) {
                        partesMoto.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                    }
                    document.add(partesMoto);
                    document.add(new Paragraph(" "));
                } else {
                    document.add(new Paragraph(" "));
                }
            } else {
                document.add(new Paragraph(" "));
            }
            // ************************************solicitud **************************
            Double precio = 0d;
            Double lineTotal = 0d;
            // With a null item list, the whole price section is skipped, including the header row,
            // totals and the subtotals written back to the order.
            if (invoiceItem != null) {
                // * ******************* DETALLE DEL ITEM
                PdfPTable table = new PdfPTable(12);
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.setWidthPercentage(100);

                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));
                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.tax).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT));
                table.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT));
                for (InvoiceItem invoiceItem1 : invoiceItem) {
                    // The unit price shown comes from CALCULATE_PRICE_IVA applied to the item's
                    // tax list, price and apply_iva flag, and is rounded before it is used
                    // anywhere else.
                    Double iva = Utility.CALCULATE_PRICE_IVA(invoiceItem1.getTax_list(), invoiceItem1.getPrice(), invoiceItem1.isApply_iva());
                    precio = PatternFormatUtility.NUMBER_FORMAT_ROUND(iva);
                    table.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(invoiceItem1.getQuantity()), 2, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(invoiceItem1.getCode(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
                    table.addCell(pdf.newCelda8(invoiceItem1.getDescription().toUpperCase(), 4, Element.ALIGN_LEFT));
                    if (isExonerated) {
                        table.addCell(pdf.newCelda8(pdf.getTextView(R.string.exe), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
                    } else {
                        table.addCell(pdf.newCelda8(invoiceItem1.isApply_iva() ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
                    }
                    table.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(precio, order.getSymbol()) : pdf.getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));
                    // The line total is the rounded unit price times the quantity and is not
                    // rounded again. For example, a unit price of 11.30 and a quantity of 2 give
                    // 22.60.
                    lineTotal = precio * invoiceItem1.getQuantity();
                    table.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(lineTotal, order.getSymbol()) : pdf.getTextView(R.string.lines), 2, Element.ALIGN_RIGHT));

                    // For a taxable line the tax is computed on the discounted amount: with
                    // lineTotal 22.60 and a 10% order discount, the discount is 2.26 and 20.34
                    // goes to CALCULATE_IVA. totalG is only scratch here and is reassigned after
                    // the loop.
                    if (invoiceItem1.isApply_iva()) {
                        totalIva += lineTotal;
                        double discount = (order.getDiscount() / 100.0);
                        double discountTotal = lineTotal * discount;
                        Double discountSubTotal = lineTotal - discountTotal;

                        totalG = PatternFormatUtility.NUMBER_FORMAT_ROUND(discountSubTotal);
                        totalGSubTotal += Utility.CALCULATE_IVA(invoiceItem1.getTax_list(), totalG);
                    } else {
                        totalESubTotal += lineTotal;
                    }
                }
                // Exoneration wipes the accumulated tax but leaves the taxable and exempt sums
                // untouched.
                if (isExonerated) {
                    totalGSubTotal = 0d;
                }
                // This undiscounted sum of taxable and exempt lines is what the Subtotal row
                // shows.
                totalETotal = totalESubTotal + totalIva;
                document.add(table);
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                document.add(new Paragraph(" "));
                // este descuento es porcentaje del 0 al 100
                double discount = (order.getDiscount() / 100.0);
                // The shown discount is not rounded, while the amounts in the grand total subtract
                // rounded discounts. With taxable 100, exempt 50 and a 10% discount, the discount
                // shows 15, totalG is 90 and totalE is 45.
                Double descuentoTotal = ((totalIva * discount) + (totalESubTotal * discount));
                // descuento local
                double localDiscount = (order.getDiscount() / 100.0);
                // total gravado con descuento
                totalG = (totalIva - PatternFormatUtility.NUMBER_FORMAT_ROUND(totalIva * localDiscount));
                // total exento con descuento
                totalE = (totalESubTotal - PatternFormatUtility.NUMBER_FORMAT_ROUND(totalESubTotal * localDiscount));

                // A client flagged as exempt also zeroes the tax, in addition to the isExonerated
                // check after the loop.
                if (order.getClient() != null && order.getClient().isExempt()) {
                    totalGSubTotal = 0.0;
                }
                // Grand total = discounted exempt + discounted taxable + tax; with the example
                // figures and zero tax this is 45 + 90 + 0 = 135.
                numberToplusIva = totalE + totalG + totalGSubTotal;
                // These setters change the order object passed into the constructor: the
                // undiscounted exempt and taxable sums, each rounded.
                order.setSub_total_e(PatternFormatUtility.NUMBER_FORMAT_ROUND(totalESubTotal));
                order.setSub_total_g(PatternFormatUtility.NUMBER_FORMAT_ROUND(totalIva));
                // *************************************
                PdfPTable items = new PdfPTable(23);
                items.setHorizontalAlignment(Element.ALIGN_LEFT);
                items.setWidthPercentage(100);
                items.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));
                items.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
                // Other charges are always printed as zero in the order's currency symbol.
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0f, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                PdfPCell emptyCell = pdf.newCeldaEmpty(1);
                emptyCell.setBorderWidthLeft(1);
                emptyCell.setBorderColor(pdf.BASE_BLUE);
                items.addCell(emptyCell);
                items.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT));
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalETotal, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                items.addCell(pdf.newCelda8(pdf.getTextView(R.string.prices_subject_to_change_without_notice).toUpperCase(), 11, Element.ALIGN_CENTER));
                items.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalIva, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                emptyCell = pdf.newCeldaEmpty(1);
                emptyCell.setBorderWidthLeft(1);
                emptyCell.setBorderColor(pdf.BASE_BLUE);
                items.addCell(emptyCell);
                items.addCell(pdf.newCelda8(R.string.discount, "", 2, Element.ALIGN_LEFT));
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(descuentoTotal, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                items.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));
                items.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalESubTotal, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                emptyCell = pdf.newCeldaEmpty(1);
                emptyCell.setBorderWidthLeft(1);
                emptyCell.setBorderColor(pdf.BASE_BLUE);
                items.addCell(emptyCell);
                items.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
                items.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalGSubTotal, order.getSymbol()) : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));
                items.addCell(pdf.newCeldaEmpty(11));
                items.addCell(pdf.newCeldaEmpty(4));
                // The variable is reused for the two red total cells. Removing the shared inner
                // borders and setting padding 6 makes the label and amount look like one boxed
                // cell spanning 8 columns.
                emptyCell = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 3, Element.ALIGN_LEFT);
                emptyCell.setBorderWidthRight(0);
                emptyCell.setPadding(6);
                items.addCell(emptyCell);
                emptyCell = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(numberToplusIva, order.getSymbol()) : pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                emptyCell.setBorderWidthRight(1);
                emptyCell.setBorderWidthLeft(0);
                emptyCell.setPadding(6);
                items.addCell(emptyCell);
                document.add(items);
            }
            // Si existe daños relacionndos a la moto o al vehiculo
            if (!Utility.IS_EMPTY_OR_NULL(order.getDamages()) && PreferenceUtil.readBooleanFromPreferences("show_damages")) {
                document.add(new Paragraph(" "));
                PdfPTable damage = new PdfPTable(1);
                damage.setHorizontalAlignment(Element.ALIGN_LEFT);
                damage.setWidthPercentage(100);
                damage.addCell(pdf.newCeldaBorder_8(R.string.prompt_damages_to_repair, "\n" + order.getDamages()));
                document.add(damage);
            }
            // si existe mensajes relacionados de la moto o vehiculo
            if (!Utility.IS_EMPTY_OR_NULL(order.getMessage()) && PreferenceUtil.readBooleanFromPreferences("show_messages")) {
                document.add(new Paragraph(" "));
                PdfPTable msj = new PdfPTable(1);
                msj.setHorizontalAlignment(Element.ALIGN_LEFT);
                msj.setWidthPercentage(100);
                msj.addCell(pdf.newCeldaBorder_8(R.string.messages_fault_lights, "\n" + order.getMessage()));
                document.add(msj);
            }
            // The tracking QR needs this user permission; the company type then picks the wording
            // of the link, and a type outside 1 to 6 adds nothing.
            if (PermissionUser.isPermission("show_qr_tracking")) {
                // Categoria de vehiculo fija: bicicleta (2)
                switch (Config.COMPANY_TYPE_BIKE) {
                    case 1:
                    case 3:
                        getHash_key(document, R.string.check_status_vehicle_online);
                        break;
                    case 2:
                    case 4:
                        getHash_key(document, R.string.check_status_bike_online);
                        break;
                    case 5:
                    case 6:
                        getHash_key(document, R.string.check_status_motorcycle_online);
                        break;
                    default:
                        break;
                }
            }
            // *******************************************************************
            document.add(new Paragraph(" "));
            document.add(new Paragraph(" "));

            // Everything about the signature sits in its own try, so a null userSignature or any
            // other exception here leaves out only this table. The table is added last, so a
            // failure never leaves half a table in the document.
            try {
                PdfPTable signatureTable = new PdfPTable(3);
                signatureTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                signatureTable.setWidthPercentage(100);

                String signature = ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim();
                signatureTable.addCell(pdf.newCeldaEmpty(1));
                // The signature image goes in the middle of three columns, with the company name
                // label under it in the second row.
                signatureTable.addCell(pdf.newCeldaImage(signature.trim(), context));
                signatureTable.addCell(pdf.newCeldaEmpty(1));

                signatureTable.addCell(pdf.newCeldaEmpty(1));
                signatureTable.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + company.getName(), 1, 1));
                signatureTable.addCell(pdf.newCeldaEmpty(1));

                document.add(signatureTable);
            } catch (Exception e) {
                // Sin firma: el PDF se genera sin ella
            }


            // Closing the document finishes the PDF and, through the PdfWriter, the output stream.
            // Clearing pdfFile afterwards keeps the catch blocks from deleting a finished file if
            // the success callback itself throws.
            document.close();
            pdfFile = null;
            listener.onOrderProformaSuccess();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            discardPdf(document, outputStream, pdfFile);
            listener.onOrderProformaFail();
        } catch (Exception e) {
            e.printStackTrace();
            discardPdf(document, outputStream, pdfFile);
            listener.onOrderProformaFail();
        }
        // No result is returned and onPostExecute is not overridden; the outcome reaches the
        // caller only through the listener.
        return null;
    }

    /**
     * Each close runs in its own try, so a failing document.close() still lets the stream close
     * and the partial file be deleted. A null argument means that step never started, or that the
     * file was already finished.
     */
    private void discardPdf(Document document, FileOutputStream outputStream, File pdfFile) {
        try {
            if (document != null) document.close();
        } catch (Exception ignored) {
        }
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception ignored) {
        }
        // The boolean result of delete is ignored, so a file that cannot be removed stays on disk
        // without any report.
        if (pdfFile != null) pdfFile.delete();
    }

    /**
     * Adds a clickable link and a QR code that both point to the diagnostic URL built from the
     * order's hash key, then a separator and a footer line formatted with the company name taken
     * from Config.getCompany().
     */
    private void getHash_key(Document document, int lbl_view_online) throws DocumentException {
        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph text = new Paragraph();
        text.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(pdf.getTextView(lbl_view_online).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(url);
        anchor.setFont(pdf.helveticaBlue_12);
        text.add(anchor);
        document.add(text);
        // Five columns: a fixed drawable (1), the generated QR (1) and the explanatory message
        // (3).
        PdfPTable table = new PdfPTable(5);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.setWidthPercentage(100);
        table.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        table.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, url, context));
        table.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        document.add(table);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }


    /**
     * PDF con los datos de la moto o vehiculo
     */
    private void vehicleDetail(PdfPTable vehicleTable) {

        // año del vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Rectangle.NO_BORDER));
        // placa del vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Rectangle.NO_BORDER));
        // Color de la moto o del vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
        //milla del vehiculo
        vehicleTable.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Rectangle.NO_BORDER));
        // Combustible
        vehicleTable.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // Fuel is printed as the raw value followed by a percent sign.
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Rectangle.NO_BORDER));
        // Modelo de la moto
        vehicleTable.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Rectangle.NO_BORDER));
        //Tipo de combustible
        vehicleTable.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
        // Fuel type and transmission are read through nested getters on the vehicle, so a vehicle
        // without them throws here and the whole PDF fails through the outer catch.
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Rectangle.NO_BORDER));
        // Marca del vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Rectangle.NO_BORDER));
        // Estiolo de la moto o vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Rectangle.NO_BORDER));
        // Tipo de transmision del vehiculo
        vehicleTable.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Rectangle.NO_BORDER));
        // Numero de chasis
        vehicleTable.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
        vehicleTable.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Rectangle.NO_BORDER));

        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            // codigo de color
            vehicleTable.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
            vehicleTable.addCell(pdf.newCeldaBorderBottom((order.getVehicle().getCode_color()), 2, Rectangle.NO_BORDER));
        } else {
            // Without module 3, an empty 3-column cell stands in for the colour-code pair so the
            // last row stays complete.
            vehicleTable.addCell(pdf.newCeldaEmpty(3));
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
