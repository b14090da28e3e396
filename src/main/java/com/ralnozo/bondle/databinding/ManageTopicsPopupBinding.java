/*
 * Binds manage_topics_popup: a CardView root holding one ListView. inflate builds the tree and
 * hands it to bind. bind locates the list through the platform id android.R.id.list rather than an
 * app id.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ManageTopicsPopupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ListView list;

  private ManageTopicsPopupBinding(@NonNull CardView rootView, @NonNull ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageTopicsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageTopicsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.manage_topics_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageTopicsPopupBinding bind(@NonNull View rootView) {
    // id holds the missing view, so it can be reported by name.
    int id;
    missingId: {
      // The id comes from the android.R package, so the layout must declare the list with the
      // platform list id.
      ListView list = rootView.findViewById(android.R.id.list);
      if (list == null) {
        // Unlike the other bindings, id is set only on a miss, because there is just one lookup to
        // report. The resulting message names the platform id, "android:id/list".
        id = android.R.id.list;
        break missingId;
      }

      // The root must be a CardView; any other root type makes this cast throw ClassCastException.
      return new ManageTopicsPopupBinding((CardView) rootView, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
