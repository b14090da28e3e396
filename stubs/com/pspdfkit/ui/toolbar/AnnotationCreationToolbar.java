// Stand-in for the PDF SDK's com.pspdfkit.ui.toolbar.AnnotationCreationToolbar: the annotation tools over the
// document of a PdfFragment. Of its tools only the signature works here (it opens the fragment's signature
// picker); the others do nothing.
package com.pspdfkit.ui.toolbar;

import android.content.Context;

import com.pspdfkit.ui.PdfFragment;

public class AnnotationCreationToolbar extends ContextualToolbar {
    private PdfFragment controller;

    public AnnotationCreationToolbar(Context context) {
        super(context);
    }

    public void bindController(PdfFragment controller) {
        this.controller = controller;
    }

    /** Signature, ink, markup (8), drawing (9), eraser, picker, undo and redo. */
    @Override
    protected int getToolCount() {
        return 22;
    }

    @Override
    protected void onItemClicked(int id) {
        if (controller != null && getResources().getResourceEntryName(id).endsWith("_item_signature")) {
            controller.showSignaturePicker();
        }
    }
}
