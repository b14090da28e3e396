// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfFragment: shows the pages of a PDF (drawn with
// android.graphics.pdf.PdfRenderer at screen width) or a single image, in a scrolling row or column,
// then tells its listeners that the document loaded or failed. Its one annotation tool is the signature picker
// (saved signatures from the signature storage, or one drawn on a pad), which puts ink on the first page; the
// file itself is never rewritten.
package com.pspdfkit.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.signatures.Signature;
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
    private PdfDocument document;

    public void addDocumentListener(DocumentListener listener) {
        listeners.add(listener);
    }

    /** Where the signature picker keeps the signatures it saves. */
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
        } catch (Exception | LinkageError e) { // LinkageError: PdfRenderer can't open a file under Robolectric
            for (DocumentListener listener : new ArrayList<>(listeners)) {
                listener.onDocumentLoadFailed(e);
            }
            return;
        }
        document = new PdfDocument(sizes);
        for (DocumentListener listener : new ArrayList<>(listeners)) {
            listener.onDocumentLoaded(document);
        }
    }

    /**
     * A dialog listing the saved signatures (tap: sign with it, long tap: delete it) above a pad to draw a new
     * one; "Sign" signs with the drawn one and saves it in the signature storage.
     */
    public void showSignaturePicker() {
        LinearLayout box = new LinearLayout(requireContext());
        box.setOrientation(LinearLayout.VERTICAL);
        AlertDialog[] dialog = new AlertDialog[1];
        if (signatureStorage != null) {
            for (Signature saved : new ArrayList<>(signatureStorage.getSignatures())) {
                TextView row = new TextView(requireContext());
                row.setText("Saved signature " + (box.getChildCount() + 1));
                row.setOnClickListener(v -> {
                    sign(saved);
                    dialog[0].dismiss();
                });
                row.setOnLongClickListener(v -> {
                    call(() -> signatureStorage.removeSignature(saved));
                    box.removeView(row);
                    return true;
                });
                box.addView(row);
            }
        }
        SignaturePad pad = new SignaturePad(requireContext());
        box.addView(pad, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        dialog[0] = new AlertDialog.Builder(requireContext()).setTitle("Signature").setView(box)
                .setPositiveButton("Sign", (d, w) -> {
                    if (!pad.lines.isEmpty()) {
                        // A drawn signature is always black with width 4 in this stub, whereas the
                        // SDK's signature pad lets the user choose the ink colour.
                        Signature drawn = Signature.create(Color.BLACK, 4, pad.lines, null, null, 1);
                        sign(drawn);
                        if (signatureStorage != null) {
                            call(() -> signatureStorage.addSignature(drawn));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void sign(Signature signature) {
        // This stub always puts the signature on the first page with its lower-left corner at (36,
        // 36) points, whereas the SDK places it on the page and at the spot the user touched.
        document.getAnnotationProvider().addAnnotationToPage(signature.toInkAnnotation(document, 0, new PointF(36, 36)));
    }

    private interface StorageCall {
        void run() throws Exception;
    }

    private static void call(StorageCall call) {
        try {
            call.run();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records the strokes drawn on it, in page points (y up). */
    static class SignaturePad extends View {
        final List<List<PointF>> lines = new ArrayList<>();

        SignaturePad(android.content.Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lines.add(new ArrayList<>());
            }
            lines.get(lines.size() - 1).add(new PointF(event.getX(), 300 - event.getY()));
            return true;
        }
    }

    private void addPage(LinearLayout pages, Bitmap bitmap) {
        ImageView view = new ImageView(requireContext());
        view.setAdjustViewBounds(true);
        view.setImageBitmap(bitmap);
        pages.addView(view, new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
