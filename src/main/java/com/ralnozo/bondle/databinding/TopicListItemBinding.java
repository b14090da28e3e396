/*
 * Wraps a topic list row whose root is itself a Material Chip, so the binding exposes that one
 * chip under two names. inflate builds the layout and hands the root to bind, which null-checks
 * and casts it without any child lookup.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.google.android.material.chip.Chip;

/**
 * Holds references to the views of the topic_list_item layout.
 */
public final class TopicListItemBinding implements ViewBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip topic;

  private TopicListItemBinding(@NonNull Chip rootView, @NonNull Chip topic) {
    this.rootView = rootView;
    this.topic = topic;
  }

  @Override
  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.topic_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicListItemBinding bind(@NonNull View rootView) {
    // The annotation does not stop a null at runtime, so bind checks explicitly and names the
    // argument.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // topic and rootView are the same chip; a root of another type throws ClassCastException.
    Chip topic = (Chip) rootView;

    return new TopicListItemBinding((Chip) rootView, topic);
  }
}
