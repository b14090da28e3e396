/*
 * Binds manage_topics_header, a RelativeLayout holding a label, a text field and a button used for
 * creating topics. The inflate overloads create the tree, optionally add it to a parent, and call
 * bind. bind resolves the button, the edit text and the label by id. It returns the binding only
 * when all three exist and otherwise throws, naming the first one missing.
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

public final class ManageTopicsHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton createTopicButton;

  @NonNull
  public final EditText createTopicEditText;

  @NonNull
  public final CustomFontTextView createTopicLabel;

  private ManageTopicsHeaderBinding(@NonNull RelativeLayout rootView,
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
  public static ManageTopicsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageTopicsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only provides layout params; adding to it happens in the
    // branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.manage_topics_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageTopicsHeaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a miss can be reported by name.
    int id;
    // Checked in order createTopicButton, createTopicEditText, createTopicLabel. If the edit text
    // and label are both absent, the message names only createTopicEditText.
    missingId: {
      id = R.id.createTopicButton;
      // findViewById searches the root and its descendants; a view with the id but of another type
      // fails with ClassCastException rather than being treated as missing.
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

      // The cast requires the root to be a RelativeLayout, whatever children were found.
      return new ManageTopicsHeaderBinding((RelativeLayout) rootView, createTopicButton,
          createTopicEditText, createTopicLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
