/*
 * Binds the fragment_active_conversation_list layout, whose root is a SwipeRefreshLayout wrapping
 * a RecyclerView. Only the RecyclerView is looked up by id. The swipeRefreshLayout field is the
 * root view itself, so it and getRoot always return the same object. inflate builds the layout
 * detached and passes its root to bind.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class FragmentActiveConversationListBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentActiveConversationListBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull RecyclerView list, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.list = list;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentActiveConversationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentActiveConversationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view as the layout's own root. Attaching, when requested, is done
    // on the next lines, and a null parent there fails in addView.
    View root = inflater.inflate(R.layout.fragment_active_conversation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentActiveConversationListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.list;
      // findViewById searches rootView and its descendants, so list may sit at any depth under the
      // refresh layout.
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // There is no id lookup here. The root is reused, and if it is not a SwipeRefreshLayout this
      // cast throws a ClassCastException.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentActiveConversationListBinding((SwipeRefreshLayout) rootView, list,
          swipeRefreshLayout);
    }
    // Only the list lookup can fail, so this message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
