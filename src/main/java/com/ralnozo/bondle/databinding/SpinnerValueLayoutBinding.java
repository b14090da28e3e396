/*
 * Binds spinner_value_layout, a TableLayout root holding an ImageView and a TextView. inflate
 * builds the tree and calls bind. bind finds both children by id, spinnerImages first, then
 * spinnerTextView, and throws a NullPointerException naming the first one that is missing.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class SpinnerValueLayoutBinding implements ViewBinding {
  @NonNull
  private final TableLayout rootView;

  @NonNull
  public final ImageView spinnerImages;

  @NonNull
  public final TextView spinnerTextView;

  private SpinnerValueLayoutBinding(@NonNull TableLayout rootView,
      @NonNull ImageView spinnerImages, @NonNull TextView spinnerTextView) {
    this.rootView = rootView;
    this.spinnerImages = spinnerImages;
    this.spinnerTextView = spinnerTextView;
  }

  @Override
  @NonNull
  public TableLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerValueLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerValueLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies the root's layout params; attachToParent true needs a non-null
    // parent for the addView call.
    View root = inflater.inflate(R.layout.spinner_value_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerValueLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a null result leaves it pointing at the missing view. For
    // example, if spinnerImages is found but spinnerTextView is not, id is R.id.spinnerTextView
    // when the block is left, and the exception names it.
    missingId: {
      id = R.id.spinnerImages;
      ImageView spinnerImages = rootView.findViewById(id);
      if (spinnerImages == null) {
        break missingId;
      }

      id = R.id.spinnerTextView;
      TextView spinnerTextView = rootView.findViewById(id);
      if (spinnerTextView == null) {
        break missingId;
      }

      // The cast requires a TableLayout root; any other type throws ClassCastException.
      return new SpinnerValueLayoutBinding((TableLayout) rootView, spinnerImages, spinnerTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
