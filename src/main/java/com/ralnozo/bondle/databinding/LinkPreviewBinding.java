/*
 * Binds the link_preview layout: a LinearLayout root holding two custom-font text views and two
 * image views. The inflate overloads create the tree and pass it to bind. bind resolves the four
 * children by id, so callers can set a title, description, icon and image preview through fields.
 * A missing child makes bind throw, so a returned binding never holds null views.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class LinkPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomFontTextView description;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView linkImagePreview;

  @NonNull
  public final CustomFontTextView title;

  private LinkPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull CustomFontTextView description, @NonNull ImageView icon,
      @NonNull ImageView linkImagePreview, @NonNull CustomFontTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.linkImagePreview = linkImagePreview;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so that adding to the parent is controlled only by attachToParent below. A
    // null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.link_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkPreviewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a miss can be reported by name.
    int id;
    // Lookups run description, icon, link_image_preview, then title, and the first null one is
    // reported. For example, a layout lacking both icon and title reports only icon.
    missingId: {
      id = R.id.description;
      CustomFontTextView description = rootView.findViewById(id);
      if (description == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.link_image_preview;
      ImageView linkImagePreview = rootView.findViewById(id);
      if (linkImagePreview == null) {
        break missingId;
      }

      id = R.id.title;
      CustomFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException.
      return new LinkPreviewBinding((LinearLayout) rootView, description, icon, linkImagePreview,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
