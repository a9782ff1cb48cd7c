/*
 * Builds the storage paths for the workshop's generated PDFs and hands a finished PDF to other
 * apps: an email chooser, the system print service or WhatsApp. shareDoct and sharewhatsApp take a
 * path relative to the external storage root, such as PDF_FILE_INVOICE. Both first pass the file
 * through a Base64 round trip and write the result back over it, then attach it as a content URI.
 * sharewhatsApp506 takes an absolute path instead, and printJob hands the path to
 * PrintPdfDocumentAdapter. Every method is static and keeps no state; the sharing methods start
 * activities from the given Context.
 */
package com.teltevo.tallerbike.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintManager;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.teltevo.tallerbike.R;
import com.teltevo.tallerbike.adapter.PrintPdfDocumentAdapter;
import com.itextpdf.text.pdf.codec.Base64;

import java.io.File;
import java.io.FileOutputStream;

public final class PDFUtility {

    /**
     * This is a relative path built on the public Downloads directory name, not an absolute one;
     * joined with Environment.getExternalStorageDirectory() in shareDoct, PDF_FILE_INVOICE
     * resolves to <external root>/Download/TallerAlpha/factura.pdf.
     */
    public static final String PDF_FILE_MAIN =
            Environment.DIRECTORY_DOWNLOADS + "/TallerAlpha/";
    public static final String PDF_FILE_INVOICE =
            PDF_FILE_MAIN + "factura.pdf";
    public static final String PDF_FILE_ORDER =
            PDF_FILE_MAIN + "orden.pdf";
    public static final String PDF_FILE_PROFORMA =
            PDF_FILE_MAIN + "proforma.pdf";
    public static final String PDF_FILE_CREDIT =
            PDF_FILE_MAIN + "credito.pdf";
    public static final String PDF_FILE_CREDIT_ALL =
            PDF_FILE_MAIN + "creditoglobal.pdf";
    public static final String PDF_FILE_ORDER_PROFORMA =
            PDF_FILE_MAIN + "orden_proforma.pdf";
    public static final String PDF_FILE_ORDER_PRE_INVOICE =
            PDF_FILE_MAIN + "prefactura.pdf";
    public static final String PDF_FILE_REVIEW =
            PDF_FILE_MAIN + "review.pdf";
    /**
     * The PDF_PRINT_* values are bare file-name suffixes with no directory part, unlike the
     * PDF_FILE_* paths above.
     */
    public static final String PDF_PRINT_ORDER_NAME =
            "_orden.pdf";
    public static final String PDF_PRINT_INVOICE_NAME =
            "_factura.pdf";
    public static final String PDF_PRINT_PROFORMA_NAME =
            "_proforma.pdf";
    public static final String PDF_PRINT_PRE_INVOCE =
            "_prefactura.pdf";

    /**
     * Metodo compartir un documento por mail
     */
    public static void shareDoct( Context context, String filename, String userEmail, String userName, String title, String body ) {
        // filename is resolved against the external storage root, so it must be a relative path
        // such as PDF_FILE_ORDER.
        File filelocation = new File(Environment.getExternalStorageDirectory(), filename);
        // Reads the whole file into a Base64 string with iText's codec; the try block decodes it
        // with Android's Base64 (flag 0 is DEFAULT) and writes the bytes back with append false,
        // so the file is truncated first. Any read, decode or write failure is only printed, and
        // the share still goes ahead.
        String base64String = Base64.encodeFromFile(filelocation.getAbsolutePath());

        try {
            byte[] pdfAsBytes = android.util.Base64.decode(base64String, 0);
            FileOutputStream os;
            os = new FileOutputStream(filelocation, false);
            os.write(pdfAsBytes);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String to = userEmail;

        // The message/rfc822 type asks the chooser for email-capable apps.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        // The subject is userName and title joined with no separator, e.g. "Taller" + " - Factura"
        // gives "Taller - Factura".
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, userName + title);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        Uri uri ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, "com.teltevo.tallerbike.provider", filelocation);
        } else {
            uri = Uri.fromFile(filelocation);
        }

        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(emailIntent,  context.getResources()
                .getString(R.string.share_pdf)));
    }

    /**
     * Metodo para imprimir un pdf en android
     */
    public static void printJob( final Context context, String filePath, String jobName ) {
        // PrintManager exists only from KitKat on; below that it stays null, and the else branch
        // shows a toast with the running SDK number formatted into the message.
        PrintManager printManager = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (printManager != null) {
                // Passing null attributes leaves page size and other options to the print dialog;
                // the adapter receives only filePath.
                printManager.print(jobName, new PrintPdfDocumentAdapter(filePath), null);
            }
        } else {
            Toast.makeText(context, String.format(context.getString(R.string.your_version_android_is_not_compatible),
                    String.valueOf(Build.VERSION.SDK_INT)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Metodo para compartir el pdf por whatsapp
     */
    public static void sharewhatsApp( Context context, String filename, String telephoneNumber ) {
        // A null or empty number becomes "", so the jid below then holds only the country code.
        String phoneCode = "";
        if ( !Utility.IS_EMPTY_OR_NULL(telephoneNumber)) {
            phoneCode = telephoneNumber;
        }

        String countryCode = CountryCode.GetCountryZipCode(context);
        // Only spaces, hyphens and dots are removed here, e.g. " 8888-12.34 " becomes "88881234";
        // with the prefix "506" contactNumber is "50688881234". stripSeparators below drops any
        // other separators.
        String phoneClear = phoneCode.trim().replace(" ", "").replace("-", "").replace(".", "");
        String contactNumber = countryCode + phoneClear;
        File filelocation = new File(Environment.getExternalStorageDirectory(), filename);
        String base64String = Base64.encodeFromFile(filelocation.getAbsolutePath());
        try {
            byte[] pdfAsBytes = android.util.Base64.decode(base64String, 0);
            FileOutputStream os;
            os = new FileOutputStream(filelocation, false);
            os.write(pdfAsBytes);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Targeting the WhatsApp package makes startActivity throw when that app is missing, which
        // the catch reports. The same toast also covers a FileProvider failure, since both calls
        // sit in one try.
        share.setPackage("com.whatsapp");
        try {
            Uri uri = FileProvider.getUriForFile(context,context.getApplicationContext()
                    .getPackageName() + ".provider", filelocation);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            share.putExtra("jid", PhoneNumberUtils.stripSeparators(contactNumber) + "@s.whatsapp.net");
            context.startActivity(share);
        } catch (Exception e) {
            Toast.makeText(context, R.string.whatsapp_no_installed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Metodo compartir el pdf por whatsapp
     */
    public static void sharewhatsApp506( Context context, String filepath, String telephoneNumber ) {
        String phoneCode = "";
        if ( !Utility.IS_EMPTY_OR_NULL(telephoneNumber) ) {
            phoneCode = telephoneNumber;
        }
        // The country prefix is fixed at 506 here rather than taken from CountryCode as in
        // sharewhatsApp.
        String countryCode = "506";
        String phoneClear = phoneCode.trim().replace(" ", "").replace("-", "").replace(".", "");
        String contactNumber = countryCode + phoneClear;
        // filepath is used as given, not joined with the external storage root, and the file is
        // not rewritten before sharing.
        File filelocation = new File(filepath);
        Uri path = Uri.fromFile(filelocation);
        Intent share = new Intent(Intent.ACTION_SEND);
        // The MIME type here is image/png, while sharewhatsApp uses text/plain.
        share.setType("image/png");
        share.setPackage("com.whatsapp");
        try {
            Uri uri ;
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", filelocation);
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra("jid", PhoneNumberUtils.stripSeparators(contactNumber) + "@s.whatsapp.net");
            context.startActivity(share);

        } catch (Exception e) {
            Toast.makeText(context, R.string.whatsapp_no_installed, Toast.LENGTH_LONG).show();
        }
    }
}
