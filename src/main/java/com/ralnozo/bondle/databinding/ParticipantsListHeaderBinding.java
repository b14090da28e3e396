/*
 * Binds a layout whose LinearLayout root holds a single TextView and exposes that view as a typed
 * field. inflate passes the root to bind, which throws a NullPointerException naming the ID if the
 * TextView is missing.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ParticipantsListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView partipantListHeader;

  private ParticipantsListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView partipantListHeader) {
    this.rootView = rootView;
    this.partipantListHeader = partipantListHeader;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantsListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantsListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; an attach happens below when requested, and
    // then parent must not be null.
    View root = inflater.inflate(R.layout.participants_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantsListHeaderBinding bind(@NonNull View rootView) {
    // With a single view there is no labeled block: the ID is looked up directly and turned into a
    // resource name only on failure.
    TextView partipantListHeader = rootView.findViewById(R.id.partipantListHeader);
    if (partipantListHeader == null) {
      int id = R.id.partipantListHeader;
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the root is not a LinearLayout.
    return new ParticipantsListHeaderBinding((LinearLayout) rootView, partipantListHeader);
  }
}
