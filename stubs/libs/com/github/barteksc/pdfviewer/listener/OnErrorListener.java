// A plain stand-in for the AndroidPdfViewer library (com.github.barteksc.pdfviewer), not the library.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
