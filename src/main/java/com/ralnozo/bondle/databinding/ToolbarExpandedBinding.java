/*
 * Binds the expanded toolbar layout: a LinearLayout root holding a circular avatar image and two
 * text views. inflate creates the layout and passes its root to bind, which looks up the three
 * children by id in order and constructs the binding only when all are found. The first missing
 * child stops the search and is reported by resource name in a NullPointerException.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds references to the views of the toolbar_expanded layout.
 */
public final class ToolbarExpandedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final CustomFontTextView date;

  @NonNull
  public final CustomFontTextView tvNoteCreatedBy;

  private ToolbarExpandedBinding(@NonNull LinearLayout rootView,
      @NonNull CircleImageView avatar, @NonNull CustomFontTextView date,
      @NonNull CustomFontTextView tvNoteCreatedBy) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.date = date;
    this.tvNoteCreatedBy = tvNoteCreatedBy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ToolbarExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach false returns the layout's own root with parent-derived
    // layout params; addView attaches it afterwards, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.toolbar_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToolbarExpandedBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // A break skips to the throw with id left on the failed lookup; if date is missing, avatar was
    // found, id holds R.id.date and tv_note_created_by is never looked up.
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.date;
      CustomFontTextView date = rootView.findViewById(id);
      if (date == null) {
        break missingId;
      }

      id = R.id.tv_note_created_by;
      CustomFontTextView tvNoteCreatedBy = rootView.findViewById(id);
      if (tvNoteCreatedBy == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ToolbarExpandedBinding((LinearLayout) rootView, avatar, date, tvNoteCreatedBy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
