package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.facebook.shimmer.ShimmerFrameLayout;

public final class LinkPreviewDummyBinding implements ViewBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final View description;

  @NonNull
  public final View icon;

  @NonNull
  public final View linkImagePreview;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  @NonNull
  public final View title;

  private LinkPreviewDummyBinding(@NonNull ShimmerFrameLayout rootView, @NonNull View description,
      @NonNull View icon, @NonNull View linkImagePreview,
      @NonNull ShimmerFrameLayout shimmerViewContainer, @NonNull View title) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.linkImagePreview = linkImagePreview;
    this.shimmerViewContainer = shimmerViewContainer;
    this.title = title;
  }

  @Override
  @NonNull
  public ShimmerFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkPreviewDummyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkPreviewDummyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag keeps attaching under the control of attachToParent. When attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.link_preview_dummy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkPreviewDummyBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a miss can be reported by name.
    int id;
    // Order is description, icon, link_image_preview, then title; the shimmer container is not
    // looked up between them.
    missingId: {
      id = R.id.description;
      View description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      View icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.link_image_preview;
      View linkImagePreview = rootView.findViewById(id);
      if (linkImagePreview == null) {
        break missingId;
      }

      // The container is the root itself, so this step has no id lookup and cannot miss. id keeps
      // its previous value, but nothing reads it unless a later lookup fails and overwrites it
      // first.
      ShimmerFrameLayout shimmerViewContainer = (ShimmerFrameLayout) rootView;

      id = R.id.title;
      View title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The first argument and shimmerViewContainer are the same object; a root that is not a
      // ShimmerFrameLayout would already have thrown ClassCastException at the earlier cast.
      return new LinkPreviewDummyBinding((ShimmerFrameLayout) rootView, description, icon,
          linkImagePreview, shimmerViewContainer, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
