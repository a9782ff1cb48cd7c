/*
 * Builds a one-page-style A4 PDF receipt for a single credit payment on an AsyncTask worker
 * thread, writes it to a file named credito.pdf, and then reports success or failure to the
 * listener. The constructor captures the credit, the listener, a context used only for loading the
 * company logo, and the company read once from the global context. doInBackground lays out, in
 * order, a framed header row (logo, company details, payment and invoice numbers with date and
 * time), the client name, a table of amounts per payment method with their total, a balance table
 * with a signature line, and optional observations. The nested footer event stamps the payment
 * number at the foot of each page. Both listener callbacks are called from doInBackground, so they
 * run on the worker thread, not the UI thread.
 */
package com.teltevo.tallerbike.asyncTask.pdf.credit;

import android.content.Context;
import android.os.AsyncTask;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.callback.credit.OnCredit_pdf;
import com.teltevo.tallerbike.config.ApiConstant;
import com.teltevo.tallerbike.model.company.Company;
import com.teltevo.tallerbike.model.credit.Credit;
import com.teltevo.tallerbike.utility.PDF_HelperUtility;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;

import java.io.File;
import java.io.FileOutputStream;

import static com.teltevo.tallerbike.utility.FileUtility.newFile;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.CURRENCY_FORMAT_POS;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT;
import static com.teltevo.tallerbike.utility.PatternFormatUtility.GET_DATE_FORMAT_TIME_12;
import static com.teltevo.tallerbike.utility.Utility.IS_EMPTY_OR_NULL;

/**
 * Declared with the raw AsyncTask type, so doInBackground takes and returns plain Objects; nothing
 * is passed in and the result is always null.
 */
public class CreditPayment_pdf_task extends AsyncTask {

    /**
     * Helper that supplies localized strings through getTextView, prebuilt cells, the logo cell
     * and the shared colors used throughout the layout.
     */
    private PDF_HelperUtility pdf;
    /**
     * Read once in the constructor, whereas the trade number row later reads the company from
     * GlobalContext again at run time.
     */
    private Company company;
    private Credit credit;
    /**
     * If onSussesCredit_PDF throws, the catch block runs and onFailCredit_PDF is called as well.
     */
    private OnCredit_pdf listener;
    private Context context;

    public CreditPayment_pdf_task(Credit credit, OnCredit_pdf listener, Context context) {
        this.credit = credit;
        this.company = GlobalContext.getInstance().getCompany();
        this.listener = listener;
        pdf = new PDF_HelperUtility();
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {

        // Declared outside the try so the catch block can still close it.
        FileOutputStream fileOutputStream = null;
        try {
            // PAGE SIZE DEL ARCHIVO SERÁ A4
            Document document = new Document(PageSize.A4);

            //CREANDO EL ARCHIVO
            File file = newFile("credito.pdf");
            // FileOutputStream opens without append mode, so an existing credito.pdf is truncated
            // and each run replaces the previous receipt.
            fileOutputStream = new FileOutputStream(file);
            // The writer has to be bound to the document before document.open(), or nothing would
            // be written to the stream.
            PdfWriter writer = PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            // Registering the footer event before any content is added lets the first page get a
            // footer when it ends; the text is the localized payment label filled with the balance
            // id.
            PdfFooter footerEvent = new PdfFooter(pdf.getTextView(R.string.payment_number, String.valueOf(credit.getBalance_id())));
            writer.setPageEvent(footerEvent);

            document.addHeader(pdf.getTextView(R.string.invoice_number, String.valueOf(credit.getInvoice_number())),
                    pdf.getTextView(R.string.order_number_pdf, String.valueOf(credit.getInvoice_number())));

            //==============================
            //PUNTO #1 - ENCABEZADO::::
            //==============================

            //DATOS DEL ENCANBEZADO (EMPRESA, TITULO, FECHA, HORA, CODIGO)
            PdfPTable tabla_header = new PdfPTable(6);
            // The header row is six columns wide: the company block spans 3 and the invoice block
            // spans 2, leaving one column for the logo so the three cells fill exactly one row.
            tabla_header.setHorizontalAlignment(Element.ALIGN_LEFT);
            tabla_header.setWidthPercentage(100);

            //========================
            //PUNTO #1 - AGREGANDO EL LOGO DE LA EMPRESA
            //========================
            PdfPCell image_logo = pdf.image_logo(ApiConstant.URL_COMPANY_LOGO_250 + company.getPhoto_url(),
                    1, pdf.BASE_TRANSPARENT, this.context);
            // Borders are split so that the logo (top, bottom, left), company block (top, bottom)
            // and invoice block (top, bottom, right) together draw one outer frame with no
            // vertical lines between them.
            image_logo.setBorderWidthBottom(1f);
            image_logo.setBorderWidthTop(1f);
            image_logo.setBorderWidthLeft(1f);
            image_logo.setBorderWidthRight(0f);
            tabla_header.addCell(image_logo);

            //2. INFORMACION DE LA EMPRESA::::
            PdfPTable tabla_header_ = new PdfPTable(1);
            // One-column table stacked into a single header cell; optional rows (cell phone,
            // website, email, slogan) are added only when non-empty, so its height varies. In the
            // phone row, a second phone of 3333 after 2222 gives " 2222  |  3333", and an empty
            // second phone drops both the pipe and the number.
            tabla_header_.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla_header_.setWidthPercentage(100);

            //NOMBRE DE LA EMPRESA
            tabla_header_.addCell(pdf.newCeldaBold_10(company.getName(), Element.ALIGN_CENTER));
            //CEDULA JURIDICA
            tabla_header_.addCell(pdf.newCelda8(GlobalContext.getInstance().getSetting().getLbl_ced_juridical() + " " + company.getCed_juridical(), Element.ALIGN_CENTER, 1));

            //TELEFONO
            tabla_header_.addCell(pdf.newCelda8(R.string.company_phone, String.format(" %s  %s  %s", company.getMain_phone(),
                    IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : "|",
                    IS_EMPTY_OR_NULL(company.getSecond_phone()) ? "" : company.getSecond_phone()), Element.ALIGN_CENTER));
            //CELULAR
            if (!IS_EMPTY_OR_NULL(company.getCell_phone()))
                tabla_header_.addCell(pdf.newCelda8(R.string.cell_phone_pdf_long, company.getCell_phone(), Element.ALIGN_CENTER));
            //SITIO WEB
            if (!IS_EMPTY_OR_NULL(company.getWebsite()))
                tabla_header_.addCell(pdf.newCelda8(R.string.company_web, company.getWebsite(), Element.ALIGN_CENTER, 1));
            //EMAIL
            if (!IS_EMPTY_OR_NULL(company.getEmail()))
                tabla_header_.addCell(pdf.newCelda8(R.string.company_email, ": " + company.getEmail(), Element.ALIGN_CENTER, 1));
            //DIRECCION
            tabla_header_.addCell(pdf.newCelda8(R.string.address_company, company.getAddress(), Element.ALIGN_CENTER));
            //LEYENDA
            if (!IS_EMPTY_OR_NULL(company.getInvoice_legend()))
                tabla_header_.addCell(pdf.newCeldaBold_10(R.string.our_slogan, ": " + company.getInvoice_legend(), Element.ALIGN_CENTER, 1));

            //LA TABLA SE INSERTA DENTRO DE LA CELDA
            PdfPCell new_celda = new PdfPCell(tabla_header_);
            // Spans 3 of the 6 header columns.
            new_celda.setColspan(3);
            new_celda.setBorderWidthBottom(1f);
            new_celda.setBorderWidthTop(1f);
            new_celda.setBorderWidthLeft(0f);
            new_celda.setBorderWidthRight(0f);
            new_celda.setBorderColor(pdf.BASE_BLUE);
            new_celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla_header.addCell(new_celda);

            //==============================
            //PUNTO #2::: INFORMACION DE FACTURA
            //============================

            PdfPTable factura = new PdfPTable(1);
            // One column, so each label cell and its value cell stack as consecutive rows: payment
            // number, invoice number, then date and 12-hour time.
            factura.setHorizontalAlignment(Element.ALIGN_CENTER);
            factura.setWidthPercentage(100);

            //PAGO NUMERO :
            factura.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.payment_number).toUpperCase(), Element.ALIGN_RIGHT));
            //PAGO NUMERO INFO
            factura.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(credit.getBalance_id()), Element.ALIGN_CENTER, Element.ALIGN_RIGHT));

            //NUMERO DE FACTURA
            factura.addCell(pdf.newCeldaBold_10(pdf.getTextView(R.string.invoice_number).toUpperCase(), Element.ALIGN_RIGHT));

            //NUMERO DE FACTURA INFO
            factura.addCell(pdf.newCeldaRedBol_10(R.string.number, String.valueOf(credit.getInvoice_number()), Element.ALIGN_CENTER, Element.ALIGN_RIGHT));

            //FECHA
            factura.addCell(pdf.newCelda8(R.string.date_pdf, GET_DATE_FORMAT(credit.getDate()), Element.ALIGN_RIGHT));

            //HORA
            factura.addCell(pdf.newCelda8(R.string.time, GET_DATE_FORMAT_TIME_12(credit.getDate()), Element.ALIGN_CENTER, Element.ALIGN_RIGHT));

            //LA TABLA SE INSERTA DENTRO DE LA CELDA
            PdfPCell new_celda2 = new PdfPCell(factura);
            // Spans the last 2 header columns and closes the frame on the right.
            new_celda2.setBorderWidthBottom(1f);
            new_celda2.setBorderWidthTop(1f);
            new_celda2.setBorderWidthLeft(0f);
            new_celda2.setBorderWidthRight(1f);
            new_celda2.setColspan(2);
            new_celda2.setBorderColor(pdf.BASE_BLUE);
            new_celda2.setHorizontalAlignment(Element.ALIGN_CENTER);
            tabla_header.addCell(new_celda2);

            //AA===============================================
            //PUNTO #3: LA TABLA HEADER SE AGREGA AQUI
            //AA===============================================

            //SE AGREGA LA TABLA
            document.add(tabla_header);
            // A paragraph holding one space serves as vertical spacing between blocks.
            document.add(new Paragraph(" "));

            //AGREGANDO EL NOMBRE DEL CLIENTE
            document.add(new Paragraph(pdf.getTextView(R.string.client_name, credit.getClient_name())));
            // A 0.5-point blue rule across the full width, drawn 5 units below the line position.
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            document.add(new Paragraph(" "));

            //2DA TABLA =================================================
            PdfPTable tabla2 = new PdfPTable(5);
            // Five columns, so the five header cells form the first row and the five amounts the
            // second.
            tabla2.setHorizontalAlignment(Element.ALIGN_LEFT);
            tabla2.setWidthPercentage(100);

            //FORMA DE PAGO 1
            tabla2.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.cash).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.card).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.transfer).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.check).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCeldaBorderBottom(pdf.getTextView(R.string.total).toUpperCase(), Element.ALIGN_CENTER, Element.ALIGN_LEFT));

            //FORMA PAGO 2
            tabla2.addCell(pdf.newCelda8(CURRENCY_FORMAT_POS(credit.getCash_amount(), credit.getSymbol()), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCelda8(CURRENCY_FORMAT_POS(credit.getCard_amount(), credit.getSymbol()), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCelda8(CURRENCY_FORMAT_POS(credit.getAmount_transaction(), credit.getSymbol()), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            tabla2.addCell(pdf.newCelda8(CURRENCY_FORMAT_POS(credit.getAmount_check(), credit.getSymbol()), Element.ALIGN_CENTER, Element.ALIGN_LEFT));
            // Total of the four payment methods, e.g. cash 10000 + card 5000 + transfer 0 + check
            // 0 = 15000; it is also reused as the payment row of the balance table, formatted
            // there with the one-argument CURRENCY_FORMAT_POS.
            Double sum = credit.getCash_amount() + credit.getCard_amount() + credit.getAmount_transaction() + credit.getAmount_check();
            tabla2.addCell(pdf.newCelda8(CURRENCY_FORMAT_POS(sum, credit.getSymbol()), Element.ALIGN_CENTER, Element.ALIGN_LEFT));

            document.add(tabla2);
            document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
            document.add(new Paragraph(" "));

            //3RA TABLA--------------------------------------------------------------------->
            PdfPTable tabla3 = new PdfPTable(12);
            // Twelve columns so each row is 6 (signature area) + 1 filler + 2 label + 3 amount =
            // 12, giving three rows: signature line with previous balance, signature caption with
            // payment, trade number with current balance.
            tabla3.setHorizontalAlignment(Element.ALIGN_LEFT);
            tabla3.setWidthPercentage(100);

            //AGREGANDO LA LINEA DE LA FIRMA
            tabla3.addCell(pdf.newCeldaBorderBottom("", 6, Element.ALIGN_CENTER));
            //RELLENO
            tabla3.addCell(pdf.newCeldaEmpty(1));
            //ESPECIFICACION
            tabla3.addCell(pdf.newCeldaBold_10(R.string.previous_balance, "", 2, Element.ALIGN_LEFT));
            //AGREGANDO EL SALDO ANTERIOR
            tabla3.addCell(pdf.newCeldaBold_10(CURRENCY_FORMAT_POS(credit.getLast_balance(), credit.getSymbol()), 3, Element.ALIGN_RIGHT));

            //AGREGANDO LA LINEA FIRMA Y CEDULA
            tabla3.addCell(pdf.newCeldaBold_10(R.string.signature_and_identification_of_the_client, "", 6, Element.ALIGN_CENTER));
            //RELLENO
            tabla3.addCell(pdf.newCeldaEmpty(1));
            //ESPECIFICACION
            tabla3.addCell(pdf.newCeldaBold_10(R.string.payment, "", 2, Element.ALIGN_LEFT));
            //AGREGANDO EL MONTO DEL PAGO
            tabla3.addCell(pdf.newCeldaBold_10(CURRENCY_FORMAT_POS(sum), 3, Element.ALIGN_RIGHT));

            //ITEM 3
            //AGREGANDO EL NUMERO COMERCIAL
            tabla3.addCell(pdf.newCelda8(GlobalContext.getInstance().getCompany().getTrade_number(), 6, Element.ALIGN_CENTER));
            //RELLENO
            tabla3.addCell(pdf.newCeldaEmpty(1));
            //ESPECIFICACION
            PdfPCell celdaCredit = pdf.newCeldaRedBorderBoll_10(R.string.current_balance, "", 2, Element.ALIGN_LEFT);
            // The label loses its right border and the amount its left border, so the red borders
            // enclose both cells as a single box around the current balance.
            celdaCredit.setBorderWidthRight(0f);
            celdaCredit.setPadding(6f);
            tabla3.addCell(celdaCredit);
            //AGREGANDO EL SALDO ACTUAL
            PdfPCell currency_total_2 = pdf.newCeldaRedBorderBoll_10(CURRENCY_FORMAT_POS(credit.getCurrent_credit_balance(), credit.getSymbol()), 3, Element.ALIGN_RIGHT);
            currency_total_2.setBorderWidthRight(1f);
            currency_total_2.setBorderWidthLeft(0f);
            currency_total_2.setPadding(6f);
            tabla3.addCell(currency_total_2);

            //AGREGANDO LA TABLA 3 AL DOCUMENTO
            document.add(tabla3);

            //PUNTO #4 - OBSERVACIONES:
            if (!IS_EMPTY_OR_NULL(credit.getObservations())) {
                // Observations and their separator appear only when the credit has non-empty
                // observations.
                document.add(new LineSeparator(0.5f, 100, pdf.BASE_BLUE, Element.ALIGN_LEFT, -5));
                document.add(new Paragraph(pdf.getTextView(R.string.observation, credit.getObservations())));
            }

            // Closing the document completes the PDF; success is reported only after this, so the
            // listener never sees an unfinished file on the success path.
            document.close();

            listener.onSussesCredit_PDF();

        } catch (Exception e) {
            e.printStackTrace();
            // Only the stream is closed here to release the file handle; the document itself is
            // not closed on failure.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
            listener.onFailCredit_PDF();
        }
        // onPostExecute, if overridden, would receive this null; results reach the caller only
        // through the listener.
        return null;
    }

    //=============================
    //EVENTO QUE AGREGA EL PIE DE PÁGINA EN CADA PÁGINA
    //=============================
    class PdfFooter extends PdfPageEventHelper {
        /**
         * 7-point italic font for the footer text.
         */
        Font ffont = new Font(Font.FontFamily.UNDEFINED, 7, Font.ITALIC);
        String footer_text = "";

        public PdfFooter(String footer) {
            this.footer_text = footer;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // Direct content draws on the page itself, outside the document's flowing layout, so
            // the footer does not consume body space.
            PdfContentByte cb = writer.getDirectContent();
            Phrase footer = new Phrase(this.footer_text, ffont);
            // With the default 36-unit margins on A4 (595 wide), x = (559 - 36) / 2 + 36 = 297.5,
            // the horizontal page center, and y = 36 - 10 = 26, inside the bottom margin; rotation
            // is 0.
            ColumnText.showTextAligned(cb, Element.ALIGN_CENTER,
                    footer,
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }
}
