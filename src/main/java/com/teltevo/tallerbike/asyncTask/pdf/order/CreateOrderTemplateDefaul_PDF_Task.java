/*
 * Builds a repair-order PDF with iText on an AsyncTask worker thread, writes it to a file named
 * "orden.pdf" created by FileUtility, and reports the result through GetOrderListener. The
 * constructor captures the order, its client, the company, a copy of the service items, the user's
 * signature and a permission flag; doInBackground then adds content to one Document from top to
 * bottom. That content is a company and order header, client and insurance data, bike details,
 * photos, part states, repair and painting items, observations, damages, messages, terms and
 * conditions, signatures and an optional QR tracking block. A PdfFooter page event stamps the
 * order number on each page as it ends. The listener is called from doInBackground, so its
 * callbacks run on the worker thread, not the UI thread.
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

public class CreateOrderTemplateDefaul_PDF_Task extends AsyncTask {

    /**
     * Receives the outcome of doInBackground: success after the document is closed,
     * permission-denied when the output file cannot be opened, or failure on any other exception.
     */
    GetOrderListener listener;
    private RepairOrder order;
    private Client client;
    private Company company;
    /**
     * Cell, image, font and colour factory shared by every table in this task, by the footer text
     * and by the QR block in getHash_key.
     */
    private PDF_HelperUtility pdf;
    private ArrayList<ServiceItem> serviceItems;
    private UserSignature userSignature;

    private Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, BaseColor.BLUE);
    /**
     * Read once from the "seepricespdf" permission when the task is constructed, so a later
     * permission change does not affect a task that already exists.
     */
    private Boolean seePrices;
    private Context context;

    /**
     * The client is read from the order here, once. The service items are copied into a new
     * ArrayList, so adding or removing items in the caller's list after construction does not
     * change which rows are printed, though the ServiceItem objects themselves are shared.
     */
    public CreateOrderTemplateDefaul_PDF_Task(RepairOrder order, Company company, ArrayList<ServiceItem> serviceItems, UserSignature userSignature, GetOrderListener listener, Context context) {
        this.order = order;
        client = order.getClient();
        this.company = company;
        this.serviceItems = new ArrayList<>();
        this.serviceItems.addAll(serviceItems);
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.userSignature = userSignature;
        seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * The params array is ignored and the result is always null; the listener is the only output.
     * Every section adds its tables straight to the open Document, so a section whose table is not
     * full or is skipped only changes that part of the page. doc.close and the success callback
     * are inside the default branch of the outer switch, which has no other case, so they run on
     * every pass that throws nothing.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        FileOutputStream fos = null;
        try {
            Document doc = new Document(PageSize.A4);

            // If opening this file throws FileNotFoundException, the dedicated catch below reports
            // permission-denied instead of a general failure.
            File file = FileUtility.newFile("orden.pdf");
            fos = new FileOutputStream(file);
            PdfWriter writer = PdfWriter.getInstance(doc, fos);
            doc.open();
            // The footer event is registered after open but before any page has ended, so the
            // first page gets the order-number footer too.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.order_number_pdf, String.valueOf(order.getOrder_number()))));

            // The header row uses 6 columns: the info block takes 3 and the order-number block
            // takes 2, which leaves one column for the logo cell.
            PdfPTable tableHeader = new PdfPTable(6);
            tableHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableHeader.setWidthPercentage(100f);

            PdfPCell logo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, context);
            // The logo has borders on the left, top and bottom, the info block on the top and
            // bottom, and the order block on the top, bottom and right. Together they draw a
            // single box around the whole header row.
            logo.setBorderWidthBottom(1f);
            logo.setBorderWidthTop(1f);
            logo.setBorderWidthLeft(1f);
            logo.setBorderWidthRight(0f);
            tableHeader.addCell(logo);

            PdfPTable table_info_company = new PdfPTable(1);
            table_info_company.setHorizontalAlignment(Element.ALIGN_CENTER);
            table_info_company.setWidthPercentage(100f);
            table_info_company.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            table_info_company.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            // The "|" separator and the second phone appear only when a second phone exists. For
            // example, a main phone of "2222" and no second phone format as " 2222    ", while
            // "2222" and "3333" give " 2222  |  3333".
            table_info_company.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(), (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|"), (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone())), Element.ALIGN_CENTER));
            // Cell phone, website, email and slogan rows are added only when their value is not
            // empty or null; the name, juridical id, phones and address rows are always present.
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                table_info_company.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                table_info_company.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                table_info_company.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));
            table_info_company.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                table_info_company.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            // The one-column info table is wrapped in a cell so that it can span 3 of the header's
            // 6 columns as a single block.
            PdfPCell header_info_company = new PdfPCell(table_info_company);

            header_info_company.setColspan(3);
            header_info_company.setBorderWidthBottom(1f);
            header_info_company.setBorderWidthTop(1f);
            header_info_company.setBorderWidthLeft(0f);
            header_info_company.setBorderWidthRight(0f);
            header_info_company.setBorderColor(pdf.BASE_BLUE);
            header_info_company.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableHeader.addCell(header_info_company);

            // this template always uses the bicycle order layout (type 2)
            switch (Config.COMPANY_TYPE_BIKE) {
                default:
                    // The order block stacks the diagnosis and order titles in upper case, the
                    // order number in red, and the creation date and 12-hour time, all aligned to
                    // the right.
                    PdfPTable table_order_number = new PdfPTable(1);
                    table_order_number.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table_order_number.setWidthPercentage(100f);
                    table_order_number.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.diagnosis_bike).toUpperCase(), Element.ALIGN_RIGHT));
                    table_order_number.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.order).toUpperCase(), Element.ALIGN_RIGHT));
                    table_order_number.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(order.getOrder_number()), 1, Element.ALIGN_RIGHT));

                    table_order_number.addCell(pdf.newCelda8(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(order.getCreated_at()), 1, Element.ALIGN_RIGHT));
                    table_order_number.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(order.getCreated_at()), 1, Element.ALIGN_RIGHT));

                    PdfPCell header_order_number = new PdfPCell(table_order_number);
                    header_order_number.setBorderWidthBottom(1f);
                    header_order_number.setBorderWidthTop(1f);
                    header_order_number.setBorderWidthLeft(0f);
                    header_order_number.setBorderWidthRight(1f);
                    header_order_number.setColspan(2);
                    header_order_number.setBorderColor(pdf.BASE_BLUE);
                    header_order_number.setHorizontalAlignment(Element.ALIGN_CENTER);
                    tableHeader.addCell(header_order_number);

                    break;
            }
            doc.add(tableHeader);

            // Client data is laid out as label and value pairs of 1 + 2 columns, two pairs per
            // 6-column row. iText does not render a row that is only partly filled, so every
            // section must add cells in multiples of 6.
            PdfPTable table_info = new PdfPTable(6);
            table_info.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_info.setWidthPercentage(100f);

            // Section headings span all 6 columns so that they fill a whole row by themselves.
            table_info.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_name, "", 6, Element.ALIGN_LEFT));

            table_info.addCell(pdf.newCelda8(R.string.name, 1, Element.ALIGN_LEFT));
            table_info.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT));

            // The label of the identification field depends on the configured country id: 59 and
            // 73 use fixed labels, 79 uses the configured juridical-id label, and any other id
            // uses the generic identification prompt. The value cell is the same in all cases.
            switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                case 59:
                    table_info.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                    break;
                case 73:
                    table_info.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                    break;
                case 79:
                    table_info.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                    break;
                default:
                    table_info.addCell(pdf.newCelda8(pdf.getTextView(R.string.prompt_client_identification), 1, Element.ALIGN_LEFT));
                    break;
            }
            table_info.addCell(pdf.newCeldaBorderBottom(client.getIdentification(), 2, Element.ALIGN_LEFT));

            table_info.addCell(pdf.newCelda8(R.string.prompt_address, 1, Element.ALIGN_LEFT));
            table_info.addCell(pdf.newCeldaBorderBottom(client.getAddress(), 2, Element.ALIGN_LEFT));

            table_info.addCell(pdf.newCelda8(R.string.exempt, 1, Element.ALIGN_LEFT));
            // The exempt flag is printed as the localized yes or no string.
            table_info.addCell(pdf.newCeldaBorderBottom(client.isExempt() ? R.string.yes : R.string.not, 2, Element.ALIGN_LEFT));

            table_info.addCell(pdf.newCelda8(R.string.cell_phone, 1, Element.ALIGN_LEFT));
            // The client's WhatsApp number is shown when present; otherwise the phone stored on
            // the order is used.
            table_info.addCell(pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(client.getWhatsapp_number()) ? order.getClient_phone() : client.getWhatsapp_number(), 2, Element.ALIGN_LEFT));

            table_info.addCell(pdf.newCelda8(R.string.email_pdf, 1, Element.ALIGN_LEFT));
            table_info.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT));

            // An insurance policy id of 0 means no insurance, so the whole block is skipped. When
            // the block is present it adds a heading plus 6 label and value pairs, which is 3 full
            // rows.
            if (order.getVehicle().getInsurance_policy_id() != 0) {
                table_info.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
                // When the deductible flag is set, the "yes" label is followed by the formatted
                // amount; otherwise only the "no" label is shown. The demerit row below follows
                // the same pattern.
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_deductible() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDeductible())) : pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));

                table_info.addCell(pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().is_demerito() ? String.format("%s  %s", pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(order.getVehicle().getDemerito())) : pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));
            }

            // A single pair fills only 3 columns, so three empty columns are added to complete the
            // row of 6 and keep it visible.
            if (!Utility.IS_EMPTY_OR_NULL(order.getVehicle().getNotice_number())) {

                table_info.addCell(pdf.newCelda8(String.format("%s:", pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
                table_info.addCell(pdf.newCeldaEmpty(3));
            }

            doc.add(table_info);

            //Bicicleta
            PdfPTable table_car_data = new PdfPTable(6);
            table_car_data.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_car_data.setWidthPercentage(100f);

            // The vehicle heading and rows depend on the company type: 1 and 3 show car details, 5
            // and 6 show motorcycle details (both through vehicleDetail), and 2 and 4 show the
            // bicycle fields inline. Any other value leaves the table with no cells.
            switch (Config.COMPANY_TYPE_BIKE) {

                case 1:
                case 3:
                    table_car_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(table_car_data);
                    break;
                case 5:
                case 6:
                    table_car_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                    vehicleDetail(table_car_data);
                    break;
                case 2:
                case 4:
                    table_car_data.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));

                    table_car_data.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    table_car_data.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

                    table_car_data.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
                    table_car_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

                    table_car_data.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
                    table_car_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

                    // When company module 3 is enabled, the color code is printed as text;
                    // otherwise the vehicle's color cell from getColorVehicle is shown. Either way
                    // the pair ends the second 6-column row.
                    if (GlobalContext.getInstance().getCompany().isModule(3)) {
                        table_car_data.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                        table_car_data.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                    } else {
                        table_car_data.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        table_car_data.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));
                    }
                    break;
            }


            doc.add(table_car_data);
            doc.add(new Paragraph(" "));

            // Photos are laid out two per row.
            PdfPTable table_photo = new PdfPTable(2);
            table_photo.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_photo.setWidthPercentage(100f);

            int cont_photos1 = 0;
            for (Photo p : order.getPhotos()) {
                // Only enabled photos with a non-empty URL are counted. A photo whose image fails
                // to load still takes its slot as an empty cell, so the count stays in step with
                // the cells added.
                if (p.is_enable() && !Utility.IS_EMPTY_OR_NULL(p.getPhoto_url())) {
                    try {
                        table_photo.addCell(pdf.newCeldaImage(p.getPhoto_url(), context));
                    } catch (Exception e) {
                        table_photo.addCell(pdf.newCeldaEmpty(1));
                    }
                    cont_photos1++;
                }
            }

            // An odd count leaves half a row, so one empty cell is added. For example, 3 photos
            // become 4 cells in 2 full rows.
            if (cont_photos1 % 2 != 0)
                table_photo.addCell(pdf.newCeldaEmpty(1));

            doc.add(table_photo);

            doc.add(new Paragraph(" "));

            switch (Config.COMPANY_TYPE_BIKE) {
                default:
                    // The part-state legend and grid are drawn only when assets are enabled on the
                    // order and at least one asset exists.
                    if (order.is_assets_enable()&&order.getAssets().size()>0) {

                        // In the 40-column legend the heading spans all 40. If each icon cell
                        // takes one column, the three icon-and-label pairs use 3 × (1 + 8) = 27
                        // columns, and the trailing empty cell spans the remaining 13.
                        PdfPTable table_states = new PdfPTable(40);
                        table_states.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_states.setWidthPercentage(100f);
                        table_states.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.states_parts_bicycle, "", 40, Element.ALIGN_LEFT));
                        table_states.addCell(pdf.image_drawable(R.drawable.ic_check_green, Element.ALIGN_CENTER));
                        table_states.addCell(pdf.newCelda8(R.string.good, 8, Element.ALIGN_LEFT));
                        table_states.addCell(pdf.image_drawable(R.drawable.ic_check_orange, Element.ALIGN_CENTER));
                        table_states.addCell(pdf.newCelda8(R.string.regular, 8, Element.ALIGN_LEFT));
                        table_states.addCell(pdf.image_drawable(R.drawable.ic_check_red, Element.ALIGN_CENTER));
                        table_states.addCell(pdf.newCelda8(R.string.bad, 8, Element.ALIGN_LEFT));

                        table_states.addCell(pdf.newCeldaEmpty(13));

                        doc.add(table_states);

                        doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));
                        doc.add(new Paragraph(" "));

                        PdfPTable table_assets_vehicle = new PdfPTable(3);
                        table_assets_vehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_assets_vehicle.setWidthPercentage(100f);

                        // Each asset becomes one cell of a 3-column grid, built by
                        // loadVehicleAsset.
                        for (VehicleAsset asset : order.getAssets())
                            table_assets_vehicle.addCell(pdf.loadVehicleAsset(asset, 7));

                        int bcount = order.getAssets().size();
                        // Empty cells are added until the cell count is a multiple of 3, so the
                        // last row is complete. For example, 7 assets get 2 empty cells (9), and 6
                        // assets get none.
                        while (bcount % 3 != 0) {
                            bcount++;
                            table_assets_vehicle.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                        }

                        doc.add(table_assets_vehicle);

                        doc.add(new Paragraph(" "));
                    }

                    // Repair items are those flagged as repair with service type 1, 3 or 4. They
                    // are counted first so that the 8-column table, including its heading row, is
                    // skipped entirely when none exist.
                    int count_service_items = 0;
                    for (ServiceItem item : serviceItems) {
                        if (item.is_repair() && (item.getService_type_id() == 1 || item.getService_type_id() == 3 || item.getService_type_id() == 4))
                            count_service_items++;
                    }

                    if (count_service_items != 0) {
                        PdfPTable table_serv_items = new PdfPTable(8);
                        table_serv_items.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_serv_items.setWidthPercentage(100f);
                        // The heading spans 1 + 4 + 2 + 1 = 8 columns: quantity, description,
                        // mechanic and duration.
                        table_serv_items.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.quantity, "", 1, Element.ALIGN_LEFT));
                        table_serv_items.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.description, "", 4, Element.ALIGN_LEFT));
                        table_serv_items.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.mechanic, "", 2, Element.ALIGN_LEFT));
                        table_serv_items.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.duration, "", 1, Element.ALIGN_LEFT));

                        int cont = 0;
                        for (ServiceItem item : serviceItems) {
                            if (item.is_repair() && (item.getService_type_id() == 1 || item.getService_type_id() == 3 || item.getService_type_id() == 4)) {
                                cont++;
                                // Rows alternate in colour, counting only the printed items: the
                                // first, third and later odd rows are white, and the even rows are
                                // light gray.
                                BaseColor base_color = cont % 2 == 0 ? pdf.BASE_GRAY_LIGHT : pdf.BASE_WHITE;
                                table_serv_items.addCell(pdf.newCelda8(PatternFormatUtility.NUMBER_FORMAT(item.getQuantity()), 1, Element.ALIGN_LEFT, base_color));
                                table_serv_items.addCell(pdf.newCelda8(item.getName(), 4, Element.ALIGN_LEFT, base_color));
                                // The mechanics cell spans 3 columns, covering both the mechanic
                                // and duration headings, so each row totals 1 + 4 + 3 = 8.
                                table_serv_items.addCell(pdf.loadMechanic(item.getMechanics(), 3, base_color));
                            }
                        }
                        doc.add(table_serv_items);
                    }
                    // Painting items are those with service type 2 and a non-null reparation,
                    // shown only when company module 2 is enabled. They are counted first so that
                    // the separators and tables appear only when at least one exists.
                    if (GlobalContext.getInstance().getCompany().isModule(2)) {
                        int count_painting = 0;
                        for (ServiceItem serviceItem : serviceItems) {
                            if (serviceItem.getReparation() != null && serviceItem.getService_type_id() == 2)
                                count_painting++;
                        }

                        if (count_painting != 0) {
                            doc.add(new Paragraph(" "));
                            doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                            doc.add(new Paragraph(" "));

                            PdfPTable table_paint = new PdfPTable(30);
                            table_paint.setHorizontalAlignment(Element.ALIGN_LEFT);
                            table_paint.setWidthPercentage(100f);
                            for (ServiceItem item : serviceItems)
                                if (item.getService_type_id() == 2 && item.getReparation() != null) {
                                    // With n reparation states, the name spans 24 − n columns, the
                                    // state cell spans n and the mechanics cell spans 6, totalling
                                    // 30. For example, with n = 4 the spans are 20 + 4 + 6.
                                    table_paint.addCell(pdf.newCeldaBorder_8(item.getName(), 24 - order.getService_reparation_state().size()));
                                    table_paint.addCell(pdf.newCeldaPaintItemOrder(order.getService_reparation_state(), item.getReparation(), order.getService_reparation_state().size()));
                                    table_paint.addCell(pdf.loadMechanicBorder(item.getMechanics(), 6, pdf.BASE_WHITE));
                                }

                            PdfPTable table_desc_paint = new PdfPTable(1);
                            table_desc_paint.setHorizontalAlignment(Element.ALIGN_LEFT);
                            table_desc_paint.setWidthPercentage(100f);
                            table_desc_paint.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce), 1));

                            PdfPTable table_footer_paint = new PdfPTable(30);
                            table_footer_paint.setHorizontalAlignment(Element.ALIGN_LEFT);
                            table_footer_paint.setWidthPercentage(100f);
                            // The labels table uses the same split as the item rows: 24 − n for
                            // the title, n for the state headers, then 4 + 2 for mechanic and
                            // duration, totalling 30 so that the columns line up.
                            table_footer_paint.addCell(pdf.newCeldaBotton(R.string.straightening_painting, 24 - order.getService_reparation_state().size(), pdf.helvetica_8));
                            table_footer_paint.addCell(pdf.newCeldaPaintHeader(order.getService_reparation_state(), order.getService_reparation_state().size()));
                            table_footer_paint.addCell(pdf.newCeldaBotton(R.string.mechanic, 4, pdf.helvetica_6));
                            table_footer_paint.addCell(pdf.newCeldaBotton(R.string.duration, 2, pdf.helvetica_6));

                            // The description, then the labels table, then the item rows are added
                            // in that order, so the labels sit directly above the painting rows.
                            doc.add(table_desc_paint);
                            doc.add(table_footer_paint);
                            doc.add(table_paint);
                            doc.add(new Paragraph(" "));
                        }
                    }

                    PdfPTable tableresult = new PdfPTable(1);
                    tableresult.setHorizontalAlignment(Element.ALIGN_LEFT);
                    tableresult.setWidthPercentage(100f);

                    // The straightening/painting image is added only when a URL exists. A loading
                    // failure is swallowed, and the table is still added with no cell.
                    try {
                        if (!Utility.IS_EMPTY_OR_NULL(order.getStraightening_painting_url()))
                            tableresult.addCell(pdf.newCeldaImage(order.getStraightening_painting_url(), context));


                    } catch (Exception e) {
                    }
                    doc.add(tableresult);

                    // Observations are items flagged as observation, printed two per row. The
                    // table is added only when at least one exists, and an odd count gets one
                    // blank cell to complete its last row.
                    if (serviceItems != null && serviceItems.size() > 0) {
                        PdfPTable table_observation = new PdfPTable(2);
                        table_observation.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_observation.setWidthPercentage(100f);

                        table_observation.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.observations, "", 2, Element.ALIGN_LEFT));

                        int ccn = 0;
                        for (ServiceItem item : serviceItems) {
                            if (item.is_observation()) {
                                table_observation.addCell(pdf.newCelda8(item.getName(), 1, Element.ALIGN_LEFT));
                                ccn++;
                            }
                        }

                        if (ccn % 2 != 0)
                            table_observation.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));

                        if (ccn != 0)
                            doc.add(table_observation);
                    }

                    // The damages and the messages blocks each appear only when their text is not
                    // empty. Each puts its label and the text, after a line break, in a single
                    // bordered cell.
                    if (!Utility.IS_EMPTY_OR_NULL(order.getDamages())) {
                        doc.add(new Paragraph(" "));
                        PdfPTable table_damage = new PdfPTable(1);
                        table_damage.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_damage.setWidthPercentage(100f);
                        table_damage.addCell(pdf.newCeldaBorder_8(R.string.prompt_damages_to_repair, "\n" + order.getDamages()));
                        doc.add(table_damage);
                    }

                    if (!Utility.IS_EMPTY_OR_NULL(order.getMessage())) {
                        doc.add(new Paragraph(" "));
                        PdfPTable table_damage = new PdfPTable(1);
                        table_damage.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_damage.setWidthPercentage(100f);
                        table_damage.addCell(pdf.newCeldaBorder_8(R.string.messages_fault_lights, "\n" + order.getMessage()));
                        doc.add(table_damage);
                    }

                    // Each terms entry gets its own one-column table with an optional centered
                    // bold title. Any exception ends the terms section early: tables already added
                    // stay in the document, and the signatures and the rest still follow.
                    try {
                        if (company.getTerms_conditions() != null)

                            for (TermsConditions termsConditions : company.getTerms_conditions()) {
                                PdfPTable table_terms_conditions = new PdfPTable(1);
                                table_terms_conditions.setHorizontalAlignment(Element.ALIGN_LEFT);
                                table_terms_conditions.setWidthPercentage(100f);

                                if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title()))
                                    table_terms_conditions.addCell(pdf.newCeldaBold_10(termsConditions.getTerms_title(), Element.ALIGN_CENTER));

                                if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getDescription())) {
                                    // Fifteen spaces are appended so that the scan below can
                                    // always read 7 or 8 characters ahead. The loop stops 15
                                    // characters before the end, so none of this padding is copied
                                    // into a cell.
                                    String text = termsConditions.getDescription()+"               ";
                                    // The placeholders <name>, <address> and <civil_status> are
                                    // filled upper-cased, and <id> as stored. <day>, <month> and
                                    // <year> come from the order's creation date. A null
                                    // address, civil status or id is replaced by an empty string.
                                    text =  text.replace("<name>",client.getName().toUpperCase())
                                            .replace("<address>",client.getAddress() == null ? "" : client.getAddress().toUpperCase())
                                            .replace("<civil_status>",client.getCivil_status() == null ? "" : client.getCivil_status().toUpperCase())
                                            .replace("<id>",client.getIdentification() == null ? "" : client.getIdentification())
                                            .replace("<day>", PatternFormatUtility.GET_DATE_FORMAT_DAY(order.getCreated_at()))
                                            .replace("<month>",PatternFormatUtility.GET_DATE_FORMAT_MOUTH(order.getCreated_at()))
                                            .replace("<year>",PatternFormatUtility.GET_DATE_FORMAT_YEAR(order.getCreated_at()));

                                    String text_temp = "";
                                    String text_tag_title = "";

                                    // The text is split into cells: each newline ends a justified
                                    // paragraph cell, and each "<title>…</title>" becomes a bold
                                    // centered cell. For example, "Intro<title>Rules</title>Body"
                                    // gives the cells "Intro", "Rules" (bold) and "Body".
                                    for (int i = 0; i < text.length() - 15; i++) {
                                        if (!text.substring(i, i + 7).equals("<title>")) {

                                            // On a newline, the pending text is emitted with its
                                            // newlines removed. The newline itself then starts the
                                            // new pending text, which is why the flush has to
                                            // strip it.
                                            if (text.substring(i, i + 1).equals("\n")) {
                                                table_terms_conditions.addCell(pdf.newCelda8(text_temp.replace("\n", ""), 1, Element.ALIGN_JUSTIFIED));
                                                text_temp = "";
                                            }

                                            text_temp = text_temp + text.charAt(i);

                                        } else {
                                            // The characters between the tags are collected into
                                            // the title until "</title>" is found. The text
                                            // pending before the tag is emitted first, so the
                                            // title cell lands after it.
                                            for (int w = i + 7; w + 8 <= text.length(); w++) {
                                                if (text.substring(w, w + 8).equals("</title>")) {
                                                    table_terms_conditions.addCell(pdf.newCelda8(text_temp, 1, Element.ALIGN_JUSTIFIED));
                                                    table_terms_conditions.addCell(pdf.newCeldaBold_10(text_tag_title, Element.ALIGN_CENTER));
                                                    text_temp = "";
                                                    text_tag_title = "";
                                                    // The loop's own i++ runs after this, so scanning
                                                    // resumes at the first character after "</title>".
                                                    i = w + 7;
                                                    break;
                                                } else
                                                    text_tag_title = text_tag_title + text.charAt(w);
                                            }
                                        }
                                    }


                                    // Whatever text remains after the scan is emitted as the last
                                    // paragraph cell, even when it is empty.
                                    table_terms_conditions.addCell(pdf.newCelda8(text_temp, 1, Element.ALIGN_JUSTIFIED));
                                }

                                // When the entry has a title, an empty cell is added after the
                                // body as a spacer before the next entry.
                                if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTerms_title()))
                                    table_terms_conditions.addCell(pdf.newCeldaEmpty(1));

                                doc.add(table_terms_conditions);
                            }
                    } catch (Exception ignored) {
                    }

                    try {
                        PdfPTable table_sign = new PdfPTable(3);
                        table_sign.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table_sign.setWidthPercentage(100f);
                        // The client's signature URL is rewritten to its "signature/200/" form. If
                        // the client signature path or the user signature is missing, the
                        // exception skips the entire signature table and its separator, because
                        // nothing is added to the document until every cell has been built.
                        String signature = order.getClient_signature_photo().trim().replace("signature/", "signature/200/");

                        // The 3-column layout puts the client's signature on the left and the
                        // user's signature on the right, with the matching captions in the row
                        // beneath them.
                        table_sign.addCell(pdf.newCeldaImage(signature.trim(), context));
                        table_sign.addCell(pdf.newCeldaEmpty(1));
                        table_sign.addCell(pdf.newCeldaImage(ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim(), context));
                        table_sign.addCell(pdf.newCelda8(R.string.firm, Element.ALIGN_CENTER, 1));
                        table_sign.addCell(pdf.newCeldaEmpty(1));
                        table_sign.addCell(pdf.newCelda8(R.string.pdf_user_signature, Element.ALIGN_CENTER, 1));

                        doc.add(table_sign);

                        doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                    } catch (Exception ignored) {
                    }

                    doc.add(new Paragraph(" "));
                    // The company trade number is always printed in 6-point type after the
                    // signature block, whether or not the signatures were drawn.
                    doc.add(new Paragraph(GlobalContext.getInstance().getCompany().getTrade_number(), pdf.helvetica_6));

                    // The QR tracking block needs the "show_qr_tracking" permission. Its heading
                    // is chosen by company type: vehicle for 1 and 3, bike for 2 and 4, motorcycle
                    // for 5 and 6. Any other type adds nothing.
                    if (PermissionUser.isPermission("show_qr_tracking")) {
                        switch (Config.COMPANY_TYPE_BIKE) {
                            case 1:
                            case 3:
                                getHash_key(doc, R.string.check_status_vehicle_online);
                                break;
                            case 2:
                            case 4:
                                getHash_key(doc, R.string.check_status_bike_online);
                                break;
                            case 5:
                            case 6:
                                getHash_key(doc, R.string.check_status_motorcycle_online);
                                break;
                        }
                    }

                    // The document must be closed before the success callback, so that the PDF is
                    // complete when the listener receives the order.
                    doc.close();
                    listener.getOrderListener(order);
                    break;
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException, raised when the output file cannot be opened for writing, is
            // reported as a permission problem rather than a general failure.
            e.printStackTrace();
            listener.getOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Any other exception reports failure. This also covers an exception thrown by the
            // success callback itself, so in that case both callbacks are called.
            e.printStackTrace();
            listener.getOrderListenerFail();
        } finally {
            // The output stream is closed on every path, and an error while closing is ignored, so
            // it cannot replace the callback that was already sent.
            if (fos != null)
                try { fos.close(); } catch (IOException ignored) { }
        }

        return null;
    }

    /**
     * Adds the online-status section: a blue link whose text is the given title in upper case,
     * pointing to the diagnostic URL built from the order's hash key. After it come a QR table
     * encoding the same URL, a separator and the footer message. The company name in that message
     * comes from Config.getCompany(), not from the company passed to this task.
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

        // If each image cell takes one column, the drawable and the QR code use 2 of the 5 columns
        // and the message spans the remaining 3.
        PdfPTable table_qr = new PdfPTable(5);
        table_qr.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_qr.setWidthPercentage(100f);

        table_qr.addCell(pdf.image_drawable(R.drawable.talleralpha_qr, Element.ALIGN_CENTER));
        table_qr.addCell(pdf.image_qr(new GenerateQR(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, url, context));
        table_qr.addCell(pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        doc.add(table_qr);

        doc.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));

        doc.add(new Paragraph(String.format(pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), pdf.helvetica_8));
    }

    /**
     * Fills the car or motorcycle rows as label and value pairs, two pairs per 6-column row.
     */
    private void vehicleDetail(PdfPTable table_car_data_body) {
        table_car_data_body.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        table_car_data_body.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

        table_car_data_body.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

        // Non-carwash orders print 12 pairs (6 rows) of mechanical data. Module 3 then adds a
        // color-code pair plus 3 empty columns; without it, a 6-column empty cell fills a blank
        // row. A carwash order prints only brand, model and style, and the 3 empty columns
        // complete the style row.
        if (!order.is_carwash()) {
            table_car_data_body.addCell(pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.getColorVehicle(2, order.getVehicle().getColor(), pdf.helvetica_8));

            table_car_data_body.addCell(pdf.newCelda8(order.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(order.getKilometers()), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getFuel() + "%", 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.fuel_type_pdf, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_fuel().getName(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.trasmission_pdf, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getVehicle_transmission().getName(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.chassis_number_pdf, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getChassis(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.temperature_ac_celsius, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(String.valueOf(order.getTemperature()), 2, Element.ALIGN_LEFT));

            if (GlobalContext.getInstance().getCompany().isModule(3)) {
                table_car_data_body.addCell(pdf.newCelda8(R.string.color_code, 1, Element.ALIGN_LEFT));
                table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getCode_color(), 2, Element.ALIGN_LEFT));
                table_car_data_body.addCell(pdf.newCeldaEmpty(3));
            } else
                table_car_data_body.addCell(pdf.newCeldaEmpty(6));
        } else {
            table_car_data_body.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getBrand(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.prompt_model, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));

            table_car_data_body.addCell(pdf.newCelda8(R.string.style, 1, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaBorderBottom(order.getVehicle().getStyle_name(), 2, Element.ALIGN_LEFT));
            table_car_data_body.addCell(pdf.newCeldaEmpty(3));
        }
    }

    /**
     * The three outcomes of a run. The success callback receives the same order passed to the
     * constructor.
     */
    public interface GetOrderListener {
        public void getOrderListenerFail();

        public void getOrderListener(RepairOrder order);

        public void getOrderListenerPermissionDenied();
    }

    /**
     * Page event that writes the fixed footer text in 7-point italics at the end of each page.
     */
    class PdfFooter extends PdfPageEventHelper {
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7f, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // The x position is the centre of the text area. With iText's default margins of 36
            // points on an A4 page 595 points wide, left() is 36 and right() is 559, so x = 523 /
            // 2 + 36 = 297.5, the middle of the page. The y position is 10 points below the bottom
            // margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER,
                    new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(), document.bottom() - 10, 0);
        }
    }
}
