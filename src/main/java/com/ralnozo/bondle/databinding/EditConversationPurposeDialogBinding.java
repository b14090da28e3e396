/*
 * Binds the conversation purpose edit dialog layout, a LinearLayout root holding a single
 * EditText. inflate builds the view and passes it to bind, which either returns a binding with
 * that field set or throws naming the missing ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class EditConversationPurposeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edittext;

  /**
   * Private, so instances come only from bind, which has already checked that edittext is
   * non-null.
   */
  private EditConversationPurposeDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edittext) {
    this.rootView = rootView;
    this.edittext = edittext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditConversationPurposeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditConversationPurposeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached with parent's layout params, then added only when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.edit_conversation_purpose_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditConversationPurposeDialogBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // With only one lookup, reaching the throw below always means R.id.edittext was not found
    // under rootView.
    missingId: {
      id = R.id.edittext;
      EditText edittext = rootView.findViewById(id);
      if (edittext == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another type throws ClassCastException.
      return new EditConversationPurposeDialogBinding((LinearLayout) rootView, edittext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
