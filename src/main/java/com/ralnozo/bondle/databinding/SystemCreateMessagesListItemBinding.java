/*
 * Binds system_create_messages_list_item, a ConstraintLayout root with a conversation icon, invite
 * and share buttons, a title and a content text view. Both inflate overloads end in bind, which
 * finds the five children by id in that order. The first one absent stops the search and becomes
 * the name in a NullPointerException; otherwise the private constructor stores the views in final
 * fields.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class SystemCreateMessagesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A plain ImageView here, while SelectConversationItemBinding binds the same conversation_icon
   * id as an AppCompatImageView. Each binding's type follows its own layout.
   */
  @NonNull
  public final ImageView conversationIcon;

  @NonNull
  public final Button inviteButton;

  @NonNull
  public final Button shareButton;

  @NonNull
  public final CustomFontTextView tvConversationTitle;

  @NonNull
  public final CustomFontTextView tvMessageContent;

  private SystemCreateMessagesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView conversationIcon, @NonNull Button inviteButton,
      @NonNull Button shareButton, @NonNull CustomFontTextView tvConversationTitle,
      @NonNull CustomFontTextView tvMessageContent) {
    this.rootView = rootView;
    this.conversationIcon = conversationIcon;
    this.inviteButton = inviteButton;
    this.shareButton = shareButton;
    this.tvConversationTitle = tvConversationTitle;
    this.tvMessageContent = tvMessageContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemCreateMessagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemCreateMessagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes layout params from parent when given one; attaching is left to addView below,
    // so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.system_create_messages_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemCreateMessagesListItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out with id still set to that view's id. For example, if the icon and
    // both buttons are found but tv_conversation_title is not, the message names
    // tv_conversation_title, and tv_message_content is never searched.
    missingId: {
      id = R.id.conversation_icon;
      ImageView conversationIcon = rootView.findViewById(id);
      if (conversationIcon == null) {
        break missingId;
      }

      id = R.id.invite_button;
      Button inviteButton = rootView.findViewById(id);
      if (inviteButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      Button shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.tv_conversation_title;
      CustomFontTextView tvConversationTitle = rootView.findViewById(id);
      if (tvConversationTitle == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      CustomFontTextView tvMessageContent = rootView.findViewById(id);
      if (tvMessageContent == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new SystemCreateMessagesListItemBinding((ConstraintLayout) rootView, conversationIcon,
          inviteButton, shareButton, tvConversationTitle, tvMessageContent);
    }
    // getResourceName turns the int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
