/*
 * Binds the activity_choose_folder layout, a ConstraintLayout root, to fields for a nested
 * coordinator layout, a text view under android.R.id.empty, a ListView under android.R.id.list, a
 * progress bar and two toolbars. Callers get an instance from inflate, which passes the inflated
 * root on, or from bind directly. bind finds all six views by id in field order and throws
 * NullPointerException naming the first id it cannot find.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ActivityChooseFolderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView empty;

  @NonNull
  public final ListView list;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A second Toolbar, distinct from toolbar, found under R.id.toolbar_bottom.
   */
  @NonNull
  public final Toolbar toolbarBottom;

  private ActivityChooseFolderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomFontTextView empty,
      @NonNull ListView list, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar,
      @NonNull Toolbar toolbarBottom) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.empty = empty;
    this.list = list;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbarBottom = toolbarBottom;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChooseFolderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChooseFolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout root, not parent, reaches bind; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_choose_folder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChooseFolderBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // Framework ids for empty and list, so their failure names start with android:, for example
      // android:id/empty.
      id = android.R.id.empty;
      CustomFontTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      // Uses the id progress_bar, while ActivitiesFragmentBinding binds R.id.progressBar, so each
      // layout must declare the id its own binding expects.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_bottom;
      Toolbar toolbarBottom = rootView.findViewById(id);
      if (toolbarBottom == null) {
        break missingId;
      }

      // Cast throws ClassCastException if the root is not a ConstraintLayout.
      return new ActivityChooseFolderBinding((ConstraintLayout) rootView, coordinatorLayout, empty,
          list, progressBar, toolbar, toolbarBottom);
    }
    // id holds the first id whose lookup returned null; later views were not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
