/*
 * Binds the apply_template_popup layout, whose root is a LinearLayout, to a single Spinner field.
 * Inflate passes the inflated root to bind, which looks up templates_spinner. It then either
 * returns a binding holding the root and the spinner or throws a NullPointerException naming the
 * missing id.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ApplyTemplatePopupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner templatesSpinner;

  private ApplyTemplatePopupBinding(@NonNull LinearLayout rootView,
      @NonNull Spinner templatesSpinner) {
    this.rootView = rootView;
    this.templatesSpinner = templatesSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ApplyTemplatePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ApplyTemplatePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is not asked to attach, so the value returned is the layout root; parent, if
    // given, only supplies layout parameters and must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.apply_template_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ApplyTemplatePopupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.templates_spinner;
      Spinner templatesSpinner = rootView.findViewById(id);
      if (templatesSpinner == null) {
        break missingId;
      }

      // The cast follows the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than a missing-view error.
      return new ApplyTemplatePopupBinding((LinearLayout) rootView, templatesSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
