/*
 * Binds the task attachment layout, a ConstraintLayout holding a name label, a file icon, a remove
 * button and two barriers. inflate creates the layout, optionally attaches it and passes the root
 * to bind, which looks up each child by id and builds the binding only when all five are found.
 * The first missing id stops the lookups and is turned into a NullPointerException naming that
 * resource.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Holds references to the views of the task_attachment layout.
 */
public final class TaskAttachmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomFontTextView documentItemName;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final Barrier horizontalBarrier;

  @NonNull
  public final ImageButton removeAttachment;

  @NonNull
  public final Barrier verticalBarrier;

  private TaskAttachmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomFontTextView documentItemName, @NonNull ImageView fileIcon,
      @NonNull Barrier horizontalBarrier, @NonNull ImageButton removeAttachment,
      @NonNull Barrier verticalBarrier) {
    this.rootView = rootView;
    this.documentItemName = documentItemName;
    this.fileIcon = fileIcon;
    this.horizontalBarrier = horizontalBarrier;
    this.removeAttachment = removeAttachment;
    this.verticalBarrier = verticalBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater derive layout params from parent while
    // returning the layout's own root rather than the parent; addView attaches it afterwards, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.task_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskAttachmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // A break jumps past the return, and id still holds the id of the lookup that failed because
    // the lookups run in order; if fileIcon is absent, id is R.id.fileIcon and the last three
    // lookups are skipped.
    missingId: {
      id = R.id.document_item_name;
      CustomFontTextView documentItemName = rootView.findViewById(id);
      if (documentItemName == null) {
        break missingId;
      }

      id = R.id.fileIcon;
      ImageView fileIcon = rootView.findViewById(id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.horizontal_barrier;
      Barrier horizontalBarrier = rootView.findViewById(id);
      if (horizontalBarrier == null) {
        break missingId;
      }

      id = R.id.removeAttachment;
      ImageButton removeAttachment = rootView.findViewById(id);
      if (removeAttachment == null) {
        break missingId;
      }

      id = R.id.vertical_barrier;
      Barrier verticalBarrier = rootView.findViewById(id);
      if (verticalBarrier == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new TaskAttachmentBinding((ConstraintLayout) rootView, documentItemName, fileIcon,
          horizontalBarrier, removeAttachment, verticalBarrier);
    }
    // getResourceName gives the full package:type/entry name, so the message identifies the exact
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
