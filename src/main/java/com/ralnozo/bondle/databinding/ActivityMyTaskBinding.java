package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

/**
 * Binding for activity_my_task. Its root is a DrawerLayout, which is also exposed as drawerLayout.
 * The list and its empty view use the framework ids android.R.id.list and android.R.id.empty.
 */
public final class ActivityMyTaskBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final SwitchCompat assignedToMeSwitch;

  @NonNull
  public final TextView assinedToMe;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout empty;

  @NonNull
  public final Button filterButton;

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

  private ActivityMyTaskBinding(@NonNull DrawerLayout rootView,
      @NonNull SwitchCompat assignedToMeSwitch, @NonNull TextView assinedToMe,
      @NonNull BottomNavigationView bottomNavigation, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout empty,
      @NonNull Button filterButton, @NonNull ListView list, @NonNull NavigationView navigationView,
      @NonNull TextView noInternetTv, @NonNull ProgressBar progressBar, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.assignedToMeSwitch = assignedToMeSwitch;
    this.assinedToMe = assinedToMe;
    this.bottomNavigation = bottomNavigation;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.empty = empty;
    this.filterButton = filterButton;
    this.list = list;
    this.navigationView = navigationView;
    this.noInternetTv = noInternetTv;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMyTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMyTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_my_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMyTaskBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      id = R.id.assigned_to_me_switch;
      SwitchCompat assignedToMeSwitch = rootView.findViewById(id);
      if (assignedToMeSwitch == null) {
        break missingId;
      }

      id = R.id.assined_to_me;
      TextView assinedToMe = rootView.findViewById(id);
      if (assinedToMe == null) {
        break missingId;
      }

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

      id = R.id.filter_button;
      Button filterButton = rootView.findViewById(id);
      if (filterButton == null) {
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

      return new ActivityMyTaskBinding((DrawerLayout) rootView, assignedToMeSwitch, assinedToMe,
          bottomNavigation, coordinatorLayout, drawerLayout, empty, filterButton, list,
          navigationView, noInternetTv, progressBar, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
