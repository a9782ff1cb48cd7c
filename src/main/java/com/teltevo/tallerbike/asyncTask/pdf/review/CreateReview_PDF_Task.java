/*
 * Builds an A4 PDF report of a vehicle review on an AsyncTask worker thread and reports the
 * outcome through an OnCreateReviewPDF listener. The constructor captures the review, its vehicle
 * and client, and the company held by GlobalContext. doInBackground then runs createPDF, which
 * stacks iText tables built through PDF_HelperUtility cell builders: company header, client,
 * vehicle, status legend, service items and observation. A PdfFooter page event prints the review
 * number at the foot of each page. On failure the partly written file is closed and deleted, and
 * the listener gets a permission or a generic failure callback.
 */
package com.teltevo.tallerbike.asyncTask.pdf.review;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.review.OnCreateReviewPDF;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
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
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Document;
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
import java.util.ArrayList;

public class CreateReview_PDF_Task extends AsyncTask<Object, Object, Object> {

    /**
     * Receives the outcome callbacks; they are invoked from within doInBackground, so they run on
     * the worker thread rather than the UI thread.
     */
    private OnCreateReviewPDF listener;
    private PDF_HelperUtility pdf;
    private Review review;
    private Vehicle vehicle;
    private Client client;
    /**
     * Read once when the task object is created, so later changes to the global company do not
     * reach this PDF.
     */
    private Company company = GlobalContext.getInstance().getCompany();
    private Context context;

    /**
     * review must be non-null because its vehicle and client are read here. Those two may still be
     * null at this point, but createPDF dereferences them, and the resulting exception ends in
     * onReviewFail.
     */
    public CreateReview_PDF_Task(Review review, OnCreateReviewPDF listener, Context context) {
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.review = review;
        this.vehicle = review.getVehicle();
        this.client = review.getClient();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The return value is unused; results reach the caller through the listener from inside
        // createPDF, not through onPostExecute.
        createPDF();
        return null;
    }

    /**
     * iText flows each added table below the previous one, so the order of the documento.add calls
     * is the order on the page. The document, stream and file are declared outside the try so the
     * catch blocks can release them.
     */
    private void createPDF() {
        Document documento = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            documento = new Document(PageSize.A4);

            file = FileUtility.newFile("review.pdf");

            fos = new FileOutputStream(file);
            PdfWriter writer = PdfWriter.getInstance(documento, fos);

            documento.open();

            String str_review_num = String.valueOf(review.getReview_number());
            // Registered before any content is added, so onEndPage fires for every page, the first
            // included.
            writer.setPageEvent(new PdfFooter(pdf.getTextView(R.string.review_number, str_review_num)));

            PdfPCell celda;

            // Six columns in one row: the logo cell takes one, the company details cell three and
            // the review details cell two.
            PdfPTable tablaHeader = new PdfPTable(6);
            tablaHeader.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaHeader.setWidthPercentage(100);

            // Row 1 - 1 cell
            celda = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), Element.ALIGN_CENTER, pdf.BASE_TRANSPARENT, this.context);
            // The logo cell draws only top, bottom and left borders; the neighbouring cells close
            // the rest of the frame.
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(1f);
            celda.setBorderWidthRight(0f);
            tablaHeader.addCell(celda);

            // General info tables
            PdfPTable tabla = new PdfPTable(1);
            tabla.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla.setWidthPercentage(100);

            celda = pdf.newCelda(company.getName(), 1, Element.ALIGN_CENTER,pdf.helveticaBold_8);
            tabla.addCell(celda);

            celda = pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + ' ' + company.getCed_juridical(), 1, Element.ALIGN_CENTER);
            tabla.addCell(celda);

            // Second phone and separator appear only when a second phone exists, e.g. "2222" and
            // "3333" give " 2222  |  3333", while "2222" alone gives " 2222" followed by blanks.
            String phones = String.format(" %s  %s  %s",
                    company.getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|",
                    Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone());

            celda = pdf.newCelda8(R.string.company_phone,phones, Element.ALIGN_CENTER);
            tabla.addCell(celda);

            if (Utility.IS_EMPTY_OR_NULL(company.getCell_phone()) == false) {
                celda = pdf.newCelda8(R.string.cell_phone_pdf_long,company.getCell_phone(), Element.ALIGN_CENTER);
                tabla.addCell(celda);
            }

            if (Utility.IS_EMPTY_OR_NULL(company.getWebsite()) == false) {
                celda = pdf.newCelda8(R.string.company_web, company.getWebsite(), Element.ALIGN_CENTER, Element.ALIGN_CENTER);
                tabla.addCell(celda);
            }

            if (Utility.IS_EMPTY_OR_NULL(company.getEmail()) == false) {
                celda = pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), Element.ALIGN_CENTER, Element.ALIGN_CENTER);
                tabla.addCell(celda);
            }

            celda = pdf.newCelda8(R.string.address_company,company.getAddress(), Element.ALIGN_CENTER);
            tabla.addCell(celda);

            if (Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()) == false) {
                celda = pdf.newCeldaBold_10(R.string.our_slogan,": " + company.getInvoice_legend(), Element.ALIGN_CENTER, Element.ALIGN_CENTER);
                tabla.addCell(celda);
            }

            // The nested company table is wrapped as one cell spanning the three middle header
            // columns.
            celda = new PdfPCell(tabla);
            celda.setColspan(3);
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(0f);
            celda.setBorderWidthRight(0f);
            celda.setBorderColor(pdf.BASE_BLUE);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaHeader.addCell(celda);

            // Review Info - Header
            PdfPTable tablaPDF = new PdfPTable(1);
            tablaPDF.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaPDF.setWidthPercentage(100);

            // Labels and values are stacked in a one-column table that later spans the last two
            // header columns.
            celda = pdf.newCelda(pdf.getTextView(R.string.review).toUpperCase(), 1, Element.ALIGN_RIGHT, pdf.helveticaBold_6);
            tablaPDF.addCell(celda);
            celda = pdf.newCelda(pdf.getTextView(R.string.review_number).toUpperCase(), 1, Element.ALIGN_RIGHT,  pdf.helveticaBold_6);
            tablaPDF.addCell(celda);
            celda = pdf.newCelda(R.string.number, String.valueOf(review.getReview_number()), Element.ALIGN_CENTER,  Element.ALIGN_RIGHT, pdf.helveticaRedBold_6);
            tablaPDF.addCell(celda);
            celda = pdf.newCelda(R.string.date, PatternFormatUtility.GET_DATE_FORMAT(review.getCreated_at()),Element.ALIGN_CENTER, Element.ALIGN_RIGHT, pdf.helveticaBold_6);
            tablaPDF.addCell(celda);
            celda = pdf.newCelda(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(review.getCreated_at()),Element.ALIGN_CENTER, Element.ALIGN_RIGHT, pdf.helveticaBold_6);
            tablaPDF.addCell(celda);

            celda = new PdfPCell(tablaPDF);
            celda.setBorderWidthBottom(1f);
            celda.setBorderWidthTop(1f);
            celda.setBorderWidthLeft(0f);
            celda.setBorderWidthRight(1f);
            celda.setColspan(2);
            celda.setBorderColor(pdf.BASE_BLUE);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            tablaHeader.addCell(celda);

            documento.add(tablaHeader);

            //  TABLA (3) CLIENT
            PdfPTable tablaClient = new PdfPTable(9);
            tablaClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaClient.setWidthPercentage(100);

            tablaClient.addCell(pdf.newCelda(R.string.prompt_client, 12, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            celda = pdf.newCelda8(R.string.name_pdf, 1, Element.ALIGN_LEFT);
            tablaClient.addCell(celda);
            celda = pdf.newCeldaBorderBottom(client.getName(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
            tablaClient.addCell(celda);

            celda = pdf.newCelda8(R.string.cell_phone_pdf_long, 1, Element.ALIGN_LEFT);
            tablaClient.addCell(celda);
            celda = pdf.newCeldaBorderBottom(client.getWhatsapp_number(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
            tablaClient.addCell(celda);

            celda = pdf.newCelda8(R.string.email, 1, Element.ALIGN_LEFT);
            tablaClient.addCell(celda);
            celda = pdf.newCeldaBorderBottom(client.getEmail(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
            tablaClient.addCell(celda);

            documento.add(tablaClient);

            //  TABLA (4) VEHICLE
            PdfPTable tablaVehicle = new PdfPTable(9);
            tablaVehicle.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaVehicle.setWidthPercentage(100);

            // Vehicle type codes: 1/3 car, 2/4 bicycle, 5/6 motorcycle; this build always uses the bicycle layout
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                    tablaVehicle.addCell(pdf.newCelda(R.string.car_details, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(tablaVehicle);
                    break;

                case 5:
                case 6:
                    tablaVehicle.addCell(pdf.newCelda(R.string.details_motorcycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));
                    vehicleDetails(tablaVehicle);
                    break;

                // Brand and model pairs take three columns each, and the three-column blank cell
                // completes the nine-column row.
                case 2:
                case 4:
                    tablaVehicle.addCell(pdf.newCelda(R.string.details_bicycle, 9, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

                    celda = pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT);
                    tablaVehicle.addCell(celda);
                    celda = pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
                    tablaVehicle.addCell(celda);

                    celda = pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT);
                    tablaVehicle.addCell(celda);
                    celda = pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
                    tablaVehicle.addCell(celda);

                    celda = pdf.newCeldaEmpty(3);
                    tablaVehicle.addCell(celda);
                    break;
            }

            // If the configured type matches none of the cases, this table is added with no cells
            // at all.
            documento.add(tablaVehicle);

            // TABLA (5) - STATUS
            PdfPTable tablaStatus = new PdfPTable(40);
            tablaStatus.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaStatus.setWidthPercentage(100);

            tablaStatus.addCell(pdf.newCelda(R.string.status_review,40,pdf.BASE_BLUE, pdf.helveticaBoldWhite_8));

            tablaStatus.addCell(pdf.image_drawable(R.drawable.ic_check_green, 2));
            tablaStatus.addCell(pdf.newCelda8(R.string.does_not_require_attention_pdf, 5, Element.ALIGN_LEFT));
            tablaStatus.addCell(pdf.newCeldaEmpty(3));

            tablaStatus.addCell(pdf.image_drawable(R.drawable.ic_check_orange, 2));
            tablaStatus.addCell(pdf.newCelda8(R.string.future_attention_pdf, 5, Element.ALIGN_LEFT));
            tablaStatus.addCell(pdf.newCeldaEmpty(3));

            tablaStatus.addCell(pdf.image_drawable(R.drawable.ic_check_red, 2));
            tablaStatus.addCell(pdf.newCelda8(R.string.inmediate_attention_pdf, 5, Element.ALIGN_LEFT));
            tablaStatus.addCell(pdf.newCeldaEmpty(3));

            tablaStatus.addCell(pdf.image_drawable(R.drawable.ic_check_blue, 2));
            tablaStatus.addCell(pdf.newCelda8(R.string.does_not_have, 5, Element.ALIGN_LEFT));
            tablaStatus.addCell(pdf.newCeldaEmpty(3));

            // The package name gets its own full-width row only when it is non-empty.
            if (Utility.IS_EMPTY_OR_NULL(review.getReview_package()) == false) {
                celda = pdf.newCelda(review.getReview_package(), 40, pdf.BASE_BLUE, pdf.helveticaBoldWhite_8);
                tablaStatus.addCell(celda);
            }

            documento.add(tablaStatus);

            // A thin full-width rule plus a blank paragraph separate the status legend from the
            // items grid.
            documento.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, 0));
            documento.add(new Paragraph(" "));

            // TABLA (6) - ITEMS
            PdfPTable tablaItems = new PdfPTable(4);
            tablaItems.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablaItems.setWidthPercentage(100);

            // With a null service list the items table is not added at all; an empty list still
            // adds a grid of blank cells.
            if (review.getServices() != null) {

                for(ReviewService service: review.getServices()){
                    if(service.getService_item() != null){
                        for(ReviewServiceItem item: service.getService_item()){
                            // Fills price_iva on each item of each service before any service is
                            // rendered. Items are mutated in place, so the review later passed to
                            // onReviewSuccess carries these values.
                            item.setPrice_iva(Utility.CALCULATE_PRICE_IVA(item.getTax_list(), item.getPrice(), item.isApply_iva()));
                        }
                    }
                }

                if (review.getServices().size() > 0) {
                    celda = pdf.loadItemsRV(review.getServices().get(0), 7);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 1) {
                    celda = pdf.loadItemsRV(review.getServices().get(1), 7);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 2) {
                    celda = pdf.loadItemsRV(review.getServices().get(2), 7);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 3) {
                    celda = pdf.loadItemsRV(review.getServices().get(3), 7);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                // These three blanks occupy the left of the second row, which pushes service 4
                // into its rightmost column.
                celda = pdf.newCeldaEmpty(1);
                tablaItems.addCell(celda);
                celda = pdf.newCeldaEmpty(1);
                tablaItems.addCell(celda);
                celda = pdf.newCeldaEmpty(1);
                tablaItems.addCell(celda);

                if (review.getServices().size() > 4) {
                    celda = pdf.loadItemsRV(review.getServices().get(4), 7);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 5) {
                    celda = pdf.loadItemsRV(review.getServices().get(5), 6);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 6) {
                    celda = pdf.loadItemsRV(review.getServices().get(6), 6);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 7) {
                    celda = pdf.loadItemsRV(review.getServices().get(7), 6);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                if (review.getServices().size() > 8) {
                    celda = pdf.loadItemsRV(review.getServices().get(8), 6);
                } else {
                    celda = pdf.newCeldaEmpty(1);
                }
                tablaItems.addCell(celda);

                documento.add(tablaItems);
            }

            Image imgCheck;

            // The drawing is placed at fixed page coordinates (x 150, y 290 points from the
            // bottom-left corner) instead of flowing with the tables; with no matching case no
            // drawing is added.
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                    imgCheck = pdf.image_checked(R.drawable.car);
                    imgCheck.setAbsolutePosition(150, 290);
                    imgCheck.setWidthPercentage(10);
                    // Draws the image at 35% of its intrinsic size.
                    imgCheck.scalePercent(35);
                    documento.add(imgCheck);
                    break;

                case 2:
                case 4:
                    imgCheck = pdf.image_checked(R.drawable.bike);
                    imgCheck.setAbsolutePosition(150, 290);
                    imgCheck.setWidthPercentage(10);
                    imgCheck.scalePercent(35);
                    documento.add(imgCheck);
                    break;

                case 5:
                case 6:
                    imgCheck = pdf.image_checked(R.drawable.moto_review);
                    imgCheck.setAbsolutePosition(150, 290);
                    imgCheck.setWidthPercentage(10);
                    imgCheck.scalePercent(35);
                    documento.add(imgCheck);
                    break;
            }

            // The observation block, with a blank paragraph above it, appears only when the
            // observation text is non-empty.
            if (Utility.IS_EMPTY_OR_NULL(review.getObservation()) == false) {
                documento.add(new Paragraph(" "));

                PdfPTable tablaObservation = new PdfPTable(1);
                tablaObservation.setHorizontalAlignment(Element.ALIGN_LEFT);
                tablaObservation.setWidthPercentage(100);

                celda = pdf.newCeldaBorder_8(R.string.observation, "\n" + review.getObservation());
                tablaObservation.addCell(celda);

                documento.add(tablaObservation);
            }

            // Closing finishes the last page, which fires the footer once more, and completes the
            // file; success is reported only after this.
            documento.close();

            // An exception thrown by this callback is caught by the generic handler below, which
            // deletes the finished file and then calls onReviewFail.
            listener.onReviewSuccess(review);

        } catch (FileNotFoundException e) {
            // FileNotFoundException arises when the output stream cannot be opened, and it is
            // reported as a storage permission problem instead of a generic failure.
            e.printStackTrace();
            closeQuietly(documento, fos, file);
            listener.onOrderListenerPermissionDenied();
        } catch (Exception e) {
            // Any other error, including a null client or vehicle, releases resources and deletes
            // the partial file before reporting failure.
            closeQuietly(documento, fos, file);
            listener.onReviewFail();
            e.printStackTrace();
        }

    }

    /**
     * Closes the document before the stream because closing the document writes through the
     * PdfWriter into that stream. Each close has its own try, so a failure in one does not skip
     * the next, and the file is deleted last so no incomplete PDF remains.
     */
    private void closeQuietly(Document documento, FileOutputStream fos, File file) {
        try {
            if (documento != null && documento.isOpen()) documento.close();
        } catch (Exception ignored) {
        }
        try {
            if (fos != null) fos.close();
        } catch (Exception ignored) {
        }
        if (file != null) file.delete();
    }

    /**
     * Adds seven label/value pairs of three columns each (21 cells) plus a six-column blank cell,
     * giving exactly three nine-column rows.
     */
    private void vehicleDetails(PdfPTable tablaVehicle) {
        PdfPCell celda;

        celda = pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        // A year of 0 is printed blank; any other year is printed as its number, e.g. 2015 gives
        // "2015".
        celda = pdf.newCeldaBorderBottom(String.valueOf(vehicle.getYear() == 0 ? "" : vehicle.getYear()),
                2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        celda = pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        celda = pdf.newCeldaBorderBottom(vehicle.getPlaque(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        celda = pdf.newCelda8(R.string.chassis_pdf, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        celda = pdf.newCeldaBorderBottom(vehicle.getChassis(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        celda = pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        celda = pdf.newCeldaBorderBottom(vehicle.getBrand_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        celda = pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        celda = pdf.newCeldaBorderBottom(vehicle.getModel_name(), 2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        celda = pdf.newCelda8(R.string.short_fuel_quantity_pdf, 1, Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        // Fuel level is printed with a percent sign, e.g. 75 gives "75%".
        celda = pdf.newCeldaBorderBottom(review.getFuel_level() + "%", 2, Element.ALIGN_LEFT, pdf.helvetica_8);
        tablaVehicle.addCell(celda);

        // Only the label switches between miles and kilometres; the stored value is formatted
        // as-is, with no unit conversion.
        celda = pdf.newCelda8(review.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1,
                Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);
        celda = pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(review.getKilometers()), 2,
                Element.ALIGN_LEFT);
        tablaVehicle.addCell(celda);

        celda = pdf.newCeldaEmpty(6);
        tablaVehicle.addCell(celda);
    }

    // =========================================================================
    // items
    // =========================================================================

    public Service getService(ArrayList<Service> arrayList, int id) {
        // Linear scan with no break, so with duplicate ids the last match wins: ids [3, 5, 3] and
        // id 3 return the third element. When nothing matches or the list is null, a fresh empty
        // Service is returned, never null.
        Service objeto = new Service();
        if (arrayList != null) {
            for (Service o : arrayList) {
                if (o.getId() == id)
                    objeto = o;
            }
        }

        return objeto;
    }


    // =========================================================================
    // Footer - PDF
    // =========================================================================

    class PdfFooter extends PdfPageEventHelper {
        /**
         * Text printed at the foot of each page; createPDF passes the review-number label.
         */
        String footer_text;
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Centres the text horizontally in the text area, 10 points below the bottom margin.
            // For A4 with iText's default 36-point margins, left() is 36 and right() is 559, so x
            // = 523 / 2 + 36 = 297.5, the middle of the 595-point page, and y = 36 − 10 = 26.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);

        }
    }
}
