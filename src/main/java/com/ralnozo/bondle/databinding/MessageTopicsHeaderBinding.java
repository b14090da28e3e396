/*
 * Gives typed access to the message_topics_header layout: a RelativeLayout root holding a button,
 * an edit text and a CustomFontTextView label. inflate builds the layout and passes its root to
 * bind, which looks up the three views and throws a NullPointerException naming the first absent
 * ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * A view binding class for the layout file `message_topics_header.xml`.
 */
public final class MessageTopicsHeaderBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  @NonNull public final AppCompatButton createTopicButton;

  @NonNull public final EditText createTopicEditText;

  @NonNull public final CustomFontTextView createTopicLabel;

  private MessageTopicsHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton createTopicButton, @NonNull EditText createTopicEditText,
      @NonNull CustomFontTextView createTopicLabel) {
    this.rootView = rootView;
    this.createTopicButton = createTopicButton;
    this.createTopicEditText = createTopicEditText;
    this.createTopicLabel = createTopicLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageTopicsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageTopicsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only shapes the layout params; attaching happens just below, and
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.message_topics_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageTopicsHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception below, naming its ID.
    int id;
    missingId: {
      // Checks run in the order button, edit text, label; if both the button and the label are
      // absent, only the button's ID is reported.
      id = R.id.createTopicButton;
      AppCompatButton createTopicButton = rootView.findViewById(id);
      if (createTopicButton == null) {
        break missingId;
      }

      id = R.id.createTopicEditText;
      EditText createTopicEditText = rootView.findViewById(id);
      if (createTopicEditText == null) {
        break missingId;
      }

      id = R.id.createTopicLabel;
      CustomFontTextView createTopicLabel = rootView.findViewById(id);
      if (createTopicLabel == null) {
        break missingId;
      }

      // Reached only when all three views are found; the root must be a RelativeLayout, or the
      // cast throws ClassCastException.
      return new MessageTopicsHeaderBinding((RelativeLayout) rootView, createTopicButton,
          createTopicEditText, createTopicLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
