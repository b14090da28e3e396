/*
 * Holds typed references to the two text views in the conversation email dialog layout, whose root
 * is a LinearLayout. Callers get an instance from either inflate overload, which builds the view
 * tree and passes it to bind, or they call bind directly on a tree that is already inflated. bind
 * looks up each child by ID and throws at once if one is absent.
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

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class ConversationEmailViewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFontTextView conversationEmail;

  @NonNull
  public final CustomFontTextView expandedOwnerName;

  /**
   * Private, so every instance passes through bind, which has already checked that none of these
   * views is null.
   */
  private ConversationEmailViewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFontTextView conversationEmail,
      @NonNull CustomFontTextView expandedOwnerName) {
    this.rootView = rootView;
    this.conversationEmail = conversationEmail;
    this.expandedOwnerName = expandedOwnerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationEmailViewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationEmailViewDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false lets the parent supply layout params without adding the view
    // yet; attaching, if requested, happens next, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.conversation_email_view_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationEmailViewDialogBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Any null lookup breaks out of this block to the throw below, so only the first missing ID is
    // reported, even if later ones are missing too.
    missingId: {
      id = R.id.conversation_email;
      CustomFontTextView conversationEmail = rootView.findViewById(id);
      if (conversationEmail == null) {
        break missingId;
      }

      id = R.id.expanded_owner_name;
      CustomFontTextView expandedOwnerName = rootView.findViewById(id);
      if (expandedOwnerName == null) {
        break missingId;
      }

      return new ConversationEmailViewDialogBinding((LinearLayout) rootView, conversationEmail,
          expandedOwnerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
