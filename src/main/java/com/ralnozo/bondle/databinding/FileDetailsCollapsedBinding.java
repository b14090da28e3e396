/*
 * Gives typed access to the six required children of the file_details_collapsed layout. Either
 * inflate overload builds the layout and passes its root to bind. bind looks up each child by id
 * in a fixed order and builds the binding only when all six are found, so every public field is
 * non-null once constructed. getRoot returns the same ConstraintLayout that bind was given.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class FileDetailsCollapsedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomFontTextView collapsedDate;

  @NonNull
  public final CustomFontTextView collapsedFileName;

  @NonNull
  public final Space collapsedFilePreview;

  @NonNull
  public final CustomFontTextView collapsedOwnerName;

  @NonNull
  public final ImageButton collapsedShare;

  @NonNull
  public final Group fileCollapsedDetails;

  private FileDetailsCollapsedBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomFontTextView collapsedDate, @NonNull CustomFontTextView collapsedFileName,
      @NonNull Space collapsedFilePreview, @NonNull CustomFontTextView collapsedOwnerName,
      @NonNull ImageButton collapsedShare, @NonNull Group fileCollapsedDetails) {
    this.rootView = rootView;
    this.collapsedDate = collapsedDate;
    this.collapsedFileName = collapsedFileName;
    this.collapsedFilePreview = collapsedFilePreview;
    this.collapsedOwnerName = collapsedOwnerName;
    this.collapsedShare = collapsedShare;
    this.fileCollapsedDetails = fileCollapsedDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileDetailsCollapsedBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflated root gets no layout params from any parent, and it stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileDetailsCollapsedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because an attaching inflate would return the
    // parent instead of the layout's root. A given parent only supplies the root's layout params,
    // and attaching is done by hand below.
    View root = inflater.inflate(R.layout.file_details_collapsed, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileDetailsCollapsedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // A break skips the return and lands on the error path, with id still holding the lookup that
    // failed. If both collapsed_file_name and collapsed_share are absent, the walk stops at
    // collapsed_file_name, so that is the name reported.
    missingId: {
      id = R.id.collapsed_date;
      CustomFontTextView collapsedDate = rootView.findViewById(id);
      if (collapsedDate == null) {
        break missingId;
      }

      id = R.id.collapsed_file_name;
      CustomFontTextView collapsedFileName = rootView.findViewById(id);
      if (collapsedFileName == null) {
        break missingId;
      }

      id = R.id.collapsed_file_preview;
      Space collapsedFilePreview = rootView.findViewById(id);
      if (collapsedFilePreview == null) {
        break missingId;
      }

      id = R.id.collapsed_owner_name;
      CustomFontTextView collapsedOwnerName = rootView.findViewById(id);
      if (collapsedOwnerName == null) {
        break missingId;
      }

      id = R.id.collapsed_share;
      ImageButton collapsedShare = rootView.findViewById(id);
      if (collapsedShare == null) {
        break missingId;
      }

      id = R.id.file_collapsed_details;
      Group fileCollapsedDetails = rootView.findViewById(id);
      if (fileCollapsedDetails == null) {
        break missingId;
      }

      // The cast needs the bound root to be a ConstraintLayout. Any other root type fails here
      // with a ClassCastException, after all six lookups have succeeded.
      return new FileDetailsCollapsedBinding((ConstraintLayout) rootView, collapsedDate,
          collapsedFileName, collapsedFilePreview, collapsedOwnerName, collapsedShare,
          fileCollapsedDetails);
    }
    // Turns the failed id into its full resource name, of the form package:type/entry, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
