/*
 * Binds the content_view_document layout, giving typed fields for its containers, a large-image
 * viewer, a PDF outline view and a progress bar. An inflate overload builds the tree without
 * attaching it, optionally adds it to the parent, then calls bind, which resolves the six child
 * views in order. A single missing view ends binding with a NullPointerException naming that view,
 * so no partly filled binding is returned. The root is cast to ConstraintLayout, so only this
 * layout's root may be passed to bind.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.github.piasy.biv.view.BigImageView;
import com.pspdfkit.ui.PdfOutlineView;

public final class ContentViewDocumentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout fileDetailsContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final BigImageView imageViewer;

  @NonNull
  public final PdfOutlineView outlineView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout relativeLayout;

  private ContentViewDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout fileDetailsContainer, @NonNull FrameLayout fragmentContainer,
      @NonNull BigImageView imageViewer, @NonNull PdfOutlineView outlineView,
      @NonNull ProgressBar progressBar, @NonNull RelativeLayout relativeLayout) {
    this.rootView = rootView;
    this.fileDetailsContainer = fileDetailsContainer;
    this.fragmentContainer = fragmentContainer;
    this.imageViewer = imageViewer;
    this.outlineView = outlineView;
    this.progressBar = progressBar;
    this.relativeLayout = relativeLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentViewDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentViewDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout's own root, the view bind expects; passing true
    // would return the parent instead.
    View root = inflater.inflate(R.layout.content_view_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentViewDocumentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and the first null one stops the block with id still set to that
    // view's ID, for use in the error message.
    missingId: {
      id = R.id.fileDetailsContainer;
      LinearLayout fileDetailsContainer = rootView.findViewById(id);
      if (fileDetailsContainer == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.imageViewer;
      BigImageView imageViewer = rootView.findViewById(id);
      if (imageViewer == null) {
        break missingId;
      }

      id = R.id.outlineView;
      PdfOutlineView outlineView = rootView.findViewById(id);
      if (outlineView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the cast needs the root to be a
      // ConstraintLayout.
      return new ContentViewDocumentBinding((ConstraintLayout) rootView, fileDetailsContainer,
          fragmentContainer, imageViewer, outlineView, progressBar, relativeLayout);
    }
    // getResourceName turns the integer ID into its full resource name, so the error says which
    // view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
