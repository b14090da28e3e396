// Stand-in for the PDF SDK's com.pspdfkit.document.PdfDocument: page sizes and the annotations added to it.
package com.pspdfkit.document;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.utils.Size;

import java.util.List;

public class PdfDocument {
    private final List<Size> pageSizes;
    private final AnnotationProvider annotationProvider = new AnnotationProvider();

    public PdfDocument(List<Size> pageSizes) {
        this.pageSizes = pageSizes;
    }

    public AnnotationProvider getAnnotationProvider() {
        return annotationProvider;
    }

    public Size getPageSize(int pageIndex) {
        return pageSizes.get(pageIndex);
    }

    /** The stand-in never writes annotations into the file, so there is nothing to save. */
    public boolean saveIfModified() {
        return false;
    }
}
