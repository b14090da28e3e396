/*
 * Binds the conversation_detail_milestone_header layout: an expand icon, a lock button and a name
 * text view under a RelativeLayout root. bind looks up three child views by ID and throws on the
 * first missing one, naming it. milestoneLayout is taken from the root rather than found by ID, so
 * it and getRoot return the same RelativeLayout. Both inflate overloads route through bind.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ConversationDetailMilestoneHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView milestoneExpandIcon;

  /**
   * Same view as rootView; bind fills it from the root, not by an ID lookup.
   */
  @NonNull
  public final RelativeLayout milestoneLayout;

  @NonNull
  public final ImageButton milestoneLockButton;

  @NonNull
  public final CustomFontTextView milestoneName;

  private ConversationDetailMilestoneHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView milestoneExpandIcon, @NonNull RelativeLayout milestoneLayout,
      @NonNull ImageButton milestoneLockButton, @NonNull CustomFontTextView milestoneName) {
    this.rootView = rootView;
    this.milestoneExpandIcon = milestoneExpandIcon;
    this.milestoneLayout = milestoneLayout;
    this.milestoneLockButton = milestoneLockButton;
    this.milestoneName = milestoneName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationDetailMilestoneHeaderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationDetailMilestoneHeaderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // false returns the header's own root for bind. Attaching is done below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.conversation_detail_milestone_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationDetailMilestoneHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the current lookup. If milestone_lock_button is absent, the expand icon lookup
    // passes, the root cast needs no ID, and the break leaves id at milestone_lock_button.
    missingId: {
      id = R.id.milestone_expand_icon;
      ImageView milestoneExpandIcon = rootView.findViewById(id);
      if (milestoneExpandIcon == null) {
        break missingId;
      }

      // Cast without a null check: the root is present, but it must be a RelativeLayout or this
      // throws ClassCastException.
      RelativeLayout milestoneLayout = (RelativeLayout) rootView;

      id = R.id.milestone_lock_button;
      ImageButton milestoneLockButton = rootView.findViewById(id);
      if (milestoneLockButton == null) {
        break missingId;
      }

      id = R.id.milestone_name;
      CustomFontTextView milestoneName = rootView.findViewById(id);
      if (milestoneName == null) {
        break missingId;
      }

      return new ConversationDetailMilestoneHeaderBinding((RelativeLayout) rootView,
          milestoneExpandIcon, milestoneLayout, milestoneLockButton, milestoneName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
