/*
 * Binds the conversation_dialog layout, exposing its single EditText over a FrameLayout root. Both
 * inflate overloads build the tree and call bind, which finds the text field by ID and throws,
 * naming the ID, if it is absent.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ConversationDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText edittext;

  private ConversationDialogBinding(@NonNull FrameLayout rootView, @NonNull EditText edittext) {
    this.rootView = rootView;
    this.edittext = edittext;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the dialog's root view so bind sees the FrameLayout. Attaching requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With one lookup, id can only name edittext when the exception below is thrown.
      id = R.id.edittext;
      EditText edittext = rootView.findViewById(id);
      if (edittext == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout, or a ClassCastException follows.
      return new ConversationDialogBinding((FrameLayout) rootView, edittext);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
