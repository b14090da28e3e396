/*
 * Binds the group_item layout: a LinearLayout root holding an audit-log icon, an inner
 * LinearLayout and a CustomFontTextView. inflate builds it detached, optionally adds it to the
 * parent, and calls bind. bind finds the three children in order and throws on the first one
 * absent, so the binding is built only when all three exist.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class GroupItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView auditLogIcon;

  @NonNull
  public final LinearLayout auditLogLayout;

  @NonNull
  public final CustomFontTextView conversationAuditLog;

  private GroupItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView auditLogIcon,
      @NonNull LinearLayout auditLogLayout,
      @NonNull CustomFontTextView conversationAuditLog) {
    this.rootView = rootView;
    this.auditLogIcon = auditLogIcon;
    this.auditLogLayout = auditLogLayout;
    this.conversationAuditLog = conversationAuditLog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes root the item's own LinearLayout. A parent, if given, only supplies
    // layout params here.
    View root = inflater.inflate(R.layout.group_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // The ids mix naming styles, auditLogIcon beside audit_log_layout, so each must match the
    // layout exactly. A break from any lookup skips straight to the error path below.
    missingId: {
      id = R.id.auditLogIcon;
      ImageView auditLogIcon = rootView.findViewById(id);
      if (auditLogIcon == null) {
        break missingId;
      }

      id = R.id.audit_log_layout;
      LinearLayout auditLogLayout = rootView.findViewById(id);
      if (auditLogLayout == null) {
        break missingId;
      }

      id = R.id.conversation_audit_log;
      CustomFontTextView conversationAuditLog = rootView.findViewById(id);
      if (conversationAuditLog == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout. The inner audit_log_layout is a separate view
      // found by id, not the root.
      return new GroupItemBinding((LinearLayout) rootView, auditLogIcon, auditLogLayout,
          conversationAuditLog);
    }
    // Reports the id of the first missing child, in the order auditLogIcon, audit_log_layout,
    // conversation_audit_log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
