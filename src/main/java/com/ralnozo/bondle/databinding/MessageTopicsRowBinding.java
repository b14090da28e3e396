/*
 * Gives typed access to the message_topics_row layout: a LinearLayout root holding a remove button
 * and a topic-name text view. inflate builds the layout and calls bind, which requires both views
 * and throws a NullPointerException naming the first absent ID.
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

/**
 * A view binding class for the layout file `message_topics_row.xml`.
 */
public final class MessageTopicsRowBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final AppCompatButton removeButton;

  @NonNull public final CustomFontTextView topicName;

  private MessageTopicsRowBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton removeButton, @NonNull CustomFontTextView topicName) {
    this.rootView = rootView;
    this.removeButton = removeButton;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageTopicsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageTopicsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies only layout params here; it must be non-null when attachToParent is true,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.message_topics_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageTopicsRowBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception below, naming its ID.
    int id;
    missingId: {
      // Example: if the remove button is present but topic_name is not, id is R.id.topic_name when
      // the block is left, and that name appears in the exception.
      id = R.id.remove_button;
      AppCompatButton removeButton = rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.topic_name;
      CustomFontTextView topicName = rootView.findViewById(id);
      if (topicName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have passed.
      return new MessageTopicsRowBinding((LinearLayout) rootView, removeButton, topicName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
