/*
 * Gives typed access to the content_manage_subscription layout, which exposes no child views here,
 * so the binding holds only the root view. Both inflate paths inflate the layout and pass its root
 * to bind, which just wraps it.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ContentManageSubscriptionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ContentManageSubscriptionBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's own root, which is what bind must
    // receive. Attaching is done below and requires a non-null parent.
    View root = inflater.inflate(R.layout.content_manage_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentManageSubscriptionBinding bind(@NonNull View rootView) {
    // Explicit check so a null root fails here with a message naming the parameter, rather than
    // later.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ContentManageSubscriptionBinding(rootView);
  }
}
