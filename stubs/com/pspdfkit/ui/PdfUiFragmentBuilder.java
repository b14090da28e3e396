// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfUiFragmentBuilder: a viewer fragment for a PDF or an image.
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.page.PageScrollDirection;

public class PdfUiFragmentBuilder {
    private final Bundle arguments = new Bundle();

    private PdfUiFragmentBuilder(Uri uri, boolean image) {
        arguments.putParcelable(PdfFragment.ARG_URI, uri);
        arguments.putBoolean(PdfFragment.ARG_IMAGE, image);
    }

    public static PdfUiFragmentBuilder fromUri(Context context, Uri uri) {
        return new PdfUiFragmentBuilder(uri, false);
    }

    public static PdfUiFragmentBuilder fromImageUri(Context context, Uri uri) {
        return new PdfUiFragmentBuilder(uri, true);
    }

    public PdfUiFragmentBuilder configuration(PdfActivityConfiguration configuration) {
        // Only the scroll direction of the configuration is kept in this stub, whereas the SDK's
        // builder hands the whole configuration to the fragment.
        arguments.putBoolean(PdfFragment.ARG_HORIZONTAL, configuration.getScrollDirection() == PageScrollDirection.HORIZONTAL);
        return this;
    }

    public PdfUiFragment build() {
        PdfUiFragment fragment = new PdfUiFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
