/*
 * Binds the file details layout, a ConstraintLayout root with a circular avatar image, a comments
 * button, a date text and a created-by text. inflate builds the tree and hands it to bind. bind
 * checks the four children by ID in order and returns a binding only when all of them exist;
 * otherwise it throws with the resource name of the first absent ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class FileDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The layout must use CircleImageView at this ID; a different view class there makes the
   * assignment in bind fail with ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final AppCompatButton comments;

  @NonNull
  public final CustomFontTextView expandedDate;

  @NonNull
  public final CustomFontTextView tvMessageCreatedBy;

  private FileDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull CircleImageView avatar,
      @NonNull AppCompatButton comments, @NonNull CustomFontTextView expandedDate,
      @NonNull CustomFontTextView tvMessageCreatedBy) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.comments = comments;
    this.expandedDate = expandedDate;
    this.tvMessageCreatedBy = tvMessageCreatedBy;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attaching gives the root parent-derived layout params; addView
    // below runs only when attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.file_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileDetailsBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run avatar, comments, expanded_date, tv_message_created_by; the first null breaks
    // out here with id set to that view's ID.
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.comments;
      AppCompatButton comments = rootView.findViewById(id);
      if (comments == null) {
        break missingId;
      }

      id = R.id.expanded_date;
      CustomFontTextView expandedDate = rootView.findViewById(id);
      if (expandedDate == null) {
        break missingId;
      }

      id = R.id.tv_message_created_by;
      CustomFontTextView tvMessageCreatedBy = rootView.findViewById(id);
      if (tvMessageCreatedBy == null) {
        break missingId;
      }

      return new FileDetailsBinding((ConstraintLayout) rootView, avatar, comments, expandedDate,
          tvMessageCreatedBy);
    }
    // Runs only after a lookup failed; getResourceName gives the package:type/entry form, so the
    // message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
