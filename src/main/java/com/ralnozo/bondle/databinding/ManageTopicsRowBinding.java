/*
 * Binds manage_topics_row, one row with a topic name label and edit and remove buttons. The
 * inflate overloads create the row and call bind, which looks up all three children by id. Callers
 * reach each row's controls through the returned fields. The private constructor means every
 * instance comes through bind with all fields non-null.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ManageTopicsRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton editButton;

  @NonNull
  public final AppCompatButton removeButton;

  @NonNull
  public final CustomFontTextView topicName;

  private ManageTopicsRowBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton editButton,
      @NonNull AppCompatButton removeButton, @NonNull CustomFontTextView topicName) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.removeButton = removeButton;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageTopicsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageTopicsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attaching to the addView below. When the row is attached with
    // attachToParent, parent must not be null.
    View root = inflater.inflate(R.layout.manage_topics_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageTopicsRowBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a miss can be reported by name.
    int id;
    // Order is edit_button, remove_button, topic_name, and only the first missing id is named,
    // e.g. "com.ralnozo.bondle:id/edit_button".
    missingId: {
      id = R.id.edit_button;
      AppCompatButton editButton = rootView.findViewById(id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.remove_button;
      // Reaching this lookup means edit_button was found, so a failure from here on names
      // remove_button or topic_name.
      AppCompatButton removeButton = rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.topic_name;
      CustomFontTextView topicName = rootView.findViewById(id);
      if (topicName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even when all
      // three children exist.
      return new ManageTopicsRowBinding((LinearLayout) rootView, editButton, removeButton,
          topicName);
    }
    // getResourceName maps the last id assigned before the break to its full name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
