/*
 * Wraps one row of the filter_topics_row layout: a FrameLayout root holding a single
 * CustomFontTextView for the topic name. inflate always inflates the row detached, adds it to the
 * parent only on request, then hands the root to bind, which throws if the text view is missing.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class FilterTopicsRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CustomFontTextView topicName;

  private FilterTopicsRowBinding(@NonNull FrameLayout rootView,
      @NonNull CustomFontTextView topicName) {
    this.rootView = rootView;
    this.topicName = topicName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterTopicsRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterTopicsRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so root is the row's FrameLayout rather than the parent.
    View root = inflater.inflate(R.layout.filter_topics_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterTopicsRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // This is the only lookup, so a missing topic_name is the only cause of the
      // NullPointerException below.
      id = R.id.topic_name;
      CustomFontTextView topicName = rootView.findViewById(id);
      if (topicName == null) {
        break missingId;
      }

      // The cast requires the row's root to be a FrameLayout.
      return new FilterTopicsRowBinding((FrameLayout) rootView, topicName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
