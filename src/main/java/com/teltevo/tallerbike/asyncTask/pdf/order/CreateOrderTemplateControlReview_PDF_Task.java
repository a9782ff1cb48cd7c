/*
 * Builds an A4 PDF review sheet for a repair order on an AsyncTask worker thread and reports the
 * result through the OnOrdeReview listener. The constructor takes the order, company, signature,
 * services and context. doInBackground then writes review.pdf from top to bottom: the company and
 * order header, client data, vehicle details, a grid of up to nine services, a fixed-position
 * image, a combined row with damages, a check image and signatures, and optionally a tracking QR
 * section built by getHash_key. A PdfFooter page event stamps the order number on each page. When
 * an exception escapes, discard closes and deletes the partial file before the failure callback
 * runs.
 */
package com.teltevo.tallerbike.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.order.RepairOrder;
import com.teltevo.tallerbike.model.service.Service;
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
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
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
 * Raw AsyncTask, so doInBackground takes and returns plain Objects; its return value is always
 * null, and results reach the caller only through the listener.
 */
public class CreateOrderTemplateControlReview_PDF_Task extends AsyncTask {

    //Font Generated
    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);
    //DAO Items
    private OnOrdeReview listener;
    //Models
    private RepairOrder order;
    private Company company;
    private UserSignature userSignature;
    private Vehicle vehicle;
    private Client client;
    /**
     * New list owned by this task and filled once in the constructor; the Service objects inside
     * it are the caller's own instances.
     */
    private ArrayList<Service> serviceItems;
    //helper
    private PDF_HelperUtility pdf;
    /**
     * Passed to the helper whenever a remote image or the QR code is loaded.
     */
    private Context context;

    /**
     * order must be non-null because it is dereferenced at once, and the serviceItems argument
     * must be non-null because addAll reads it. A missing vehicle or client is replaced by an
     * empty instance so the later getters always have an object to call.
     */
    public CreateOrderTemplateControlReview_PDF_Task(
            RepairOrder order,
            Company company,
            UserSignature userSignature,
            ArrayList<Service> serviceItems,
            OnOrdeReview listener,
            Context context) {
        this.order = order;
        this.vehicle = this.order.getVehicle() == null ? new Vehicle() : this.order.getVehicle();
        this.client = order.getClient() == null ? new Client() : order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<>();
        this.serviceItems.clear();
        this.serviceItems.addAll(serviceItems);
        this.listener = listener;
        // One helper per task; it supplies the fonts, colors, cell factories and string lookups
        // used by every section below.
        this.pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        this.context = context;
    }

    /**
     * Runs on the AsyncTask worker thread, so every listener callback made here also runs on that
     * thread, not the UI thread.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        PdfWriter writer;
        Document document;
        FileOutputStream out = null;
        File file = null;
        try {
            String review = "review.pdf";
            document = new Document(PageSize.A4); // Creando el Objeto Documento
            // Every run asks FileUtility for the same file name, review.pdf.
            file = FileUtility.newFile(review);
            // FileOutputStream throws FileNotFoundException when the file can't be opened; that
            // case is caught below while out is still null.
            out = new FileOutputStream(file);
            writer = PdfWriter.getInstance(document, out);
            //acciones a realizar con el documento
            document.open();

            // Registered right after open and before any content is added, so onEndPage stamps the
            // first page as well as every later one.
            writer.setPageEvent(new PdfFooter(
                    pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))
            ));

            // Six-column header row: the logo cell, then the company block spanning 3 columns and
            // the order block spanning 2.
            PdfPTable table = new PdfPTable(6);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            //1 logo de la marca
            PdfPCell celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(),
                    Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, context);
            // The logo has no right border, the company block has only top and bottom borders, and
            // the order block has no left border, so the three cells read as one outlined box.
            celda.setBorderWidthBottom(1);
            celda.setBorderWidthTop(1);
            celda.setBorderWidthLeft(1);
            celda.setBorderWidthRight(0);
            table.addCell(celda);

            //informacion de la marca
            PdfPTable table1;
            table1 = new PdfPTable(1);
            table1.setHorizontalAlignment(Element.ALIGN_CENTER);
            table1.setWidthPercentage(100);
            table1.addCell(pdf.newCelda(company.getName(),
                    1, Element.ALIGN_CENTER, pdf.helveticaBold_8));
            table1.addCell(pdf.newCelda8(
                        GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(),
                        1, Element.ALIGN_CENTER
            ));
            // Example: main "2222" and second "3333" give " 2222  |  3333"; with no second phone
            // both trailing slots are empty, giving " 2222" followed by four spaces.
            table1.addCell(pdf.newCelda8(R.string.company_phone,
                    String.format(" %s  %s  %s",company.getMain_phone(),
                            Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|",
                            Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()),
            Element.ALIGN_CENTER));

            // Optional rows are added only for non-empty values, so the height of the company
            // block varies from company to company.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                table1.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long,
                company.getCell_phone(),
                Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                table1.addCell(pdf.newCelda8(R.string.company_web,
                    company.getWebsite(),
                    1, Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                table1.addCell(pdf.newCelda8(R.string.company_email,
                        ": " + company.getEmail(),
                        1, Element.ALIGN_CENTER));
            table1.addCell(pdf.newCelda8(R.string.address_company,
                company.getAddress(),
                Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                table1.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(),
                    Element.ALIGN_CENTER, 1));

            PdfPCell infocompany = new PdfPCell(table1);
            infocompany.setColspan(3);
            infocompany.setBorderWidthBottom(1);
            infocompany.setBorderWidthTop(1);
            infocompany.setBorderWidthLeft(0);
            infocompany.setBorderWidthRight(0);
            infocompany.setBorderColor(pdf.BASE_BLUE);
            infocompany.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(infocompany);

            //datos de la orden (modo de la app: bicicleta)
            switch (Config.COMPANY_TYPE_BIKE){
                // Cases 2 and 4 share this branch with default, so every selector value reaches it
                // and the order block is always added.
                case 2:
                case 4:
                default:
                    PdfPTable table2;
                    table2 = new PdfPTable(1);
                    table2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table2.setWidthPercentage(100);
                    table2.addCell(pdf.newCelda( pdf.getTextView(R.string.diagnosis_bike).toUpperCase(),
                            Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
                    table2.addCell(pdf.newCelda( pdf.getTextView(R.string.order).toUpperCase(),
                            Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
                    table2.addCell(pdf.newCelda(R.string.number, String.valueOf(order.getOrder_number()),
                            Element.ALIGN_CENTER, 2, pdf.helveticaRedBold_6));
                    table2.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()),
                            Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
                    table2.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()) ,
                            Element.ALIGN_CENTER, 2));
                    
                    PdfPCell orden = new PdfPCell(table2);
                    orden.setBorderWidthBottom(1);
                    orden.setBorderWidthTop(1);
                    orden.setBorderWidthLeft(0);
                    orden.setBorderWidthRight(1);
                    orden.setColspan(2);
                    orden.setBorderColor(pdf.BASE_BLUE);
                    orden.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(orden);

            }

            // Each section is its own table, added to the document in turn; this order fixes the
            // vertical layout of the page.
            document.add(table);
            //informacion del cliente
            table = new PdfPTable(12);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            // Twelve columns. The header spans all 12. The first row holds name, identification,
            // phone and email, each a 1-column label with a 2-column value (4 × 3 = 12). The
            // second row holds exempt (1 + 2) and address (1 + 8), which also totals 12.
            table.addCell(pdf.newCeldaBorderBottom(R.string.client_name, "",
                    12, Element.ALIGN_LEFT, pdf.helveticaBold_6));

            table.addCell(pdf.newCelda6(R.string.name, 1, Element.ALIGN_LEFT));

            table.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));

            // The label for the identification field depends on the configured country id. Default
            // and 43 share the generic label, and 79 takes its text from the settings.
            switch(GlobalContext.getInstance().getSetting().getCountry_id()){
                case 79:
                    table.addCell(
                            pdf.newCelda6(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(),
                                    1, Element.ALIGN_LEFT)
                    );
                    break;
                case 59:
                    table.addCell(pdf.newCelda6(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                case 73:
                    table.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                default:
                case 43:
                    table.addCell(pdf.newCelda6(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }

            table.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));
            table.addCell(pdf.newCelda6(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            String whatsapp_number = "";

            // When the client's WhatsApp number is null or empty, the phone stored on the order is
            // printed instead.
            if (client.getWhatsapp_number() != null && !client.getWhatsapp_number().isEmpty()) {
                whatsapp_number = client.getWhatsapp_number();
            }else{
                whatsapp_number = order.getClient_phone();
            }
            table.addCell(pdf.newCeldaBorderBottom(whatsapp_number, 2, Element.ALIGN_LEFT, pdf.helvetica_6));
            table.addCell(pdf.newCelda6(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_6));
            table.addCell(pdf.newCelda6(R.string.exempt_short_pdf, 1, Element.ALIGN_LEFT));
            // The flag only chooses which yes/no string resource the helper receives.
            table.addCell(pdf.newCeldaBorderBottom(
                    client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT, pdf.helvetica_6));
            table.addCell(pdf.newCelda6(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            table.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 8, Element.ALIGN_LEFT, pdf.helvetica_6));
            document.add(table);

            table = new PdfPTable(12);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            // The selector is fixed at 2, so only the bicycle details are written here. The bicycle
            // header spans all 12 columns.
            switch (Config.COMPANY_TYPE_BIKE){
                case 2:
                case 4:
                    // The header spans 12 columns; brand, model, style and color then follow as
                    // four label/value pairs of 1 + 2 columns, which fill 12.
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "",
                            12, Element.ALIGN_LEFT));
                    //info de la bicicleta
                    table.addCell(pdf.newCelda8(R.string.brand, 1, 0));
                    table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    table.addCell(pdf.newCelda8(R.string.prompt_model, 1, 0));
                    table.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT));

                    table.addCell(pdf.newCelda8(R.string.style, 1, 0));
                    table.addCell(pdf.newCeldaBorderBottom(vehicle.getStyle_name(),2,Element.ALIGN_LEFT));

                    // With company module 3 the stored color code is printed as text; otherwise
                    // the helper builds the color cell from the vehicle's color value.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        table.addCell(pdf.newCelda8(R.string.color_code, 1, 0));
                        table.addCell(pdf.newCeldaBorderBottom(vehicle.getCode_color(),2,Element.ALIGN_LEFT));
                    } else {
                        table.addCell(pdf.newCelda8(R.string.color, 1, 0));
                        table.addCell(pdf.getColorVehicle(2, vehicle.getColor(), pdf.helvetica_8));
                    }
                    break;
                // The car and motorcycle branches differ only in their header string; both use a
                // 6-column header followed by the shared rows from vehicleDetail.
                case 1:
                case 3:
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "",
                            6, Element.ALIGN_LEFT));
                    vehicleDetail(table);
                    break;
                case 5:
                case 6:
                    table.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "",
                            6, Element.ALIGN_LEFT));
                    vehicleDetail(table);
                    break;
                default:
                    break;
            }

            document.add(table);
            // A 0.5-point blue rule across the full width separates the vehicle data from the
            // services.
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT ,0));

            // Four-column grid. Row one holds items 0–3, row two holds three blanks and then item
            // 4, and row three holds items 5–8. Missing items become empty cells, so the grid
            // always has three full rows and items after the ninth are not printed. Example: five
            // services fill row one, put item 4 at the end of row two, and leave row three blank.
            table = new PdfPTable(4);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            //Colocar los servicios en el documento
            if (serviceItems != null) {
                table.addCell(serviceItems.size() > 0 ?
                        pdf.loadItemsRV(serviceItems.get(0), 7) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 1 ?
                        pdf.loadItemsRV(serviceItems.get(1), 7) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 2 ?
                        pdf.loadItemsRV(serviceItems.get(2), 7) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 3 ?
                        pdf.loadItemsRV(serviceItems.get(3), 7) :
                        pdf.newCeldaEmpty(1));
                //vacio
                table.addCell(pdf.newCeldaEmpty(1));
                table.addCell(pdf.newCeldaEmpty(1));
                table.addCell(pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 4 ?
                        pdf.loadItemsRV(serviceItems.get(4), 7) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 5 ?
                        pdf.loadItemsRV(serviceItems.get(5), 6) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 6 ?
                        pdf.loadItemsRV(serviceItems.get(6), 6) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 7 ?
                        pdf.loadItemsRV(serviceItems.get(7), 6) :
                        pdf.newCeldaEmpty(1));
                table.addCell(serviceItems.size() > 8 ?
                        pdf.loadItemsRV(serviceItems.get(8), 6) :
                        pdf.newCeldaEmpty(1));
                document.add(table);
            }

            // Absolute positioning puts the image at x=150, y=300 points from the page's
            // lower-left corner, outside the normal flow of tables.
            Image img = pdf.image_checked(R.drawable.car);
            img.setAbsolutePosition(150,300);
            img.setWidthPercentage(10);
            img.scalePercent(35);
            document.add(img);

            //firmas-------------------
            table = new PdfPTable(1);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            // The signatures table holds, in order: the consultant label, the consultant signature
            // (base URL plus the trimmed path), a blank spacer, the client label and the client
            // signature. Any exception, for example from a null path, stops the remaining
            // additions but keeps the cells already added, and the table is still placed in the
            // combined row below.
            try {
                table.addCell(pdf.newCelda8(R.string.consultants_signature,
                        Element.ALIGN_CENTER, 0, pdf.BASE_GRAY_DARK));
                table.addCell(pdf.image_logo(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(),
                        Element.ALIGN_CENTER, pdf.BASE_GRAY_LIGHT , context));
                table.addCell(pdf.newCelda8("", Element.ALIGN_CENTER, 0,  pdf.BASE_GRAY_LIGHT));
                table.addCell(pdf.newCelda8(R.string.client_signature,
                                Element.ALIGN_CENTER, 0,pdf.BASE_GRAY_DARK));
                // The client path is used as a full address with no base prefix, and a size folder
                // is inserted: "x/signature/a.png" becomes "x/signature/100/a.png". Every
                // occurrence of "signature/" is replaced.
                String imgClient = order.getClient_signature_photo().trim().replace("signature/", "signature/100/");
                table.addCell(pdf.image_logo(imgClient.trim(), Element.ALIGN_CENTER, pdf.BASE_GRAY_LIGHT, context));
            }catch (Exception e){
                //do nothing
            }

            //datos para check
            PdfPTable tablaFirma = new PdfPTable(1);
            tablaFirma.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaFirma.setWidthPercentage(100);

            // This block holds a drawable image with a prompt under it asking the reader to mark
            // damages on it.
            tablaFirma.addCell(pdf.image_drawable(R.drawable.bmw_ceiling, Element.ALIGN_CENTER, pdf.BASE_GRAY_LIGHT));
            tablaFirma.addCell(pdf.newCelda8(R.string.check_the_damages_here,
                    Element.ALIGN_CENTER, 1));

            PdfPTable tablaFirma1 = new PdfPTable(1);
            tablaFirma1.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaFirma1.setWidthPercentage(100);

            // Borderless gray headers, each followed by its text: first the order's damages, then
            // the order's message.
            PdfPCell messageHeader = pdf.newCelda(R.string.prompt_damages_to_repair, Element.ALIGN_CENTER, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            messageHeader.setBorder(Rectangle.NO_BORDER);
            tablaFirma1.addCell(messageHeader);
            tablaFirma1.addCell(pdf.newCelda8(order.getDamages(),
                    Element.ALIGN_CENTER, 0));
            PdfPCell recommendationHeader = pdf.newCelda(R.string.messages_fault_lights, Element.ALIGN_CENTER, pdf.BASE_GRAY_DARK, pdf.helveticaBold_8);
            recommendationHeader.setBorder(Rectangle.NO_BORDER);
            tablaFirma1.addCell(recommendationHeader);
            tablaFirma1.addCell(pdf.newCelda8(order.getMessage(),
                    Element.ALIGN_CENTER, 0));

            // The combined row has 56 columns: damages and messages 24, spacer 1, check image 22,
            // spacer 1, signatures 8, which totals 56.
            PdfPTable tablaTotal = new PdfPTable(56);
            tablaTotal.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaTotal.setWidthPercentage(100);

            PdfPCell celda2 = new PdfPCell(tablaFirma1);
            celda2.setColspan(24);
            celda2.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            celda2.setBorderWidth(0);
            tablaTotal.addCell(celda2);

            //separador de colunnas
            tablaTotal.addCell(pdf.newCeldaEmpty(1));

            PdfPCell celda3 = new PdfPCell(tablaFirma);
            celda3.setColspan(22);
            celda3.setBackgroundColor(pdf.BASE_GRAY_LIGHT);
            celda3.setBorderWidth(0);
            tablaTotal.addCell(celda3);

            //separador de colunnas
            tablaTotal.addCell(pdf.newCeldaEmpty(1));

            // At this point table refers to the one-column signatures table, not the services grid
            // built earlier.
            PdfPCell celda4 = new PdfPCell(table);
            celda4.setColspan(8);
            celda4.setBorderWidth(0);
            tablaTotal.addCell(celda4);

            document.add(tablaTotal);
            
            // The QR tracking section is added only with the show_qr_tracking permission; the
            // selector picks the heading text, and any other selector value adds nothing.
            if ( PermissionUser.isPermission("show_qr_tracking")) {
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
            // Closing the document finishes the PDF. out is then cleared so that, if the success
            // callback throws, the generic handler's discard returns early and the finished file
            // is kept.
            document.close();
            out = null;
            listener.getReviewSuccess(order);

        } catch (FileNotFoundException e) {
            // The file could not be opened. out is still null, so discard leaves everything as it
            // is, and the caller is told permission was denied.
            e.printStackTrace();
            discard(out, file);
            listener.getOrderListenerPermissionDenied();
        } catch (Exception e) {
            // For any other exception, the stream is closed and the partial file deleted before
            // the failure is reported.
            discard(out, file);
            listener.getReviewFail();
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Appends the tracking section. The URL is the diagnostic base plus the order's hash key. The
     * method writes a heading linked to that URL, a five-column row (logo 1, QR code of the same
     * URL 1, message 3), a rule and a closing paragraph. A DocumentException propagates to
     * doInBackground's generic handler.
     */
    private void getHash_key(Document document, int title) throws DocumentException {
        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();
        Paragraph titulo = new Paragraph();
        // The empty phrase adds no visible text; the anchor that follows provides the heading.
        titulo.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(pdf.getTextView(title).toUpperCase(), pdf.helveticaBlue_12);
        anchor.setReference(url);
        anchor.setFont(pdf.helveticaBlue_12);
        titulo.add(anchor);
        document.add(titulo);
        PdfPTable table1 = new PdfPTable(5);
        table1.setHorizontalAlignment(Element.ALIGN_LEFT);
        table1.setWidthPercentage(100);
        table1.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, Element.ALIGN_CENTER));
        table1.addCell(pdf.image_qr(new GenerateQR(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, url, context));
        table1.addCell(pdf.newCelda8(R.string.message_qr, 3, 0));
        document.add(table1);
        // The offset of -5 draws this rule 5 points below the current baseline, unlike the earlier
        // rule, which uses offset 0.
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT ,-5));
        // The resource string is used as a format pattern filled with the name from
        // Config.getCompany(), not with the company passed to the constructor.
        document.add(new Paragraph(String.format(
                pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()),
                pdf.helvetica_8)
        );
    }

    /**
     * A page event that writes one fixed line of text centered beneath the content area of each
     * page as the page ends.
     */
    class PdfFooter extends PdfPageEventHelper
    {
        String footer_text;
        /**
         * Size 7 italic; the UNDEFINED family leaves the choice of face to iText.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer)
        {
            footer_text = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document)
        {
            // The x coordinate is the center of the content area. On A4 (595 points wide) with
            // iText's default 36-point margins: (559 − 36) / 2 + 36 = 297.5. The y coordinate,
            // bottom() − 10, puts the text 10 points below the bottom margin, at y = 26.
            PdfContentByte cb = writer.getDirectContent();
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }

    /**
     * Adds label/value pairs of 1 + 2 columns for year, plate, color, distance, fuel level, model,
     * fuel type, brand, style, transmission and chassis. The last pair is the color code, or a
     * 3-column blank without module 3, so the width is the same in both cases.
     */
    private void vehicleDetail(PdfPTable table) {
        table.addCell(pdf.newCelda8(R.string.year_vehicle, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()),2,Element.ALIGN_LEFT));
        table.addCell(pdf.newCelda8(R.string.plaque, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(),2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.color, 1, 0));
        table.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

        // The unit label follows the order's is_miles flag; the value itself is formatted the same
        // way either way.
        table.addCell(pdf.newCelda8(order.is_miles()? R.string.miles_pdf : R.string.kilometers, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()),2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, 0));
        // The fuel level is printed as a percentage, so 75 becomes "75%".
        table.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%" ,2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.prompt_model, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(),2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.brand, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.style, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(),2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName() ,2,Element.ALIGN_LEFT));

        table.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, 0));
        table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));

        if (GlobalContext.getInstance().getCompany().isModule(3)) {
            table.addCell(pdf.newCelda8(R.string.color_code, 1, 0));
            table.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(),2,Element.ALIGN_LEFT));
        } else {
            table.addCell(pdf.newCeldaEmpty(3));
        }
    }

    /**
     * Does nothing when out is null, which happens when the open failed or after the success path
     * cleared it. Close errors are ignored so the deletion is still attempted.
     */
    private void discard(FileOutputStream out, File file) {
        if (out == null) return;
        try {
            out.close();
        } catch (IOException ignored) {
        }
        file.delete();
    }

    /**
     * task before execution
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Linear scan with no early exit, so the last service with a matching id wins. A new empty
     * Service comes back when nothing matches or the list is null, so the result is never null.
     */
    public Service getService(ArrayList<Service> serviceList, int id) {
        Service s = new Service();
        if (serviceList != null) {
            for (Service serv : serviceList
                    ) {
                if (serv.getId() == id){
                    s = serv;
                }
            }
        }
        return s;
    }

    /**
     * Callbacks come from the worker thread: getReviewSuccess after the document closes,
     * getOrderListenerPermissionDenied when the output file can't be opened, and getReviewFail for
     * other exceptions, including one thrown by getReviewSuccess itself.
     */
    public interface OnOrdeReview{
        void getReviewSuccess(RepairOrder order);
        void getOrderListenerPermissionDenied();
        void getReviewFail();
    }

}
