/*
 * Gives typed access to the messages_list_item layout, a ConstraintLayout holding a message's
 * topic, content, author and date plus a quote group with its own content, author and deleted
 * text. inflate builds the layout and calls bind, which looks up ten views by ID in a fixed order.
 * A binding is returned only if every view is found; otherwise a NullPointerException names the
 * first absent ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * A view binding class for the layout file `messages_list_item.xml`.
 */
public final class MessagesListItemBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout nested under the root with the ID background; it is a different object from
   * rootView, although both share the same type.
   */
  @NonNull public final ConstraintLayout background;

  /**
   * A Barrier is a ConstraintLayout helper that positions other views and draws nothing, yet bind
   * still requires it.
   */
  @NonNull public final Barrier headerBarrier;

  @NonNull public final LinearLayout quoteGroup;

  @NonNull public final CustomFontTextView topic;

  @NonNull public final CustomFontTextView tvMessageContent;

  @NonNull public final CustomFontTextView tvMessageCreatedBy;

  @NonNull public final CustomFontTextView tvMessageCreatedDate;

  @NonNull public final CustomFontTextView tvQuoteContent;

  @NonNull public final CustomFontTextView tvQuoteCreatedBy;

  @NonNull public final CustomFontTextView tvQuoteDeleted;

  /**
   * Only bind calls this constructor, after all ten lookups have returned non-null, so no public
   * field can be null.
   */
  private MessagesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout background, @NonNull Barrier headerBarrier,
      @NonNull LinearLayout quoteGroup, @NonNull CustomFontTextView topic,
      @NonNull CustomFontTextView tvMessageContent,
      @NonNull CustomFontTextView tvMessageCreatedBy,
      @NonNull CustomFontTextView tvMessageCreatedDate,
      @NonNull CustomFontTextView tvQuoteContent, @NonNull CustomFontTextView tvQuoteCreatedBy,
      @NonNull CustomFontTextView tvQuoteDeleted) {
    this.rootView = rootView;
    this.background = background;
    this.headerBarrier = headerBarrier;
    this.quoteGroup = quoteGroup;
    this.topic = topic;
    this.tvMessageContent = tvMessageContent;
    this.tvMessageCreatedBy = tvMessageCreatedBy;
    this.tvMessageCreatedDate = tvMessageCreatedDate;
    this.tvQuoteContent = tvQuoteContent;
    this.tvQuoteCreatedBy = tvQuoteCreatedBy;
    this.tvQuoteDeleted = tvQuoteDeleted;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false only builds matching layout params; parent must be non-null when
    // attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.messages_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessagesListItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception below, naming its ID.
    int id;
    missingId: {
      // Lookups follow the order background, header barrier, quote group, topic, then the six text
      // views. For example, if both tv_quote_content and tv_quote_deleted are absent, only
      // tv_quote_content is reported, since it is checked first.
      id = R.id.background;
      ConstraintLayout background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.header_barrier;
      Barrier headerBarrier = rootView.findViewById(id);
      if (headerBarrier == null) {
        break missingId;
      }

      id = R.id.quote_group;
      LinearLayout quoteGroup = rootView.findViewById(id);
      if (quoteGroup == null) {
        break missingId;
      }

      id = R.id.topic;
      CustomFontTextView topic = rootView.findViewById(id);
      if (topic == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      CustomFontTextView tvMessageContent = rootView.findViewById(id);
      if (tvMessageContent == null) {
        break missingId;
      }

      id = R.id.tv_message_created_by;
      CustomFontTextView tvMessageCreatedBy = rootView.findViewById(id);
      if (tvMessageCreatedBy == null) {
        break missingId;
      }

      id = R.id.tv_message_created_date;
      CustomFontTextView tvMessageCreatedDate = rootView.findViewById(id);
      if (tvMessageCreatedDate == null) {
        break missingId;
      }

      id = R.id.tv_quote_content;
      CustomFontTextView tvQuoteContent = rootView.findViewById(id);
      if (tvQuoteContent == null) {
        break missingId;
      }

      id = R.id.tv_quote_created_by;
      CustomFontTextView tvQuoteCreatedBy = rootView.findViewById(id);
      if (tvQuoteCreatedBy == null) {
        break missingId;
      }

      id = R.id.tv_quote_deleted;
      CustomFontTextView tvQuoteDeleted = rootView.findViewById(id);
      if (tvQuoteDeleted == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException once
      // all ten views have been found.
      return new MessagesListItemBinding((ConstraintLayout) rootView, background, headerBarrier,
          quoteGroup, topic, tvMessageContent, tvMessageCreatedBy, tvMessageCreatedDate,
          tvQuoteContent, tvQuoteCreatedBy, tvQuoteDeleted);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
