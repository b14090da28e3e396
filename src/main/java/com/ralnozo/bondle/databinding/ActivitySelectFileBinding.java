/*
 * Binds the activity_select_file layout to thirteen typed fields. They include a list, an
 * empty-state RelativeLayout with its own button and two text views, a plain TextView, a progress
 * bar and two toolbars. Either inflate overload inflates the layout and passes the root to bind,
 * which resolves each view by id in a fixed order and builds the object only when all are found.
 * The DrawerLayout root is exposed both through getRoot and as drawerLayout. A missing view ends
 * binding with a NullPointerException that names its resource id.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivitySelectFileBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Here the platform's empty id marks a RelativeLayout, while the notes binding uses the same id
   * for a text view, so the type depends on this layout alone.
   */
  @NonNull
  public final RelativeLayout empty;

  @NonNull
  public final ImageButton emptyActionButton;

  @NonNull
  public final CustomFontTextView emptyTextContent;

  @NonNull
  public final CustomFontTextView emptyTextTitle;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView noInternetTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Found under toolbar_2, separately from toolbar; the two are distinct views.
   */
  @NonNull
  public final Toolbar toolbar2;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private ActivitySelectFileBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout empty,
      @NonNull ImageButton emptyActionButton, @NonNull CustomFontTextView emptyTextContent,
      @NonNull CustomFontTextView emptyTextTitle, @NonNull LinearLayout linearLayout,
      @NonNull ListView list, @NonNull TextView noInternetTv, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbar, @NonNull Toolbar toolbar2) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.empty = empty;
    this.emptyActionButton = emptyActionButton;
    this.emptyTextContent = emptyTextContent;
    this.emptyTextTitle = emptyTextTitle;
    this.linearLayout = linearLayout;
    this.list = list;
    this.noInternetTv = noInternetTv;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.toolbar2 = toolbar2;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; a parent, when given, only informs the root's layout
    // parameters.
    View root = inflater.inflate(R.layout.activity_select_file, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The root is cast instead of looked up, so this step cannot report a missing id; a root
      // that is not a DrawerLayout throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // A platform id rather than one from the app's resources, as is the list lookup further
      // down.
      id = android.R.id.empty;
      // If a view with this id exists but is not a RelativeLayout, the assignment throws
      // ClassCastException instead of taking the missing-view path.
      RelativeLayout empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.empty_action_button;
      ImageButton emptyActionButton = rootView.findViewById(id);
      if (emptyActionButton == null) {
        break missingId;
      }

      id = R.id.empty_text_content;
      CustomFontTextView emptyTextContent = rootView.findViewById(id);
      if (emptyTextContent == null) {
        break missingId;
      }

      id = R.id.empty_text_title;
      CustomFontTextView emptyTextTitle = rootView.findViewById(id);
      if (emptyTextTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.no_internet_tv;
      TextView noInternetTv = rootView.findViewById(id);
      if (noInternetTv == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_2;
      Toolbar toolbar2 = rootView.findViewById(id);
      if (toolbar2 == null) {
        break missingId;
      }

      // Every argument is non-null here, because each lookup above either succeeded or left the
      // block.
      return new ActivitySelectFileBinding((DrawerLayout) rootView, appBarLayout, coordinatorLayout,
          drawerLayout, empty, emptyActionButton, emptyTextContent, emptyTextTitle, linearLayout,
          list, noInternetTv, progressBar, toolbar, toolbar2);
    }
    // For example, if every view up to progressBar is found but toolbar is not, id holds
    // R.id.toolbar and the message ends with id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
