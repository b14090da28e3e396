// Stand-in for the PDF SDK's com.pspdfkit.ui.PdfUiFragment: hosts the PdfFragment that shows the document.
package com.pspdfkit.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class PdfUiFragment extends Fragment {
    private static final String TAG = "com.pspdfkit.ui.PdfFragment";
    private PdfFragment pdfFragment;

    /** Null until this fragment is created. */
    public PdfFragment getPdfFragment() {
        return pdfFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdfFragment = (PdfFragment) getChildFragmentManager().findFragmentByTag(TAG);
        if (pdfFragment == null) {
            pdfFragment = new PdfFragment();
            pdfFragment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(android.R.id.widget_frame, pdfFragment, TAG).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This stub's view is only a bare frame for the child fragment, whereas the SDK's
        // PdfUiFragment also shows its own toolbar and controls around the document.
        FrameLayout frame = new FrameLayout(requireContext());
        frame.setId(android.R.id.widget_frame);
        return frame;
    }
}
