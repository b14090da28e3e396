/*
 * Binds the layout of a new-conversation dialog: a ListView and two EditText fields, each with a
 * TextInputLayout, under a LinearLayout root. inflate hands the inflated root to bind, which looks
 * up the five children in order and either builds the binding or throws a NullPointerException
 * naming the first missing ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.google.android.material.textfield.TextInputLayout;

public final class NewConversationDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lv;

  @NonNull
  public final EditText nameEditText;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final EditText searchEmailEditText;

  @NonNull
  public final TextInputLayout searchEmailLayout;

  /**
   * Stores the views as passed; the null checks have already run in bind before this is called.
   */
  private NewConversationDialogBinding(@NonNull LinearLayout rootView, @NonNull ListView lv,
      @NonNull EditText nameEditText, @NonNull TextInputLayout nameLayout,
      @NonNull EditText searchEmailEditText, @NonNull TextInputLayout searchEmailLayout) {
    this.rootView = rootView;
    this.lv = lv;
    this.nameEditText = nameEditText;
    this.nameLayout = nameLayout;
    this.searchEmailEditText = searchEmailEditText;
    this.searchEmailLayout = searchEmailLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewConversationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewConversationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches; the parent only shapes the layout parameters,
    // and an attach, if asked for, is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.new_conversation_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewConversationDialogBinding bind(@NonNull View rootView) {
    // Looks up every required view; leaves the block at the first one missing.
    int id;
    // After a break, id holds the ID whose lookup failed; if lv and name_layout are both absent,
    // lv is reported because it is tried first.
    missingId: {
      id = R.id.lv;
      ListView lv = rootView.findViewById(id);
      if (lv == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      EditText nameEditText = rootView.findViewById(id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.name_layout;
      TextInputLayout nameLayout = rootView.findViewById(id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.searchEmailEditText;
      EditText searchEmailEditText = rootView.findViewById(id);
      if (searchEmailEditText == null) {
        break missingId;
      }

      id = R.id.searchEmailLayout;
      TextInputLayout searchEmailLayout = rootView.findViewById(id);
      if (searchEmailLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new NewConversationDialogBinding((LinearLayout) rootView, lv, nameEditText, nameLayout,
          searchEmailEditText, searchEmailLayout);
    }
    // Turns the failed numeric ID into its resource name so the message shows which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
