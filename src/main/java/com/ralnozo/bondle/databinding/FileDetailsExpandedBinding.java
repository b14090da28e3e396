/*
 * Gives typed access to the five required children of the file_details_expanded layout, which
 * include a CircleImageView from the hdodenhof library. inflate builds the layout without
 * attaching it, attaches it by hand if asked, and then calls bind. bind checks the children in a
 * fixed order, throwing on the first one absent, so a built binding never holds a null view.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class FileDetailsExpandedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomFontTextView expandedDate;

  @NonNull
  public final ImageButton expandedDownload;

  @NonNull
  public final ImageButton expandedImageButton;

  @NonNull
  public final CircleImageView expandedOwnerAvtar;

  @NonNull
  public final CustomFontTextView expandedOwnerName;

  private FileDetailsExpandedBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomFontTextView expandedDate, @NonNull ImageButton expandedDownload,
      @NonNull ImageButton expandedImageButton, @NonNull CircleImageView expandedOwnerAvtar,
      @NonNull CustomFontTextView expandedOwnerName) {
    this.rootView = rootView;
    this.expandedDate = expandedDate;
    this.expandedDownload = expandedDownload;
    this.expandedImageButton = expandedImageButton;
    this.expandedOwnerAvtar = expandedOwnerAvtar;
    this.expandedOwnerName = expandedOwnerName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileDetailsExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileDetailsExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout's own root, which bind requires. A
    // non-null parent still shapes the root's layout params.
    View root = inflater.inflate(R.layout.file_details_expanded, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so the parent must not be null on that path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileDetailsExpandedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block, so the constructor call is never reached with a
    // null view.
    missingId: {
      id = R.id.expanded_date;
      CustomFontTextView expandedDate = rootView.findViewById(id);
      if (expandedDate == null) {
        break missingId;
      }

      id = R.id.expanded_download;
      ImageButton expandedDownload = rootView.findViewById(id);
      if (expandedDownload == null) {
        break missingId;
      }

      id = R.id.expanded_imageButton;
      ImageButton expandedImageButton = rootView.findViewById(id);
      if (expandedImageButton == null) {
        break missingId;
      }

      // The id and field keep the spelling avtar, so the layout must use the same id for this
      // lookup to succeed.
      id = R.id.expanded_owner_avtar;
      CircleImageView expandedOwnerAvtar = rootView.findViewById(id);
      if (expandedOwnerAvtar == null) {
        break missingId;
      }

      id = R.id.expanded_owner_name;
      CustomFontTextView expandedOwnerName = rootView.findViewById(id);
      if (expandedOwnerName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws a ClassCastException once all
      // lookups have passed.
      return new FileDetailsExpandedBinding((ConstraintLayout) rootView, expandedDate,
          expandedDownload, expandedImageButton, expandedOwnerAvtar, expandedOwnerName);
    }
    // id still holds the last lookup tried, so the message names exactly the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
