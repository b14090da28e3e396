// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfFragment: shows the pages of a PDF (drawn with
// android.graphics.pdf.PdfRenderer at screen width) or a single image, in a scrolling row or column,
// then tells its listeners that the document loaded or failed. It has no annotation tools.
package com.pspdfkit.ui;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.signatures.storage.SignatureStorage;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfFragment extends Fragment {
    static final String ARG_URI = "uri";
    static final String ARG_IMAGE = "image";
    static final String ARG_HORIZONTAL = "horizontal";

    private final List<DocumentListener> listeners = new ArrayList<>();
    private SignatureStorage signatureStorage;

    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    /** Kept for the signature picker, which the stand-in does not have. */
    public void setSignatureStorage(SignatureStorage storage) {
        signatureStorage = storage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean horizontal = requireArguments().getBoolean(ARG_HORIZONTAL);
        LinearLayout pages = new LinearLayout(requireContext());
        pages.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroll = horizontal ? new HorizontalScrollView(requireContext()) : new ScrollView(requireContext());
        scroll.addView(pages);
        // Loads after the caller has had the chance to add its listeners.
        scroll.post(() -> load(pages));
        return scroll;
    }

    private void load(LinearLayout pages) {
        if (!isAdded()) {
            return;
        }
        Uri uri = requireArguments().getParcelable(ARG_URI);
        ContentResolver resolver = requireContext().getContentResolver();
        int width = getResources().getDisplayMetrics().widthPixels;
        List<Size> sizes = new ArrayList<>();
        try {
            if (requireArguments().getBoolean(ARG_IMAGE)) {
                Bitmap bitmap;
                try (InputStream in = resolver.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    throw new IOException("Not an image: " + uri);
                }
                sizes.add(new Size(bitmap.getWidth(), bitmap.getHeight()));
                addPage(pages, bitmap);
            } else {
                try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r"); PdfRenderer renderer = new PdfRenderer(fd)) {
                    for (int i = 0; i < renderer.getPageCount(); i++) {
                        try (PdfRenderer.Page page = renderer.openPage(i)) {
                            sizes.add(new Size(page.getWidth(), page.getHeight()));
                            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            addPage(pages, bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            for (DocumentListener listener : new ArrayList<>(listeners)) {
                listener.onDocumentLoadFailed(e);
            }
            return;
        }
        PdfDocument document = new PdfDocument(sizes);
        for (DocumentListener listener : new ArrayList<>(listeners)) {
            listener.onDocumentLoaded(document);
        }
    }

    private void addPage(LinearLayout pages, Bitmap bitmap) {
        ImageView view = new ImageView(requireContext());
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmap);
        pages.addView(view, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
