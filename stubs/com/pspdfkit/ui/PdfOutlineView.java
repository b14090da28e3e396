// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfOutlineView: an empty container view (layout only).
package com.pspdfkit.ui;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.FrameLayout;

public class PdfOutlineView extends FrameLayout {
    public PdfOutlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
