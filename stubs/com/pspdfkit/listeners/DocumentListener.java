// Stand-in for the PDF SDK's com.pspdfkit.listeners.DocumentListener: hears whether the document loaded.
package com.pspdfkit.listeners;

import com.pspdfkit.document.PdfDocument;

public interface DocumentListener {
    default void onDocumentLoaded(PdfDocument document) {
    }

    default void onDocumentLoadFailed(Throwable exception) {
    }

    /** The stand-in never saves, so this is never called. */
    default void onDocumentSaveFailed(PdfDocument document, Throwable exception) {
    }
}
