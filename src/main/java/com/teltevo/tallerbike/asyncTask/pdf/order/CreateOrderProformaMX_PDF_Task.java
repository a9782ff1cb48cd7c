/*
 * Builds an A4 repair-order proforma PDF on an AsyncTask worker thread with iText, writing it to a
 * file chosen by the option byte and then reporting the outcome through the listener.
 * doInBackground adds the sections in a fixed order: a header box with the logo, company data and
 * order number, then the client, the vehicle, an optional parts-state grid, invoice lines with
 * their tax and discount totals, a summary table, optional damages and messages, an optional QR
 * tracking block from getHash_key, and the signature. The invoice totals are kept in local
 * accumulators filled while the lines are written and read afterwards by the summary table, so
 * these two blocks must stay in this order. The constructor captures every input, and the
 * PdfFooter page event stamps the order number on each page.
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

/**
 * Raw AsyncTask whose result is always null. The outcome is delivered only through
 * OnCreateOrderProforma, and both callbacks are invoked from doInBackground, so they run on the
 * worker thread rather than the UI thread.
 */
public class CreateOrderProformaMX_PDF_Task extends AsyncTask {
    private RepairOrder order;
    private Company company;
    private Client client;
    /**
     * Receives exactly one callback per run: onOrderProformaSuccess after the document is closed,
     * or onOrderProformaFail on any exception outside the signature block.
     */
    private OnCreateOrderProforma listener;
    private PDF_HelperUtility pdf;
    private UserSignature userSignature;
    /**
     * When false, every amount cell (unit price, line total and each summary figure) shows the
     * R.string.lines text instead of a currency value.
     */
    private boolean seePrices;
    /**
     * When true, the tax column reads exe for every line and the final IVA is forced to zero,
     * although lines are still split into taxable and exempt sums by their own apply_iva flag.
     */
    private boolean isExonerated;
    /**
     * Only the value 9 is tested; it selects prefactura.pdf, and any other value writes
     * orden_proforma.pdf.
     */
    private byte option;
    private Context context;
    /**
     * A null list skips both the invoice-line table and the summary table. An empty list prints
     * only the line header, with every total at zero.
     */
    private ArrayList<InvoiceItem> invoiceItem;

    /**
     * order must be non-null because order.getClient() is read immediately. The seepricespdf
     * permission is sampled once here, so a permission change after construction does not affect
     * this run.
     */
    public CreateOrderProformaMX_PDF_Task(RepairOrder order, Company company, ArrayList<InvoiceItem> invoiceItem, OnCreateOrderProforma listener,
                                          UserSignature userSignature, boolean isExonerated, Context context, byte option) {
        this.order = order;
        this.company = company;
        // Substitutes an empty Client so the client section can call getters without a null check
        // on the client object itself.
        this.client = (order.getClient() == null ? new Client() : order.getClient());
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.invoiceItem = invoiceItem;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.userSignature = userSignature;
        this.isExonerated = isExonerated;
        this.context = context;
        this.option = option;
    }


    @Override
    protected Object doInBackground(Object[] objects) {
        Document doc = null;
        try {
            // Counts the cells added to the three-column asset grid so the last row can be padded
            // to a multiple of 3.
            float idx = 0;
            // Fixed at 2, so both vehicle switches take their bicycle branch: the bicycle detail
            // rows and the check_status_bike_online link.
            final int vehicleTypeId = 2;
            // taxable_amount sums line totals of items with apply_iva, total_e sums the other
            // lines, iva accumulates per-line tax on the discounted base, and total_n is the grand
            // total shown in red.
            double taxable_amount = 0, total_e = 0, subtotal = 0, iva = 0, total_n = 0, discount = 0;
            float other_charges = 0;

            doc = new Document(PageSize.A4);

            // If the output file cannot be opened, the FileOutputStream constructor throws before
            // the document is opened; that case is handled by the first catch below.
            File file = (option == 9) ? FileUtility.newFile("prefactura.pdf") : FileUtility.newFile("orden_proforma.pdf");

            // If the output file cannot be opened, FileOutputStream throws FileNotFoundException,
            // which, like any later failure, calls onOrderProformaFail.
            PdfWriter pw = PdfWriter.getInstance(doc, new FileOutputStream(file));

            // The writer must be attached by getInstance before open, and the document must be
            // open before any element is added.
            doc.open();

            // Registered before the first page ends, so onEndPage also runs for page one. The
            // footer text is resolved once from the order number and reused on every page.
            pw.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            /** SECCION -- I -- ENCABEZADO */
            /**--------------------------------------------- TABLA ENCABEZADO */
            PdfPTable tablePrincipal = new PdfPTable(6);
            // Six columns, filled by the logo (1), the company details (colspan 3) and the title
            // block (colspan 2), so the header forms exactly one row. Changing a colspan leaves
            // the row incomplete.
            tablePrincipal.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablePrincipal.setWidthPercentage(100);


            /** ----------------------------------------------Logo de la empresa  */
            PdfPCell celdaLogo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url()
                    , Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, context);
            // The logo has no right border, the details cell has no side borders and the title
            // cell has only a right border, so the three cells draw as a single framed box.
            celdaLogo.setBorderWidthBottom(1f); //Linea inferior
            celdaLogo.setBorderWidthTop(1f);  //Linea superior
            celdaLogo.setBorderWidthLeft(1f); //Linea izquierda
            celdaLogo.setBorderWidthRight(0f);  //Linea derecha
            tablePrincipal.addCell(celdaLogo);

            /** ----------------------------------------------DETALLES DE LA EMPRESA */
            PdfPTable tablaDetallesEmpresa = new PdfPTable(1);
            tablaDetallesEmpresa.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaDetallesEmpresa.setWidthPercentage(100);

            //Linea de datos
            tablaDetallesEmpresa.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));

            // With no second phone, both the separator and the number become empty strings. For
            // example, main 555 gives " 555    ", and main 555 with second 777 gives " 555  |
            // 777".
            String telefonos = String.format(" %s  %s  %s",
                    company.getMain_phone(),
                    (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|"),
                    (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()));

            tablaDetallesEmpresa.addCell(pdf.newCelda8(R.string.company_phone, telefonos, Element.ALIGN_CENTER));

            // The cell phone, website, email and invoice legend rows are added only when their
            // values are non-empty, so the height of the company block varies.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone())) {
                tablaDetallesEmpresa.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            }
            //Pagina web
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite())) {
                tablaDetallesEmpresa.addCell(pdf.newCelda8(company.getWebsite(), Element.ALIGN_CENTER, Font.BOLD));
            }
            //Correo electronico
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail())) {
                tablaDetallesEmpresa.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), Element.ALIGN_CENTER, Font.BOLD));
            }
            //Direccion
            tablaDetallesEmpresa.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend())) {
                tablaDetallesEmpresa.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), Element.ALIGN_CENTER, Font.BOLD));
            }

            PdfPCell celdaEmpresaDetalle = new PdfPCell(tablaDetallesEmpresa);
            celdaEmpresaDetalle.setColspan(3);
            celdaEmpresaDetalle.setBorderWidthBottom(1f); //Linea inferior
            celdaEmpresaDetalle.setBorderWidthTop(1f);  //Linea superior
            celdaEmpresaDetalle.setBorderWidthLeft(0f); //Linea izquierda
            celdaEmpresaDetalle.setBorderWidthRight(0f);  //Linea derecha
            celdaEmpresaDetalle.setBorderColor(pdf.BASE_BLUE);
            celdaEmpresaDetalle.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablePrincipal.addCell(celdaEmpresaDetalle);

            /** ----------------------------------------------TITULO Y NUMERO DE ORDEN */
            PdfPTable tablaCodigoOrden = new PdfPTable(1);
            tablaCodigoOrden.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaCodigoOrden.setWidthPercentage(100);

            //Linea de datos
            tablaCodigoOrden.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.quotation).toUpperCase(), Element.ALIGN_RIGHT));
            tablaCodigoOrden.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order).toUpperCase(), Element.ALIGN_RIGHT));
            // The order number is shown in red beneath the two bold title lines.
            tablaCodigoOrden.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), Element.ALIGN_CENTER, Element.ALIGN_RIGHT));

            PdfPCell celdaCodigoOrder = new PdfPCell(tablaCodigoOrden);
            celdaCodigoOrder.setBorderWidthBottom(1f); //Linea inferior
            celdaCodigoOrder.setBorderWidthTop(1f);  //Linea superior
            celdaCodigoOrder.setBorderWidthLeft(0f); //Linea izquierda
            celdaCodigoOrder.setBorderWidthRight(1f);  //Linea derecha
            celdaCodigoOrder.setColspan(2);
            celdaCodigoOrder.setBorderColor(pdf.BASE_BLUE);
            celdaCodigoOrder.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablePrincipal.addCell(celdaCodigoOrder);

            doc.add(tablePrincipal);


            /** SECCION -- II -- INFORMACION DEL CLIENTE*/
            PdfPTable tablaDetallesClientes = new PdfPTable(6);
            tablaDetallesClientes.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaDetallesClientes.setWidthPercentage(100);

            //Linea de datos
            tablaDetallesClientes.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));

            //Nombre
            tablaDetallesClientes.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            tablaDetallesClientes.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));
            //Direccion
            tablaDetallesClientes.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            tablaDetallesClientes.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));

            //Telefono
            tablaDetallesClientes.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // Uses the client's WhatsApp number and falls back to the phone stored on the order
            // when that number is empty or null.
            tablaDetallesClientes.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ?
                    order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));
            //Email
            tablaDetallesClientes.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            tablaDetallesClientes.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));

            doc.add(tablaDetallesClientes);

            /** SECCION -- III -- INFORMACION DEL VEHICULO*/
            PdfPTable tablaDetallesVehiculos = new PdfPTable(6);

            tablaDetallesVehiculos.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaDetallesVehiculos.setWidthPercentage(100);
            //Linea de datos
            switch (vehicleTypeId) {

                case 1:
                case 3:
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tablaDetallesVehiculos);
                    break;
                case 2:
                case 4:
                    // The bicycle branch adds brand, model, style and color as label/value pairs,
                    // which fill two rows of six. The vehicle must be non-null, or the exception
                    // fails the whole task.
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                    //Marca
                    tablaDetallesVehiculos.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));
                    //Modelo
                    tablaDetallesVehiculos.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
                    //Estilo
                    tablaDetallesVehiculos.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
                    //Color

                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        tablaDetallesVehiculos.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        tablaDetallesVehiculos.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        tablaDetallesVehiculos.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }
                    break;
                case 5:
                case 6:
                    tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(tablaDetallesVehiculos);
                    break;
            }
            // Label (1), value (2) and three empty columns fill one six-column row, which keeps
            // the table's rows complete.
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                //Numero de aviso
                tablaDetallesVehiculos.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                tablaDetallesVehiculos.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                tablaDetallesVehiculos.addCell(pdf.newCeldaEmpty(3));
            }
            doc.add(tablaDetallesVehiculos);

            /** SECCION -- IV -- ESTADOS DE LAS PIEZAS*/
            switch (vehicleTypeId) {
                default:
                    if (PreferenceUtil.readBooleanFromPreferences("show_parts_vehicle") && order.getAssets().size() > 0) {
                        // Forty columns. The legend row holds three icon/label pairs of 1+8
                        // columns (27) plus a 13-column blank, totalling 40.
                        PdfPTable tablaEstadoPiezas = new PdfPTable(40);
                        tablaEstadoPiezas.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tablaEstadoPiezas.setWidthPercentage(100);

                        //Linea de datos
                        tablaEstadoPiezas.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_bicycle, "", 40, Element.ALIGN_LEFT));

                        //good - bueno
                        tablaEstadoPiezas.addCell(pdf.image_drawable(R.drawable.ic_check_green, Element.ALIGN_CENTER));
                        tablaEstadoPiezas.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));
                        //regular
                        tablaEstadoPiezas.addCell(pdf.image_drawable(R.drawable.ic_check_orange, Element.ALIGN_CENTER));
                        tablaEstadoPiezas.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));
                        //malo
                        tablaEstadoPiezas.addCell(pdf.image_drawable(R.drawable.ic_check_red, Element.ALIGN_CENTER));
                        tablaEstadoPiezas.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));
                        tablaEstadoPiezas.addCell(pdf.newCeldaEmpty(13));
                        doc.add(tablaEstadoPiezas);

                        doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));
                        doc.add(new Paragraph(" "));

                        //Iconos para el estado de las piezas
                        PdfPTable tableAssets = new PdfPTable(3);
                        tableAssets.setHorizontalAlignment(Element.ALIGN_LEFT);
                        tableAssets.setWidthPercentage(100);

                        // Each asset becomes one cell, built by loadVehicleAsset with the argument
                        // 7, and idx counts them for the padding step.
                        for (VehicleAsset asset : order.getAssets()) {
                            tableAssets.addCell(pdf.loadVehicleAsset(asset, 7));
                            idx++;
                        }

                        //Completar la ultima fila de la tabla
                        while (idx % 3 != 0) {
                            idx++;
                            tableAssets.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                        }

                        doc.add(tableAssets);
                        doc.add(new Paragraph(" "));
                    }
            }


            /** SECCION -- V -- DETALLES DE LAS LINEAS DE FACTURACION*/
            if (invoiceItem != null) {
                PdfPTable tableLineas = new PdfPTable(12);
                tableLineas.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableLineas.setWidthPercentage(100);

                //Cabecera de la tabla de cada linea
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), Element.ALIGN_RIGHT, Element.ALIGN_LEFT));
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT));
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.tax).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), Element.ALIGN_RIGHT, Element.ALIGN_RIGHT));
                tableLineas.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), Element.ALIGN_RIGHT, Element.ALIGN_RIGHT));

                double price = 0;
                double price_total = 0;
                double total_line = 0;

                for (InvoiceItem item : invoiceItem) {

                    // The unit price is the value Utility.CALCULATE_PRICE_IVA returns for the
                    // item's tax list, price and apply flag, rounded by NUMBER_FORMAT_ROUND. Both
                    // the printed prices and the accumulated sums use this value.
                    price = PatternFormatUtility.NUMBER_FORMAT_ROUND(Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva()));

                    tableLineas.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()), Element.ALIGN_RIGHT, Element.ALIGN_LEFT));
                    tableLineas.addCell(pdf.newCelda8(item.getCode(), 1, Element.ALIGN_LEFT));
                    tableLineas.addCell(pdf.newCelda8(item.getDescription().toUpperCase(), 4, Element.ALIGN_LEFT));

                    // The exonerated flag only changes this label. Sums below still follow each
                    // item's apply_iva flag.
                    if (isExonerated) {
                        tableLineas.addCell(pdf.newCelda8(pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));
                    } else {
                        tableLineas.addCell(pdf.newCelda8((item.isApply_iva() ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe)), 1, Element.ALIGN_CENTER));
                    }

                    //Primero, precio con iva
                    tableLineas.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(price, order.getSymbol()) : pdf.getTextView(R.string.lines)), Element.ALIGN_RIGHT, Element.ALIGN_RIGHT));
                    //Segundo, Total de la linea
                    total_line = price * item.getQuantity();
                    tableLineas.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_line, order.getSymbol()) : pdf.getTextView(R.string.lines)), Element.ALIGN_RIGHT, Element.ALIGN_RIGHT));

                    if (item.isApply_iva()) {
                        //Tercero, sub accum
                        taxable_amount += total_line;

                        /** calculamos el descuento */
                        price_total = ((total_line) * (order.getDiscount() / 100.0));
                        price_total = PatternFormatUtility.NUMBER_FORMAT_ROUND(total_line - price_total);

                        /** calculamos el iva de la linea */
                        iva += Utility.CALCULATE_IVA(item.getTax_list(), price_total);

                    } else
                        /** de lo contrario estos items estan exentos */
                        total_e += total_line;
                }

                /** si el cliente es exonerado entonces el iva es cero */
                if (isExonerated) {
                    iva = 0.0d;
                }

                // Always zero here, so the other-charges cell prints a zero amount when prices are
                // visible.
                other_charges = 0.0f;

                /** aplicar el descuento */
                double discount_rate = order.getDiscount() / 100.0;
                // The discount is applied to both sums. With total_e 50, taxable_amount 100 and a
                // 10% discount, discount = 5 + 10 = 15 and subtotal = 150.
                discount = total_e * discount_rate + taxable_amount * discount_rate;
                subtotal = taxable_amount + total_e;

                /** aplicar el descuento general a las lineas gravadas y exentas */
                double taxable_net = taxable_amount - PatternFormatUtility.NUMBER_FORMAT_ROUND(taxable_amount * discount_rate);

                /** si el cliente no es exonerado entonces le agregamos iva */
                total_n = (total_e - PatternFormatUtility.NUMBER_FORMAT_ROUND(total_e * discount_rate)) + taxable_net + iva;

                // Added only after the loop, but the totals computed above are what the following
                // summary block prints.
                doc.add(tableLineas);
                doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                doc.add(new Paragraph(" "));
            }

            /** SECCION -- V -- CATEGORIAS DE LINEAS DE FACTURACION */
            if (invoiceItem != null) {

                // Twenty-three columns per row: an 11-column message, a 3+3 label/value pair, a
                // one-column blue divider and a 2+3 label/value pair. The final row is 11 + 4
                // blanks + 3 + 5, which also totals 23.
                PdfPTable tableCategorias = new PdfPTable(23);
                tableCategorias.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableCategorias.setWidthPercentage(100);

                tableCategorias.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));
                tableCategorias.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(other_charges, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));

                //Subtotal
                PdfPCell celdaSeparadora = pdf.newCeldaEmpty(1);
                celdaSeparadora.setBorderWidthLeft(1f);
                celdaSeparadora.setBorderColor(pdf.BASE_BLUE);
                tableCategorias.addCell(celdaSeparadora);
                tableCategorias.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT));
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(subtotal, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));
                tableCategorias.addCell(pdf.newCelda8(pdf.getTextView(R.string.prices_subject_to_change_without_notice).toUpperCase(), 11, Element.ALIGN_CENTER));
                tableCategorias.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                // The total_g row prints taxable_amount before the discount, while the subtotal
                // row beside it includes exempt lines too.
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(taxable_amount, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));

                //Descuento
                celdaSeparadora = pdf.newCeldaEmpty(1);
                celdaSeparadora.setBorderWidthLeft(1f);
                celdaSeparadora.setBorderColor(pdf.BASE_BLUE);
                tableCategorias.addCell(celdaSeparadora);

                tableCategorias.addCell(pdf.newCelda8(R.string.discount, "", 2, Element.ALIGN_LEFT));
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(discount, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));

                // The trade number comes from the global company instance, not from the company
                // passed to this task.
                tableCategorias.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));
                tableCategorias.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_e, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));

                //IVA
                celdaSeparadora = pdf.newCeldaEmpty(1);
                celdaSeparadora.setBorderWidthLeft(1f);
                celdaSeparadora.setBorderColor(pdf.BASE_BLUE);
                tableCategorias.addCell(celdaSeparadora);
                tableCategorias.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
                tableCategorias.addCell(pdf.newCelda8((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(iva, order.getSymbol()) : pdf.getTextView(R.string.lines)), 3, Element.ALIGN_RIGHT));

                //Linea del total
                tableCategorias.addCell(pdf.newCeldaEmpty(11));
                tableCategorias.addCell(pdf.newCeldaEmpty(4));
                // The label cell drops its right border and the amount cell drops its left border,
                // so the two draw as one red box with 6pt padding.
                PdfPCell celdaPago = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 3, Element.ALIGN_LEFT);
                celdaPago.setBorderWidthRight(0f);
                celdaPago.setPadding(6f);
                tableCategorias.addCell(celdaPago);

                celdaPago = pdf.newCeldaRedBorderBoll_10((seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(total_n, order.getSymbol()) :
                        pdf.getTextView(R.string.lines)), 5, Element.ALIGN_RIGHT);
                celdaPago.setBorderWidthRight(1f);
                celdaPago.setBorderWidthLeft(0f);
                celdaPago.setPadding(6f);
                tableCategorias.addCell(celdaPago);
                doc.add(tableCategorias);
            }
            /** SECCION -- VI -- DANOS Y RAYONES*/
            if (!Utility.IS_EMPTY_OR_NULL(order.getDamages()) && PreferenceUtil.readBooleanFromPreferences("show_damages")) {
                doc.add(new Paragraph(" "));

                PdfPTable tableDanos = new PdfPTable(1);
                tableDanos.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableDanos.setWidthPercentage(100);

                tableDanos.addCell(pdf.newCeldaBorder_8(R.string.prompt_damages_to_repair, "\n" + order.getDamages()));
                doc.add(tableDanos);
            }

            /** SECCION -- IV -- MENSAJE DE FALLA */
            if (!Utility.IS_EMPTY_OR_NULL(order.getMessage()) && PreferenceUtil.readBooleanFromPreferences("show_messages")) {
                doc.add(new Paragraph(" "));
                PdfPTable tableMessage = new PdfPTable(1);
                tableMessage.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableMessage.setWidthPercentage(100);
                tableMessage.addCell(pdf.newCeldaBorder_8(R.string.messages_fault_lights, "\n" + order.getMessage()));
                doc.add(tableMessage);
            }

            /** SECCION -- VI -- PARA VER EL ESTATUS DE LA REPARACION*/
            if (PermissionUser.isPermission("show_qr_tracking")) {
                switch (vehicleTypeId) {
                    case 2:
                        getHash_key(doc, R.string.check_status_bike_online);
                        break;
                    case 4:
                        getHash_key(doc, R.string.check_status_bike_online);
                        break;
                    case 1:
                        getHash_key(doc, R.string.check_status_vehicle_online);
                        break;
                    case 3:
                        getHash_key(doc, R.string.check_status_vehicle_online);
                        break;
                    case 5:
                        getHash_key(doc, R.string.check_status_motorcycle_online);
                        break;
                    case 6:
                        getHash_key(doc, R.string.check_status_motorcycle_online);
                        break;
                }
            }

            // Separator and spacing that leave room above the signature block.
            doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            doc.add(new Paragraph(" "));
            doc.add(new Paragraph(" "));

            /** LOGICA PARA IMPRIMIR LA FIRMA DIGITAL */
            try {
                // Three columns. The first row centres the signature image between two blanks, and
                // the second places the signed-by caption under it.
                PdfPTable tableFirma = new PdfPTable(3);
                tableFirma.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableFirma.setWidthPercentage(100);

                // Both the stored path and the assembled URL are trimmed, so stray whitespace in
                // the stored path does not corrupt the image request.
                String path = ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim();
                tableFirma.addCell(pdf.newCeldaEmpty(1));
                tableFirma.addCell(pdf.newCeldaImage(path.trim(), context));
                tableFirma.addCell(pdf.newCeldaEmpty(1));
                tableFirma.addCell(pdf.newCeldaEmpty(1));
                tableFirma.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + company.getName(), 1, Element.ALIGN_CENTER));
                tableFirma.addCell(pdf.newCeldaEmpty(1));
                doc.add(tableFirma);
            } catch (Exception e) {
                // sin firma disponible, el documento se genera sin ella
            }

            // Closing writes the PDF out through the writer, and success is reported only after
            // this step completes.
            doc.close();
            listener.onOrderProformaSuccess();

        } catch (FileNotFoundException fnd) {
            fnd.printStackTrace();
            listener.onOrderProformaFail();
        } catch (Exception ex) {
            ex.printStackTrace();
            closeDocument(doc);
            listener.onOrderProformaFail();
        }
        // onPostExecute is not overridden, so this return value is discarded.
        return null;
    }

    /**
     * doc is null if the Document constructor itself threw. Exceptions from close are swallowed so
     * the failure callback in the caller still runs.
     */
    private void closeDocument(Document doc) {
        if (doc == null) return;
        try {
            doc.close();
        } catch (Exception ignored) {
        }
    }


    /**
     * Adds a blue anchor that links to the client diagnostic URL built from the order's hash key,
     * and then a QR code that encodes that same URL. A DocumentException propagates to
     * doInBackground, which reports failure.
     */
    private void getHash_key(Document doc, int title) throws DocumentException {
        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph paragraph = new Paragraph();
        paragraph.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(pdf.getTextView(title).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(url);
        anchor.setFont(pdf.helveticaBlue_12);
        paragraph.add(anchor);

        doc.add(paragraph);
        /** TABLA PARA LOS DETALLES DE LA EMPRESA - QR - MENSAJE */
        PdfPTable tableQR = new PdfPTable(5);
        tableQR.setHorizontalAlignment(Element.ALIGN_LEFT);
        tableQR.setWidthPercentage(100);

        //agregamos el logo de talleralpha en un cell
        tableQR.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, Element.ALIGN_CENTER));
        //agregamos el QR en un cell
        tableQR.addCell(pdf.image_qr(new GenerateQR(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, url, context));
        //agregamos el mensaje
        tableQR.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        doc.add(tableQR);

        doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        // The footer message is formatted with the name from Config.getCompany(), not from the
        // task's company field.
        doc.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }

    /**
     * Adds eleven label/value pairs (33 columns) plus a three-column tail, filling six rows of the
     * six-column vehicle table. A null fuel type or transmission throws, and that fails the whole
     * task.
     */
    private void vehicleDetail(PdfPTable tablaDetalleVehiculo) {
        //Año
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));
        //Placa
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));
        //Color
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
        //Kilometraje
        tablaDetalleVehiculo.addCell(pdf.newCelda8((order.is_miles() ? R.string.miles_pdf : R.string.kilometers), 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));
        //Cantidad de combustible
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // The fuel value is printed with a percent sign appended.
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));
        //Modelo
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
        //Tipo de combustible
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));
        //Marca
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));
        //Estilo
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
        //Transmission
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));
        //Chasis
        tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
        tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));

        // The three-column tail is either the color code pair or a blank spanning three columns;
        // both keep the last row at six columns.
        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            tablaDetalleVehiculo.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
            tablaDetalleVehiculo.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
        } else {
            tablaDetalleVehiculo.addCell(pdf.newCeldaEmpty(3));
        }
    }

    /**
     * Adds nothing beyond the base call.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Page event that draws the footer text in 7pt italic, centred below the content area of each
     * page as it ends.
     */
    class PdfFooter extends PdfPageEventHelper {
        String footer_text;
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // The x value centres the text between the margins, and the text sits 10pt below the
            // bottom margin. With A4 (width 595) and 36pt margins, x = (559 - 36) / 2 + 36 = 297.5
            // and y = 36 - 10 = 26.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }

    }
}
