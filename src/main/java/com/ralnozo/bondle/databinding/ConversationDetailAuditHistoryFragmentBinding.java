/*
 * Binds the conversation_detail_audit_history_fragment layout: an expandable list, a swipe-refresh
 * layout, a linear layout and a load-more indicator image, all under a FrameLayout root. bind
 * looks up four child views by ID and throws on the first that is absent. documentDetailFrame is
 * not looked up at all but set to the root itself, so it and getRoot return the same view. Each
 * inflate overload ends in bind, so a returned binding has all five fields set.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ConversationDetailAuditHistoryFragmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ExpandableListView conversationAuditLogList;

  /**
   * Holds the same FrameLayout as rootView; bind assigns the cast root here rather than searching
   * by ID.
   */
  @NonNull
  public final FrameLayout documentDetailFrame;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageView loadMoreIndicator;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private ConversationDetailAuditHistoryFragmentBinding(@NonNull FrameLayout rootView,
      @NonNull ExpandableListView conversationAuditLogList,
      @NonNull FrameLayout documentDetailFrame, @NonNull LinearLayout linearLayout,
      @NonNull ImageView loadMoreIndicator, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.conversationAuditLogList = conversationAuditLogList;
    this.documentDetailFrame = documentDetailFrame;
    this.linearLayout = linearLayout;
    this.loadMoreIndicator = loadMoreIndicator;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationDetailAuditHistoryFragmentBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationDetailAuditHistoryFragmentBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns this layout's root, not the parent, so bind works on the right tree.
    // Attaching needs a non-null parent.
    View root = inflater.inflate(R.layout.conversation_detail_audit_history_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationDetailAuditHistoryFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so the first null result exits with id naming that view for the
    // message below.
    missingId: {
      id = R.id.conversation_audit_log_list;
      ExpandableListView conversationAuditLogList = rootView.findViewById(id);
      if (conversationAuditLogList == null) {
        break missingId;
      }

      // This step has no lookup and no null check, since the root itself serves as
      // documentDetailFrame. It cannot hit the missing-ID path, but a root that is not a
      // FrameLayout throws ClassCastException here.
      FrameLayout documentDetailFrame = (FrameLayout) rootView;

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.load_more_indicator;
      ImageView loadMoreIndicator = rootView.findViewById(id);
      if (loadMoreIndicator == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new ConversationDetailAuditHistoryFragmentBinding((FrameLayout) rootView,
          conversationAuditLogList, documentDetailFrame, linearLayout, loadMoreIndicator,
          swipeRefreshLayout);
    }
    // Reached only after a break; converts the failing ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
