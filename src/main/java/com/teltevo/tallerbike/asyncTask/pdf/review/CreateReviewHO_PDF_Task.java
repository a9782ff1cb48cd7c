/*
 * Builds an A4 PDF report for a bicycle review on a background thread and writes it to a file
 * named review.pdf. createPDF stacks iText tables in a fixed order: a bordered header with the
 * company logo, company details and the review number, date and time; then client data, vehicle
 * data with a drawing placed at a fixed position, a status legend, one block per service that has
 * items, and an optional observation. A page event draws the review number as a footer on every
 * page. The outcome goes to the OnCreateReviewPDF listener: success with the review, a permission
 * callback when the file cannot be opened, or a generic failure.
 */
package com.teltevo.tallerbike.asyncTask.pdf.review;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.review.OnCreateReviewPDF;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.Vehicle.Vehicle;
import com.teltevo.tallerbike.model.client.Client;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.review.Review;
import com.teltevo.tallerbike.model.review.ReviewService;
import com.teltevo.tallerbike.model.review.ReviewServiceItem;
import com.teltevo.tallerbike.model.service.Service;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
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

/**
 * AsyncTask whose doInBackground does all the work; the listener callbacks are made from the
 * worker thread that runs createPDF, not from the UI thread.
 */
public class CreateReviewHO_PDF_Task extends AsyncTask {

    /**
     * Cell and font factory shared by every section and by the footer text; its fonts and colours
     * give the report its look.
     */
    private PDF_HelperUtility pdf;
    private OnCreateReviewPDF listener;
    /**
     * Read once, when the task object is created, so later changes to the global company are not
     * seen by a task that was already built.
     */
    private Company company = GlobalContext.getInstance().getCompany();
    private Client client;
    private Vehicle vehicle;
    private Review review;
    /**
     * Set once from the "seepricespdf" permission and passed to each service block to choose
     * whether prices are printed.
     */
    private Boolean seePrices;
    private Context context;

    /**
     * The review must be non-null, because its vehicle and client are read here; neither of those
     * is checked for null, yet both are read while the tables are built.
     */
    public CreateReviewHO_PDF_Task(Review review, OnCreateReviewPDF listener,Context context) {
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.review = review;
        this.vehicle = review.getVehicle();
        this.client = review.getClient();
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.context = context;
    }

    /**
     * Returns null, so anything watching the task's result learns the outcome only through the
     * listener.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        createPDF();
        return null;
    }

    /**
     * Each section is a table or element added to the document in turn, and the order of the
     * document.add calls is the order on the page. Success is reported only after document.close,
     * so the file is complete when onReviewSuccess runs.
     */
    private void createPDF() {
        File myFile = null;
        FileOutputStream fos = null;
        try {
            Document document = new Document(PageSize.A4);
            // The same name is used on every run, so a new report replaces the contents of the
            // earlier one.
            myFile = FileUtility.newFile("review.pdf");
            fos = new FileOutputStream(myFile);
            PdfWriter writer = PdfWriter.getInstance(document, fos);
            document.open();
            // Registered before any page ends, so onEndPage draws the footer on the first page and
            // on every later one.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, String.valueOf(review.getReview_number()))));
            //*******************HEADER ***********************//
            PdfPTable header = new PdfPTable(6);
            // Six columns: logo (1) + company details (3) + review box (2) make exactly one full
            // row, so no cell is dropped.
            header.setHorizontalAlignment(Element.ALIGN_LEFT);
            header.setWidthPercentage(100);

            PdfPCell company_logo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(),1,pdf.BASE_TRANSPARENT,context);
            company_logo.setBorderWidthBottom(1f);
            company_logo.setBorderWidthTop(1f);
            company_logo.setBorderWidthLeft(1f);
            // The right border is left off here, and the left and right borders of the details
            // cell are off as well, so the three cells draw one outer box instead of separate
            // frames.
            company_logo.setBorderWidthRight(0f);
            header.addCell(company_logo);

            //Company Detail
            PdfPTable company_detail = new PdfPTable(1);
            company_detail.setHorizontalAlignment(Element.ALIGN_CENTER);
            company_detail.setWidthPercentage(100);

            company_detail.addCell(pdf.newCelda(company.getName(), Element.ALIGN_CENTER, 1, pdf.helveticaBold_8));
            // The legal ID label comes from the global settings, not from a string resource, and
            // is joined to the company value with a single space.
            company_detail.addCell(pdf.newCelda8(
                    GlobalContext.getInstance().getSetting().getLbl_ced_juridical() +" "+ company.getCed_juridical(),
                    Element.ALIGN_CENTER, 1));

            // Example: main "111" and second "222" give " 111  |  222"; with no second phone both
            // the separator and the number become empty, leaving " 111" followed by blank spaces.
            company_detail.addCell(pdf.newCelda8(R.string.company_phone,
                    String.format(" %s  %s  %s",
                            company.getMain_phone(),
                            (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())) ? "" : "|",
                            (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone())) ? "" : company.getSecond_phone()),
                    Element.ALIGN_CENTER));
            // Cell phone, website, email and slogan rows appear only when the value is non-empty,
            // so the height of the details column changes from company to company.
            if(!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                company_detail.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone() , Element.ALIGN_CENTER));

            if(!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                company_detail.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), Element.ALIGN_CENTER,1));

            if(!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                company_detail.addCell(pdf.newCelda8(R.string.company_email, ": "+company.getEmail(), Element.ALIGN_CENTER,1));

            company_detail.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));

            if(!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                company_detail.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), Element.ALIGN_CENTER,1));

            //add company detail
            PdfPCell company_detail_cell = new PdfPCell(company_detail);
            // Spans three of the header's six columns, the widest part of the row.
            company_detail_cell.setColspan(3);
            company_detail_cell.setBorderWidthBottom(1f);
            company_detail_cell.setBorderWidthTop(1f);
            company_detail_cell.setBorderWidthLeft(0f);
            company_detail_cell.setBorderWidthRight(0f);
            company_detail_cell.setBorderColor(pdf.BASE_BLUE);
            company_detail_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            header.addCell(company_detail_cell);

            //REVIEW
            PdfPTable box_detail = new PdfPTable(1);
            box_detail.setHorizontalAlignment(Element.ALIGN_CENTER);
            box_detail.setWidthPercentage(100);

            box_detail.addCell(pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
            box_detail.addCell(pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
            // The review number is printed in the red bold font so that it stands out from the
            // other lines in the box.
            box_detail.addCell(pdf.newCelda(R.string.number, String.valueOf(this.review.getReview_number()), Element.ALIGN_CENTER, 2, pdf.helveticaRedBold_6));
            // Date and time are both formatted from the same created_at value, using separate date
            // and 12-hour time patterns.
            box_detail.addCell(pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(this.review.getCreated_at()), Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));
            box_detail.addCell(pdf.newCelda(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(this.review.getCreated_at()), Element.ALIGN_CENTER, 2, pdf.helveticaBold_6));

            //add box detail
            PdfPCell box_detail_cell = new PdfPCell(box_detail);
            box_detail_cell.setBorderWidthBottom(1f);
            box_detail_cell.setBorderWidthTop(1f);
            box_detail_cell.setBorderWidthLeft(0f);
            box_detail_cell.setBorderWidthRight(1f);
            // Takes the last two columns, completing the 1+3+2 header row.
            box_detail_cell.setColspan(2);
            box_detail_cell.setBorderColor(pdf.BASE_BLUE);
            box_detail_cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            header.addCell(box_detail_cell);
            //**************************************************//
            document.add(header);
            //**************** Client PDF **********************//
            PdfPTable client_pdf = new PdfPTable(9);
            // Nine columns: each label cell spans 1 and each value cell spans 2, so name, cell
            // phone and email (3 × 3) fill one row.
            client_pdf.setHorizontalAlignment(Element.ALIGN_LEFT);
            client_pdf.setWidthPercentage(100);
            client_pdf.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            client_pdf.addCell(pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT));
            // Value cells use a bottom-border variant, which draws an underline beneath each
            // filled-in value.
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            client_pdf.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT));
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            client_pdf.addCell(pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT));
            client_pdf.addCell(pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
            document.add(client_pdf);

            //**************** VEHICLE PDF **********************//
            // This report always uses the bicycle layout
            final int vehicleTypeId = 2;
            switch (vehicleTypeId) {
                case 1: //autos
                case 3: //minuvan
                    PdfPTable auto_vehicle_data = new PdfPTable(9);
                    auto_vehicle_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                    auto_vehicle_data.setWidthPercentage(100);
                    auto_vehicle_data.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetail(document, auto_vehicle_data);
                    break;

                case 5: //Moto
                case 6: //CUADRIMOTO
                    PdfPTable moto_vehicle_data = new PdfPTable(9);
                    moto_vehicle_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                    moto_vehicle_data.setWidthPercentage(100);
                    moto_vehicle_data.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetail(document, moto_vehicle_data);
                    break;

                case 2: //Bicicleta
                case 4: //Bicicleta eletrica
                    PdfPTable bicycle_vehicle_data = new PdfPTable(9);
                    bicycle_vehicle_data.setHorizontalAlignment(Element.ALIGN_LEFT);
                    bicycle_vehicle_data.setWidthPercentage(100);
                    bicycle_vehicle_data.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    // Brand and model take 1+2+1+2 = 6 of the nine columns; the empty cell of
                    // width 3 below fills the rest of the row.
                    bicycle_vehicle_data.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                    bicycle_vehicle_data.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    bicycle_vehicle_data.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                    bicycle_vehicle_data.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
                    bicycle_vehicle_data.addCell(pdf.newCeldaEmpty(3));
                    document.add(bicycle_vehicle_data);
                    break;
            }

            switch (vehicleTypeId) {
                case 2: //Bicicleta
                case 4: //Bicicleta eletrica
                    Image bike_image = pdf.image_checked(R.drawable.bike);
                    // Absolute position in points from the lower-left corner of the page, so the
                    // drawing is placed on top of the content rather than in the flow, whatever
                    // the page holds at that point.
                    bike_image.setAbsolutePosition(150, 290);
                    bike_image.setWidthPercentage(10);
                    // Scaling to 35% sets the drawn size; the width percentage only matters for
                    // images added in the flow.
                    bike_image.scalePercent(35);
                    document.add(bike_image);
                    break;

                case 1: //autos
                case 3: //minuvan
                    Image car_image = pdf.image_checked(R.drawable.car);
                    car_image.setAbsolutePosition(150, 290);
                    car_image.setWidthPercentage(10);
                    car_image.scalePercent(35);
                    document.add(car_image);
                    break;

                case 5: //Moto
                case 6: //CUADRIMOTO
                    Image moto_image = pdf.image_checked(R.drawable.moto_review);
                    moto_image.setAbsolutePosition(150, 290);
                    moto_image.setWidthPercentage(10);
                    moto_image.scalePercent(35);
                    document.add(moto_image);
                    break;
            }


            //STATUS
            PdfPTable status_table = new PdfPTable(40);
            // Forty columns so that the four legend groups fit in one row: each group is icon (2)
            // + text (5) + spacer (3) = 10, and 4 × 10 = 40.
            status_table.setHorizontalAlignment(Element.ALIGN_LEFT);
            status_table.setWidthPercentage(100);
            status_table.addCell(pdf.newCelda(R.string.status_review, 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            status_table.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            status_table.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            status_table.addCell(pdf.newCeldaEmpty(3));

            status_table.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            status_table.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            status_table.addCell(pdf.newCeldaEmpty(3));

            status_table.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            status_table.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            status_table.addCell(pdf.newCeldaEmpty(3));

            status_table.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            status_table.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            status_table.addCell(pdf.newCeldaEmpty(3));

            // The package name, when present, takes a full row of its own under the legend, in the
            // same style as the section title.
            if (!Utility.IS_EMPTY_OR_NULL(review.getReview_package())) {
                status_table.addCell(pdf.newCelda(review.getReview_package(), 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
            }
            document.add(status_table);
            // A 0.5-point line across the full width closes the status section.
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));

            //*********************SERVICES PDF************************//
            document.add(new Paragraph(" "));
            // Two columns, so the service blocks are laid out in pairs, side by side.
            PdfPTable service_pdf = new PdfPTable(2);
            service_pdf.setHorizontalAlignment(Element.ALIGN_LEFT);
            service_pdf.setWidthPercentage(100);
            // Counts only the services that produced a block; the count decides whether the grid
            // needs padding.
            int count = 0;
            if (review.getServices() != null) {

                // First pass: every item of every service gets its price_iva from
                // CALCULATE_PRICE_IVA before any block is built. The items are changed in place,
                // so the review later passed to onReviewSuccess carries these values.
                for (ReviewService orderService : review.getServices()) {
                    if (orderService.getService_item() != null) {
                        for (ReviewServiceItem orderServiceItem : orderService.getService_item()) {
                            orderServiceItem.setPrice_iva(Utility.CALCULATE_PRICE_IVA(orderServiceItem.getTax_list(), orderServiceItem.getPrice(), orderServiceItem.isApply_iva()));
                        }
                    }
                }

                for (ReviewService orderService : review.getServices()) {
                    if (orderService.getService_item() != null) {
                        // Services with a null or empty item list get no block and do not raise
                        // the count.
                        if (orderService.getService_item().size() > 0) {
                            // The 7 is passed through to the helper as given, and seePrices
                            // controls whether prices appear in the block.
                            service_pdf.addCell(pdf.loadItemsRV_VIVAS(orderService, 7, seePrices));
                            count++;
                        }
                    }
                }
                // iText leaves out a table row that is not complete; with 3 blocks the count is
                // odd, so one empty cell makes 4 cells, or two full rows, and the third block is
                // kept.
                if (count % 2 != 0) {
                    service_pdf.addCell(pdf.newCeldaEmpty(1));
                }
                document.add(service_pdf);
            }

            // The observation table is added only when there is text, with a blank paragraph
            // before it for spacing.
            if (!Utility.IS_EMPTY_OR_NULL(review.getObservation())) {
                document.add(new Paragraph(" "));
                //*********************OBSERVATION************************//
                PdfPTable table_observation = new PdfPTable(1);
                table_observation.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_observation.setWidthPercentage(100);
                // The leading newline puts the observation text on the line below its label,
                // inside the same bordered cell.
                table_observation.addCell(pdf.newCeldaBorder_8(R.string.observation, "\n" + review.getObservation()));
                document.add(table_observation);
            }
            // Closing writes out the last page, which fires the footer for that page, and finishes
            // the PDF before the listener is told it succeeded.
            document.close();
            this.listener.onReviewSuccess(review);
        } catch (FileNotFoundException e) {
            // Opening the output stream throws FileNotFoundException when the file cannot be
            // created or written, and this case is reported to the listener as a permission
            // problem.
            e.printStackTrace();
            listener.onOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Any other error, including a DocumentException from iText, goes to onReviewFail; in
            // both catch blocks the success callback is not made.
            listener.onReviewFail();
            e.printStackTrace();
        } finally {
            // The stream is closed whether the build succeeded or failed; an error while closing
            // is ignored so that it cannot replace the result already reported.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Appends year, plate and chassis (9 columns), then brand, model, fuel and distance (12
     * columns), then a 6-column empty cell, giving 27 cells of width = three full 9-column rows;
     * the table is added to the document here.
     */
    private void vehicleDetail(Document document, PdfPTable table) throws DocumentException {
        table.addCell(pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 is printed as an empty value rather than "0".
        table.addCell(pdf.newCeldaBorderBottom(String.valueOf((vehicle.getYear() == 0) ? "" : vehicle.getYear()), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        table.addCell(pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        table.addCell(pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        table.addCell(pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        table.addCell(pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8));

        table.addCell(pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT));
        // The fuel level is printed as given with a percent sign, for example 75 becomes "75%".
        table.addCell(pdf.newCeldaBorderBottom(review.getFuel_level() + "%", 2, Element.ALIGN_LEFT, pdf.helvetica_8));
        // The label follows the review's is_miles flag, while the number below is the same
        // kilometers field formatted by NUMBER_FORMAT, with no unit conversion.
        table.addCell(pdf.newCelda8(((review.is_miles()) ? R.string.miles_pdf : R.string.kilometers), 1, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(review.getKilometers()), 2, Element.ALIGN_LEFT));
        table.addCell(pdf.newCeldaEmpty(6));
        document.add(table);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    //Private class for modify document and add footer
    class PdfFooter extends PdfPageEventHelper {
        /**
         * A 7-point italic font; with the UNDEFINED family the actual typeface is left to iText.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // X is the centre of the text area: on A4 (595 pt wide) with 36 pt margins, (559 − 36)
            // / 2 + 36 = 297.5. Y sits 10 pt below the bottom margin, so the footer never overlaps
            // the body content.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }

    /**
     * Returns the entry whose id matches serviceId, or a new empty Service when the list is null
     * or has no match.
     */
    public com.teltevo.tallerbike.model.service.Service getService(ArrayList<com.teltevo.tallerbike.model.service.Service> servicesList, int serviceId) {
        com.teltevo.tallerbike.model.service.Service sv = new com.teltevo.tallerbike.model.service.Service();
        if (servicesList != null) {
            for (com.teltevo.tallerbike.model.service.Service s : servicesList) {
                // The loop does not stop at the first match, so if ids repeat, the last matching
                // entry is the one returned.
                if (s.getId() == serviceId) {
                    sv = s;
                }
            }
        }
        return sv;
    }
}
