/*
 * Builds an A4 PDF intake sheet for a repair order on a background thread and reports the result
 * through a callback listener. The constructor takes a snapshot of the order, its client, copies
 * of the service-item and asset lists, the signing user and the price permission, and reads the
 * company from the global context. doInBackground then writes the sections in page order: header,
 * client and vehicle data, optional insurance data, asset checklist, observations and work list,
 * photos, optional reparation table, terms with placeholders filled in, signatures, trade number
 * and an optional tracking QR block. getHash_key and fuel are helpers that add the tracking block
 * and the fuel-gauge cells to structures doInBackground is building. Many tables depend on cell
 * spans adding up to their column count, so a maintainer changing a span must rebalance the rest
 * of that row.
 */
package com.teltevo.tallerbike.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.pdf.OnCreateOrderTemplateB;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.Vehicle.VehicleAsset;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.TermsConditions;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.ServiceItem;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.GenerateQR;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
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
import java.io.IOException;
import java.util.ArrayList;

/**
 * Raw AsyncTask whose doInBackground returns null. The caller learns the outcome only through the
 * listener, and that listener is called from doInBackground, which AsyncTask runs on a worker
 * thread rather than the UI thread.
 */
public class CreateOrderTemplateRD_PDF_Task extends AsyncTask {
    private Context context;
    private OnCreateOrderTemplateB listener;
    private PDF_HelperUtility pdf;
    private RepairOrder order;
    private Company company;
    private Client client;
    private ArrayList<ServiceItem> serviceItems;
    private ArrayList<VehicleAsset> item_asset;
    private UserSignature userSignature;
    /**
     * Read once in the constructor. It decides whether each reparation row prints its price or a
     * placeholder text.
     */
    private Boolean seePrices;

    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);

    /**
     * order, serviceItems and item_asset must be non-null, because getClient and addAll are called
     * on them directly. Both lists are copied into new ArrayLists, so adding to or removing from
     * the caller's lists later does not change which rows are printed. The element objects
     * themselves are still shared. The company and the price permission are captured here, not
     * when the task runs.
     */
    public CreateOrderTemplateRD_PDF_Task(RepairOrder order, ArrayList<ServiceItem> serviceItems, UserSignature user,
                                          ArrayList<VehicleAsset> item_asset, OnCreateOrderTemplateB listener, Context context) {
        this.order = order;
        // A null client is replaced by a fresh Client, so the client fields read below come from
        // an object instead of failing on null.
        this.client = order.getClient() == null ? new Client() : order.getClient();
        company = GlobalContext.getInstance().getCompany();
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(serviceItems);
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.item_asset = new ArrayList<>();
        this.item_asset.clear();
        this.item_asset.addAll(item_asset);
        this.userSignature = user;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    /**
     * Builds the whole document in one pass. Each document.add lands on the page in call order, so
     * reordering the blocks reorders the PDF. The output always goes to a file named "orden.pdf"
     * from FileUtility. The success callback is reached only if every step before it completes.
     * Any exception routes to the fail callback.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        FileOutputStream fos = null;
        try {
            Document document = new Document(PageSize.A4);
            File file = FileUtility.newFile("orden.pdf");
            fos = new FileOutputStream(file);
            // The writer must be attached before document.open so that everything added afterwards
            // is streamed into fos.
            PdfWriter.getInstance(document, fos);

            document.open();

            //ENCABEZADO GENERAL
            PdfPTable header_table = new PdfPTable(5);
            PdfPCell celda;
            // The 5 columns are used as logo 1, company block with colspan 3, and order data 1,
            // which together complete exactly one row.
            header_table.setHorizontalAlignment(Element.ALIGN_LEFT);
            header_table.setWidthPercentage(100);

            // The logo address is the base constant concatenated with the company's photo path.
            celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, context);
            celda.setBorder(Rectangle.NO_BORDER);
            header_table.addCell(celda);

            PdfPTable infoHeader = new PdfPTable(1);
            infoHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
            infoHeader.setWidthPercentage(100);
            // Celda 1
            infoHeader.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            // Celda 2
            infoHeader.addCell(pdf.newCelda8(company.getAddress(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            // Optional company lines are added only when non-empty, so a missing value produces no
            // blank row.
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                infoHeader.addCell(pdf.newCelda8(company.getEmail(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));


            // The separator and the second phone appear only when a second phone exists. For
            // example, main "555" and second "777" give " 555  |  777", while main "555" with an
            // empty second gives " 555" followed by four spaces.
            String phones = String.format(" %s  %s  %s", company.getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|",
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone());

            infoHeader.addCell(pdf.newCelda8(phones, Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                infoHeader.addCell(pdf.newCelda8(company.getCell_phone(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            infoHeader.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
            infoHeader.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend() , Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            // The nested table is wrapped in a PdfPCell so it can span 3 of the header's 5
            // columns.
            celda = new PdfPCell(infoHeader);
            celda.setBorder(Rectangle.NO_BORDER);
            celda.setColspan(3);
            header_table.addCell(celda);

            // Three columns: each label takes 1 and its value cell is given 2, so every pair fills
            // a row. The final order-type line is given 3 and so occupies its own row.
            PdfPTable datosHeader = new PdfPTable(3);
            datosHeader.setHorizontalAlignment(Element.ALIGN_CENTER);
            datosHeader.setWidthPercentage(100);
            //DATOS DE LA ORDEN.
            //Campo para fijar la fecha de creación de la orden.
            datosHeader.addCell(pdf.newCelda8(R.string.date, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            // Date and time both come from created_at and differ only in the formatter used.
            datosHeader.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 2, Rectangle.NO_BORDER));
            //Campo para fijar la hora de creación de la orden.
            datosHeader.addCell(pdf.newCelda8(R.string.time, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            datosHeader.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 2, Rectangle.NO_BORDER));
            //Campo para fijar el número de la orden.
            datosHeader.addCell(pdf.newCelda8(R.string.order, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            datosHeader.addCell((pdf.newCeldaBorderBottom(String.valueOf(order.getOrder_number()), 2, Rectangle.NO_BORDER)));
            //Campo tipo de orden d entrada o salida
            datosHeader.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order_entry), 3, Element.ALIGN_CENTER));
            celda = new PdfPCell(datosHeader);
            celda.setBorder(Rectangle.NO_BORDER);
            header_table.addCell(celda);
            document.add(header_table);

            // A single-space paragraph is used as a blank line between sections here and below.
            document.add(new Paragraph(" "));

            //info persona propietaria del vehiculo
            PdfPTable client_table = new PdfPTable(12);
            // Twelve columns, filled by label/value pairs whose spans add to 12 per row. For
            // example, name 1+5 and address 1+5 make one row, and identification 1+5, phone 1+2
            // and cell 1+2 make the next.
            client_table.setHorizontalAlignment(Element.ALIGN_LEFT);
            client_table.setWidthPercentage(100);

            client_table.addCell(pdf.newCelda8(R.string.name, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            client_table.addCell(pdf.newCeldaBorderBottom(client.getName(), 5, Rectangle.NO_BORDER));

            client_table.addCell(pdf.newCelda8(R.string.address_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            client_table.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 5, Rectangle.NO_BORDER));

            //Etiqueta de la identificación según el país
            int country_id = GlobalContext.getInstance().getSetting().getCountry_id();
            // The identification label depends on the settings' country_id: 59 uses the nif
            // resource, 79 uses label text stored in the settings, 73 uses the nit resource, and
            // any other id uses the generic identification label. The value cell that follows is
            // the same in every case.
            switch (country_id){
                case 59:
                    client_table.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    break;
                case 79:
                    client_table.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    break;
                case 73:
                    client_table.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    break;
                default:
                    client_table.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            }
            client_table.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 5, Rectangle.NO_BORDER));

            client_table.addCell(pdf.newCelda8(R.string.phone_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            client_table.addCell(pdf.newCeldaBorderBottom(order.getClient_phone(), 2, Rectangle.NO_BORDER));

            client_table.addCell(pdf.newCelda8(R.string.cell_phone_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
            // Falls back to the order's phone when the client has no WhatsApp number, so this cell
            // can repeat the previous phone.
            String phone_to_show = Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ?
                    order.getClient_phone() : client.getWhatsapp_number();
            client_table.addCell(pdf.newCeldaBorderBottom(phone_to_show, 2, Rectangle.NO_BORDER));

            // tipo de vehículo de esta versión: 2 = bicicleta
            int vehicle_type = 2;
            // vehicle_type is fixed at 2 in this method, so this switch and the later ones on it
            // take the case 2/4 branch. That branch writes brand, model and style as 1+2 pairs,
            // then the color label, the color cell and a 1-span filler.
            switch (vehicle_type){
                case 2:
                case 4:
                    client_table.addCell(pdf.newCelda8(R.string.brand_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Rectangle.NO_BORDER));
                    //Añadiendo campo de modelo cuando es bicicleta
                    client_table.addCell(pdf.newCelda8(R.string.model, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    // order.getVehicle() is used without a null check here and in the insurance
                    // test below, so the order must carry a vehicle.
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.style, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.color, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.getColorVehicle(1, order.getVehicle().getColor(), pdf.helvetica_8));

                    client_table.addCell(pdf.newCeldaEmpty(1));
                    break;

                case 1:
                case 3:
                case 5:
                case 6:
                    // The case 1/3/5/6 layout adds plate, fuel type, chassis, distance, year,
                    // color and temperature fields. The distance label is chosen by is_miles.
                    client_table.addCell(pdf.newCelda8(R.string.brand_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 5, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.plaque, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Rectangle.NO_BORDER));

                    //Añadimos la campo de tipo de combustible
                    client_table.addCell(pdf.newCelda6(R.string.short_fuel_type_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.model, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 5, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.chassis_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kms, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getKilometers()), 2, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.year_vehicle, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 5, Rectangle.NO_BORDER));

                    client_table.addCell(pdf.newCelda8(R.string.color, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

                    client_table.addCell(pdf.newCelda6(R.string.temperature_ac_celsius_pdf, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    client_table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getTemperature()), 2, Rectangle.NO_BORDER));

                    // Both branches add a total span of 6: either label 1 + value 2 + filler 3, or
                    // a single filler of 6. The row therefore closes the same way whether or not
                    // module 3 is enabled.
                    if (GlobalContext.getInstance().getCompany().isModule(3)){
                        client_table.addCell(pdf.newCelda8(R.string.color_code, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                        client_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Rectangle.NO_BORDER));
                        client_table.addCell(pdf.newCeldaEmpty(3));
                    }else{
                        client_table.addCell(pdf.newCeldaEmpty(6));
                    }
                    break;
            }
            document.add(client_table);

            //PDF INSURANCE POLICY
            //informacion sobre el seguro del vehiculo
            if (order.getVehicle().getInsurance_policy_id() != 0){

                // The heading spans all 6 columns. After it, label/value pairs of 1+2 sit two per
                // row, so the six fixed pairs make three full rows.
                PdfPTable insurance_table = new PdfPTable(6);
                insurance_table.setHorizontalAlignment(Element.ALIGN_LEFT);
                insurance_table.setWidthPercentage(100);

                insurance_table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier,"", 6, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.insurance_carrier, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.contact, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.name_of_insure, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.policy, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.deductible_payment, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                // When the flag is set, the cell shows the yes text plus the formatted amount.
                // Otherwise it shows the no text alone. The demerit row below follows the same
                // pattern.
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_deductible() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false),
                        PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true), 2, Rectangle.NO_BORDER));

                insurance_table.addCell(pdf.newCelda8(R.string.pay_demerito, Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_demerito() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false),
                        PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true), 2, Rectangle.NO_BORDER));

                // The notice row is label 1 + value 2 + filler 3, which fills a whole 6-column row
                // on its own.
                if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {

                    insurance_table.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), Element.ALIGN_CENTER, Rectangle.NO_BORDER));
                    insurance_table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Rectangle.NO_BORDER));
                    insurance_table.addCell(pdf.newCeldaEmpty(3));
                }
                document.add(insurance_table);
            }

            document.add(new Paragraph(" "));

            // The 36 columns hold either a 29-span heading plus fuel's 7-span heading, followed by
            // checklist 28 + spacer 1 + gauge 7, or a bike heading and checklist that each span
            // all 36.
            PdfPTable assets_global_table = new PdfPTable(36); // espacio para los items de inventarios
            assets_global_table.setHorizontalAlignment(Element.ALIGN_LEFT);
            assets_global_table.setWidthPercentage(100);


            // The 28 columns fit four assets per row, because each asset is an icon cell plus a
            // name cell given 6, which takes 7 columns.
            PdfPTable assets_table = new PdfPTable(28); // espacio para los items de inventarios
            assets_table.setHorizontalAlignment(Element.ALIGN_LEFT);
            assets_table.setWidthPercentage(100);

            //aqui dibujaremos cada item de inventario
            boolean found = false; //para saber si el item esta incluido en la orden
            // Lists every allowed asset, not just the ones on the order. Each allowed asset is
            // looked up in the order's assets by id with a linear scan. It gets the checked icon
            // if it is found, and the circle icon otherwise.
            for (VehicleAsset assets_allowed : item_asset) {
                found = false;
                for (VehicleAsset item_order : order.getAssets()) {
                    if (assets_allowed.getId() == item_order.getId()) {
                        found = true;
                        break;
                    }
                }

                //dibujar en pdf el item segun corresponda
                if (found)
                    assets_table.addCell(pdf.image_drawable(R.drawable.ic_checked, Element.ALIGN_CENTER));
                else{
                    assets_table.addCell(pdf.image_drawable(R.drawable.ic_circle, Element.ALIGN_CENTER));
                }
                assets_table.addCell(pdf.newCelda8(assets_allowed.getName(), 6, Rectangle.NO_BORDER)); // ajustando a las 4 horizontales
            }

            //agregaremos celdas vacias para completar la ultima fila
            int cant_cel = item_asset.size();
            // Adds filler cells given 7 until the count is a multiple of 4, so the last row
            // reaches 28 columns; iText does not render a row left incomplete. For example, 6
            // assets give 6 % 4 = 2, so two fillers bring the count to 8, which is two full rows.
            // With no assets, no filler is added.
            while (cant_cel % 4 != 0) {
                cant_cel += 1;
                assets_table.addCell(pdf.newCelda8("", 7, Rectangle.NO_BORDER));
            }
            //añadiendo elementos a la tabla principal.
            switch (vehicle_type) {
                case 1:
                case 3:
                    // The 29-span heading leaves 7 columns, which fuel fills with its own heading
                    // to complete the 36-column row.
                    assets_global_table.addCell(pdf.newCeldaBold_10(R.string.vehicles_parts, "", 29,Rectangle.NO_BORDER));
                    fuel(assets_global_table, assets_table);
                    break;
                case 5:
                case 6:
                    assets_global_table.addCell(pdf.newCeldaBold_10(R.string.parts_motorcycle, "", 29,Rectangle.NO_BORDER));
                    fuel(assets_global_table, assets_table);
                    break;
                case 2:
                case 4:
                    // The bike layout has no fuel gauge. Its heading and the checklist cell each
                    // take all 36 columns.
                    assets_global_table.addCell(pdf.newCeldaBold_10(R.string.parts_bike, "", 36,Rectangle.NO_BORDER));
                    PdfPCell bycicle_items = new PdfPCell(assets_table);
                    bycicle_items.setColspan(36);
                    bycicle_items.setBorderColor(pdf.BASE_BLUE);
                    assets_global_table.addCell(bycicle_items);
                    break;
            }
            document.add(assets_global_table);

            document.add(new Paragraph(" "));

            // Datos de entrada del vehiculo
            PdfPTable entry_description = new PdfPTable(8);
            // Eight columns: the observations block spans 6 and sits beside the vehicle image, and
            // the work heading and work list below each span all 8.
            entry_description.setHorizontalAlignment(Element.ALIGN_LEFT);
            entry_description.setWidthPercentage(100);

            //espacio para la columna total de todas las partes del vehiculo
            PdfPTable all_columns = new PdfPTable(1);
            all_columns.setHorizontalAlignment(Element.ALIGN_LEFT);
            all_columns.setPaddingTop(3);
            all_columns.setWidthPercentage(100);

            // espacio para los datos de la primera fila de la primera columna
            PdfPTable column_1 = new PdfPTable(7);
            column_1.setHorizontalAlignment(Element.ALIGN_LEFT);
            column_1.setWidthPercentage(100);

            // The observation text comes from the order's damages field and is justified under an
            // uppercase heading.
            column_1.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.other_observations).toUpperCase(), 7, 0));
            column_1.addCell(pdf.newCelda8(order.getDamages(), 7, Element.ALIGN_JUSTIFIED));

            PdfPCell column_1_cel = new PdfPCell(column_1);
            column_1_cel.setColspan(6);
            column_1_cel.setBorder(0);
            entry_description.addCell(column_1_cel);

            //Anadir imagen del vehiculo
            switch (vehicle_type){

                case 2:
                case 4:
                    entry_description.addCell(pdf.image_drawable(R.drawable.bike, 2));
                    break;

                case 1:
                case 3:
                    entry_description.addCell(pdf.image_drawable(R.drawable.bmw_right_side, 2));
                    break;

                case 5:
                case 6:
                    entry_description.addCell(pdf.image_drawable(R.drawable.moto, 2));
                    break;
            }

            entry_description.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.work_to_do).toUpperCase(),8, Rectangle.NO_BORDER));
            int total_items = 0;
            // The first pass counts the items that qualify (service type 1, 3 or 4 and marked as
            // repair), so the second pass can tell which one is last.
            for (ServiceItem itemx : serviceItems)
                if (itemx.getService_type_id() == 1 || itemx.getService_type_id() == 3
                        || itemx.getService_type_id() == 4)
                    if (itemx.is_repair())
                        total_items++;

            int cont_item = 0;
            String all_items = "";
            // Joins the qualifying names, ending the last one with "." and the others with ", ".
            // For example, if A and B qualify and C does not, the result is "A, B.". If none
            // qualify, the cell gets an empty string.
            for (int i = 0; i < serviceItems.size(); i++) {
                if (serviceItems.get(i).getService_type_id() == 1 || serviceItems.get(i).getService_type_id() == 3
                        || serviceItems.get(i).getService_type_id() == 4) {
                    if (serviceItems.get(i).is_repair()) {
                        cont_item += 1;
                        if (cont_item == total_items)
                            all_items += serviceItems.get(i).getName() + ".";
                        else
                            all_items += serviceItems.get(i).getName() + ", ";
                    }
                }
            }

            entry_description.addCell(pdf.newCelda8(all_items,8, Element.ALIGN_JUSTIFIED));
            document.add(entry_description);

            //Agregar informacion de las de las imagenes.
            PdfPTable table_photo = new PdfPTable(2);
            // Photos are laid out in a two-column grid, two per row.
            table_photo.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_photo.setWidthPercentage(100);
            document.add(new Paragraph(" "));

            int cant = 0;
            // Fill photos
            for (Photo photo : order.getPhotos()) {
                // Disabled photos and photos with an empty URL are skipped. A photo whose image
                // cannot be loaded becomes an empty cell but is still counted, so the parity check
                // below stays correct.
                if (photo.is_enable() && !Utility.IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                    try{
                        table_photo.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));

                    }catch (Exception e){
                        table_photo.addCell(pdf.newCeldaEmpty(1));
                    }
                    cant += 1;
                }
            }
            // An odd count gets one empty cell to complete the last row. For example, 3 photos
            // give 4 cells in two rows.
            if (cant % 2 != 0)
                table_photo.addCell(pdf.newCeldaEmpty(1));

            document.add(table_photo);


            // add a template with reparations items
            // verify if have reparations services
            if (GlobalContext.getInstance().getCompany().isModule(2)) {
                // The reparation section needs both company module 2 and at least one service item
                // of type 2.
                int total_reparation_items = 0;
                for (ServiceItem itemx : serviceItems)
                    if (itemx.getService_type_id() == 2) total_reparation_items++;

                if (total_reparation_items != 0) {
                    document.add(new Paragraph(" "));
                    LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
                    document.add(line);
                    document.add(new Paragraph(" "));
                    // Each row is 20 columns: the name spans 16 − n, where n is the number of
                    // reparation states, then the state cell built for n, then the price spanning
                    // 4. For example, n = 3 gives name 13 + price 4, leaving 3 for the states.
                    PdfPTable table_reparations = new PdfPTable(20);
                    table_reparations.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_reparations.setWidthPercentage(100);

                    for (ServiceItem itemx : serviceItems)
                        if (itemx.getService_type_id() == 2 && itemx.getReparation() != null) {
                            table_reparations.addCell(pdf.newCeldaBorder_10(itemx.getName(),16 - order.getService_reparation_state().size()));

                            PdfPCell celda_enderezado_pintura = pdf.newCeldaPaintItemOrder(order.getService_reparation_state(), itemx.getReparation(), order.getService_reparation_state().size());
                            table_reparations.addCell(celda_enderezado_pintura); // enderezado o pintura o estado

                            // Shows the price with the order's currency symbol when seePrices is
                            // true, and the placeholder text otherwise.
                            String price = seePrices ?
                                    PatternFormatUtility.CURRENCY_FORMAT_POS(itemx.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines);

                            table_reparations.addCell(pdf.newCeldaBorder_10(price, 4));
                        }

                    // These are added as caption, then legend, then item rows. The legend uses the
                    // same 16 − n / n / 4 split, so its headings sit over the matching item
                    // columns.
                    PdfPTable table_reparations_content = new PdfPTable(1);
                    table_reparations_content.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_reparations_content.setWidthPercentage(100);
                    table_reparations_content.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce),1));

                    PdfPTable table_reparations_legend = new PdfPTable(20);
                    table_reparations_legend.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_reparations_legend.setWidthPercentage(100);
                    table_reparations_legend.addCell(pdf.newCeldaBotton(R.string.straightening_painting,16 - order.getService_reparation_state().size(), pdf.helvetica_10));
                    //encabezado para mostrar los valores que definen los estados de la reparacion
                    table_reparations_legend.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state(), order.getService_reparation_state().size()));
                    table_reparations_legend.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10));

                    document.add(table_reparations_content);
                    document.add(table_reparations_legend);
                    document.add(table_reparations);
                    document.add(new Paragraph(" "));
                }
            }

            if (company.getTerms_conditions() != null) {
                LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
                document.add(line);
                document.add(new Paragraph(" "));
                // Imprimir los terminos y condiciones que se definieron en la configuracion de la empresa
                for (TermsConditions terms : company.getTerms_conditions()) {
                    // Each terms entry gets its own one-column table, which is added to the
                    // document when the entry is finished.
                    PdfPTable table_terms_content = new PdfPTable(1);
                    table_terms_content.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_terms_content.setWidthPercentage(100);

                    if (!Utility.IS_EMPTY_OR_NULL(terms.getTerms_title()))
                        table_terms_content.addCell(pdf.newCeldaBold_10(terms.getTerms_title(), 1));

                    // Mostar la descripción
                    if (!Utility.IS_EMPTY_OR_NULL(terms.getDescription())) {
                        // reemplazar comodines en todo el documento con datos de varibles auxiliares
                        String description = terms.getDescription() + "               ";

                        // Placeholders are filled from the client and the order's creation date.
                        // The client's name and address must be non-null because toUpperCase is
                        // called on them. Only civil status has a null guard.
                        description = description.replace("<name>", client.getName().toUpperCase())
                                .replace("<address>", client.getAddress().toUpperCase())
                                .replace("<civil_status>", client.getCivil_status() == null ? "" :  client.getCivil_status().toUpperCase())
                                .replace("<id>", client.getIdentification())
                                .replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()))
                                .replace("<month>", PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()))
                                .replace("<year>", PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                        String clause = "";
                        String title_clause = "";

                        // separar las clausulas por saltos de linea y los titulos marcados con <title></title>
                        for (int i = 0; i < description.length() - 15; i++) {
                            // The description was padded with 15 spaces, so reading 7 or 8
                            // characters ahead never runs past the end. The loop stops 15 short of
                            // the end, so the padding itself is never copied. For example, "A\nB"
                            // emits "A" at the newline, and the final cell then gets "\nB".
                            int init = i + 7;
                            // After "<title>", characters are gathered into title_clause until
                            // "</title>" is found. At that point the pending clause is emitted,
                            // then the title in bold. Setting i to end − 1 makes the loop's i++
                            // resume just after the closing tag.
                            if (description.substring(i, init).equals("<title>")) {
                                for (; init + 8 <= description.length(); init++) {
                                    int end = init + 8;
                                    if (description.substring(init, end).equals("</title>")) {
                                        table_terms_content.addCell(pdf.newCelda8(clause, 1, 3));
                                        table_terms_content.addCell(pdf.newCeldaBold_8(title_clause, 1, 1));
                                        i = end - 1;
                                        clause = "";
                                        title_clause = "";
                                        break;
                                    }
                                    title_clause += description.charAt(init);
                                }
                            } else {
                                // A newline emits the clause gathered so far, with its newlines
                                // removed, and starts a new clause. The newline itself then
                                // becomes that new clause's first character and is stripped when
                                // that clause is emitted at the next newline.
                                if (description.substring(i, i + 1).equals("\n")) {
                                    table_terms_content.addCell(pdf.newCelda8(clause.replace("\n", ""), 1, 3));
                                    clause = "";
                                }
                                clause += description.charAt(i);
                            }
                        }

                        // Whatever remains after the scan becomes the last cell. This clause, like
                        // one emitted just before a title, can still begin with a newline
                        // character.
                        PdfPCell description_content = pdf.newCelda8(clause, 1, 3);
                        table_terms_content.addCell(description_content);
                    }

                    // A titled entry gets a trailing empty cell to separate it from the next
                    // entry.
                    if (!Utility.IS_EMPTY_OR_NULL(terms.getTerms_title()))
                        table_terms_content.addCell(pdf.newCeldaEmpty(1));
                    document.add(table_terms_content);
                }
            }

            //SIGNATURE
            try{
            // Any exception in this block, such as a null client signature path (trim is called on
            // it directly) or an image that cannot be loaded, ends the block without failing the
            // task. If it fails before table_signature is added, none of the signature section
            // appears, and the rest of the document is still written.
            document.add(new Paragraph(" "));
            PdfPTable table_signature = new PdfPTable(4);
            table_signature.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_signature.setWidthPercentage(100);

            // The client signature URL is rewritten by replacing "signature/" with
            // "signature/100/". The user's signature URL is built from a constant plus its path.
            // The 4 columns go image, empty, image, empty, and the captions below follow the same
            // positions.
            String signature_100 = order.getClient_signature_photo().trim().replace("signature/", "signature/100/");
            table_signature.addCell(pdf.newCeldaImageBorderBotton(signature_100.trim()));
            table_signature.addCell(pdf.newCeldaEmpty(1));
            table_signature.addCell(pdf.newCeldaImageBorderBotton(ApiConstant.URL_GET_SIGNATURE_100 + userSignature.getPath_signature().trim()));
            table_signature.addCell(pdf.newCeldaEmpty(1));
            table_signature.addCell(pdf.newCelda6(R.string.client_signature_do_not_sign_without_reading, Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            table_signature.addCell(pdf.newCeldaEmpty(1));
            table_signature.addCell(pdf.newCelda6(R.string.technical_consultant, Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            table_signature.addCell(pdf.newCeldaEmpty(1));


            document.add(table_signature);
            LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5);
            document.add(line);
            document.add(new Paragraph(" "));
            }catch (Exception e){}

            // Re-reads the company from the global context at this point, not from the field
            // captured in the constructor.
            String messageFooter = GlobalContext.getInstance().getCompany().getTrade_number();
            document.add(new Paragraph(messageFooter, pdf.helvetica_6));

            // if is permission show qr to generate qr code
            if (PermissionUser.isPermission("show_qr_tracking")) {

                // Picks the tracking message by vehicle type; with vehicle_type at 2 it is the
                // bike message.
                switch (vehicle_type){

                    case 2:
                    case 4:
                        getHash_key(document, R.string.check_status_bike_online);
                        break;

                    case 1:
                    case 3:
                        getHash_key(document, R.string.check_status_vehicle_online);
                        break;

                    case 5:
                    case 6:
                        getHash_key(document, R.string.check_status_motorcycle_online);
                        break;
                }
            }

            // Closing finishes the PDF file before the success callback runs, so the listener is
            // only told of success once the document is complete.
            document.close();
            listener.OnCreateOrderTemplateBSuccess(order);
        } catch (FileNotFoundException e) {
            // Both catch blocks act the same: they print the stack trace and call the fail
            // callback. FileNotFoundException comes from opening the FileOutputStream.
            e.printStackTrace();
            listener.OnCreateOrderTemplateFail();
        } catch (Exception e) {
            e.printStackTrace();
            listener.OnCreateOrderTemplateFail();
        } finally {
            // The stream is closed whether generation succeeded or failed. Errors while closing it
            // are ignored.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Appends the tracking section: a clickable uppercase message pointing to the diagnostic URL
     * built from the order's hash key, then a 5-column table with an image, a QR code of the same
     * link and a message spanning 3. A separator and a footer with the company name from Config
     * follow. DocumentException propagates to doInBackground's fail path.
     */
    private void getHash_key(Document document, int message) throws DocumentException {

        // enlace de seguimiento de la orden
        String linkweb = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

        Paragraph p2 = new Paragraph();
        p2.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor2 = new Anchor(pdf.getTextView(message).toUpperCase(), pdf.helveticaBlue_12);
        anchor2.setReference(linkweb);
        anchor2.setFont(pdf.helveticaBlue_12);
        p2.add(anchor2);
        document.add(p2);

        // bloque para insertar código qr
        PdfPTable table_qr = new PdfPTable(5);
        table_qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_qr.setWidthPercentage(100);
        table_qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, Element.ALIGN_CENTER));
        // The QR code encodes the same linkweb as the anchor, so scanning it and clicking the link
        // lead to the same address.
        table_qr.addCell(pdf.image_qr(new GenerateQR(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, linkweb, context));
        table_qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));

        document.add(table_qr);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }

    /**
     * Completes rows in the 36-column table after the caller's 29-span heading. The fuel heading
     * of 7 finishes that row. Next come the checklist cell 28, a spacer 1 and the gauge 7, which
     * total 36.
     */
    private void fuel(PdfPTable fields, PdfPTable inventory_part) {
        fields.addCell(pdf.newCeldaBold_10(R.string.fuel, "", 7, Element.ALIGN_CENTER));

        PdfPCell inventory_cell_part = new PdfPCell(inventory_part);
        inventory_cell_part.setColspan(28);
        inventory_cell_part.setBorderColor(pdf.BASE_BLUE);
        fields.addCell(inventory_cell_part);

        fields.addCell(pdf.newCeldaEmpty(1));


        PdfPCell imagen;
        // Maps the order's fuel value to a gauge image by thresholds: below 10 the empty gauge,
        // below 30 the 25 image, below 55 the 50 image, below 80 the 75 image, and the 100 image
        // otherwise. For example, 40 shows the 50 image, and exactly 80 shows the 100 image.
        if (order.getFuel() < 10)
            imagen = pdf.image_drawable(R.drawable.fuel_dashboard, Element.ALIGN_CENTER);
        else if (order.getFuel() < 30)
            imagen = pdf.image_drawable(R.drawable.fuel_dashboard_25, Element.ALIGN_CENTER);
        else if (order.getFuel() < 55)
            imagen = pdf.image_drawable(R.drawable.fuel_dashboard_50, Element.ALIGN_CENTER);
        else if (order.getFuel() < 80)
            imagen = pdf.image_drawable(R.drawable.fuel_dashboard_75, Element.ALIGN_CENTER);
        else
            imagen = pdf.image_drawable(R.drawable.fuel_dashboard_100, Element.ALIGN_CENTER);

        imagen.setBorderColor(pdf.BASE_BLUE);
        imagen.setColspan(7);
        imagen.setBorder(Rectangle.TOP);
        imagen.setBorderWidthBottom(1);
        imagen.setBorderWidthLeft(1);
        imagen.setBorderWidthRight(1);
        imagen.setBorderWidthTop(1);
        fields.addCell(imagen);
    }

    /**
     * Page event that writes footer_text centered under the content area at each page end. With A4
     * and iText's default 36-point margins, x = (559 − 36) / 2 + 36 = 297.5, which is the page
     * center, and y = 36 − 10 = 26.
     */
    class PdfFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;
        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }

}
