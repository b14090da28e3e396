// Stand-in for the PDF SDK's com.pspdfkit.annotations.Annotation: an annotation on one page.
package com.pspdfkit.annotations;

public abstract class Annotation {
    final int pageIndex;

    Annotation(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
