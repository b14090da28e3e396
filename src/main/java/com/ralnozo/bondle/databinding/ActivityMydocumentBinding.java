/*
 * Holds a typed reference for each view that bind requires from the activity_mydocument layout, so
 * callers read fields instead of calling findViewById. The inflate methods build the view tree,
 * attach it to a parent if asked, and pass the root to bind. bind looks up each view by id in a
 * fixed order and either builds the binding or throws a NullPointerException naming the first id
 * it could not find. All fields are final and are set once by the private constructor, so a
 * binding always reflects the tree it was made from.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding for activity_mydocument, the file-selection layout plus the drawer's navigation view and
 * the bottom navigation. The drawer root doubles as drawerLayout; toolbar_2 maps to toolbar2.
 */
public final class ActivityMydocumentBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind passes the same view as drawerLayout, so the two fields refer to one
   * object.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Looked up by the platform id android.R.id.empty rather than by an app id, so the layout must
   * use that id.
   */
  @NonNull
  public final RelativeLayout empty;

  @NonNull
  public final ImageButton emptyActionButton;

  @NonNull
  public final CustomFontTextView emptyTextContent;

  @NonNull
  public final CustomFontTextView emptyTextTitle;

  /**
   * Found through the platform id android.R.id.list, like empty.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextView noInternetTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final Toolbar toolbar2;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityMydocumentBinding(@NonNull DrawerLayout rootView,
      @NonNull BottomNavigationView bottomNavigation, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout empty,
      @NonNull ImageButton emptyActionButton, @NonNull CustomFontTextView emptyTextContent,
      @NonNull CustomFontTextView emptyTextTitle, @NonNull ListView list,
      @NonNull NavigationView navigationView, @NonNull TextView noInternetTv,
      @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar, @NonNull Toolbar toolbar2) {
    this.rootView = rootView;
    this.bottomNavigation = bottomNavigation;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.empty = empty;
    this.emptyActionButton = emptyActionButton;
    this.emptyTextContent = emptyTextContent;
    this.emptyTextTitle = emptyTextTitle;
    this.list = list;
    this.navigationView = navigationView;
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

  /**
   * Shortcut for inflating with no parent and no attachment; the root's layout parameters are then
   * not resolved against any container.
   */
  @NonNull
  public static ActivityMydocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMydocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, even when attachToParent is true. The parent then only
    // supplies layout parameters and the root is added by hand below. Passing true here would make
    // inflate return the parent instead of the root, and bind would search the wrong tree.
    View root = inflater.inflate(R.layout.activity_mydocument, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a root from inflate or on any tree already inflated from activity_mydocument.
   * findViewById searches rootView and its descendants. Example: if only toolbar_2 is absent, id
   * holds R.id.toolbar_2 when the break runs, and the exception message ends with that id's
   * resource name.
   */
  @NonNull
  public static ActivityMydocumentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // The root is the drawer itself; any other root type throws ClassCastException here.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = android.R.id.empty;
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

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.navigationView;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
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

      // rootView is cast again for the root field, which is why root and drawerLayout end up as
      // the same view.
      return new ActivityMydocumentBinding((DrawerLayout) rootView, bottomNavigation,
          coordinatorLayout, drawerLayout, empty, emptyActionButton, emptyTextContent,
          emptyTextTitle, list, navigationView, noInternetTv, progressBar, toolbar, toolbar2);
    }
    // getResourceName turns the numeric id into its package, type and entry name for the message.
    // For the two android.R.id ids the name is in the android package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
