// A plain stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), not the library.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.itextpdf.text.pdf.PdfReader;

import java.io.InputStream;

/**
 * Keeps the PDF it is given, counts its pages (with iText) and reports the load to the
 * listeners. It shows the chosen page where Android's PdfRenderer works, else the page number.
 */
public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Uri uri;
    private int pageCount;
    private int page;
    private Bitmap pageBitmap;
    private OnDrawListener onDraw;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public Uri getUri() {
        return uri;
    }

    public int getPageCount() {
        return pageCount;
    }

    private void load(Configurator c) {
        uri = c.uri;
        onDraw = c.onDraw;
        pageBitmap = null;
        try (InputStream in = "file".equals(uri.getScheme())
                ? new java.io.FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri)) {
            PdfReader reader = c.password == null ? new PdfReader(in) : new PdfReader(in, c.password.getBytes());
            pageCount = reader.getNumberOfPages();
            reader.close();
        } catch (Exception e) {
            pageCount = 0;
            if (c.onError != null) c.onError.onError(e);
            invalidate();
            return;
        }
        page = Math.max(1, Math.min(c.defaultPage, pageCount));
        render();
        if (c.onLoad != null) c.onLoad.loadComplete(pageCount);
        if (c.onPageChange != null) c.onPageChange.onPageChanged(page, pageCount);
        invalidate();
    }

    private void render() {
        try (ParcelFileDescriptor fd = getContext().getContentResolver().openFileDescriptor(uri, "r");
             PdfRenderer renderer = new PdfRenderer(fd);
             PdfRenderer.Page p = renderer.openPage(page - 1)) {
            Bitmap b = Bitmap.createBitmap(p.getWidth(), p.getHeight(), Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageBitmap = b;
        } catch (Exception | LinkageError e) {
            pageBitmap = null; // no renderer here: the page number is shown instead
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (pageBitmap != null) {
            h = w * pageBitmap.getHeight() / pageBitmap.getWidth();
            canvas.drawBitmap(pageBitmap, null, new Rect(0, 0, (int) w, (int) h), null);
        } else if (uri != null) {
            canvas.drawText(page + " / " + pageCount, paint.getTextSize(), 2 * paint.getTextSize(), paint);
        }
        if (onDraw != null && uri != null) onDraw.onLayerDrawn(canvas, w, h, page);
    }

    /** The options of one load, as the caller chains them. */
    public class Configurator {

        private final Uri uri;
        private int defaultPage = 1;
        private String password;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnErrorListener onError;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        /**
         * This setter and the others that only return this (swipeVertical, showMinimap,
         * enableAnnotationRendering, showPageWithAnimation) ignore their argument in this stub,
         * while the library applies them.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        /** The first page shown, counted from 1. */
        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDraw = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator showPageWithAnimation(boolean animate) {
            return this;
        }

        /**
         * In this stub the load runs at once on the calling thread and counts pages with iText.
         * The library instead decodes the document in the background and calls the listeners
         * later.
         */
        public void load() {
            PDFView.this.load(this);
        }
    }
}
