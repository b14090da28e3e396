/*
 * Binds the select_conversation_item layout, a LinearLayout root holding an arrow image, a
 * conversation icon and a name text view. inflate builds the tree and calls bind. bind finds the
 * three children by id in a fixed order and throws a NullPointerException naming the first one it
 * cannot find.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class SelectConversationItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView arrow;

  @NonNull
  public final AppCompatImageView conversationIcon;

  @NonNull
  public final CustomFontTextView conversationItemName;

  private SelectConversationItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView arrow, @NonNull AppCompatImageView conversationIcon,
      @NonNull CustomFontTextView conversationItemName) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.conversationIcon = conversationIcon;
    this.conversationItemName = conversationItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectConversationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectConversationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root takes its layout params from parent when one is given. Attaching is done separately
    // below, so attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.select_conversation_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectConversationItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup leaves id at the failing view's id. For example, if arrow is found but
    // conversation_icon is not, the message reports conversation_icon.
    missingId: {
      id = R.id.arrow;
      AppCompatImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.conversation_icon;
      AppCompatImageView conversationIcon = rootView.findViewById(id);
      if (conversationIcon == null) {
        break missingId;
      }

      id = R.id.conversation_item_name;
      CustomFontTextView conversationItemName = rootView.findViewById(id);
      if (conversationItemName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; otherwise it throws
      // ClassCastException.
      return new SelectConversationItemBinding((LinearLayout) rootView, arrow, conversationIcon,
          conversationItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
