/*
 * Wraps the child_item layout so callers reach its two text views through typed fields instead of
 * repeated lookups. Callers either inflate the layout through an inflate overload or hand an
 * already inflated view to bind, and both paths end in bind. bind looks up each required view by
 * ID and fails at once if any is absent. The binding keeps no other state, so an instance stays
 * tied to the view tree it was built from.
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

public final class ChildItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomFontTextView conversationAuditLogCreationTime;

  @NonNull
  public final CustomFontTextView conversationAuditLogDetail;

  private ChildItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomFontTextView conversationAuditLogCreationTime,
      @NonNull CustomFontTextView conversationAuditLogDetail) {
    this.rootView = rootView;
    this.conversationAuditLogCreationTime = conversationAuditLogCreationTime;
    this.conversationAuditLogDetail = conversationAuditLogDetail;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which is
    // the view bind must receive. The parent only supplies layout parameters here, and attaching
    // happens separately below.
    View root = inflater.inflate(R.layout.child_item, parent, false);
    // A true attachToParent needs a non-null parent, since the view is added to it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block keeps in id the ID of the lookup being tried. Any missing view breaks out
    // with id still holding that view's ID, so the exception below names exactly the first absent
    // view.
    missingId: {
      id = R.id.conversation_audit_log_creation_time;
      CustomFontTextView conversationAuditLogCreationTime = rootView.findViewById(id);
      if (conversationAuditLogCreationTime == null) {
        break missingId;
      }

      id = R.id.conversation_audit_log_detail;
      CustomFontTextView conversationAuditLogDetail = rootView.findViewById(id);
      if (conversationAuditLogDetail == null) {
        break missingId;
      }

      return new ChildItemBinding((RelativeLayout) rootView, conversationAuditLogCreationTime,
          conversationAuditLogDetail);
    }
    // Reached only when a lookup above returned null; turns the numeric ID into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
