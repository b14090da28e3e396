/*
 * Binds the conversation_email_edit_dialog layout: an editable prefix field and a text view for
 * the suffix, both inside a LinearLayout root. Callers inflate the dialog content or pass an
 * existing view to bind. bind looks up the prefix first, then the suffix, and throws on the first
 * one missing, so a returned binding holds both views.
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
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ConversationEmailEditDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText customDomainEmailPrefix;

  @NonNull
  public final CustomFontTextView customDomainEmailSuffix;

  private ConversationEmailEditDialogBinding(@NonNull LinearLayout rootView,
      @NonNull EditText customDomainEmailPrefix,
      @NonNull CustomFontTextView customDomainEmailSuffix) {
    this.rootView = rootView;
    this.customDomainEmailPrefix = customDomainEmailPrefix;
    this.customDomainEmailSuffix = customDomainEmailSuffix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationEmailEditDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationEmailEditDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's root for bind. The addView below needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.conversation_email_edit_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationEmailEditDialogBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so if customDomainEmailSuffix is missing, the prefix lookup
    // passes and the message names the suffix ID.
    missingId: {
      id = R.id.customDomainEmailPrefix;
      EditText customDomainEmailPrefix = rootView.findViewById(id);
      if (customDomainEmailPrefix == null) {
        break missingId;
      }

      id = R.id.customDomainEmailSuffix;
      CustomFontTextView customDomainEmailSuffix = rootView.findViewById(id);
      if (customDomainEmailSuffix == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a different root type throws ClassCastException.
      return new ConversationEmailEditDialogBinding((LinearLayout) rootView,
          customDomainEmailPrefix, customDomainEmailSuffix);
    }
    // Converts the failing integer ID into its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
