/*
 * Builds an A4 PDF that summarizes several credit payments for one client and writes it to a file
 * named creditoglobal.pdf, doing the work in an AsyncTask background step. doInBackground lays the
 * page out top to bottom: a company header and title block, the client row, an optional reference
 * number, one detail row per credit in creditList, then a totals block and optional observations.
 * The company comes from GlobalContext, the header date, client name, currency symbol, reference
 * number and observations come from credit and the first list item, and the balance comes from
 * creditDetail. Success or failure goes to the listener from inside doInBackground, so the
 * callbacks run on the background thread; on failure the half-written file is deleted.
 */
package com.teltevo.tallerbike.asyncTask.pdf.credit;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnCreditAll_pdf;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.model.credit.CreditDetail;
import com.teltevo.tallerbike.utility.FileUtility;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.teltevo.tallerbike.utility.PatternFormatUtility;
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
 * AsyncTask is raw here, so params and the result are plain Objects; the result is never used
 * because the outcome goes through the listener.
 */
public class CreditPaymentAll_pdf_task extends AsyncTask{

    /**
     * Supplies the client name, currency symbol, reference number, header time and observations,
     * while creditList supplies the table rows.
     */
    private Credit credit;
    /**
     * Only its current credit balance is read, for the boxed balance in the totals block.
     */
    private CreditDetail creditDetail;
    private ArrayList<Credit> creditList;
    //listener
    private OnCreditAll_pdf listener;
    //is list card
    private boolean is_payment_card;
    //total payment_credit
    private float total_payemet;
    //pdf
    private PDF_HelperUtility pdf;
    //company
    private Company company = GlobalContext.getInstance().getCompany();
    //context
    private Context context;


    /**
     * The flag and the running total start at false and 0 here; doInBackground then sets and
     * accumulates them in place.
     */
    public CreditPaymentAll_pdf_task(Credit credit, ArrayList<Credit> creditList, CreditDetail creditDetail, OnCreditAll_pdf listener, Context context) {
        this.listener = listener;
        this.credit = credit;
        this.creditList = creditList;
        this.is_payment_card = false;
        this.creditDetail = creditDetail;
        this.total_payemet = 0;
        this.pdf = new PDF_HelperUtility();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {

        Document document = null;
        FileOutputStream outputStream = null;
        File file = null;
        try {
            ///creating the document
            //creating an A4 document
            document = new Document(PageSize.A4);
            // The name is fixed, and FileOutputStream opens without append, so each run overwrites
            // the previous summary instead of adding a new file.
            file = FileUtility.newFile("creditoglobal.pdf");
            outputStream = new FileOutputStream(file);
            // The writer must be attached before open() so that every element added afterwards is
            // written to outputStream.
            PdfWriter.getInstance(document, outputStream);

            // Elements can only be added after open(); the six-column header table is the first
            // content.
            document.open();

            /**First Block*/
            PdfPTable table = new PdfPTable(6);//6 columnas
            table.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.setWidthPercentage(100);//width
            //column one
            //celda logo
            PdfPCell cellLogo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(), 1, pdf.BASE_TRANSPARENT, context);
            //border-width
            cellLogo.setBorderWidthBottom(1f);
            cellLogo.setBorderWidthTop(1f);
            cellLogo.setBorderWidthLeft(1f);
            cellLogo.setBorderWidthRight(0f);
            table.addCell(cellLogo);


            PdfPTable celdaTable_1 = new PdfPTable(1);
            celdaTable_1.setHorizontalAlignment(Element.ALIGN_CENTER);//centrar tabla
            celdaTable_1.setWidthPercentage(100);//width

            //name trade_name
            celdaTable_1.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            //cedula juridicaCelda
            celdaTable_1.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical() , Element.ALIGN_CENTER, Element.ALIGN_CENTER));//celdaCedula
            //celda contact
            celdaTable_1.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s",company.getMain_phone(), (Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "": "|"),(Utility.IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "": company.getSecond_phone())), Element.ALIGN_CENTER));
            //cell phone
            if (!Utility.IS_EMPTY_OR_NULL(company.getCell_phone()))
                celdaTable_1.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));

            //website
            if (!Utility.IS_EMPTY_OR_NULL(company.getWebsite()))
                celdaTable_1.addCell(pdf.newCelda8(R.string.company_web,company.getWebsite(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));//celdaWeb
            //email
            if (!Utility.IS_EMPTY_OR_NULL(company.getEmail()))
                celdaTable_1.addCell(pdf.newCelda8(R.string.company_email, ": "+company.getEmail(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));//celdaCompanyEmail
            //address
            celdaTable_1.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));//celdaAddres

            //slogan
            if (!Utility.IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                celdaTable_1.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": "+company.getInvoice_legend(), Element.ALIGN_CENTER, Element.ALIGN_CENTER));


            //celda1
            PdfPCell cellOne = new PdfPCell(celdaTable_1);//combinar celdas de la tabla
            // Spans three of the six header columns, next to the logo cell and cellTwo's two
            // columns.
            cellOne.setColspan(3);//combine cells
            //border-width
            cellOne.setBorderWidthBottom(1f);
            cellOne.setBorderWidthTop(1f);
            cellOne.setBorderWidthLeft(0f);
            cellOne.setBorderWidthRight(0f);
            cellOne.setBorderColor(pdf.BASE_BLUE);
            cellOne.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellOne);


            ///**PDF INFORMATION**/
            PdfPTable table2 = new PdfPTable(1);//1 columna
            table2.setHorizontalAlignment(Element.ALIGN_CENTER);//centrar tabla
            table2.setWidthPercentage(100);//width
            table2.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.payments).toUpperCase(), Element.ALIGN_RIGHT));

            //fecha //time
            Credit c = creditList != null ? creditList.get(0) : credit;
            table2.addCell(pdf.newCelda8(R.string.date_pdf, PatternFormatUtility.GET_DATE_FORMAT(c.getDate()), Element.ALIGN_RIGHT));//celdaDate
            table2.addCell(pdf.newCelda8(R.string.time, PatternFormatUtility.GET_DATE_FORMAT_TIME_12(credit.getDate()), Element.ALIGN_CENTER, Element.ALIGN_RIGHT));//celdaTime
            PdfPCell cellTwo = new PdfPCell(table2);
            cellTwo.setBorderWidthLeft(0);
            cellTwo.setBorderWidthRight(1);
            cellTwo.setBorderWidthTop(1f);
            cellTwo.setBorderWidthBottom(1f);
            cellTwo.setColspan(2);
            cellTwo.setBorderColor(pdf.BASE_BLUE);
            cellTwo.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(cellTwo);

            //agregar la primera fila
            document.add(table);
            //blank
            document.add(new Paragraph(" ".toString()));
            ///****/
            PdfPTable table3 = new PdfPTable(2);//2 columnas
            table3.setHorizontalAlignment(Element.ALIGN_LEFT);
            table3.setWidthPercentage(100);//width


            //client
            table3.addCell(pdf.newCeldaBorderBottom(R.string.prompt_client, ": "+credit.getClient_name(), 2,0));
            // The client table is added on its own, so it appears as a separate full-width row
            // below the header.
            document.add(table3);
            //****/

            //validate if is payment by card
            for (Credit creditITem: creditList) {
                if (creditITem.getCard_amount() > 0) {
                    is_payment_card = true;
                    break;
                }
            }

            //número refencia
            if (is_payment_card) {
                // The number printed comes from credit, not from the list item that triggered the
                // flag.
                document.add (new Paragraph (pdf.getTextView(R.string.reference_number, String.valueOf(credit.getReference_number())), pdf.helvetica_10));
            }

            //blank
            document.add(new Paragraph(" ".toString()));
            //8 columnas
            PdfPTable tableDetail = new PdfPTable(8);
            tableDetail.setHorizontalAlignment(Element.ALIGN_LEFT);
            tableDetail.setWidthPercentage(100);//width

            //headers
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.invoice_number).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.payment_number).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.cash).toUpperCase(),  Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.card).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.transfer_short).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.check).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), Element.ALIGN_CENTER,0));
            tableDetail.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.current_balance).toUpperCase(), Element.ALIGN_CENTER,0));



            //ITems
            for (Credit creditssss : creditList) {

                // Columns are invoice number, payment id, the four payment methods, total payment
                // and the new balance. Every amount uses credit's currency symbol.
                tableDetail.addCell(pdf.newCelda8( String.valueOf(creditssss.getInvoice_number()), Element.ALIGN_CENTER,0));
                tableDetail.addCell(pdf.newCelda8(String.valueOf(creditssss.getId()), Element.ALIGN_CENTER,0));
                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getCash_amount(),credit.getSymbol()), Element.ALIGN_CENTER,0));

                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getCard_amount(),credit.getSymbol()), Element.ALIGN_CENTER,0));
                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getAmount_transaction(),credit.getSymbol()), Element.ALIGN_CENTER,0));
                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getAmount_check(),credit.getSymbol()), Element.ALIGN_CENTER,0));

                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getPayment(),credit.getSymbol()), Element.ALIGN_CENTER,0));
                tableDetail.addCell(pdf.newCelda8(PatternFormatUtility.CURRENCY_FORMAT_POS(creditssss.getNew_balance(),credit.getSymbol()), Element.ALIGN_CENTER,0));

            }
            document.add(tableDetail);


            //total payment
            for (Credit creditssss : creditList) {
                total_payemet += PatternFormatUtility.NUMBER_FORMAT_ROUND(creditssss.getPayment());
            }
            //-----------------------------------------------------------------------------------------------------------------
            //linea
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            //blank
            document.add(new Paragraph(" ".toString()));
            //---------------------------------------------------------------------------------------------------------------
            /**create total table**/
            PdfPTable total = new PdfPTable(12);//12 columnas
            total.setHorizontalAlignment(Element.ALIGN_LEFT);
            total.setWidthPercentage(100);


            //signature line
            total.addCell(pdf.newCeldaBorderBottom("", 6,1));
            total.addCell(pdf.newCeldaEmpty(1));

            //total payment
            total.addCell(pdf.newCeldaBold_10(R.string.total_payment, "", 2,0));

            // Shows the total gathered by the loop above, formatted with the same symbol as the
            // detail rows.
            total.addCell(pdf.newCeldaBold_10(PatternFormatUtility.CURRENCY_FORMAT_POS(total_payemet,credit.getSymbol()), 13, 2));

            //firma cliente
            total.addCell(pdf.newCeldaBold_10(R.string.signature_and_identification_of_the_client, 6 , 1));
            total.addCell(pdf.newCeldaEmpty(1));

            //***********************************************************************/
            //credit

            PdfPCell celdaCredit = pdf.newCeldaRedBorderBoll_10(R.string.current_balance, "", 2, 0);
            // The label cell drops its right border and the amount cell drops its left one, so the
            // two read as a single red-bordered box around the balance.
            celdaCredit.setBorderWidthRight(0f);
            celdaCredit.setPadding(6f);
            total.addCell(celdaCredit);

            //balance
            PdfPCell celdaCreditMonto = pdf.newCeldaRedBorderBoll_10(PatternFormatUtility.CURRENCY_FORMAT_POS(creditDetail.getCurrent_credit_balance(),credit.getSymbol()), 3, 2);
            celdaCreditMonto.setBorderWidthRight(1f);
            celdaCreditMonto.setBorderWidthLeft(0f);
            celdaCreditMonto.setPadding(6f);
            total.addCell(celdaCreditMonto);

            //trade number
            total.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 6, 1));
            //***********************************************************************/
            total.addCell(pdf.newCeldaEmpty(6));//CeldaVacia
            //----------------------------------------------------------------------------------------------------------------------
            //agregar la tercera fila
            document.add(total);

            //----------------------------------------------------------------------------------------------------------------------
            /*Note*/
            if (!Utility.IS_EMPTY_OR_NULL(credit.getObservations())) {
                //line
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE,Element.ALIGN_LEFT, - 5));
                //observations
                document.add(new Paragraph(pdf.getTextView(R.string.observation, credit.getObservations())));
            }
            //-----------------------------------------------------------------------------------------------------------------
            //closing the document
            document.close();

            //response start
            this.listener.onSussesCreditAll_PDF();

        } catch (Exception e) {
            e.printStackTrace();
            // Closes whatever was opened before the exception, so the file handle is released
            // before the delete on the next line.
            closeQuietly(document, outputStream);
            // Removes the partial file so a broken PDF does not stay under the fixed name.
            if (file != null) file.delete();
            listener.onFailCrediAll_PDF();
        }
        return null;
    }

    /**
     * Each close has its own try so a failure closing the document still lets the stream close.
     * The document goes first because closing it can flush remaining content into the stream.
     */
    private void closeQuietly(Document document, FileOutputStream outputStream) {
        try {
            // isOpen() skips documents that failed before open(), such as when the file or writer
            // could not be created.
            if (document != null && document.isOpen()) document.close();
        } catch (Exception ignored) { }
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception ignored) { }
    }




    //footer page event
    class PdfFooter extends PdfPageEventHelper {
        /**
         * Small italic 7-point font for the footer line.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text;

        public PdfFooter(String footer_text) {
            this.footer_text = footer_text;
        }

        /**
         * iText calls this once for each finished page.
         */
        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x is the midpoint of the text area: on A4 (595 wide) with iText's default 36-unit
            // margins, (559 - 36) / 2 + 36 = 297.5. y is 10 units below the bottom margin.
            ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_CENTER, new Phrase(footer_text, ffont), ((document.right() - document.left()) / 2 + document.leftMargin()),
                    document.bottom() - 10, 0);
        }
    }
}
