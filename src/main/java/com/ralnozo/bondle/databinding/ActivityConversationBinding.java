/*
 * Binds the activity_conversation layout, whose root is a DrawerLayout, to seventeen fields
 * covering the app bar and toolbar, a navigation view, bottom navigation, a ViewPager2, a spinner,
 * a chips input, an avatar image, a floating action button, a progress bar and a text view.
 * Callers inflate through one of the inflate methods or pass an inflated root to bind. bind finds
 * sixteen of the fields by id in field order and throws NullPointerException with the first
 * missing id's resource name. drawerLayout is the root itself, so it and getRoot are the same
 * object.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.pchmn.materialchips.ChipsInput;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityConversationBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final CustomFontTextView appName;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Spinner conversationsSpinner;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * Same object as rootView; bind takes it from the root by cast instead of by lookup.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ExtendedFloatingActionButton floatingActionCreate;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final TextView noInternetTv;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Declared as LinearLayout, so the view under R.id.relativeLayout must be a LinearLayout or bind
   * throws ClassCastException; relativeLayoutMain is the field typed RelativeLayout.
   */
  @NonNull
  public final LinearLayout relativeLayout;

  @NonNull
  public final RelativeLayout relativeLayoutMain;

  @NonNull
  public final ChipsInput searchByParticipantsChip;

  /**
   * Typed MaterialToolbar here, while other bindings in this package take R.id.toolbar as an
   * androidx Toolbar; each layout's view must fit its own binding's type.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final CircleImageView userAvtar;

  @NonNull
  public final ViewPager2 viewpager;

  private ActivityConversationBinding(@NonNull DrawerLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull CustomFontTextView appName,
      @NonNull BottomNavigationView bottomNavigation, @NonNull CardView cardView,
      @NonNull Spinner conversationsSpinner, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout,
      @NonNull ExtendedFloatingActionButton floatingActionCreate,
      @NonNull NavigationView navigationView, @NonNull TextView noInternetTv,
      @NonNull ProgressBar progressBar, @NonNull LinearLayout relativeLayout,
      @NonNull RelativeLayout relativeLayoutMain,
      @NonNull ChipsInput searchByParticipantsChip,
      @NonNull MaterialToolbar toolbar, @NonNull CircleImageView userAvtar,
      @NonNull ViewPager2 viewpager) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appName = appName;
    this.bottomNavigation = bottomNavigation;
    this.cardView = cardView;
    this.conversationsSpinner = conversationsSpinner;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.floatingActionCreate = floatingActionCreate;
    this.navigationView = navigationView;
    this.noInternetTv = noInternetTv;
    this.progressBar = progressBar;
    this.relativeLayout = relativeLayout;
    this.relativeLayoutMain = relativeLayoutMain;
    this.searchByParticipantsChip = searchByParticipantsChip;
    this.toolbar = toolbar;
    this.userAvtar = userAvtar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the DrawerLayout root gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the DrawerLayout root that bind expects; attaching
    // is done below.
    View root = inflater.inflate(R.layout.activity_conversation, parent, false);
    // A true attachToParent needs a non-null parent, as addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConversationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Lookup order decides the reported id: with both cardView and viewpager missing, the
      // message names cardView, and viewpager is never looked up.
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.app_name;
      CustomFontTextView appName = rootView.findViewById(id);
      if (appName == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = rootView.findViewById(id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.conversations_spinner;
      Spinner conversationsSpinner = rootView.findViewById(id);
      if (conversationsSpinner == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // No lookup or null check; if the root is not a DrawerLayout this cast throws
      // ClassCastException before floatingActionCreate or any later view is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.floating_action_create;
      ExtendedFloatingActionButton floatingActionCreate = rootView.findViewById(id);
      if (floatingActionCreate == null) {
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

      // Uses the id progress_bar, not progressBar, so a missing view is reported under
      // progress_bar.
      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      LinearLayout relativeLayout = rootView.findViewById(id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.relativeLayoutMain;
      RelativeLayout relativeLayoutMain = rootView.findViewById(id);
      if (relativeLayoutMain == null) {
        break missingId;
      }

      id = R.id.searchByParticipantsChip;
      // The view under this id must be a ChipsInput; a different view class throws
      // ClassCastException at this assignment.
      ChipsInput searchByParticipantsChip = rootView.findViewById(id);
      if (searchByParticipantsChip == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.user_avtar;
      CircleImageView userAvtar = rootView.findViewById(id);
      if (userAvtar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager2 viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only after all sixteen lookups succeeded; the root is passed twice, as rootView
      // and as drawerLayout.
      return new ActivityConversationBinding((DrawerLayout) rootView, appBarLayout, appName,
          bottomNavigation, cardView, conversationsSpinner, coordinatorLayout, drawerLayout,
          floatingActionCreate, navigationView, noInternetTv, progressBar, relativeLayout,
          relativeLayoutMain, searchByParticipantsChip, toolbar, userAvtar, viewpager);
    }
    // id still holds the first id whose lookup returned null, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException even though no null was dereferenced; callers catching
    // missing views must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
