/*
 * Binds the conversation_audit_history_list_item layout, exposing its content text and its
 * creation time text as typed fields over a RelativeLayout root. Callers can inflate a fresh row
 * or pass an existing row view to bind, and both reach bind. bind finds the content view first and
 * then the time view. Either lookup returning null aborts with an exception that names the missing
 * ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ConversationAuditHistoryListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomFontTextView conversationAuditLogContent;

  @NonNull
  public final CustomFontTextView conversationAuditLogCreationTime;

  private ConversationAuditHistoryListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomFontTextView conversationAuditLogContent,
      @NonNull CustomFontTextView conversationAuditLogCreationTime) {
    this.rootView = rootView;
    this.conversationAuditLogContent = conversationAuditLogContent;
    this.conversationAuditLogCreationTime = conversationAuditLogCreationTime;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationAuditHistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationAuditHistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as this row's root. Attaching is a separate step below that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.conversation_audit_history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationAuditHistoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID of the latest lookup, so a break reports the right view. With only
    // the creation time view absent, the content lookup passes and the message names
    // conversation_audit_log_creation_time.
    missingId: {
      id = R.id.conversation_audit_log_content;
      CustomFontTextView conversationAuditLogContent = rootView.findViewById(id);
      if (conversationAuditLogContent == null) {
        break missingId;
      }

      id = R.id.conversation_audit_log_creation_time;
      CustomFontTextView conversationAuditLogCreationTime = rootView.findViewById(id);
      if (conversationAuditLogCreationTime == null) {
        break missingId;
      }

      // The root is cast, so bind must receive a view whose root is a RelativeLayout, or a
      // ClassCastException follows.
      return new ConversationAuditHistoryListItemBinding((RelativeLayout) rootView,
          conversationAuditLogContent, conversationAuditLogCreationTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
