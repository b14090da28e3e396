/*
 * Wraps the conversation list item layout, whose root is a CardView, and exposes its icon, name,
 * accept and reject labels, date, statistics, mute and unread indicators and favourite controls as
 * non-null fields. inflate creates the view tree and passes it to bind. bind can also be called on
 * a tree created elsewhere, such as a row view being reused. bind checks each required child in a
 * fixed order and either returns a fully populated binding or throws, naming the first missing ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.card.MaterialCardView;

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class ConversationListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView conversationIcon;

  @NonNull
  public final CustomFontTextView conversationItemAccept;

  @NonNull
  public final CustomFontTextView conversationItemName;

  @NonNull
  public final CustomFontTextView conversationItemReject;

  @NonNull
  public final CustomFontTextView conversationLastActivityDate;

  /**
   * Refers to the same object as rootView, because bind fills it by casting the root rather than
   * by a lookup.
   */
  @NonNull
  public final CardView conversationListItemCardView;

  @NonNull
  public final ImageView conversationMuteIcon;

  @NonNull
  public final CustomFontTextView conversationStatistics;

  @NonNull
  public final RelativeLayout conversationSubItems;

  @NonNull
  public final ImageView favourite;

  @NonNull
  public final LinearLayout favouriteContainer;

  @NonNull
  public final MaterialCardView logoCardView;

  @NonNull
  public final ImageView unreadMessageDot;

  /**
   * Private, so every instance comes from bind; the arguments follow the field order, with the
   * root card passed both as rootView and as conversationListItemCardView.
   */
  private ConversationListItemBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView conversationIcon,
      @NonNull CustomFontTextView conversationItemAccept,
      @NonNull CustomFontTextView conversationItemName,
      @NonNull CustomFontTextView conversationItemReject,
      @NonNull CustomFontTextView conversationLastActivityDate,
      @NonNull CardView conversationListItemCardView, @NonNull ImageView conversationMuteIcon,
      @NonNull CustomFontTextView conversationStatistics,
      @NonNull RelativeLayout conversationSubItems, @NonNull ImageView favourite,
      @NonNull LinearLayout favouriteContainer, @NonNull MaterialCardView logoCardView,
      @NonNull ImageView unreadMessageDot) {
    this.rootView = rootView;
    this.conversationIcon = conversationIcon;
    this.conversationItemAccept = conversationItemAccept;
    this.conversationItemName = conversationItemName;
    this.conversationItemReject = conversationItemReject;
    this.conversationLastActivityDate = conversationLastActivityDate;
    this.conversationListItemCardView = conversationListItemCardView;
    this.conversationMuteIcon = conversationMuteIcon;
    this.conversationStatistics = conversationStatistics;
    this.conversationSubItems = conversationSubItems;
    this.favourite = favourite;
    this.favouriteContainer = favouriteContainer;
    this.logoCardView = logoCardView;
    this.unreadMessageDot = unreadMessageDot;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root has no parent layout
    // params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attachToRoot false lets parent build the root's layout params
    // and leaves the attach decision to attachToParent; parent must not be null when that flag is
    // true, since addView is then called on it.
    View root = inflater.inflate(R.layout.conversation_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationListItemBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Each failed lookup jumps out of this labelled block with id still set to the ID that failed;
    // for example, if conversation_icon is found but conversation_item_accept is not, id holds
    // R.id.conversation_item_accept when the exception is built.
    missingId: {
      id = R.id.conversation_icon;
      AppCompatImageView conversationIcon = rootView.findViewById(id);
      if (conversationIcon == null) {
        break missingId;
      }

      id = R.id.conversation_item_accept;
      CustomFontTextView conversationItemAccept = rootView.findViewById(id);
      if (conversationItemAccept == null) {
        break missingId;
      }

      id = R.id.conversation_item_name;
      CustomFontTextView conversationItemName = rootView.findViewById(id);
      if (conversationItemName == null) {
        break missingId;
      }

      id = R.id.conversation_item_reject;
      CustomFontTextView conversationItemReject = rootView.findViewById(id);
      if (conversationItemReject == null) {
        break missingId;
      }

      id = R.id.conversation_last_activity_date;
      CustomFontTextView conversationLastActivityDate = rootView.findViewById(id);
      if (conversationLastActivityDate == null) {
        break missingId;
      }

      // No lookup happens here because the card view is the root itself, so id is left unchanged,
      // and a wrong root type shows up as a ClassCastException rather than the missing-view error.
      CardView conversationListItemCardView = (CardView) rootView;

      id = R.id.conversation_mute_icon;
      ImageView conversationMuteIcon = rootView.findViewById(id);
      if (conversationMuteIcon == null) {
        break missingId;
      }

      id = R.id.conversationStatistics;
      CustomFontTextView conversationStatistics = rootView.findViewById(id);
      if (conversationStatistics == null) {
        break missingId;
      }

      id = R.id.conversationSubItems;
      RelativeLayout conversationSubItems = rootView.findViewById(id);
      if (conversationSubItems == null) {
        break missingId;
      }

      id = R.id.favourite;
      ImageView favourite = rootView.findViewById(id);
      if (favourite == null) {
        break missingId;
      }

      id = R.id.favouriteContainer;
      LinearLayout favouriteContainer = rootView.findViewById(id);
      if (favouriteContainer == null) {
        break missingId;
      }

      id = R.id.logo_card_view;
      MaterialCardView logoCardView = rootView.findViewById(id);
      if (logoCardView == null) {
        break missingId;
      }

      id = R.id.unread_message_dot;
      ImageView unreadMessageDot = rootView.findViewById(id);
      if (unreadMessageDot == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded, so every field of the new binding is
      // non-null.
      return new ConversationListItemBinding((CardView) rootView, conversationIcon,
          conversationItemAccept, conversationItemName, conversationItemReject,
          conversationLastActivityDate, conversationListItemCardView, conversationMuteIcon,
          conversationStatistics, conversationSubItems, favourite, favouriteContainer,
          logoCardView, unreadMessageDot);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so the message names
    // the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
