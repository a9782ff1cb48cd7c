/*
 * Builds a quotation PDF on a background thread with iText and writes it to the file FileUtility
 * returns for "proforma.pdf". doInBackground adds full-width tables to the page in order: company
 * header, client and vehicle data, item column headings, one block per item category, an optional
 * painting work table, totals, observation, photos, terms and signature. PdfFooter stamps the
 * quotation number at the foot of every page. getSutTotalG and getSutTotalE compute the taxed and
 * exempt totals. They, and the grouping of nested products, change the passed Proforma's item
 * lists in place. The outcome reaches the listener through onPostExecute, which treats a
 * Boolean.FALSE result as failure and any other result as success.
 */
package com.teltevo.tallerbike.asyncTask.pdf;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.config.Config;
import com.teltevo.tallerbike.model.Photo;
import com.teltevo.tallerbike.model.company.TermsConditions;
import com.teltevo.tallerbike.model.company.UserSignature;
import com.teltevo.tallerbike.model.proforma.Proforma;
import com.teltevo.tallerbike.model.proforma.ProformaItem;
import com.teltevo.tallerbike.model.proforma.ProformaPackage;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
import com.teltevo.tallerbike.utility.PermissionUser;
import com.teltevo.tallerbike.utility.Utility;
import com.itextpdf.text.Document;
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
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Raw AsyncTask: params and result are plain Object. doInBackground ignores its arguments and
 * reads everything from the fields set in the constructor, so the task must be fully built before
 * execute is called.
 */
public class RenderProforma_PDF_Task extends AsyncTask {


    /**
     * May be null; onPostExecute checks it before calling back, so a null listener only silences
     * the result.
     */
    private RenderProforma_PDF_TaskListenr listener;
    private PDF_HelperUtility pdf;
    private Proforma proforma;
    private TermsConditions termsConditions;
    private ArrayList<Photo> itemsPhotos;
    /**
     * Read once in the constructor. When false, every money cell shows the R.string.lines text
     * instead of an amount, while the totals are still computed.
     */
    private Boolean seePrices;
    private UserSignature userSignature;
    private Context context;

    /**
     * itemsPhotos and termsConditions are dereferenced without null checks in doInBackground, so
     * both must be non-null or the run ends in failure. userSignature may be null, because its
     * only use sits inside a try that swallows errors.
     */
    public RenderProforma_PDF_Task(Proforma proforma, TermsConditions termsConditions, ArrayList<Photo> itemsPhotos,
                                   RenderProforma_PDF_TaskListenr listener, UserSignature userSignature, Context context) {
        this.proforma = proforma;
        this.listener = listener;
        this.pdf = new PDF_HelperUtility();
        this.termsConditions = termsConditions;
        this.itemsPhotos = itemsPhotos;
        // The permission is sampled at construction time, not when the PDF is drawn. A change in
        // permission between creating and executing the task is not seen.
        this.seePrices = PermissionUser.isPermission("seepricespdf");
        this.userSignature = userSignature;
        this.context = context;
    }

    /**
     * Any exception in the outer block is printed and the method returns Boolean.FALSE, which
     * onPostExecute reports through onCreateProformaPdfFail. Otherwise it returns null.
     */
    @Override
    protected Object doInBackground(Object[] objects) {

        // Declared outside the try so the catch block can close the stream and delete the partial
        // file.
        File file = null;
        FileOutputStream output = null;
        try {

            Document document = new Document(PageSize.A4);
            // If creating the file or the stream throws, output is still null. The catch then
            // skips closing and deleting and only returns Boolean.FALSE.
            file = FileUtility.newFile("proforma.pdf");
            output = new FileOutputStream(file);
            PdfWriter writer = PdfWriter.getInstance(document, output);
            document.open();

            // The footer text is the localised quotation label combined with the proforma number.
            // It is registered right after open, so the first page's end also fires it.
            PdfFooter event = new PdfFooter(pdf.getTextView(R.string.quotation, String.valueOf(proforma.getProform_number())));
            writer.setPageEvent(event);
            // Adds a header metadata entry to the document. It reuses the quotation label, with
            // the proforma number as the name and the id as the content.
            document.addHeader(pdf.getTextView(R.string.quotation, String.valueOf(proforma.getProform_number())),
                    pdf.getTextView(R.string.quotation, String.valueOf(proforma.getId())));

            //Encabezado del PDF
            PdfPTable table = new PdfPTable(4);
            // The header table has four equal columns: logo (1), company block (colspan 2) and
            // quotation number/dates (1), which fill exactly one row.
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100F);

            // The logo cell has no right border. The top, bottom and left borders frame the row
            // together with the neighbouring cells, whose outer sides are set the same way.
            PdfPCell logo =
                    pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + Config.getCompany().getPhoto_url(), 1,
                            pdf.BASE_TRANSPARENT, context);
            logo.setBorderWidthBottom(1);
            logo.setBorderWidthTop(1);
            logo.setBorderWidthLeft(1f);
            logo.setBorderWidthRight(0f);
            table.addCell(logo);

            // A one-column table nested inside a cell stacks a varying number of company lines in
            // a single header column. Optional lines such as cell phone, website, email and legend
            // are added only when non-empty.
            PdfPTable nested = new PdfPTable(1);
            nested.setHorizontalAlignment(Element.ALIGN_CENTER);
            nested.setWidthPercentage(100F);

            nested.addCell(pdf.newCeldaBold_10(Config.getCompany().getName(), Element.ALIGN_CENTER));

            nested.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " +
                    Config.getCompany().getCed_juridical(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            // The "|" separator and the second number appear only when a second phone exists. With
            // a main phone of 2222 and no second phone, the text is " 2222    " with blank slots.
            nested.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s",
                    Config.getCompany().getMain_phone(),
                    Utility.IS_EMPTY_OR_NULL(Config.getCompany().getSecond_phone()) ? "" : "|",
                    Utility.IS_EMPTY_OR_NULL(Config.getCompany().getSecond_phone()) ? "" :
                            Config.getCompany().getSecond_phone()), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getCell_phone()))
                nested.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, Config.getCompany().getCell_phone(),
                        Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getWebsite()))
                nested.addCell(pdf.newCelda8(R.string.company_web, Config.getCompany().getWebsite(), Element.ALIGN_CENTER,
                        Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getEmail()))
                nested.addCell(pdf.newCelda8(R.string.company_email, ": " + Config.getCompany().getEmail(),
                        Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            nested.addCell(pdf.newCelda8(R.string.address_company, Config.getCompany().getAddress(), Element.ALIGN_CENTER));

            if (!Utility.IS_EMPTY_OR_NULL(Config.getCompany().getInvoice_legend()))
                nested.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + Config.getCompany().getInvoice_legend(),
                        Element.ALIGN_CENTER, Element.ALIGN_CENTER));

            // Colspan 2 makes logo (1), this block (2) and the date block (1) add up to the 4
            // header columns.
            PdfPCell nesthousing = new PdfPCell(nested);
            nesthousing.setColspan(2);
            nesthousing.setBorderWidthBottom(1);
            nesthousing.setBorderWidthTop(1);
            nesthousing.setBorderWidthLeft(0f);
            nesthousing.setBorderWidthRight(0f);
            nesthousing.setBorderColor(pdf.BASE_BLUE);
            nesthousing.setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(nesthousing);

            // The right-hand header block stacks the quotation title, the number in red and the
            // creation and due dates, each right-aligned.
            PdfPTable nested2 = new PdfPTable(1);
            nested2.setHorizontalAlignment(Element.ALIGN_CENTER);
            nested2.setWidthPercentage(100F);

            nested2.addCell(pdf.newCeldaBold_10(R.string.quotation, Element.ALIGN_RIGHT));
            nested2.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(proforma.getProform_number()),
                    Element.ALIGN_CENTER,
                    Element.ALIGN_RIGHT));
            nested2.addCell(pdf.newCelda8(R.string.creation_date_proforma, ": " + PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getCreation_date()), Element.ALIGN_RIGHT));
            nested2.addCell(pdf.newCelda8(R.string.end_date_proforma, ": " + PatternFormatUtility.GET_DATE_FORMAT_LA(proforma.getDue_date()), Element.ALIGN_RIGHT));

            PdfPCell nestedDate = new PdfPCell(nested2);
            nestedDate.setBorderWidthBottom(1);
            nestedDate.setBorderWidthTop(1);
            nestedDate.setBorderWidthLeft(0f);
            nestedDate.setBorderWidthRight(1);
            nestedDate.setBorderColor(pdf.BASE_BLUE);
            nestedDate.setHorizontalAlignment(Element.ALIGN_CENTER);

            table.addCell(nestedDate);

            document.add(table);

            //Datos del cliente
            PdfPTable tableClient = new PdfPTable(6);
            // Six columns laid out as label (1) plus value (2), so each full row holds two
            // label/value pairs. Every optional row below is padded to 6 so rows never spill into
            // the next one.
            tableClient.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableClient.setWidthPercentage(100F);

            // Section title spanning all 6 columns with a bottom border.
            tableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.client_information, "", 6, Element.ALIGN_LEFT));

            tableClient.addCell(pdf.newCelda8(R.string.prompt_client, 1, 0));
            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getClient_name(), 2, Element.ALIGN_LEFT));

            tableClient.addCell(pdf.newCelda8(R.string.client_email, 1, 0));
            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getClient_email(), 2, Element.ALIGN_LEFT));


            // The identification and contact pair is added as a block when either value is
            // present. The other value is then printed empty rather than shifting the layout.
            if (!Utility.IS_EMPTY_OR_NULL(proforma.getClient_ced()) || !Utility.IS_EMPTY_OR_NULL(proforma.getClient_contact())) {

                //etiqueta de identificacion segun el pais
                switch (GlobalContext.getInstance().getSetting().getCountry_id()) {

                    // The label for the identification field depends on the configured country id.
                    // Ids 59 and 73 use fixed string resources, 79 uses the label from settings,
                    // and any other id falls back to R.string.client_ced.
                    case 59:
                        tableClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.nif), 1, 0));
                        break;
                    case 73:
                        tableClient.addCell(pdf.newCelda8(pdf.getTextView(R.string.nit), 1, 0));
                        break;
                    case 79:
                        tableClient.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical(),
                                1, 0));
                        break;
                    default:
                        tableClient.addCell(pdf.newCelda8(R.string.client_ced, 1, 0));
                        break;

                }

                // Both this value and the contact value span 2 columns, completing a 1+2+1+2 row.
                tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getClient_ced(), 2, Element.ALIGN_LEFT));

                tableClient.addCell(pdf.newCelda8(R.string.client_contact, 1, Element.ALIGN_LEFT));
                tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getClient_contact(), 2, Element.ALIGN_LEFT));
            }

            // The phone pair fills only 3 columns, so an empty 3-column cell completes the
            // 6-column row.
            if (!Utility.IS_EMPTY_OR_NULL(proforma.getClient_phone())) {

                tableClient.addCell(pdf.newCelda8(R.string.client_phone, 1, Element.ALIGN_LEFT));
                tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getClient_phone(), 2, Element.ALIGN_LEFT));
                tableClient.addCell(pdf.newCeldaEmpty(3));
            }

            // The company type picks the vehicle section. Types 1/3 and 5/6 show plate and year
            // and then call vehicleDetail. Types 2/4 show only brand and model. Any other value
            // adds no vehicle section.
            switch (Config.COMPANY_TYPE_BIKE) {

                //vehiculo
                case 1:
                case 3:

                    // The plate/year section, header included, is skipped when both values are
                    // empty. Brand, model, color and insurance are still handled by vehicleDetail
                    // below.
                    if (!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getPlaque()) ||
                            !Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getYear())) {

                        tableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.car_details, "", 6, Element.ALIGN_LEFT));

                        tableClient.addCell(pdf.newCelda8(R.string.plaque, 1, 0));
                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

                        tableClient.addCell(pdf.newCelda8(R.string.year_vehicle, 1, 0));
                        // A year of 0 means no year was entered, so the cell is left blank instead
                        // of printing "0".
                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getYear() == 0 ? "" :
                                String.valueOf(proforma.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

                    }//end if is not empty

                    // Runs whether or not the plate/year block was shown, appending brand/model,
                    // color and insurance rows as available.
                    vehicleDetail(tableClient);

                    break;

                //bicicleta
                case 2:
                case 4:

                    // In this branch the section title is always printed, even when brand and
                    // model are both empty. No color or insurance rows are added for these types.
                    tableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_bicycle, "",
                            6, Element.ALIGN_LEFT));

                    if (!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getBrand_name()) ||
                            !Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getModel_name())) {

                        tableClient.addCell(pdf.newCelda8(R.string.brand, 1, 0));

                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getBrand_name(), 2,
                                Element.ALIGN_LEFT));

                        tableClient.addCell(pdf.newCelda8(R.string.model, 1, 0));
                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getModel_name(), 2,
                                Element.ALIGN_LEFT));

                    }//end if is not empty

                    break;

                //motocicleta
                case 5:
                case 6:

                    // Same plate/year logic as the first vehicle branch, with a different section
                    // title.
                    if (!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getPlaque()) ||
                            !Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getYear())) {

                        tableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.details_motorcycle, "",
                                6, Element.ALIGN_LEFT));

                        tableClient.addCell(pdf.newCelda8(R.string.plaque, 1, 0));
                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getPlaque(), 2, Element.ALIGN_LEFT));

                        tableClient.addCell(pdf.newCelda8(R.string.year_vehicle, 1, 0));
                        tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getYear() == 0 ? "" :
                                String.valueOf(proforma.getVehicle().getYear()), 2, Element.ALIGN_LEFT));

                    }//end if is not empty

                    vehicleDetail(tableClient);

                    break;

            }

            // The client table is added only after all optional rows have been built. A blank
            // paragraph then separates it from the item headings.
            document.add(tableClient);
            document.add(new Paragraph(" "));

            //Cabecera de numdetalle
            PdfPTable tableDetail = new PdfPTable(12);
            // Twelve columns: quantity 2, code 1, description 4, tax 1, unit price 2 and total 2,
            // which sum to 12. It is added as a stand-alone heading row above the item tables.
            tableDetail.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableDetail.setWidthPercentage(100F);

            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_quantity).toUpperCase(), 2,
                    Element.ALIGN_LEFT));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_code).toUpperCase(), 1,
                    Element.ALIGN_LEFT));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_description).toUpperCase(), 4,
                    Element.ALIGN_LEFT));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.tax).toUpperCase(), 1, Element.ALIGN_CENTER));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.proforma_price_unit).toUpperCase(), 2,
                    Element.ALIGN_RIGHT));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), 2,
                    Element.ALIGN_RIGHT));

            document.add(tableDetail);

            //calucular totales globales antes de agregar los productos
            float iva = 0F;
            float totalExcent = 0F;

            // Totals are computed before the grouping below moves nested products out of their
            // parent items. Each nested product is therefore counted once, under its parent, while
            // still nested. Taxed items also get sub_total and price_iva written onto them before
            // any table is built from them.
            iva += getSutTotalG(proforma.getItems_product());
            iva += getSutTotalG(proforma.getItems_repair());
            iva += getSutTotalG(proforma.getItems_painting());
            iva += getSutTotalG(proforma.getItems_review());
            iva += getSutTotalG(proforma.getItems_carwash());

            // Packages are only totalled here and are never flattened into the product list. Their
            // taxed and exempt sums are taken in the same loop.
            for (ProformaPackage proformaPackage : proforma.getItems_package()) {
                iva += getSutTotalG(proformaPackage.getItems());
                totalExcent += getSutTotalE(proformaPackage.getItems());
            }

            //obtener el total de los items a costo exoneados
            totalExcent += getSutTotalE(proforma.getItems_product());
            // Exempt totals read price_iva as already stored on each item. getSutTotalG writes
            // price_iva only for taxed items, so exempt items keep whatever value they carried
            // before.
            totalExcent += getSutTotalE(proforma.getItems_repair());
            totalExcent += getSutTotalE(proforma.getItems_painting());
            totalExcent += getSutTotalE(proforma.getItems_review());
            totalExcent += getSutTotalE(proforma.getItems_carwash());


            //agrupar los productos con la pintura
            if (proforma.getItems_painting().size() > 0 && Config.getCompany().isModule(2)) {
                // With painting items present and module 2 enabled, the products attached to each
                // painting item are moved into the main product list. They then print once in the
                // product block instead of under painting.
                for (ProformaItem item : proforma.getItems_painting()) {
                    if (item.getItems_products() != null) {
                        proforma.getItems_product().addAll(item.getItems_products());
                        // Clearing the nested list keeps the moved products from appearing twice:
                        // in the product list and still attached to their parent item.
                        item.getItems_products().clear();
                    }
                }
            }//end group product to paint

            // Repair products are moved into the product list only when repairs are not shown as a
            // pack. In pack mode they stay attached to their repair item.
            if (proforma.getItems_repair().size() > 0 && !proforma.isShow_pack_repair()) {
                for (ProformaItem item : proforma.getItems_repair()) {
                    if (item.getItems_products() != null) {
                        proforma.getItems_product().addAll(item.getItems_products());
                        item.getItems_products().clear();
                    }
                }
            }

            if (proforma.getItems_review().size() > 0 && !proforma.isShow_pack_review()) {
                for (ProformaItem item : proforma.getItems_review()) {
                    if (item.getItems_products() != null) {
                        proforma.getItems_product().addAll(item.getItems_products());
                        item.getItems_products().clear();
                    }
                }
            }

            if (proforma.getItems_carwash().size() > 0 && !proforma.isShow_pack_carwash()) {
                for (ProformaItem item : proforma.getItems_carwash()) {
                    if (item.getItems_products() != null) {
                        proforma.getItems_product().addAll(item.getItems_products());
                        item.getItems_products().clear();
                    }
                }
            }

            // Printed after all grouping steps, so this block includes products moved out of
            // painting, repair, review and carwash items.
            if (proforma.getItems_product().size() > 0) {
                document.add(pdf.newCeldadItemized(proforma.getItems_product(),
                        R.string.product,
                        seePrices,
                        proforma.getSymbol()));
            }//end if product

            if (proforma.getItems_repair().size() > 0) {

                // Pack mode prints the repair section through newCeldaPack without the currency
                // symbol. Itemized mode lists each line with the symbol. Review and carwash below
                // follow the same switch with their own flags.
                if (proforma.isShow_pack_repair())
                    document.add(pdf.newCeldaPack(proforma.getItems_repair(), R.string.repaired_replacement, seePrices));
                else
                    document.add(pdf.newCeldadItemized(proforma.getItems_repair(),
                            R.string.repaired_replacement,
                            seePrices,
                            proforma.getSymbol()));

            }//end if repair

            if (proforma.getItems_review().size() > 0) {

                if (proforma.isShow_pack_review())
                    document.add(pdf.newCeldaPack(proforma.getItems_review(), R.string.review, seePrices));
                else
                    document.add(pdf.newCeldadItemized(proforma.getItems_review(),
                            R.string.review,
                            seePrices,
                            proforma.getSymbol()));

            }//end if review

            if (proforma.getItems_carwash().size() > 0) {

                if (proforma.isShow_pack_carwash())
                    document.add(pdf.newCeldaPack(proforma.getItems_carwash(), R.string.carwash, seePrices));
                else
                    document.add(pdf.newCeldadItemized(proforma.getItems_carwash(),
                            R.string.carwash,
                            seePrices,
                            proforma.getSymbol()));

            }//end if carwash

            // Packages always use the pack layout, with the currency symbol passed in.
            if (proforma.getItems_package().size() > 0) {
                document.add(pdf.newCeldaPack(proforma.getItems_package(), seePrices, proforma.getSymbol()));
            }//end package

            // The painting work table is drawn only under the same two conditions as the painting
            // grouping. Painting items without module 2 print nothing in this section.
            if (proforma.getItems_painting().size() > 0 && Config.getCompany().isModule(2)) {

                PdfPTable tableWorkForce = new PdfPTable(1);
                tableWorkForce.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableWorkForce.setWidthPercentage(100F);

                tableWorkForce.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.description_of_workforce),
                        Element.ALIGN_CENTER));

                document.add(tableWorkForce);

                // Twenty columns. The name cell spans 15 minus n, where n is the number of
                // reparation states; the states take n columns, tax takes 1 and total takes 4.
                // With n = 5 this gives 10 + 5 + 1 + 4 = 20. The name span stays positive only
                // while n is 14 or less.
                PdfPTable tableWork = new PdfPTable(20);
                tableWork.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableWork.setWidthPercentage(100F);

                // Heading row: the title cell shrinks as more reparation-state columns are added,
                // so the row always totals 20.
                tableWork.addCell(pdf.newCeldaBotton(R.string.straightening_painting,
                        15 - proforma.getService_reparation_state().size(), pdf.helvetica_10));

                tableWork.addCell(pdf.newCeldaPaintHeader(proforma.getService_reparation_state(),
                        proforma.getService_reparation_state().size()));

                // The tax heading is a single rotated narrow column that lines up with the
                // per-item tax cell.
                tableWork.addCell(pdf.newCeldaHeaderRotate_90(R.string.tax, Element.ALIGN_CENTER));

                tableWork.addCell(pdf.newCeldaBotton(R.string.total, 4, pdf.helvetica_10, Element.ALIGN_RIGHT));

                document.add(tableWork);
                // A fresh 20-column table holds the item rows, so the heading table is already
                // added as its own block.
                tableWork = new PdfPTable(20);
                tableWork.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableWork.setWidthPercentage(100F);


                /**
                 * Aqui empiza la forma como se muestra la pintura en la parte inferior, si es por pack o no
                 * */

                if (proforma.isShow_pack_painting()) {

                    // Pack mode leaves each row's tax and total cells blank and prints one
                    // subtotal row. That subtotal is the sum of each item's rounded sub_total,
                    // which getSutTotalG has written for taxed items.
                    float subtotalPainted = 0F;

                    for (ProformaItem proformaItem : proforma.getItems_painting()) {

                        // Each sub_total is rounded before summing, matching how getSutTotalG
                        // rounds per line. For example, 10.004 and 5.004 contribute their rounded
                        // values rather than being rounded once as 15.008.
                        subtotalPainted += (PatternFormatUtility.NUMBER_FORMAT_ROUND(proformaItem.getSub_total()));

                        tableWork.addCell(pdf.newCeldaBorder_10(
                                proformaItem.getName(),
                                15 - proforma.getService_reparation_state().size()));

                        tableWork.addCell(pdf.newCeldaPaintItem(
                                proforma.getService_reparation_state(),
                                proformaItem.getReparation_states(),
                                proforma.getService_reparation_state().size()));

                        tableWork.addCell(pdf.newCeldaBorder_6("", Element.ALIGN_CENTER, Element.ALIGN_CENTER));
                        tableWork.addCell(pdf.newCeldaBorder_10("", 4, Element.ALIGN_RIGHT));

                    }//end for each paint item

                    // The label spans 16 columns and the amount spans 4, completing the 20-column
                    // row.
                    tableWork.addCell(pdf.newCeldaBorder_10(pdf.getTextView(R.string.prompt_subtotal), 16, Element.ALIGN_RIGHT));
                    tableWork.addCell(pdf.newCeldaBorder_10(
                            seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(subtotalPainted, proforma.getSymbol())
                                    : pdf.getTextView(R.string.lines),
                            4,
                            Element.ALIGN_RIGHT));

                } else {

                    // Itemized mode prints, per painting item, its states, a tax flag and its own
                    // subtotal.
                    for (ProformaItem proformaItem : proforma.getItems_painting()) {

                        tableWork.addCell(pdf.newCeldaBorder_10(
                                proformaItem.getName(),
                                15 - proforma.getService_reparation_state().size()));

                        tableWork.addCell(pdf.newCeldaPaintItem(
                                proforma.getService_reparation_state(),
                                proformaItem.getReparation_states(),
                                proforma.getService_reparation_state().size()));

                        // Shows the IVA label when apply_iva is 1 and the exempt label for any
                        // other value.
                        tableWork.addCell(pdf.newCeldaBorder_6(
                                proformaItem.getApply_iva() == 1 ? pdf.getTextView(R.string.iva) : pdf.getTextView(R.string.exe),
                                Element.ALIGN_CENTER,
                                Element.ALIGN_CENTER));

                        // An empty or null sub_total prints the excluded-value text instead of an
                        // amount, whatever seePrices is.
                        if (Utility.IS_EMPTY_OR_NULL(proformaItem.getSub_total())) {
                            tableWork.addCell(pdf.newCeldaBorder_10(
                                    pdf.getTextView(R.string.excluded_value),
                                    4,
                                    Element.ALIGN_RIGHT));
                        } else {
                            tableWork.addCell(pdf.newCeldaBorder_10(
                                    seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(proformaItem.getSub_total(), proforma.getSymbol()) : pdf.getTextView(R.string.lines),
                                    4,
                                    Element.ALIGN_RIGHT));
                        }

                    }//end for each work item

                }//end the items are per pack or not...

                document.add(tableWork);

            }//end if work def painted

            // A thin full-width rule in the base blue, offset 5 points below the baseline,
            // separates the items from the totals.
            document.add(new LineSeparator(0.5f, 100F, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));

            document.add(new Paragraph(" "));

            // Twenty-three columns in three bands: a left message area (11), a middle label/amount
            // pair (3+3), a 1-column divider with a left border, and a right label/amount pair
            // (2+3). Each row sums to 11+3+3+1+2+3 = 23.
            PdfPTable tableTotals = new PdfPTable(23);
            tableTotals.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableTotals.setWidthPercentage(100F);

            tableTotals.addCell(pdf.newCelda8(pdf.getTextView(R.string.thanks_for_your_preference).toUpperCase(), 11,
                    Element.ALIGN_CENTER));
            tableTotals.addCell(pdf.newCelda8(R.string.other_charges, "", 3, Element.ALIGN_LEFT));
            // Other charges are always printed as 0 in the proforma's currency. No charge value is
            // read from the proforma.
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(0F, proforma.getSymbol())
                    : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));

            // An empty cell with only a blue left border acts as the vertical divider between the
            // middle and right amount pairs. It is rebuilt for each row because each cell is a
            // separate object.
            PdfPCell empty = pdf.newCeldaEmpty(1);
            empty.setBorderWidthLeft(1);
            empty.setBorderColor(pdf.BASE_BLUE);
            tableTotals.addCell(empty);

            tableTotals.addCell(pdf.newCelda8(R.string.prompt_subtotal, "", 2, Element.ALIGN_LEFT));
            // Subtotal, discount, tax and the grand total come straight from the proforma. Only
            // the taxed (iva) and exempt (totalExcent) figures are computed in this method.
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getSubtotal(), proforma.getSymbol())
                    : pdf.getTextView(R.string.lines), 3, Element.ALIGN_RIGHT));


            // Blank left band for the second totals row.
            tableTotals.addCell(pdf.newCeldaEmpty(11));

            tableTotals.addCell(pdf.newCelda8(R.string.total_g, "", 3, Element.ALIGN_LEFT));
            // iva is the float accumulated from getSutTotalG over all categories and packages,
            // printed as the taxed total.
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(iva, proforma.getSymbol())
                    : pdf.getTextView(R.string.lines),
                    3, Element.ALIGN_RIGHT));

            empty = pdf.newCeldaEmpty(1);
            empty.setBorderWidthLeft(1);
            empty.setBorderColor(pdf.BASE_BLUE);
            tableTotals.addCell(empty);

            tableTotals.addCell(pdf.newCelda8(R.string.discount, "", 2, Element.ALIGN_LEFT));
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getDiscount(), proforma.getSymbol())
                    : pdf.getTextView(R.string.lines),
                    3, Element.ALIGN_RIGHT));

            // The company trade number sits in the left band of the third row.
            tableTotals.addCell(pdf.newCelda8(Config.getCompany().getTrade_number(), 11, Element.ALIGN_CENTER));

            tableTotals.addCell(pdf.newCelda8(R.string.total_e, "", 3, Element.ALIGN_LEFT));
            // Exempt total accumulated from getSutTotalE over all categories and packages.
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(totalExcent, proforma.getSymbol())
                    : pdf.getTextView(R.string.lines),
                    3, Element.ALIGN_RIGHT));

            empty = pdf.newCeldaEmpty(1);
            empty.setBorderWidthLeft(1);
            empty.setBorderColor(pdf.BASE_BLUE);
            tableTotals.addCell(empty);

            tableTotals.addCell(pdf.newCelda8(R.string.proforma_tax, "", 2, Element.ALIGN_LEFT));
            tableTotals.addCell(pdf.newCelda8(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal_tax(), proforma.getSymbol())
                    : pdf.getTextView(R.string.lines),
                    3, Element.ALIGN_RIGHT));

            tableTotals.addCell(pdf.newCeldaEmpty(11));

            // The last row is 11 blank, 4 blank, then a 3-column label and a 5-column amount: 11 +
            // 4 + 3 + 5 = 23.
            tableTotals.addCell(pdf.newCeldaEmpty(4));

            // The label's right border is removed and the amount's left border is removed, so the
            // two red cells read as one framed box.
            PdfPCell tot = pdf.newCeldaRedBorderBoll_10(R.string.prompt_total, "", 3, Element.ALIGN_LEFT);
            tot.setBorderWidthRight(0);
            tot.setPadding(6);
            tableTotals.addCell(tot);

            tot = pdf.newCeldaRedBorderBoll_10(seePrices ? PatternFormatUtility.CURRENCY_FORMAT_POS(proforma.getTotal(), proforma.getSymbol())
                    : pdf.getTextView(R.string.lines),
                    5, Element.ALIGN_RIGHT);
            tot.setBorderWidthRight(1);
            tot.setBorderWidthLeft(0);
            tot.setPadding(6);

            tableTotals.addCell(tot);

            document.add(tableTotals);

            // The observation block and its spacer appear only when an observation exists. The
            // text starts on a new line under the label.
            if (!Utility.IS_EMPTY_OR_NULL(proforma.getObservation())) {

                document.add(new Paragraph(" "));

                PdfPTable tableObservation = new PdfPTable(1);
                tableObservation.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableObservation.setWidthPercentage(100F);

                tableObservation.addCell(pdf.newCeldaBorder_8(R.string.observation, "\n" + proforma.getObservation()));

                document.add(tableObservation);

            }//end if check if proforma has a comment.

            document.add(new Paragraph(" "));

            // Photos go two per row. A photo that fails to load becomes an empty cell, so one bad
            // image does not fail the whole PDF.
            PdfPTable tablePhotos = new PdfPTable(2);
            tablePhotos.setHorizontalAlignment(Element.ALIGN_LEFT);
            tablePhotos.setWidthPercentage(100F);

            int photoCells = 0;
            // Disabled photos add no cell and are not counted. Only enabled photos, or error
            // placeholders, affect the row padding below.
            for (Photo photo : itemsPhotos) {

                try {
                    if (photo.is_enable() == true) {
                        tablePhotos.addCell(pdf.newCeldaImage(photo.getPhoto_url(), context));
                        photoCells++;
                    }
                } catch (Exception ex) {
                    // The placeholder is counted like a real photo, so the odd/even padding check
                    // stays correct.
                    tablePhotos.addCell(pdf.newCelda8("", 1, Element.ALIGN_LEFT));
                    photoCells++;
                }

            }//end all photos.

            // With an odd count, such as 3 cells, one empty cell completes the last row. iText
            // drops an incomplete final table row, so the third photo would otherwise not appear.
            if (photoCells % 2 != 0) {
                tablePhotos.addCell(pdf.newCeldaEmpty(1));
            }

            document.add(tablePhotos);

            document.add(new Paragraph(" "));

            // The terms table is always added, but it gets rows only when the show flag equals 1.
            PdfPTable tableTermsAndCondtions = new PdfPTable(1);
            tableTermsAndCondtions.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableTermsAndCondtions.setWidthPercentage(100F);

            if (termsConditions.getShow_terms_and_conditions() == 1) {

                if (!Utility.IS_EMPTY_OR_NULL(termsConditions.getTitle())) {
                    tableTermsAndCondtions.addCell(pdf.newCelda(termsConditions.getTitle(), 1, 1, pdf.helveticaBold_8));
                }

                // Each line of the description becomes its own small-font row. When the flag is 1
                // the description must be non-null, or split throws and the outer catch fails the
                // task.
                String[] inst = termsConditions.getDescription().split("\n");
                for (String s : inst) {
                    tableTermsAndCondtions.addCell(pdf.newCelda(s, 1, Element.ALIGN_LEFT, pdf.helvetica_6));
                }

            }//end if terms and condtions for PDF is visible...

            document.add(tableTermsAndCondtions);

            // Any error here is swallowed, for example a null userSignature or an image that
            // cannot be loaded. The PDF is then finished without a signature block. The table is
            // added to the document only after all six cells succeed, so nothing is added
            // partially.
            try {

                PdfPTable tableSignature = new PdfPTable(3);
                tableSignature.setHorizontalAlignment(Element.ALIGN_LEFT);
                tableSignature.setWidthPercentage(100F);

                // The stored signature path is trimmed and appended to the fixed signature URL
                // prefix. The full path is trimmed again when the image cell is created.
                String path = ApiConstant.URL_GET_SIGNATURE_200 + userSignature.getPath_signature().trim();

                // Three columns with empty sides centre the signature image in row one and the
                // "signed by" caption under it in row two.
                tableSignature.addCell(pdf.newCeldaEmpty(1));
                tableSignature.addCell(pdf.newCeldaImage(path.trim(), context));
                tableSignature.addCell(pdf.newCeldaEmpty(1));
                tableSignature.addCell(pdf.newCeldaEmpty(1));
                tableSignature.addCell(pdf.newCelda8(pdf.getTextView(R.string.signature_by) + " " + Config.getCompany().getName(),
                        1, Element.ALIGN_CENTER));
                tableSignature.addCell(pdf.newCeldaEmpty(1));

                document.add(tableSignature);
            } catch (Exception e) {
            }

            // Closing the document flushes the PDF and, by iText's default, closes the
            // FileOutputStream as well. That is why the success path never closes output itself.
            document.close();


        } catch (Exception ex) {
            // output is non-null only after the file was created, so file is also non-null here.
            // The partly written file is closed and deleted so no truncated PDF remains.
            if (output != null) {
                try {
                    output.close();
                } catch (Exception ignored) {
                }
                file.delete();
            }
            ex.printStackTrace();
            return Boolean.FALSE;
        }


        // Success is signalled by a null result. onPostExecute treats anything other than
        // Boolean.FALSE as success.
        return null;
    }

    /**
     * Appends brand/model, color and insurance rows to the 6-column client table. Each group is
     * shown only when its data is present, and each group fills whole rows.
     */
    private void vehicleDetail(PdfPTable tableClient) {

        if (!Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getBrand_name()) ||
                !Utility.IS_EMPTY_OR_NULL(proforma.getVehicle().getModel_name())) {

            tableClient.addCell(pdf.newCelda8(R.string.brand, 1, 0));

            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getBrand_name(), 2,
                    Element.ALIGN_LEFT));

            tableClient.addCell(pdf.newCelda8(R.string.model, 1, 0));
            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getVehicle().getModel_name(), 2,
                    Element.ALIGN_LEFT));

        }//end if is not empty

        // A color value of 0 means none was chosen. Otherwise the row is label 1, color cell 1 and
        // an empty cell of 4, making up the 6 columns.
        if (proforma.getVehicle().getColor() != 0) {

            tableClient.addCell(pdf.newCelda8(R.string.color, 1, 0));

            tableClient.addCell(pdf.getColorVehicle(1, proforma.getVehicle().getColor(), pdf.helvetica_8));
            tableClient.addCell(pdf.newCeldaEmpty(4));

        }//end if the color of the vehicle was selected...

        // Shown only when the insurance policy id is non-zero. getInsurance_contact must then be
        // non-null, because its name is read without a check.
        if (proforma.getInsurance_policy().getId() != 0) {

            tableClient.addCell(pdf.newCeldaBorderBottomBoll_10(R.string.insurance_carrier, "", 6, Element.ALIGN_LEFT));

            tableClient.addCell(pdf.newCelda8(R.string.insurance_carrier, 1, 0));

            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getInsurance_policy().getName(), 2,
                    Element.ALIGN_LEFT));

            tableClient.addCell(pdf.newCelda8(R.string.contact, 1, 0));

            tableClient.addCell(pdf.newCeldaBorderBottom(proforma.getInsurance_contact().getName(), 2,
                    Element.ALIGN_LEFT));

        }//end insurance to proforma.

    }

    /**
     * Runs on the UI thread after doInBackground. On failure it calls onCreateProformaPdfFail;
     * otherwise it passes the client's phone, email and name to the listener.
     */
    @Override
    protected void onPostExecute(Object o) {
        // Boolean.FALSE.equals is null-safe, so the null result of a successful run goes to the
        // success callback.
        if (listener != null) {
            if (Boolean.FALSE.equals(o))
                listener.onCreateProformaPdfFail();
            else
                listener.onCreateProformaPdfSuccess(proforma.getClient_phone(), proforma.getClient_email(), proforma.getClient_name());
        }
    }

    /**
     * Page event that draws the given text centred below the content area each time iText finishes
     * a page, so every page gets the same footer.
     */
    class PdfFooter extends PdfPageEventHelper {

        // write on end of every page
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            // x is the middle of the content area. On A4 (595 points wide) with iText's default
            // 36-point margins, (559 − 36) / 2 + 36 = 297.5, the page centre. y is 10 points below
            // the bottom margin, 26 points from the page edge.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(footer_text, ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }

    }//end class Pdf Footer...

    /**
     * Sums the tax-inclusive line totals of items with apply_iva == 1, plus the same for their
     * nested products one level deep. It also writes each unrounded line subtotal and unit price
     * back onto the item, so calling it changes the items.
     */
    private Double getSutTotalG(ArrayList<ProformaItem> items) {

        Double iva = 0D;
        Double subtotal = 0D;
        Double tax = 0D;

        for (ProformaItem item : items) {

            if (item.getApply_iva() == 1) {

                tax = Utility.CALCULATE_PRICE_IVA(
                        item.getTax_list(),
                        item.getPrice(),
                        item.isApply_iva());

                // Line subtotal is the unit price returned by CALCULATE_PRICE_IVA times quantity.
                // For example, a returned price of 11.3 and a quantity of 2 give 22.6.
                subtotal = tax * item.getQuantity();

                // Each line is rounded before being added, and the sum is rounded again on return.
                // The total can therefore differ slightly from rounding the raw sum once.
                iva += PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal);

                // The unrounded values are stored on the item. Later painting and subtotal output
                // read sub_total from the item.
                item.setSub_total(subtotal);

                item.setPrice_iva(tax);

            }//end if to save if apply the iva

            // Only the direct nested products are visited. Products nested deeper than one level
            // are not totalled.
            if (item.getItems_products() != null) {

                for (ProformaItem item1 : item.getItems_products()) {

                    if (item1.getApply_iva() == 1) {

                        tax = Utility.CALCULATE_PRICE_IVA(
                                item1.getTax_list(),
                                item1.getPrice(),
                                item1.isApply_iva());

                        subtotal = tax * item1.getQuantity();

                        iva += PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal);

                        item1.setSub_total(subtotal);

                        item1.setPrice_iva(tax);

                    }

                }//end for each package items.

            }//end if de los productos de los items del paquete....

        }//end for each items.

        // Returned as Double and unboxed into the float accumulators in doInBackground.
        return PatternFormatUtility.NUMBER_FORMAT_ROUND(iva);
    }

    /**
     * Sums rounded price_iva times quantity for items and their direct nested products whose
     * apply_iva is 0. For example, a price_iva of 5 and a quantity of 3 add 15. Unlike
     * getSutTotalG, it writes nothing back to the items.
     */
    private Double getSutTotalE(ArrayList<ProformaItem> items) {

        Double subtotal = 0D;

        for (ProformaItem item : items) {

            if (item.getApply_iva() == 0) {
                // Here price_iva is rounded before multiplying, whereas getSutTotalG rounds after
                // multiplying by quantity.
                subtotal += PatternFormatUtility.NUMBER_FORMAT_ROUND(item.getPrice_iva()) * item.getQuantity();
            }

            if (item.getItems_products() != null) {
                for (ProformaItem innerItem : item.getItems_products()) {
                    if (innerItem.getApply_iva() == 0) {
                        subtotal += PatternFormatUtility.NUMBER_FORMAT_ROUND(innerItem.getPrice_iva()) * innerItem.getQuantity();
                    }
                }
            }

        }

        return PatternFormatUtility.NUMBER_FORMAT_ROUND(subtotal);
    }

    /**
     * Callbacks run on the UI thread from onPostExecute. Success passes the client's phone, email
     * and name.
     */
    public interface RenderProforma_PDF_TaskListenr {
        void onCreateProformaPdfSuccess(String phone, String email, String clientName);

        void onCreateProformaPdfFail();
    }


}
