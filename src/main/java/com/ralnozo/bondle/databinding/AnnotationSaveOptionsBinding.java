/*
 * Binds the annotation_save_options layout, a LinearLayout root holding four CustomFontTextView
 * views, to typed fields. The inflate overloads inflate the layout and pass its root to bind. Bind
 * looks up continueEditing, discard, savePrivate and saveToConversations in that order and throws
 * a NullPointerException naming the first one it cannot find.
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

public final class AnnotationSaveOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFontTextView continueEditing;

  @NonNull
  public final CustomFontTextView discard;

  @NonNull
  public final CustomFontTextView savePrivate;

  @NonNull
  public final CustomFontTextView saveToConversations;

  private AnnotationSaveOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFontTextView continueEditing, @NonNull CustomFontTextView discard,
      @NonNull CustomFontTextView savePrivate, @NonNull CustomFontTextView saveToConversations) {
    this.rootView = rootView;
    this.continueEditing = continueEditing;
    this.discard = discard;
    this.savePrivate = savePrivate;
    this.saveToConversations = saveToConversations;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnnotationSaveOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnnotationSaveOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; when attachToParent is true the root is added
    // afterwards, so bind always receives the layout root, and parent must then be non-null.
    View root = inflater.inflate(R.layout.annotation_save_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnnotationSaveOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.continueEditing;
      CustomFontTextView continueEditing = rootView.findViewById(id);
      if (continueEditing == null) {
        break missingId;
      }

      id = R.id.discard;
      CustomFontTextView discard = rootView.findViewById(id);
      if (discard == null) {
        break missingId;
      }

      id = R.id.savePrivate;
      CustomFontTextView savePrivate = rootView.findViewById(id);
      if (savePrivate == null) {
        break missingId;
      }

      id = R.id.saveToConversations;
      CustomFontTextView saveToConversations = rootView.findViewById(id);
      if (saveToConversations == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed, so a root of another
      // type fails here with ClassCastException.
      return new AnnotationSaveOptionsBinding((LinearLayout) rootView, continueEditing, discard,
          savePrivate, saveToConversations);
    }
    // For example, a layout without the discard view arrives here with id equal to R.id.discard,
    // and the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
