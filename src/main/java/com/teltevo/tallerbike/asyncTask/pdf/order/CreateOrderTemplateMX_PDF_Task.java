/*
 * Builds a repair order as an A4 PDF file named orden.pdf on a background thread and reports the
 * outcome through a three-way listener. The constructor captures the order, its client, the
 * company, a private copy of the service items and the price-visibility permission. doInBackground
 * then writes the sections in a fixed top-to-bottom order: header, client, vehicle, photos,
 * assets, repairs, paint work, observations, damages, terms on a new page, signatures and a QR
 * link. vehicleDetail and getHash_key are helpers that only run inside that pass. The inner
 * PdfFooter page event stamps the order number on each page as iText closes it.
 */
package com.teltevo.tallerbike.asyncTask.pdf.order;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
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
import com.teltevo.tallerbike.utility.PermissionUser;
import com.itextpdf.text.Anchor;
import com.itextpdf.text.BaseColor;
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
import java.io.IOException;
import java.util.ArrayList;

import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_DAY;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_MOUTH;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_TIME_12;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_YEAR;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.NUMBER_FORMAT;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * Raw AsyncTask with no onPostExecute, so all the work and every listener callback happen inside
 * doInBackground on the worker thread; a listener that touches views must post back to the UI
 * thread itself.
 */
public class CreateOrderTemplateMX_PDF_Task extends AsyncTask {

    /**
     * Source of nearly every printed value; also supplies the client, vehicle, photos, assets,
     * hash key and currency symbol read during generation.
     */
    private RepairOrder order;
    /**
     * Filled by copying the caller's list, so later changes to that list do not change what is
     * printed.
     */
    private ArrayList<ServiceItem> serviceItems;
    /**
     * Taken from the order when the task is built, not re-read at generation time.
     */
    private Client client;
    private Company company;
    /**
     * When false, repair and paint prices print the R.string.lines text instead of an amount.
     */
    private Boolean seePrices;
    private UserSignature userSignature;
    /**
     * Shared cell and font factory; every table cell, font and colour in the document comes from
     * this instance.
     */
    private PDF_HelperUtility pdf;
    private Context context;
    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);
    /**
     * Receives exactly one callback per run: success after the file is closed, permission denied
     * when the file cannot be opened, or failure for any other exception.
     */
    CreateOrderTemplateMX_PDF_Task.GetOrderListener listener;

    /**
     * Callback contract for the three outcomes of doInBackground; all three are invoked from the
     * background thread.
     */
    public interface GetOrderListener {
        void getOrderListener(RepairOrder order);

        void getOrderListenerFail();

        void getOrderListenerPermissionDenied();
    }


    /**
     * Reads the seepricespdf permission once here, so a permission change after construction does
     * not affect this PDF. A null serviceItems list makes addAll throw before the task ever runs.
     */
    public CreateOrderTemplateMX_PDF_Task(RepairOrder order, Company company, ArrayList<ServiceItem> serviceItems, UserSignature userSignature,
                                          CreateOrderTemplateMX_PDF_Task.GetOrderListener response, Context context) {
        this.order = order;
        this.client = order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(serviceItems);
        this.listener = response;
        this.pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    // The function executed before the main function Doing Background
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Any exception that escapes a section aborts the whole PDF and reaches one of the two catch
     * blocks; only photo images, the paint-state image and the signature block catch their own
     * failures and carry on.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        // Declared outside the try so the finally block can close it on every path, including
        // failures before document.close.
        FileOutputStream fileOutputStream = null;
        try {
            //Search directory and create file orden.pdf
            // Order Title ==========================================================================
            Document document = new Document(PageSize.A4);
            //Creating PDF
            File pdfFile = FileUtility.newFile("orden.pdf");
            //Create instance of Pdfwriter
            fileOutputStream = new FileOutputStream(pdfFile);
            // iText requires the writer to be bound to the document before document.open,
            // otherwise nothing is written to the stream.
            PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
            //Opening PDF PDF
            document.open();

            //Footer with the order number on every page
            String footer_text = pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()));
            // Registered before any page has ended, so the first page also gets the footer.
            writer.setPageEvent(new PdfFooter(footer_text));

            // Six-column header row: the logo cell, the company block spanning 3 and the order
            // title spanning 2. iText does not render a row until its columns are filled, so these
            // spans must keep adding up to six.
            PdfPTable header_general = new PdfPTable(6);
            header_general.setHorizontalAlignment(Element.ALIGN_LEFT);
            header_general.setWidthPercentage(100);

            // Right border is zero so the logo and the company block read as one framed box.
            PdfPCell image_company = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            image_company.setBorderWidthBottom(1);
            image_company.setBorderWidthTop(1);
            image_company.setBorderWidthLeft(1);
            image_company.setBorderWidthRight(0);
            header_general.addCell(image_company);

            // One-column table stacking the company lines. The phone line omits the separator and
            // second number when the second phone is empty; for example, main 555 and second 777
            // give " 555  |  777", while main 555 alone gives " 555" followed by blank padding.
            PdfPTable company_data = new PdfPTable(1);
            company_data.setHorizontalAlignment(Element.ALIGN_CENTER);
            company_data.setWidthPercentage(100);

            //Header-Name
            company_data.addCell(pdf.newCeldaBold_10(company.getName(), 1));

            //Header-ID
            company_data.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), 1, 1));

            //Header-Phone/Second Phone
            company_data.addCell(
                    pdf.newCelda8(
                            R.string.company_phone, String.format(" %s  %s  %s",
                                    company.getMain_phone(), (IS_EMPTY_OR_NULL(company.getSecond_phone())) ? "" : "|",
                                    (IS_EMPTY_OR_NULL(company.getSecond_phone())) ? "" : company.getSecond_phone()), 1));

            //Header-CellPhone
            if (!IS_EMPTY_OR_NULL(company.getCell_phone()))
                company_data.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), 1));

            //Header-Website
            if (!IS_EMPTY_OR_NULL(company.getWebsite())) {
                company_data.addCell(pdf.newCelda8(company.getWebsite(), 1, 1));
            }

            //Header-Email
            if (!IS_EMPTY_OR_NULL(company.getEmail()))
                company_data.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), 1, 1));

            //Header-Address
            company_data.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), 1));

            //Header-Legend
            if (!IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                company_data.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), 1, 1));

            //Add Company Data to Table
            PdfPCell celda_company = new PdfPCell(company_data);
            // The 3-column span, together with the logo's column and the title's 2, completes the
            // six-column header row.
            celda_company.setColspan(3);
            celda_company.setBorderWidthBottom(1);
            celda_company.setBorderWidthTop(1);
            celda_company.setBorderWidthLeft(0);
            celda_company.setBorderWidthRight(0);
            celda_company.setBorderColor(pdf.BASE_BLUE);
            celda_company.setHorizontalAlignment(Element.ALIGN_CENTER);
            header_general.addCell(celda_company);

            //The order Title
            PdfPTable order_title = new PdfPTable(1);
            order_title.setHorizontalAlignment(Element.ALIGN_CENTER);
            order_title.setWidthPercentage(100);

            // Order number, creation date and 12-hour time all come from the order itself, not the
            // current clock.
            order_title.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.service_order).toUpperCase(), 2));
            order_title.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, 2));
            order_title.addCell(pdf.newCelda8(R.string.date, GET_DATE_FORMAT(order.getCreated_at()), 1, 2));
            order_title.addCell(pdf.newCelda8(R.string.time, GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, 2));

            //Add order Title Data to Table
            PdfPCell cell_title_order = new PdfPCell(order_title);
            cell_title_order.setBorderWidthBottom(1);
            cell_title_order.setBorderWidthTop(1);
            cell_title_order.setBorderWidthLeft(0);
            cell_title_order.setBorderWidthRight(1);
            cell_title_order.setColspan(2);
            cell_title_order.setBorderColor(pdf.BASE_BLUE);
            cell_title_order.setHorizontalAlignment(Element.ALIGN_CENTER);

            header_general.addCell(cell_title_order);
            document.add(header_general);

            //Client Data
            PdfPTable client_data = new PdfPTable(6);
            // Six columns hold two label-value pairs per row, since each label spans 1 and each
            // value spans 2.
            client_data.setHorizontalAlignment(Element.ALIGN_LEFT);
            client_data.setWidthPercentage(100);

            // Section heading spanning all six columns, so it always occupies a row by itself.
            client_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, 0));

            client_data.addCell(pdf.newCelda8(R.string.name, 1, 0));
            client_data.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, 0));

            client_data.addCell(pdf.newCelda8(R.string.prompt_address, 1, 0));
            client_data.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, 0));

            client_data.addCell(pdf.newCelda8(R.string.cell_phone, 1, 0));
            // Prints the client's WhatsApp number when present, otherwise the phone stored on the
            // order.
            client_data.addCell(pdf.newCeldaBorderBottom(IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, 0));


            client_data.addCell(pdf.newCelda8(R.string.email_pdf, 1, 0));
            client_data.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, 0));

            //Client with Insurance
            if (order.getVehicle().getInsurance_policy_id() != 0) {
                // Insurance block appears only when the vehicle has a non-zero policy id; its six
                // pairs fill exactly three rows.
                client_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, 0));

                client_data.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, 0));
                client_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, 0));

                client_data.addCell(pdf.newCelda8(R.string.contact, 1, 0));
                client_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, 0));

                client_data.addCell(pdf.newCelda8(R.string.name_of_insure, 1, 0));
                client_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, 0));

                client_data.addCell(pdf.newCelda8(R.string.policy, 1, 0));
                client_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, 0));

                client_data.addCell(pdf.newCelda8(R.string.deductible_payment, 1, 0));
                // Deductible shows the yes text followed by the formatted amount, or just the no
                // text when the vehicle has no deductible.
                String deductible = (order.getVehicle().is_deductible() ? String.format("%s  %s",
                        pdf.getTextView(R.string.yes_true_no_false),
                        NUMBER_FORMAT(order.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true));

                client_data.addCell(pdf.newCeldaBorderBottom(deductible, 2, 0));

                client_data.addCell(pdf.newCelda8(R.string.pay_demerito, 1, 0));
                String demerito = (order.getVehicle().is_demerito() ? String.format("%s  %s",
                        pdf.getTextView(R.string.yes_true_no_false),
                        NUMBER_FORMAT(order.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true));

                client_data.addCell(pdf.newCeldaBorderBottom(demerito, 2, 0));

            }

            // Notice number is a single pair, so the three-column empty cell pads its row to six.
            if (!IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {
                String notice_number = String.format("%s:", pdf.getTextView(R.string.notice_number));
                client_data.addCell(pdf.newCelda8(notice_number, 1, 0));
                client_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, 0));
                // Without this padding, iText would drop the incomplete last row and the notice
                // number would not appear.
                client_data.addCell(pdf.newCeldaEmpty(3));
            }

            document.add(client_data);


            // Order details ========================================================================
            PdfPTable order_data = new PdfPTable(6);
            // Filled by the switch below; a build type outside the listed cases leaves this table
            // with no cells.
            order_data.setHorizontalAlignment(Element.ALIGN_LEFT);
            order_data.setWidthPercentage(100);

            // Vehicle type of this build (2 = bicycle)
            switch (Config.COMPANY_TYPE_BIKE) {
                // Car-type builds share vehicleDetail with motorcycle builds; only the section
                // heading differs.
                case 1:
                case 3:
                    // Car Detail
                    order_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, 0));
                    vehicleDetail(order_data);
                    break;
                case 2:
                case 4:
                    // Bike Detail
                    order_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, 0));
                    order_data.addCell(pdf.newCelda8(R.string.brand, 1, 0));
                    order_data.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, 0));
                    order_data.addCell(pdf.newCelda8(R.string.prompt_model, 1, 0));
                    order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, 0));
                    order_data.addCell(pdf.newCelda8(R.string.style, 1, 0));
                    order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, 0));
                    // Module 3 swaps the coloured swatch for a printed color code. Either branch
                    // completes the second row after brand, model and style.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        order_data.addCell(pdf.newCelda8(R.string.color_code, 1, 0));
                        order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, 0));
                    } else {
                        order_data.addCell(pdf.newCelda8(R.string.color, 1, 0));
                        order_data.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }
                    break;

                case 5:
                case 6:
                    //Motorcycle Detail
                    order_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, 0));
                    vehicleDetail(order_data);
                    break;
            }

            // Blank paragraphs throughout act as vertical spacers between sections.
            document.add(order_data);
            Paragraph paragraph = new Paragraph(" ");
            document.add(paragraph);

            // Two images per row; a trailing odd image needs an empty partner to be rendered.
            PdfPTable photos = new PdfPTable(2);
            photos.setHorizontalAlignment(Element.ALIGN_LEFT);
            photos.setWidthPercentage(100);

            // Counts enabled photos that have a URL, including those whose image failed to load,
            // because each of them still adds exactly one cell.
            int position = 0;
            for (Photo photo : order.getPhotos()) {
                if (photo.is_enable() && !IS_EMPTY_OR_NULL(photo.getPhoto_url())) {
                    try {
                        photos.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));
                    } catch (Exception e) {
                        // A photo that cannot be loaded becomes a blank cell instead of aborting
                        // the PDF, which keeps the row parity intact.
                        photos.addCell(pdf.newCeldaEmpty(1));
                    }
                    position++;
                }
            }

            // Example: three usable photos give three cells, and one blank cell here makes two
            // full rows.
            if (position % 2 != 0) {
                photos.addCell(pdf.newCeldaEmpty(1));
            }

            document.add(photos);
            paragraph = new Paragraph(" ");
            document.add(paragraph);

            // Assets state ===========================================================================
            if (order.is_assets_enable() && order.getAssets().size() > 0) {
                // Grid of asset states, three per row; the whole section is skipped when assets
                // are disabled or the list is empty.
                PdfPTable assets = new PdfPTable(3);
                assets.setHorizontalAlignment(Element.ALIGN_LEFT);
                assets.setWidthPercentage(100);
                // Forty narrow columns lay out the legend: a title of 40, then three
                // icon-and-label pairs of 1 + 8 each, plus 13 blank columns, which adds up to
                // exactly 40.
                PdfPTable assetsHeader = new PdfPTable(40);
                assetsHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
                assetsHeader.setWidthPercentage(100);
                assetsHeader.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_bicycle, "", 40, 0));
                assetsHeader.addCell(pdf.image_drawable(R.drawable.ic_check_green, 1));
                assetsHeader.addCell(pdf.newCelda8(R.string.good, 8, 0));
                assetsHeader.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 1));
                assetsHeader.addCell(pdf.newCelda8(R.string.regular, 8, 0));
                assetsHeader.addCell(pdf.image_drawable(R.drawable.ic_check_red, 1));
                assetsHeader.addCell(pdf.newCelda8(R.string.bad, 8, 0));
                assetsHeader.addCell(pdf.newCeldaEmpty(13));
                document.add(assetsHeader);
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));

                paragraph = new Paragraph(" ");
                document.add(paragraph);

                // Each asset cell comes from the helper, at font size 7.
                for (VehicleAsset asset : order.getAssets())
                    assets.addCell(pdf.loadVehicleAsset(asset, 7));

                // Pads with blank cells until the count reaches a multiple of three; for example,
                // seven assets get two blanks, making nine cells in three rows.
                for (int i = order.getAssets().size(); i % 3 != 0; i++) {
                    assets.addCell(pdf.newCelda8("", 1, 0));
                }

                document.add(assets);
                paragraph = new Paragraph(" ");
                document.add(paragraph);
            }

            //============================Reparations
            int reparations = 0;
            // Repair rows are service types 1, 3 and 4 that are flagged as repairs; the count only
            // decides whether the section is drawn.
            for (ServiceItem serviceItem : serviceItems)
                if (serviceItem.is_repair() && (serviceItem.getService_type_id() == 1 || serviceItem.getService_type_id() == 3 || serviceItem.getService_type_id() == 4) && serviceItem.is_repair())
                    reparations++;

            if (reparations != 0) {
                // Four columns per row: a name spanning 3 and a right-aligned price spanning 1.
                PdfPTable orderService = new PdfPTable(4);
                orderService.setHorizontalAlignment(Element.ALIGN_LEFT);
                orderService.setWidthPercentage(100);

                orderService.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.repair_vehicle, "", 3, 0));
                orderService.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.total, "", 1, 2));

                for (ServiceItem item : serviceItems) {
                    if (item.is_repair() && (item.getService_type_id() == 1 || item.getService_type_id() == 3 || item.getService_type_id() == 4)) {
                        orderService.addCell(pdf.newCelda8(item.getName(), 3, 0));
                        // Price text: the pending text if the price is empty, otherwise the
                        // formatted amount with the order's currency symbol, or the lines text
                        // when prices are hidden.
                        String priceDescription = IS_EMPTY_OR_NULL(item.getPrice()) ? pdf.getTextView(R.string.pending, "")
                                : (seePrices ? CURRENCY_FORMAT_POS(item.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines));
                        orderService.addCell(pdf.newCelda8(priceDescription, 1, 2));
                    }
                }
                document.add(orderService);
            }

            // Paint and straightening detail is printed only when the company has module 2 and at
            // least one service of type 2.
            if (GlobalContext.getInstance().getCompany().isModule(2)) {
                int paints_int = 0;
                for (ServiceItem serviceItem : serviceItems)
                    if (serviceItem.getService_type_id() == 2)
                        paints_int++;

                if (paints_int != 0) {
                    paragraph = new Paragraph(" ");
                    document.add(paragraph);
                    document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                    paragraph = new Paragraph(" ");
                    document.add(paragraph);

                    // Twenty columns per row: the name spans 16 minus the number of reparation
                    // states, the state cell gets that many columns, and the price takes 4. For
                    // example, three states give 13 + 3 + 4 = 20.
                    PdfPTable paintsDetail = new PdfPTable(20);
                    paintsDetail.setHorizontalAlignment(Element.ALIGN_LEFT);
                    paintsDetail.setWidthPercentage(100);

                    for (ServiceItem item : serviceItems) {
                        // Type-2 items without reparation data are skipped here, although they
                        // still count toward showing the section.
                        if (item.getService_type_id() == 2 && item.getReparation() != null) {
                            // Uses the same width formula as the header row below so that the
                            // columns line up.
                            paintsDetail.addCell(pdf.newCeldaBorder_10(item.getName(), 16 - order.getService_reparation_state().size()));
                            paintsDetail.addCell(pdf.newCeldaPaintItemOrder(order.getService_reparation_state(), item.getReparation(), order.getService_reparation_state().size()));
                            paintsDetail.addCell(pdf.newCeldaBorder_10(seePrices ? CURRENCY_FORMAT_POS(item.getPrice(), order.getSymbol()) : pdf.getTextView(R.string.lines), 4));
                        }
                    }

                    PdfPTable description = new PdfPTable(1);
                    description.setHorizontalAlignment(Element.ALIGN_LEFT);
                    description.setWidthPercentage(100);

                    description.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce), 1));

                    // Header row built with the same 16 minus states, states and 4 split as the
                    // detail rows.
                    PdfPTable header = new PdfPTable(20);
                    header.setHorizontalAlignment(Element.ALIGN_LEFT);
                    header.setWidthPercentage(100);

                    header.addCell(pdf.newCeldaBotton(R.string.straightening_painting, 16 - order.getService_reparation_state().size(), pdf.helvetica_10));
                    header.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state(), order.getService_reparation_state().size()));
                    header.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10));


                    // Added in visual order: caption, column header, then the detail rows built
                    // earlier.
                    document.add(description);
                    document.add(header);
                    document.add(paintsDetail);
                    paragraph = new Paragraph(" ");
                    document.add(paragraph);
                }
            }

            // ================Photo State =================================
            PdfPTable stateCar = new PdfPTable(1);
            // Holds the optional straightening and painting diagram as a single full-width image.
            stateCar.setHorizontalAlignment(Element.ALIGN_LEFT);
            stateCar.setWidthPercentage(100);

            // A missing or unloadable diagram is ignored and the PDF continues without it.
            try {
                if (!IS_EMPTY_OR_NULL(order.getStraightening_painting_url())) {
                    String url = order.getStraightening_painting_url();
                    stateCar.addCell(pdf.newCeldaImage(url, context));
                }
            } catch (Exception e) {
                // The image is optional; leave the table empty if it can't be loaded
            }
            // Added even when no image was loaded.
            document.add(stateCar);


            // Observations================================================
            if (serviceItems != null && serviceItems.size() > 0) {
                // Observations are laid out two per row, under a heading that spans both columns.
                PdfPTable observations = new PdfPTable(2);
                observations.setHorizontalAlignment(Element.ALIGN_LEFT);
                observations.setWidthPercentage(100);

                int cont = 0;
                observations.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, 0));
                for (ServiceItem item : serviceItems) {
                    if (item.is_observation()) {
                        observations.addCell(pdf.newCelda8(item.getName(), 1, 0));
                        cont++;
                    }
                }
                // An odd number of observations gets a blank partner cell so the last one renders.
                if ((cont % 2) != 0)
                    observations.addCell(pdf.newCelda8("", 1, 0));

                // Only the table is skipped when no item is an observation; the heading cell is
                // discarded along with it.
                if (cont != 0)
                    document.add(observations);
            }

            paragraph = new Paragraph(" ");
            document.add(paragraph);
            // Damages ============================================================================
            if (!IS_EMPTY_OR_NULL(order.getDamages())) {
                // Free-text damages are printed in one bordered cell, under their prompt.
                PdfPTable damages = new PdfPTable(1);
                damages.setHorizontalAlignment(Element.ALIGN_LEFT);
                damages.setWidthPercentage(100);
                damages.addCell(pdf.newCeldaBorder_8(R.string.prompt_damages_to_repair, "\n" + order.getDamages()));
                document.add(damages);
            }

            //================TermsConditions
            if (company.getTerms_conditions() != null) {
                // Terms always start on a fresh page whenever the company has a terms list.
                document.newPage();
                // Each terms entry gets its own one-column table: an optional bold title, then the
                // parsed description.
                for (TermsConditions terms : company.getTerms_conditions()) {
                    PdfPTable termsDetail = new PdfPTable(1);
                    termsDetail.setHorizontalAlignment(Element.ALIGN_LEFT);
                    termsDetail.setWidthPercentage(100);

                    if (!IS_EMPTY_OR_NULL(terms.getTerms_title())) {
                        termsDetail.addCell(pdf.newCeldaBold_10(terms.getTerms_title(), 1));
                    }

                    if (!IS_EMPTY_OR_NULL(terms.getDescription())) {
                        // Fifteen trailing spaces let the scan below call substring(i, i + 7)
                        // without leaving the string, because the scan stops 15 characters before
                        // the end and so never reads the padding.
                        String descriptionTerms = terms.getDescription() + "               ";
                        String title = "";
                        String result = "";

                        // Fills the template placeholders. The client name, address and
                        // identification have no null check, so a null one throws and the run ends
                        // in getOrderListenerFail; civil status falls back to an empty string.
                        descriptionTerms = descriptionTerms
                                .replace("<name>", client.getName().toUpperCase())
                                .replace("<address>", client.getAddress().toUpperCase())
                                .replace("<civil_status>", (client.getCivil_status() == null ? "" : client.getCivil_status().toUpperCase()))
                                .replace("<id>", client.getIdentification())
                                .replace("<day>", GET_DATE_FORMAT_DAY(order.getCreated_at()))
                                .replace("<month>", GET_DATE_FORMAT_MOUTH(order.getCreated_at()))
                                .replace("<year>", GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                        // Text between <title> and </title> becomes a bold heading; each line break starts a new cell
                        for (int i = 0; i < descriptionTerms.length() - 15; i++) {
                            // Trace for "A\n<title>T</title>B": the newline emits "A", the tag
                            // pair emits the pending "\n" text and then a bold "T", and "B" is
                            // left for the final flush below.
                            if (descriptionTerms.substring(i, i + 7).equals("<title>")) {
                                // Jumps past the opening tag so that title collection starts at
                                // the first character inside it.
                                i += 7;
                                // Bounded by the string end rather than the outer limit, so an
                                // unclosed title collects the rest of the text, including the
                                // padding spaces.
                                for (; i + 8 <= descriptionTerms.length(); i++) {
                                    if (descriptionTerms.substring(i, i + 8).equals("</title>")) {
                                        // Advances by 7 only, because the outer loop's i++ skips
                                        // the eighth character of the closing tag.
                                        i += 7;
                                        // Body text gathered before the title is emitted first, so
                                        // it keeps its place above the heading, even if it is
                                        // empty.
                                        termsDetail.addCell(pdf.newCelda8(result, 1, Element.ALIGN_JUSTIFIED));
                                        termsDetail.addCell(pdf.newCeldaBold_10(title, 1));
                                        title = "";
                                        result = "";
                                        break;
                                    }
                                    title += descriptionTerms.charAt(i);
                                }
                            } else {
                                // A newline ends the current paragraph cell; the newline itself
                                // then starts the next buffer and is stripped when that buffer is
                                // emitted.
                                if (descriptionTerms.substring(i, i + 1).equals("\n")) {
                                    result = result.replace("\n", "");
                                    termsDetail.addCell(pdf.newCelda8(result, 1, Element.ALIGN_JUSTIFIED));
                                    result = "";
                                }
                                result += descriptionTerms.charAt(i);
                            }
                        }
                        // Flushes whatever text follows the last line break or title, and the text
                        // of a title that is never closed.
                        termsDetail.addCell(pdf.newCelda8(result + title, 1, Element.ALIGN_JUSTIFIED));
                    }

                    // An empty one-column cell adds spacing after titled entries only.
                    if (!IS_EMPTY_OR_NULL(terms.getTerms_title()))
                        termsDetail.addCell(pdf.newCeldaEmpty(1));

                    document.add(termsDetail);
                }
            }

            // Any failure in this block, such as a missing client signature, a null user signature
            // or an image that will not load, drops the whole signature table; nothing is added
            // before document.add(signed), so no partial row appears.
            try {
                //================Signature=====================================================================
                PdfPTable signed = new PdfPTable(3);
                signed.setHorizontalAlignment(Element.ALIGN_LEFT);
                signed.setWidthPercentage(100);

                // Rewrites the client's signature path to its 200 sub-path, so the smaller image
                // variant is loaded.
                String client_signature_url = order.getClient_signature_photo().trim().replace("signature/", "signature/200/");

                signed.addCell(pdf.newCeldaImage(client_signature_url.trim(), this.context));
                signed.addCell(pdf.newCeldaEmpty(1));
                // Row layout: client signature, a blank spacer column, then the user's signature,
                // with their captions repeated in the same three columns.
                signed.addCell(pdf.newCeldaImage(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(), this.context));

                signed.addCell(pdf.newCelda8(R.string.firm, 1, 1));
                signed.addCell(pdf.newCeldaEmpty(1));
                signed.addCell(pdf.newCelda8(R.string.pdf_user_signature, 1, 1));

                document.add(signed);
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            } catch (Exception e) {
                // Signatures are optional; skip them if they are missing or can't be loaded
            }

            paragraph = new Paragraph(" ");
            document.add(paragraph);
            // Trade number is printed in the small 6-point font under the body, before the QR
            // section.
            document.add(new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(), pdf.helvetica_6));

            // Vehicle type of this build (2 = bicycle)
            switch (Config.COMPANY_TYPE_BIKE) {
                // Picks the online-status link text for the vehicle type; any other type produces
                // no QR section at all.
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
            }

            //Close document
            document.close();
            // Success is reported only after close, so the file is complete by the time the
            // listener sees it.
            listener.getOrderListener(order);
        } catch (FileNotFoundException e) {
            // FileOutputStream throws this when the file cannot be created or opened, which this
            // task reports as a permission problem.
            e.printStackTrace();
            listener.getOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Any other exception is reported as a general failure, including DocumentException, a
            // null field or a failed image load outside the guarded blocks.
            listener.getOrderListenerFail();
            e.printStackTrace();
        } finally {
            // Closes the stream on every path, including failures that happen before
            // document.close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The return value is unused, since no onPostExecute is defined.
        return null;
    }


    /**
     * Adds the online-status link, the QR table, a separator and the closing footer message; it
     * runs last, so this content ends the document.
     */
    private void getHash_key(Document document, int message_qr) throws DocumentException {
        // The same URL is used both for the clickable anchor and for the QR code, so both lead to
        // the same page.
        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + order.getHash_key();

        Paragraph per = new Paragraph();
        per.add(new Phrase("", pdf.helveticaBlue_12));

        // An Anchor with a reference becomes a clickable link in the PDF that opens the URL.
        Anchor _link = new Anchor(pdf.getTextView(message_qr).toUpperCase(), pdf.helveticaBlue_12);
        _link.setReference(url);
        _link.setFont(pdf.helveticaBlue_12);
        per.add(_link);
        document.add(per);

        // Five columns: the app QR image 1, the generated order QR 1 and the message 3, which
        // makes one full row.
        PdfPTable qr = new PdfPTable(5);
        qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        qr.setWidthPercentage(100);


        qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, 1));
        qr.addCell(pdf.image_qr(new GenerateQR(), 1, pdf.BASE_TRANSPARENT, url, this.context));
        qr.addCell(pdf.newCelda8(R.string.message_qr, 3, 0));

        document.add(qr);
        document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
        // Formats the footer message with the configured company's name.
        document.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }



    /**
     * Fills the car and motorcycle details as label-value pairs. Each branch ends on a complete
     * six-column row; otherwise iText would drop the trailing pairs.
     */
    private void vehicleDetail(PdfPTable order_data) {
        order_data.addCell(pdf.newCelda8(R.string.year_vehicle, 1, 0));
        order_data.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, 0));

        order_data.addCell(pdf.newCelda8(R.string.plaque, 1, 0));
        order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, 0));

        // Car-wash orders show only the brand, model and style after the year and plate. Those
        // three pairs plus a three-column blank make two full rows.
        if (order.is_carwash()) {
            order_data.addCell(pdf.newCelda8(R.string.brand, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, 0));
            order_data.addCell(pdf.newCelda8(R.string.prompt_model, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, 0));
            order_data.addCell(pdf.newCelda8(R.string.style, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, 0));
            // Completes the row holding the style pair.
            order_data.addCell(pdf.newCeldaEmpty(3));
        } else {
            order_data.addCell(pdf.newCelda8(R.string.color, 1, 0));
            order_data.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

            // Picks the label for the odometer unit; the number printed under it is the order's
            // kilometers value either way.
            int km = (order.is_miles()) ? R.string.miles_pdf : R.string.kilometers;
            order_data.addCell(pdf.newCelda8(km, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(NUMBER_FORMAT(order.getKilometers()), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, 0));


            order_data.addCell(pdf.newCelda8(R.string.brand, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.prompt_model, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.style, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, 0));

            order_data.addCell(pdf.newCelda8(R.string.temperature_ac_celsius_pdf, 1, 0));
            order_data.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getTemperature()), 2, 0));

            // Non-car-wash path: the year and plate plus ten pairs come to 36 columns, exactly six
            // rows. With module 3, the color code pair plus three blank columns makes a seventh
            // row; otherwise a six-column blank row is added.
            if (GlobalContext.getInstance().getCompany().isModule(3)) {
                order_data.addCell(pdf.newCelda8(R.string.color_code, 1, 0));
                order_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, 0));
                order_data.addCell(pdf.newCeldaEmpty(3));
            } else
                order_data.addCell(pdf.newCeldaEmpty(6));
        }
    }


    //PDFTemplate Footer
    class PdfFooter extends PdfPageEventHelper {

        /**
         * Fixed per document: the order number text built once before the first page.
         */
        String footer_text;
        /**
         * Small 7-point italic font in the default family.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * Called by iText as each page finishes, so every page, including the terms pages, carries
         * the footer.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The x value centres the text over the content area: with the default A4 margins of
            // 36 points, (559 - 36) / 2 + 36 = 297.5. The y value sits 10 points below the bottom
            // margin.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    ((document.right() - document.left()) / 2) + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }
}
