/*
 * Renders one Invoice as an A4 PDF with iText and reports the outcome to a listener.
 * doInBackground does all the work on the AsyncTask worker thread. It reads the invoice together
 * with the shared company and setting objects from GlobalContext, then adds blocks to the Document
 * top to bottom in this order: header, client and vehicle data, item tables, totals footer,
 * country-specific notes, observations, terms, signatures, the electronic-billing QR and the
 * tracking link. PDF_HelperUtility builds most cells, and the seePrices flag, read once in the
 * constructor, decides whether amounts are printed or replaced by a placeholder text. The invoice
 * object is modified on the way, because some painting items are moved into a second list.
 * onCreatePdf or onCreatePdfError is called directly from the worker thread, and onPostExecute
 * does nothing.
 */
package com.teltevo.tallerbike.asyncTask.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.invoice.Invoice;
import com.teltevo.tallerbike.model.invoice.InvoiceItem;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.GenerateQR;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Anchor;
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
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Raw AsyncTask whose parameters and result are unused: doInBackground ignores params and returns
 * null, so callers learn the result only through OnCreateInvoice_PDF_Listener.
 */
public class CreateInvoice_PDF_Task extends AsyncTask {


    /**
     * Source of every invoice-specific value on the page; it is also mutated while rendering,
     * because its painting items are split into two lists.
     */
    private Invoice invoice;
    /**
     * Receives exactly one callback per run, either success or error, invoked on the background
     * thread.
     */
    private OnCreateInvoice_PDF_Listener listener;
    /**
     * Captured once at construction, so a permission change after the task is created has no
     * effect on this run; when false every amount cell shows the R.string.lines text instead of a
     * formatted currency value.
     */
    private final boolean seePrices;
    /**
     * Cell and font factory used for nearly every table cell, text lookup and colour on the page.
     */
    private PDF_HelperUtility pdf;
    /**
     * QR generator reused for the electronic-billing block; the tracking block builds its own
     * GenerateQR instance instead.
     */
    private GenerateQR qr;
    /**
     * Needed by Glide for the signature downloads and passed to the helper for the logo and QR
     * images.
     */
    private Context context;

    /**
     * Stores the collaborators and evaluates the "seepricespdf" permission immediately; nothing is
     * rendered until the task executes.
     */
    public CreateInvoice_PDF_Task(OnCreateInvoice_PDF_Listener listener, Invoice invoice, Context context) {
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.invoice = invoice;
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.qr = new GenerateQR();
        this.context  = context;
    }

    /**
     * Builds the whole PDF in one pass. Each block is added to the open Document before the next
     * is created, so the order of document.add calls is the page order. Any exception outside the
     * inner try blocks aborts the run and goes to onCreatePdfError; the inner blocks cover the
     * signature images and the electronic-billing table and let rendering continue.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        FileOutputStream out = null;
        try {

            Document document = new Document(PageSize.A4);
            // The file is always obtained under the same name, so each run overwrites or replaces
            // the previous invoice PDF that FileUtility resolves for that name.
            File file = FileUtility.newFile("factura.pdf");

            out = new FileOutputStream(file);
            PdfWriter writer =PdfWriter.getInstance(document, out);

            // The document must be open before any content is added; iText rejects add calls on an
            // unopened document.
            document.open();

            String invoice_num = "";
            // The displayed number is the company invoice prefix followed by the invoice number,
            // which is formatted through INVOICE_FORMAT only when the country id is 79 and
            // appended raw otherwise.
            if (GlobalContext.getInstance().getSetting().getCountry_id()==79){
                invoice_num = GlobalContext.getInstance().getCompany().getInvoice_prefix() + PatternFormatUtility.INVOICE_FORMAT(invoice.getInvoice_number());
            }else{
                invoice_num = GlobalContext.getInstance().getCompany().getInvoice_prefix() + invoice.getInvoice_number();
            }
            // Setting value that controls the page footer: only 0 and 2 turn on the invoice-number
            // footer.
            int print_electronic_billing_data_on_invoice = GlobalContext.getInstance().getSetting().getPrint_electronic_billing_data_on_invoice();


            // The footer event is registered after open but still applies to page one, because
            // onEndPage runs when each page finishes, including the first.
            if (print_electronic_billing_data_on_invoice==0 || print_electronic_billing_data_on_invoice==2) {
                writer.setPageEvent(new PdfFooter(invoice_num));
            }


            //Header
            PdfPTable table = new PdfPTable(4);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);
            // Header row: the logo cell has a border on every side except the right, so it joins
            // visually with the company cell next to it.
            PdfPCell cell20 = this.pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250+GlobalContext.getInstance().getCompany().getPhoto_url(), 1, this.pdf.BASE_TRANSPARENT,context);
            cell20.setBorderWidthBottom(1);
            cell20.setBorderWidthTop(1);
            cell20.setBorderWidthLeft(1);
            cell20.setBorderWidthRight(0);
            table.addCell(cell20);

            // Nested one-column table stacked with company lines; it is wrapped in a single cell
            // so all these lines sit in one header column.
            PdfPTable table2 = new PdfPTable(1);
            table2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table2.setWidthPercentage(100);
            table2.addCell(this.pdf.newCeldaBold_10(GlobalContext.getInstance().getCompany().getName(), Element.ALIGN_CENTER));
            table2.addCell(this.pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + GlobalContext.getInstance().getCompany().getCed_juridical(), 1, 1));
            // The separator and second phone are both blanked when the second phone is empty. For
            // example, main "2222" with no second phone prints " 2222    ", while adding "3333"
            // prints " 2222  |  3333".
            table2.addCell(this.pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", GlobalContext.getInstance().getCompany().getMain_phone(), Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone())?"":"|", Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getSecond_phone())?"":GlobalContext.getInstance().getCompany().getSecond_phone()), 1));

            // Cell phone, website, email and legend lines are added only when they have a value,
            // so the header height varies with the company data.
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getCell_phone())){
                table2.addCell(this.pdf.newCelda8(R.string.cell_phone_pdf_long, GlobalContext.getInstance().getCompany().getCell_phone(), 1));
            }

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getWebsite())) {
                table2.addCell(this.pdf.newCelda8(R.string.company_web, GlobalContext.getInstance().getCompany().getWebsite(), 1, 1));
            }

            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getEmail())) {
                table2.addCell(this.pdf.newCelda8(R.string.company_email, GlobalContext.getInstance().getCompany().getEmail(), 1, 1));
            }

            table2.addCell(this.pdf.newCelda8(R.string.address_company, GlobalContext.getInstance().getCompany().getAddress(), 1));
            if (!Utility.IS_EMPTY_OR_NULL(GlobalContext.getInstance().getCompany().getInvoice_legend())) {
                table2.addCell(this.pdf.newCeldaBold_10(R.string.our_slogan, ": " + GlobalContext.getInstance().getCompany().getInvoice_legend(), 1, 1));
            }

            // Middle header cell with only top and bottom borders, so the logo and invoice-data
            // cells on either side close the box.
            PdfPCell cell2 = new PdfPCell(table2);
            cell2.setColspan(2);
            cell2.setBorderWidthBottom(1);
            cell2.setBorderWidthTop(1);
            cell2.setBorderWidthLeft(0);
            cell2.setBorderWidthRight(0);

            cell2.setBorderColor(this.pdf.BASE_BLUE);
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell2);

            // Right-hand header column carrying the document title, number, date, time and
            // optional credit, maker and seller lines.
            PdfPTable table3 = new PdfPTable(1);
            table3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table3.setWidthPercentage(100);


            // The plain invoice title and the locally formatted number are used when the invoice
            // has no electronic document type (0) or electronic billing is switched off; otherwise
            // the title depends on the document type and the number comes from
            // getInvoice_number_hacienda.
            if (invoice.getElectronic_billing_document_type()==0 || !GlobalContext.getInstance().getSetting().is_electronic_billing()){
                // Payment type id 2 selects the credit wording; any other id selects the cash
                // wording.
                table3.addCell(this.pdf.newCeldaBold_10(GlobalContext.getInstance().getSetting().getLbl_invoice_number()+ " " +this.pdf.getTextView(invoice.getPayment_type_id()==2?R.string.invoice_credit:R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                table3.addCell(this.pdf.newCeldaRedBol_10(String.format("%s %s", this.pdf.getTextView(R.string.number), invoice_num), 1, Element.ALIGN_RIGHT));
            } else{
                // Only document types 1 and 4 get a title line; any other non-zero type shows the
                // number line without a title. In case 4, toUpperCase applies only to the payment
                // word, while case 1 upper-cases the whole title.
                switch (invoice.getElectronic_billing_document_type()) {
                    case 1:
                        table3.addCell(this.pdf.newCeldaBold_10((this.pdf.getTextView(R.string.electronic_bill) + " " + this.pdf.getTextView(invoice.getPayment_type_id()==2?R.string.invoice_credit:R.string.invoice_conted)).toUpperCase(), Element.ALIGN_RIGHT));
                        break;
                    case 4:
                        table3.addCell(this.pdf.newCeldaBold_10(this.pdf.getTextView(R.string.electronic_ticket) + " " + this.pdf.getTextView(invoice.getPayment_type_id()==2?R.string.invoice_credit:R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                        break;
                }

                table3.addCell(this.pdf.newCeldaRedBol_8(String.format("%s:%s", this.pdf.getTextView(R.string.number), invoice.getInvoice_number_hacienda()), 1, Element.ALIGN_RIGHT));
            }

            table3.addCell(this.pdf.newCelda8(R.string.prompt_date, PatternFormatUtility.GET_DATE_FORMAT(invoice.getDate()), 1, Element.ALIGN_RIGHT));
            table3.addCell(this.pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(invoice.getDate()), 1, Element.ALIGN_RIGHT));

            // The due-date line needs both a credit payment type (id 2) and a non-empty make_by
            // value; a credit invoice without make_by shows no due date.
            if (invoice.getPayment_type_id()==2 && !Utility.IS_EMPTY_OR_NULL(invoice.getMake_by())) {
                table3.addCell(this.pdf.newCelda8(R.string.due_date_short, PatternFormatUtility.GET_DATE_FORMAT_LA(invoice.getEnd_date_payment_credit()), 1, Element.ALIGN_RIGHT));
            }

            // Maker and seller lines each need their setting flag set to 1 and a non-empty value.
            if (GlobalContext.getInstance().getSetting().getShow_made_by()==1 && !Utility.IS_EMPTY_OR_NULL(invoice.getMake_by())) {
                table3.addCell(this.pdf.newCelda8(R.string.made_by, invoice.getMake_by(), 1, Element.ALIGN_RIGHT));
            }

            if (GlobalContext.getInstance().getSetting().getShow_seller()==1 && !Utility.IS_EMPTY_OR_NULL(invoice.getAgent_name())) {
                table3.addCell(this.pdf.newCelda8(R.string.seller, invoice.getAgent_name(), 1, Element.ALIGN_RIGHT));
            }


            // Right header cell with borders on every side except the left, completing the box
            // started by the logo cell.
            PdfPCell cell3 = new PdfPCell(table3);
            cell3.setBorderWidthBottom(1);
            cell3.setBorderWidthTop(1);
            cell3.setBorderWidthLeft(0);
            cell3.setBorderWidthRight(1);
            cell3.setColspan(2);
            cell3.setBorderColor(this.pdf.BASE_BLUE);
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cell3);


            // Once added, the header table is already laid out in the document; cells added to
            // table3 after this point do not change the header that was written.
            document.add(table);

            // Client block on a six-column grid: each data row is label (1) plus value (2), twice,
            // giving 6 columns.
            PdfPTable table_client = new PdfPTable(6);
            table_client.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_client.setWidthPercentage(100);

            table_client.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.client_information, "", 6, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(String.format("%s :", this.pdf.getTextView(R.string.prompt_bill_to)), 1, Element.ALIGN_LEFT));
            // An empty bill_to falls back to the generic dear_customer text, so the name cell is
            // never blank.
            table_client.addCell(this.pdf.newCeldaBorderBottom(Utility.IS_EMPTY_OR_NULL(invoice.getBill_to())?this.pdf.getTextView(R.string.dear_customer):invoice.getBill_to(), 2, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCelda8(R.string.client_email, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getClient().getEmail(), 2, Element.ALIGN_LEFT));


            // The identification and phone row appears when either value is present, and then both
            // label/value pairs are added, so a missing one shows as an empty underlined cell.
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getIdentification()) || !Utility.IS_EMPTY_OR_NULL(invoice.getClient().getWhatsapp_number()) ) {

                // Only the identification label changes with the country id; the value printed
                // next to it is always the client identification.
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {
                    case 59:
                        table_client.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.nif), 1, Element.ALIGN_LEFT));
                        break;

                    case 73:
                        table_client.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.nit), 1, Element.ALIGN_LEFT));
                        break;

                    case 79:
                        table_client.addCell(this.pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(), 1, Element.ALIGN_LEFT));
                        break;

                    default:
                        table_client.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.client_ced), 1, Element.ALIGN_LEFT));
                        break;
                }
                table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getClient().getIdentification(), 2, Element.ALIGN_LEFT));

                table_client.addCell(this.pdf.newCelda8(R.string.client_phone, 1, Element.ALIGN_LEFT));
                table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getClient().getWhatsapp_number(), 2, Element.ALIGN_LEFT));
            }

            // Address label (1) plus value spanning 5 fills one six-column row.
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getClient().getAddress())) {
                table_client.addCell(this.pdf.newCelda8(R.string.address_company, 1, Element.ALIGN_LEFT));
                table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getClient().getAddress(), 5, Element.ALIGN_LEFT));
            }


            // this build always uses the bicycle layout
            switch (Config.COMPANY_TYPE_BIKE) {
                case 1:
                case 3:
                    if (invoice.getVehicle()!=null) {

                        // Car and motorcycle layouts share vehicleDetails and differ only in the
                        // section title.
                        table_client.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));
                        vehicleDetails(table_client);
                    }
                    break;

                case 2:
                case 4:
                    if (invoice.getVehicle()!=null) {

                        // Bicycle layout: a brand row and a model row of 1+2 columns each, then
                        // the colour label, the colour cell and a 4-column filler to finish the
                        // row.
                        table_client.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "", 6, Element.ALIGN_LEFT));
                        table_client.addCell(this.pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
                        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(this.pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
                        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
                        table_client.addCell(this.pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
                        table_client.addCell(pdf.getColorVehicle(1, invoice.getVehicle().getColor(), this.pdf.helvetica_8));
                        table_client.addCell(this.pdf.newCeldaEmpty(4));
                    }
                    break;

                case 5:
                case 6:
                    if (invoice.getVehicle()!=null) {

                        table_client.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "", 6, Element.ALIGN_LEFT));
                        vehicleDetails(table_client);
                    }
                    break;

            }

            // The client table is complete at this point, including any vehicle rows appended by
            // the switch above.
            document.add(table_client);


            // Extra exemption row for country id 79 on a 12-column grid: 2+2+3+2+2 plus a 1-column
            // filler makes the first row, and 2+2 plus an 8-column filler makes the second.
            if (GlobalContext.getInstance().getSetting().getCountry_id()==79) {
                PdfPTable table_exemption = new PdfPTable(12);
                table_exemption.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_exemption.setWidthPercentage(100);
                table_exemption.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.no_oc_exempt).toUpperCase(), 2, Element.ALIGN_LEFT));
                table_exemption.addCell(this.pdf.newCeldaBorderBottom(invoice.getExoneration_order(), 2, Element.ALIGN_LEFT));
                table_exemption.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.no_exempt_registration).toUpperCase(), 3, Element.ALIGN_LEFT));
                table_exemption.addCell(this.pdf.newCeldaBorderBottom(invoice.getExoneration_registry(), 2, Element.ALIGN_LEFT));
                table_exemption.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.no_reg_sag).toUpperCase(), 2, Element.ALIGN_LEFT));

                table_exemption.addCell(this.pdf.newCeldaEmptyBorderBottom(1));

                table_exemption.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.percentage_exonerated).toUpperCase(), 2, Element.ALIGN_LEFT));
                // The percentage is formatted with NUMBER_FORMAT and a literal "%" is appended.
                table_exemption.addCell(this.pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage()) + "%", 2, Element.ALIGN_LEFT));

                table_exemption.addCell(this.pdf.newCeldaEmpty(8));

                document.add(table_exemption);
            }

            // A blank paragraph used only as vertical spacing before the item tables.
            Paragraph paragraph0 = new Paragraph(" ");
            document.add(paragraph0);

            //Items
            PdfPTable table_itemz = new PdfPTable(14);
            table_itemz.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_itemz.setWidthPercentage(100);

            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2, Element.ALIGN_LEFT));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.proforma_code).toUpperCase(), 1, Element.ALIGN_LEFT));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.proforma_description).toUpperCase(), 4, Element.ALIGN_LEFT));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(GlobalContext.getInstance().getSetting().getCountry_id()==47?R.string.iva:R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2, Element.ALIGN_RIGHT));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.discount).toUpperCase(), 2, Element.ALIGN_RIGHT));
            table_itemz.addCell(this.pdf.newCeldaBorderBottom(this.pdf.getTextView(R.string.total).toUpperCase(), 2, Element.ALIGN_RIGHT));


            //totals
            Double totals_gravadas = 0D;

            Double totals_exentas = 0D;

            // Each line adds its rounded unit price times its quantity. For example, taxed lines
            // with rounded price 100 and quantities 2 and 3 add 500 to totals_gravadas, and an
            // untaxed line at 50 x 1 adds 50 to totals_exentas. Discounts and taxes are not
            // applied here.
            for (InvoiceItem items_product : invoice.getItems_product()){
                if (items_product.isApply_iva()){
                    totals_gravadas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_product.getPrice())*items_product.getQuantity();
                } else {
                    totals_exentas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_product.getPrice())*items_product.getQuantity();
                }
            }

            for (InvoiceItem items_repair : invoice.getItems_repair()){
                if (items_repair.isApply_iva()){
                    totals_gravadas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_repair.getPrice())*items_repair.getQuantity();
                } else {
                    totals_exentas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_repair.getPrice())*items_repair.getQuantity();
                }
            }

            // Painting items are summed here, before they are split into two lists below; moved
            // items end up in a list these loops never read, so the sums have to be taken first.
            for (InvoiceItem items_painting : invoice.getItems_painting()){
                if (items_painting.isApply_iva()){
                    totals_gravadas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_painting.getPrice())*items_painting.getQuantity();
                } else {
                    totals_exentas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_painting.getPrice())*items_painting.getQuantity();
                }
            }

            for (InvoiceItem items_review : invoice.getItems_review()){
                if (items_review.isApply_iva()){
                    totals_gravadas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_review.getPrice())*items_review.getQuantity();
                } else {
                    totals_exentas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_review.getPrice())*items_review.getQuantity();
                }
            }

            for (InvoiceItem items_carwash : invoice.getItems_carwash()){
                if (items_carwash.isApply_iva()){
                    totals_gravadas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_carwash.getPrice())*items_carwash.getQuantity();
                } else {
                    totals_exentas += PatternFormatUtility.NUMBER_FORMAT_ROUND(items_carwash.getPrice())*items_carwash.getQuantity();
                }

            }
            // The header row is written alone; each non-empty category follows as its own itemized
            // table built by newCeldadItemized with a category title and the invoice currency
            // symbol.
            document.add(table_itemz);

            if (invoice.getItems_product().size()>0) {
                document.add(this.pdf.newCeldadItemized(invoice.getItems_product(), R.string.product, invoice.getSymbol()));
            }

            if (invoice.getItems_repair().size()>0) {
                document.add(this.pdf.newCeldadItemized(invoice.getItems_repair(), R.string.repaired_replacement, invoice.getSymbol()));
            }
            // painting items without a reparation state are listed as plain items
            invoice.setItems_paintingAux(new ArrayList<InvoiceItem>());

            // An item moves only when its reparation state is non-null and empty; a null state
            // keeps the item in the painting list. After remove, i-- re-checks the same index,
            // because the next element shifted into it. For example, with [A, B] both qualifying,
            // A is removed, B moves to index 0 and is still checked.
            for (int i =0; i<invoice.getItems_painting().size(); i++){

                if (invoice.getItems_painting().get(i).getReparation_state()!=null && invoice.getItems_painting().get(i).getReparation_state().isEmpty()){
                    invoice.getItems_paintingAux().add(invoice.getItems_painting().get(i));
                    invoice.getItems_painting().remove(i);
                    i--;
                }
            }

            // Moved painting items are printed like ordinary categories, under the
            // straightening-and-painting title.
            if (invoice.getItems_paintingAux().size()>0){
                document.add(this.pdf.newCeldadItemized(invoice.getItems_paintingAux(), R.string.straightening_painting, invoice.getSymbol()));
            }


            if (invoice.getItems_review().size()>0){
                document.add(this.pdf.newCeldadItemized(invoice.getItems_review(), R.string.review, invoice.getSymbol()));
            }

            if (invoice.getItems_carwash().size()>0){
                document.add(this.pdf.newCeldadItemized(invoice.getItems_carwash(), R.string.carwash, invoice.getSymbol()));
            }

            // Painting items that keep a reparation state are drawn in a 20-column grid with one
            // column per service reparation state.
            if (invoice.getItems_painting().size()>0){

                PdfPTable table_itemz_title = new PdfPTable(1);
                table_itemz_title.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_itemz_title.setWidthPercentage(100);
                table_itemz_title.addCell(this.pdf.newCeldaBorder_10(this.pdf.getTextView(R.string.description_of_workforce), 1));
                document.add(table_itemz_title);


                PdfPTable table_itemz_header = new PdfPTable(20);
                table_itemz_header.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_itemz_header.setWidthPercentage(100);

                // The header widths add up to 20: description 15 - n, state columns n, tax 1,
                // total 4. For example, 3 states give a 12-column description. With more than 14
                // states the description span would drop to zero or below.
                table_itemz_header.addCell(this.pdf.newCeldaBotton(R.string.straightening_painting, 15 - invoice.getService_reparation_state().size(), this.pdf.helvetica_10));
                table_itemz_header.addCell(this.pdf.newCeldaPaintHeader(invoice.getService_reparation_state(), invoice.getService_reparation_state().size()));

                table_itemz_header.addCell(this.pdf.newCeldaHeaderRotate_90(GlobalContext.getInstance().getSetting().getCountry_id()==47?R.string.iva:R.string.tax,1));
                table_itemz_header.addCell(this.pdf.newCeldaBotton(R.string.total, 4, this.pdf.helvetica_10,Element.ALIGN_RIGHT));

                document.add(table_itemz_header);

                PdfPTable table_itemz_items = new PdfPTable(20);
                table_itemz_items.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_itemz_items.setWidthPercentage(100);

                // Item rows use the same split as the header, so each row's cells line up under
                // the state columns built from getService_reparation_state.
                for (InvoiceItem item_p : invoice.getItems_painting()){
                    table_itemz_items.addCell(this.pdf.newCeldaBorder_10(item_p.getDescription(), 15 - invoice.getService_reparation_state().size()));
                    table_itemz_items.addCell(this.pdf.newCeldaPaintItem(invoice.getService_reparation_state(), item_p.getReparation_state(), invoice.getService_reparation_state().size()));
                    table_itemz_items.addCell(this.pdf.newCeldaBorder_6((item_p.isApply_iva()) ? this.pdf.getTextView(R.string.taxed) : this.pdf.getTextView(R.string.exe), 1, Element.ALIGN_CENTER));

                    // An item with an empty or null total prints the excluded_value text in place
                    // of an amount, even when prices are visible.
                    if (Utility.IS_EMPTY_OR_NULL(item_p.getTotal())) {

                        table_itemz_items.addCell(this.pdf.newCeldaBorder_10( this.pdf.getTextView(R.string.excluded_value), 4, Element.ALIGN_RIGHT));

                    } else {
                        table_itemz_items.addCell(this.pdf.newCeldaBorder_10(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(item_p.getTotal(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 4, Element.ALIGN_RIGHT));
                    }
                }
                document.add(table_itemz_items);
            }

            // Thin blue rule followed by a blank paragraph, separating the items from the totals
            // footer.
            LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Element.ALIGN_LEFT,-5);
            Paragraph paragraph1 = new Paragraph(" ");
            document.add(line);
            document.add(paragraph1);



            // The totals footer uses a 24-column grid. Each row is a left block (10 columns for
            // country id 79, 11 otherwise) followed by label/value pairs of 3+3 or 4+3 columns,
            // with a 1-column left-border cell between the two pairs. Every row in both branches
            // adds up to 24.
            PdfPTable table_footer = new PdfPTable(24);
            table_footer.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_footer.setWidthPercentage(100);


            // Narrow empty cell whose blue left border draws the vertical divider between the two
            // amount columns; it is added on several rows.
            PdfPCell cell_border = this.pdf.newCeldaEmpty(1);
            cell_border.setBorderWidthLeft(1);
            cell_border.setBorderColor(this.pdf.BASE_BLUE);


            if (GlobalContext.getInstance().getSetting().getCountry_id()==79) {

                table_footer.addCell(this.pdf.newCeldaBorderBottom("", 10, 1));
                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.exonerated_amount), 4, Element.ALIGN_LEFT));
                // For country id 79, an exonerated invoice moves the whole base into the
                // exonerated amount and zeroes the exempt and taxed rows. For example, with
                // gravadas 500 and exentas 50, exoneration prints 550, 0 and 0; without
                // exoneration it prints 0, 50 and 500.
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration()?totals_gravadas+totals_exentas:0, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_border);
                table_footer.addCell(this.pdf.newCelda8(String.format("%s %s", this.pdf.getTextView(R.string.isv), Utility.GET_TAX()), 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_tax(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.signature_by) + " " + GlobalContext.getInstance().getCompany().getName(), 10, Element.ALIGN_CENTER));

                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.exempt_amount), 4, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration() ? 0 : totals_exentas, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_border);
                // The second tax-rate rows print the fixed "18 %" label with a zero amount; the
                // invoice's own tax total is shown only on the first tax row.
                table_footer.addCell(this.pdf.newCelda8(String.format("%s %s", this.pdf.getTextView(R.string.isv), "18 %"), 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(0f, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 10, Element.ALIGN_CENTER));

                table_footer.addCell(this.pdf.newCelda8(String.format("%s %s", this.pdf.getTextView(R.string.engraving_amount), Utility.GET_TAX()), 4, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.isApply_exoneration() ? 0 : totals_gravadas, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_border);
                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.discount), 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getDiscount(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCeldaEmpty(10));

                table_footer.addCell(this.pdf.newCelda8(String.format("%s %s", this.pdf.getTextView(R.string.engraving_amount), "18 %"), 4, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(0f, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_border);
                table_footer.addCell(this.pdf.newCelda8(R.string.exonerated, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_exonerate(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCeldaEmpty(15));

                // Total row: 15 empty columns come from the previous newCeldaEmpty, then label 4 +
                // value 5 completes 24; the value cell closes the box with a right border.
                table_footer.addCell(this.pdf.newCeldaRedBorderBoll_10(R.string.total_pay, "", 4, Element.ALIGN_LEFT));

                PdfPCell cell_net = this.pdf.newCeldaRedBorderBoll_10(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                cell_net.setBorderWidthRight(1);
                cell_net.setPadding(6);
                cell_net.setBorderWidthLeft(0);
                cell_net.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_net);

            } else {

                // Divider cell for the general layout, with the same role as cell_border in the
                // country id 79 branch.
                PdfPCell cell_0 = this.pdf.newCeldaEmpty(1);
                cell_0.setBorderWidthLeft(1);
                cell_0.setBorderColor(this.pdf.BASE_BLUE);

                table_footer.addCell(this.pdf.newCeldaBorderBottom("", 11, 1));

                // Other charges are always printed as zero in this layout.
                table_footer.addCell(this.pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(0f, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_0);
                table_footer.addCell(this.pdf.newCelda8(R.string.prompt_subtotal, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getSubtotal(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.signature_by) + " " + GlobalContext.getInstance().getCompany().getName(), 11, Element.ALIGN_CENTER));

                table_footer.addCell(this.pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
                // The taxed and exempt rows show the loop sums computed earlier, while subtotal,
                // tax, discount, exoneration and total come directly from the invoice, so the
                // footer figures are not recomputed from each other.
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(totals_gravadas, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_0);
                table_footer.addCell(this.pdf.newCelda8(R.string.discount, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getDiscount(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCelda8(this.pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11, Element.ALIGN_CENTER));
                table_footer.addCell(this.pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(totals_exentas, invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(cell_0);
                table_footer.addCell(this.pdf.newCelda8(GlobalContext.getInstance().getSetting().getCountry_id()==47?R.string.iva:R.string.proforma_tax, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_tax(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCeldaEmpty(18));
                table_footer.addCell(this.pdf.newCelda8(R.string.exonerated, "", 3, Element.ALIGN_LEFT));
                table_footer.addCell(this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal_exonerate(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

                table_footer.addCell(this.pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));


                // 11-column trade-number cell + 4 empty + total label 4 + value 5 = 24. The label
                // has no right border and the value no left border, so they read as one boxed
                // total.
                table_footer.addCell(this.pdf.newCeldaEmpty(4));
                PdfPCell cell_net2 = this.pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 4, Element.ALIGN_LEFT);
                cell_net2.setBorderWidthRight(0);
                cell_net2.setPadding(6);
                cell_net2.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_net2);

                PdfPCell cell_net = this.pdf.newCeldaRedBorderBoll_10(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getTotal(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                cell_net.setBorderWidthRight(1);
                cell_net.setPadding(6);
                cell_net.setBorderWidthLeft(0);
                cell_net.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_net);
            }



            // Credit invoices (payment type 2) add the initial payment and the remaining balance
            // beneath the total. Each row is 15 empty + 4 + 5 columns, and the borders stack into
            // one box that closes at the bottom of the balance row.
            if (invoice.getPayment_type_id()==2){

                table_footer.addCell(this.pdf.newCeldaEmpty(15));

                PdfPCell cell_ip = this.pdf.newCelda8(R.string.initial_payment, "", 4, Element.ALIGN_LEFT);
                cell_ip.setBorderWidthLeft(1);
                cell_ip.setBorderWidthBottom(0);
                cell_ip.setPadding(6);
                cell_ip.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_ip);

                PdfPCell cell_ip_val = this.pdf.newCelda8(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getInitial_payment(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);
                cell_ip_val.setBorderWidthRight(1);
                cell_ip_val.setBorderWidthBottom(0);
                cell_ip_val.setPadding(6);
                cell_ip_val.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_ip_val);

                table_footer.addCell(this.pdf.newCeldaEmpty(15));

                PdfPCell cell_cb = this.pdf.newCeldaRedBorderBoll_10(R.string.balance, "", 4, Element.ALIGN_LEFT);

                cell_cb.setBorderWidthLeft(1);
                cell_cb.setBorderWidthRight(0);
                cell_cb.setBorderWidthBottom(1);
                cell_cb.setBorderWidthTop(0);

                cell_cb.setPadding(6);
                cell_cb.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_cb);

                PdfPCell cell_cb_val = this.pdf.newCeldaRedBorderBoll_10(seePrices?PatternFormatUtility.CURRENCY_FORMAT_POS(invoice.getCurrent_credit_balance(), invoice.getSymbol()):this.pdf.getTextView(R.string.lines), 5, Element.ALIGN_RIGHT);

                cell_cb_val.setBorderWidthLeft(0);
                cell_cb_val.setBorderWidthRight(1);
                cell_cb_val.setBorderWidthBottom(1);
                cell_cb_val.setBorderWidthTop(0);

                cell_cb_val.setPadding(6);
                cell_cb_val.setBorderColor(pdf.BASE_BLUE);
                table_footer.addCell(cell_cb_val);
            }

            document.add(table_footer);


            // Country-specific closing block: country id 79 prints the CAI and the authorized
            // invoice range and deadline; other countries print exoneration details only when the
            // invoice applies exoneration, with different fields for country id 47.
            if (GlobalContext.getInstance().getSetting().getCountry_id()==79) {

                PdfPTable table_dianos = new PdfPTable(23);
                table_dianos.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_dianos.setWidthPercentage(100);

                table_dianos.addCell(this.pdf.newCelda8(R.string.cai, GlobalContext.getInstance().getCompany().getCai(), 23, Element.ALIGN_LEFT));
                // The range is written as prefix plus INVOICE_FORMAT of rank_from, then prefix
                // plus INVOICE_FORMAT of rank, so both ends match the format of the number in the
                // header.
                table_dianos.addCell(this.pdf.newCelda8(String.format("%s %s%s %s %s%s",
                        this.pdf.getTextView(R.string.authorized_range_of).toUpperCase(),
                        GlobalContext.getInstance().getCompany().getInvoice_prefix(),
                        PatternFormatUtility.INVOICE_FORMAT(GlobalContext.getInstance().getCompany().getRank_from()),
                        this.pdf.getTextView(R.string.to_the).toUpperCase(),
                        GlobalContext.getInstance().getCompany().getInvoice_prefix(),
                        PatternFormatUtility.INVOICE_FORMAT(GlobalContext.getInstance().getCompany().getRank())), 23, Element.ALIGN_LEFT));
                // %S upper-cases the formatted deadline date string.
                table_dianos.addCell(this.pdf.newCelda8(String.format("%s%s %S", this.pdf.getTextView(R.string.authorization_deadline).toUpperCase(), ":", PatternFormatUtility.GET_DATE_FORMAT_LA(GlobalContext.getInstance().getCompany().getInvoice_deadline())), 23, Element.ALIGN_LEFT));

                document.add(table_dianos);
            } else  if (GlobalContext.getInstance().getSetting().getCountry_id()==47) {

                if (invoice.isApply_exoneration()) {

                    PdfPTable table_exo = new PdfPTable(1);
                    table_exo.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_exo.setWidthPercentage(100);
                    table_exo.addCell(this.pdf.newCeldaBold_8(R.string.exoneration, 1,Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.percentage_exonerated),  PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage())+"%"), 1, Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.exoneration_type),  invoice.getExoneration_type()), 1, Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.issue_date_view),  PatternFormatUtility.GET_DATE_FORMAT_US_12(invoice.getDate_exoneration())), 1, Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.document_number),  invoice.getExoneration_registry()), 1, Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.institution_name),  invoice.getCompany_name()), 1, Element.ALIGN_LEFT));

                    document.add(table_exo);
                }

            } else {

                if (invoice.isApply_exoneration()) {

                    PdfPTable table_exo = new PdfPTable(1);
                    table_exo.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table_exo.setWidthPercentage(100);
                    table_exo.addCell(this.pdf.newCeldaBold_8(R.string.exoneration, 1,Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.percentage_exonerated),  PatternFormatUtility.NUMBER_FORMAT(invoice.getPercentage())+"%"), 1, Element.ALIGN_LEFT));

                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.no_oc_exempt),  invoice.getExoneration_order()), 1, Element.ALIGN_LEFT));
                    table_exo.addCell(this.pdf.newCelda8(String.format("%s: %s", this.pdf.getTextView(R.string.no_exempt_registration),  invoice.getExoneration_registry()), 1, Element.ALIGN_LEFT));

                    document.add(table_exo);
                }
            }

            // Recommendations are laid out two per row. An odd count gets one blank padding cell,
            // because iText does not draw an incomplete last row; for example, 3 descriptions plus
            // 1 blank make 2 full rows.
            if (invoice.getRecommendations()!=null && invoice.getRecommendations().size()>0){

                PdfPTable table_emp = new PdfPTable(2);
                table_emp.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_emp.setWidthPercentage(100);
                table_emp.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.observations,  "", 2, Element.ALIGN_LEFT));
                int count_emp = 0;
                for (InvoiceItem recom_e : invoice.getRecommendations()){
                    table_emp.addCell(this.pdf.newCelda8(recom_e.getDescription(), 1, Element.ALIGN_LEFT));
                    count_emp++;
                }

                if ( (count_emp%2)!=0){
                    table_emp.addCell(this.pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                }

                if (count_emp!=0) {
                    document.add(table_emp);
                }
            }

            //Observacion
            if (!Utility.IS_EMPTY_OR_NULL(invoice.getObservations())) {

                Paragraph paragraph2 = new Paragraph(" ");
                document.add(paragraph2);

                PdfPTable table_obs = new PdfPTable(1);
                table_obs.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_obs.setWidthPercentage(100);
                PdfPCell scellb2 = this.pdf.newCeldaBorder_8(R.string.observation, "\n"+invoice.getObservations());
                table_obs.addCell(scellb2);
                document.add(table_obs);
            }


            //Terminos y codiciones
            if (GlobalContext.getInstance().getSetting().getShow_terms_and_conditions()==1){

                Paragraph paragraph3 = new Paragraph(" ");
                document.add(paragraph3);

                PdfPTable table_terms = new PdfPTable(1);
                table_terms.setHorizontalAlignment(Element.ALIGN_LEFT);
                table_terms.setWidthPercentage(100);
                table_terms.addCell(this.pdf.newCeldaBorderBottom(R.string.terms_and_conditions,  1, Element.ALIGN_LEFT));

                table_terms.addCell(this.pdf.newCelda(GlobalContext.getInstance().getCompany().getTerms(), 1, Element.ALIGN_LEFT, this.pdf.helvetica_8));

                document.add(table_terms);
            }



            // Signature row on 7 columns: client image 3, spacer 1, employee image 3; the labels
            // row below repeats the 3+1+3 split.
            PdfPTable table_signature = new PdfPTable(7);
            table_signature.setHorizontalAlignment(Element.ALIGN_LEFT);
            table_signature.setWidthPercentage(100);


            //Firma
            try {
                // Glide's get() blocks until the image loads, which is allowed on this worker
                // thread. The image is requested at 100x50 pixels and re-encoded as PNG so iText
                // can embed it.
                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(ApiConstant.URL_GET_SIGNATURE+invoice.getClient_signature())
                        .submit(100, 50)
                        .get();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                Image image = Image.getInstance(stream.toByteArray());
                image.setWidthPercentage(15);
                PdfPCell cellf = new PdfPCell(image, false);
                cellf.setColspan(3);
                cellf.setBorder(Rectangle.BOTTOM);
                table_signature.addCell(cellf);
            } catch (Exception ef) {
                table_signature.addCell(this.pdf.newCeldaEmpty(3));
            }


            //Firma Emp
            try {
                // The spacer is added before the download is attempted, so it remains in place
                // when the employee signature fails and the fallback cell completes the row.
                table_signature.addCell(this.pdf.newCeldaEmpty(1));

                Bitmap bitmap = Glide.with(context)
                        .asBitmap()
                        .load(ApiConstant.URL_GET_SIGNATURE+invoice.getEmployee_signature())
                        .submit(100, 50)
                        .get();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                Image image = Image.getInstance(stream.toByteArray());
                image.setWidthPercentage(15);
                PdfPCell cellfe = new PdfPCell(image, false);
                cellfe.setColspan(3);
                cellfe.setBorder(Rectangle.BOTTOM);
                table_signature.addCell(cellfe);
            }catch (Exception ef) {
                table_signature.addCell(this.pdf.newCeldaEmpty(3));
            }

            table_signature.addCell(this.pdf.newCeldaBold_10(R.string.prompt_client_signature, "", 3, Element.ALIGN_CENTER));
            table_signature.addCell(this.pdf.newCeldaEmpty(1));
            table_signature.addCell(this.pdf.newCeldaBold_10(R.string.prompt_boss_signature, "", 3, Element.ALIGN_CENTER));
            document.add(table_signature);




            // Electronic-billing block, shown only for a non-zero document type with electronic
            // billing enabled; the same text is printed and encoded in the QR code.
            if (invoice.getElectronic_billing_document_type()!=0 && GlobalContext.getInstance().getSetting().is_electronic_billing()) {

                try {

                    // Type 1 uses the electronic bill name; every other non-zero type uses the
                    // electronic ticket name.
                    String document_type = invoice.getElectronic_billing_document_type()==1
                            ? this.pdf.getTextView(R.string.electronic_bill)
                            : this.pdf.getTextView(R.string.electronic_ticket);

                    String hacienda = String.format("%s N°: %s\nClave: %s\nAutorizada mediante resolución No DGT-R-48-2016 del 7 de octubre de 2016\nVersión del Documento Electrónico: 4.3",
                            document_type,
                            invoice.getInvoice_number_hacienda(),
                            invoice.getKey_number_hacienda());

                    // These cells go into the header table that was already added to the document,
                    // so they do not appear on the page.
                    if (invoice.getElectronic_billing_document_type()!=0 && GlobalContext.getInstance().getSetting().is_electronic_billing()){
                            switch (invoice.getElectronic_billing_document_type()) {
                                case 1:
                                    table3.addCell(this.pdf.newCeldaBold_10(this.pdf.getTextView(R.string.electronic_bill) + " " + this.pdf.getTextView(invoice.getPayment_type_id()==2?R.string.invoice_credit:R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                                    break;
                                case 4:
                                    table3.addCell(this.pdf.newCeldaBold_10(this.pdf.getTextView(R.string.electronic_ticket) + " " + this.pdf.getTextView(invoice.getPayment_type_id()==2?R.string.invoice_credit:R.string.invoice_conted).toUpperCase(), Element.ALIGN_RIGHT));
                                    break;
                            }
                    }

                    // QR image 1 column plus text 5 columns; the leading line breaks push the text
                    // down beside the image.
                    PdfPTable table4 = new PdfPTable(6);
                    table4.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table4.setWidthPercentage(100);
                    table4.addCell(this.pdf.image_qr(qr, Element.ALIGN_CENTER, this.pdf.BASE_TRANSPARENT, hacienda,context));
                    table4.addCell(pdf.newCelda8("\n\n\n"+hacienda, 5, Element.ALIGN_LEFT));
                    document.add(table4);

                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }

            // The tracking link is added only with the show_qr_tracking permission; the vehicle
            // type only selects the link title.
            if (PermissionUser.isPermission("show_qr_tracking")) {
                // this build always uses the bicycle layout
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
                }
            }

            // Two blank paragraphs add trailing space before the document is closed.
            Paragraph paragraphf = new Paragraph(" ");
            Paragraph paragrapff = new Paragraph(" ");
            document.add(paragraphf);
            document.add(paragrapff);
            // Closing finishes the PDF structure; the success callback follows, so the listener
            // only sees a fully written document.
            document.close();

            listener.onCreatePdf();
        } catch (Exception e) {
            // The error message prefers the cause's description and falls back to the exception
            // itself.
            listener.onCreatePdfError(e.getCause() != null ? e.getCause().toString() : e.toString());
            e.printStackTrace();
            // On failure the document is never closed, so the output stream is closed here to
            // release the file handle; errors while closing are ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Adds the online-tracking section: a clickable upper-case title pointing at the diagnostic
     * URL built from the order hash key, a five-column row with a fixed drawable (1), a QR of the
     * same URL (1) and an explanatory message (3), then a rule and a footer line with the company
     * name. Layout errors propagate to doInBackground's handler.
     */
    private void getHash_key(Document document, int title ) throws DocumentException {

        String url = ApiConstant.URL_GET_DIAGNOSTIC_CLIENT + invoice.getHash_key_order();
        Paragraph paragraph4 = new Paragraph();
        paragraph4.add(new Phrase("", pdf.helveticaBlue_12));
        Anchor anchor = new Anchor(this.pdf.getTextView(title).toUpperCase(), pdf.helveticaBlue_12);
        // The anchor reference makes the title a live link in PDF viewers, and the QR code carries
        // the same URL for printed copies.
        anchor.setReference(url);
        anchor.setFont(pdf.helveticaBlue_12);
        paragraph4.add(anchor);
        document.add(paragraph4);

        PdfPTable table_url = new PdfPTable(5);
        table_url.setHorizontalAlignment(Element.ALIGN_LEFT);
        table_url.setWidthPercentage(100);
        table_url.addCell(this.pdf.image_drawable(R.drawable.talleralpha_qr, Element.ALIGN_CENTER));
        table_url.addCell(this.pdf.image_qr(new GenerateQR(), Element.ALIGN_CENTER, this.pdf.BASE_TRANSPARENT, url,context));
        table_url.addCell(this.pdf.newCelda8(R.string.message_qr, 3, Element.ALIGN_LEFT));
        document.add(table_url);

        LineSeparator line = new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Element.ALIGN_LEFT,-5);
        document.add(line);

        // The footer message is a format string whose placeholder is filled with the company name
        // from Config rather than from GlobalContext.
        paragraph4 = new Paragraph(String.format(this.pdf.getTextView(R.string.ds_message_footer), Config.getCompany().getName()), this.pdf.helvetica_8);
        document.add(paragraph4);
    }

    /**
     * Appends the car and motorcycle detail rows to the six-column client table. Every row it adds
     * totals 6 columns (label 1 + value 2, twice, or a pair plus a 3-column filler), so rows stay
     * aligned. It requires a non-null vehicle, which the callers check.
     */
    private void vehicleDetails(PdfPTable table_client) {

        table_client.addCell(this.pdf.newCelda8(R.string.plaque, 1, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCelda8(R.string.year_vehicle, 1, Element.ALIGN_LEFT));
        // A year of 0 prints as blank instead of "0".
        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getYear() == 0 ? "" : String.valueOf(invoice.getVehicle().getYear()), 2, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCelda8(R.string.brand, 1, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getBrand_name(), 2, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCelda8(R.string.model, 1, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getModel_name(), 2, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCelda8(R.string.color, 1, Element.ALIGN_LEFT));
        table_client.addCell(pdf.getColorVehicle(1, invoice.getVehicle().getColor(), this.pdf.helvetica_8));
        // A 1-column filler follows the colour cell, then the mileage label and value (1+2)
        // complete the row, as long as the colour cell spans one column.
        table_client.addCell(this.pdf.newCeldaEmpty(1));

        // The unit label follows the invoice's is_miles flag; the value is printed with
        // NUMBER_FORMAT in either case.
        table_client.addCell(this.pdf.newCelda8(invoice.is_miles() ? R.string.miles_pdf : R.string.kilometers, 1, Element.ALIGN_LEFT));
        table_client.addCell(this.pdf.newCeldaBorderBottom(PatternFormatUtility.NUMBER_FORMAT(invoice.getKilometers()), 2, Element.ALIGN_LEFT));

        // Optional fleet row: label 1, value 2 and a 3-column filler make a full row.
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getFleet())) {
            table_client.addCell(this.pdf.newCelda8(String.format("%s:",this.pdf.getTextView(R.string.activo_fleet)), 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getFleet(), 2, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaEmpty(3));
        }

        //Compañia de seguros
        if (invoice.getVehicle().getInsurance_policy_id() != 0) {
            table_client.addCell(this.pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCelda8(R.string.insurance_carrier, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getInsurance_policy_name(), 2, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(R.string.contact, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getInsurance_contact_name(), 2, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(R.string.name_of_insure, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getName_insure(), 2, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(R.string.policy, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getPolicy(), 2, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(R.string.deductible_payment, 1, Element.ALIGN_LEFT));
            // Deductible and demerit each print the yes text plus a formatted amount when their
            // flag is set, and the no text otherwise.
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().is_deductible() ? String.format("%s  %s", this.pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(invoice.getVehicle().getDeductible())) : this.pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));

            table_client.addCell(this.pdf.newCelda8(R.string.pay_demerito, 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().is_demerito() ? String.format("%s  %s", this.pdf.getTextView(R.string.yes_true_no_false), PatternFormatUtility.NUMBER_FORMAT(invoice.getVehicle().getDemerito())) : this.pdf.getTextView(R.string.yes_false_no_true), 2, Element.ALIGN_LEFT));
        }

        //Guia de salida
        if (!Utility.IS_EMPTY_OR_NULL(invoice.getVehicle().getNotice_number())) {
            table_client.addCell(this.pdf.newCelda8(String.format("%s:",this.pdf.getTextView(R.string.notice_number)), 1, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaBorderBottom(invoice.getVehicle().getNotice_number(), 2, Element.ALIGN_LEFT));
            table_client.addCell(this.pdf.newCeldaEmpty(3));
        }
    }

    /**
     * Intentionally empty: results are delivered from doInBackground through the listener instead.
     */
    @Override
    protected void onPostExecute(Object response) {
    }

    /**
     * Replaces the callback target; it must be set before doInBackground reaches its final
     * callback, since the field is read only then.
     */
    public void setListener(OnCreateInvoice_PDF_Listener listener) {
        this.listener = listener;
    }

    /**
     * Both methods run on the AsyncTask worker thread, so implementations that touch views must
     * switch to the main thread themselves.
     */
    public interface OnCreateInvoice_PDF_Listener {
        public void onCreatePdf();
        public void onCreatePdfError(String msg);
    }

    /**
     * Clase para define el pie de página.
     */
    class PdfFooter extends PdfPageEventHelper {

        /**
         * Text drawn on every page; it is the prefixed invoice number built in doInBackground.
         */
        String footer_text;
        /**
         * 7-point italic font shared by every footer draw of this event instance.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);

        /**
         * Keeps the text to draw for the lifetime of the writer.
         */
        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * Draws the footer centred between the margins and 10 points below the bottom margin. On
         * A4 with 36-point margins, x = (559 - 36) / 2 + 36 = 297.5 and y = 36 - 10 = 26.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            ColumnText.showTextAligned(writer.getDirectContent(),Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }
}
