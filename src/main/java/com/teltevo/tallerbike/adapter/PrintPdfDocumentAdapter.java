/*
 * Feeds a PDF stored under external storage to the Android print framework. onLayout reports a
 * single document without a page count, and onWrite copies the whole file into the descriptor the
 * framework supplies, always reporting all pages.
 */
package com.teltevo.tallerbike.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.itextpdf.text.pdf.codec.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PrintPdfDocumentAdapter extends PrintDocumentAdapter {

    private String path;

    public PrintPdfDocumentAdapter(String path) {
        this.path = path;
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
        } else {
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Document.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();

            // True marks the layout as changed, so the framework goes on to request a write.
            callback.onLayoutFinished(pdi, true);
        }
    }

    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        OutputStream output = null;

        try {
            File sdCardDirectory = Environment.getExternalStorageDirectory();
            // The path is taken as relative to the external storage root.
            File myPath = new File(sdCardDirectory, path);
            String inputPDFFile = myPath.getAbsolutePath();
            // The file is read into Base64 with iText and decoded back with Android's Base64 using
            // default flags, so the bytes written are the file's own bytes.
            String base64 = Base64.encodeFromFile(inputPDFFile);

            output = new FileOutputStream(destination.getFileDescriptor());

            byte[] pdfAsBytes = android.util.Base64.decode(base64, 0);
            output.write(pdfAsBytes);

            // All pages are reported regardless of which ranges were requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException e) {
            callback.onWriteFailed(e.getMessage());
        } catch (Exception e) {
            callback.onWriteFailed(e.getMessage());
        } finally {
            // The stream is closed on success and failure alike; a close error is only printed.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
