/*
 * Wraps an inflated system message row whose root is itself the message text view. The inflate
 * overloads build the layout and pass its root to bind, which checks it for null and casts it
 * rather than searching for children.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Holds references to the views of the system_messages_list_item layout.
 */
public final class SystemMessagesListItemBinding implements ViewBinding {
  @NonNull
  private final CustomFontTextView rootView;

  @NonNull
  public final CustomFontTextView tvMessageContent;

  private SystemMessagesListItemBinding(@NonNull CustomFontTextView rootView,
      @NonNull CustomFontTextView tvMessageContent) {
    this.rootView = rootView;
    this.tvMessageContent = tvMessageContent;
  }

  @Override
  @NonNull
  public CustomFontTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SystemMessagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SystemMessagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent shape the layout params, and
    // addView then attaches the view, so passing attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.system_messages_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SystemMessagesListItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and tvMessageContent end up as the same object, and a root of any other type throws
    // ClassCastException here.
    CustomFontTextView tvMessageContent = (CustomFontTextView) rootView;

    return new SystemMessagesListItemBinding((CustomFontTextView) rootView, tvMessageContent);
  }
}
