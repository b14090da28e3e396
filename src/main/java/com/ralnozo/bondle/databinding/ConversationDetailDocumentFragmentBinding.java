/*
 * Binds the conversation_detail_document_fragment layout: a list, a text view, a relative layout
 * and a progress bar under a CoordinatorLayout root. The list and the text view use the platform
 * IDs android.R.id.list and android.R.id.empty, while the other two use app IDs. bind fills
 * coordinatorLayout from the root itself and looks up the other four in order, throwing on the
 * first one missing.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ConversationDetailDocumentFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Same object as rootView, because bind takes the root itself for this field.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView empty;

  /**
   * Typed RelativeLayout; it holds the view found under R.id.linearLayout.
   */
  @NonNull
  public final RelativeLayout linearLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar progressBar;

  private ConversationDetailDocumentFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomFontTextView empty,
      @NonNull RelativeLayout linearLayout, @NonNull ListView list,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.empty = empty;
    this.linearLayout = linearLayout;
    this.list = list;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationDetailDocumentFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationDetailDocumentFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the CoordinatorLayout root itself, which bind then casts.
    // Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.conversation_detail_document_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationDetailDocumentFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is taken as coordinatorLayout without a lookup, so this step has no missing-ID
      // case. A root of another type throws ClassCastException here.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // Platform IDs resolve to names through getResourceName like app IDs, so a missing view
      // still yields a readable message below.
      id = android.R.id.empty;
      CustomFontTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      RelativeLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      return new ConversationDetailDocumentFragmentBinding((CoordinatorLayout) rootView,
          coordinatorLayout, empty, linearLayout, list, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
