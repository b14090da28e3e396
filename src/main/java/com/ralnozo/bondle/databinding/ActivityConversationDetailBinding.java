/*
 * Wraps the views of the activity_conversation_detail layout in one object so callers use typed
 * fields instead of repeated lookups. inflate builds the view tree from the layout resource and
 * passes its root to bind. bind finds each required child by id and hands them all to the private
 * constructor. bind can also be called directly on a tree that was inflated elsewhere. Every field
 * is final, so an instance describes the tree as it was when bind ran.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.ralnozo.bondle.R;
import com.google.android.material.tabs.TabLayout;

public final class ActivityConversationDetailBinding implements ViewBinding {
  /**
   * Backing value for getRoot. It is the same object as coordinatorLayout, because bind passes the
   * single root view into both parameters.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView customSubtitle;

  @NonNull
  public final TextView customTitle;

  @NonNull
  public final RelativeLayout linearLayout;

  @NonNull
  public final TextView noInternetTv;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Private, so bind is the only way to build an instance. The constructor performs no checks and
   * relies on bind having already rejected any missing view.
   */
  private ActivityConversationDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull TextView customSubtitle,
      @NonNull TextView customTitle, @NonNull RelativeLayout linearLayout,
      @NonNull TextView noInternetTv, @NonNull ProgressBar progressBar, @NonNull TabLayout tabs,
      @NonNull Toolbar toolbar, @NonNull ViewPager viewpager) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.customSubtitle = customSubtitle;
    this.customTitle = customTitle;
    this.linearLayout = linearLayout;
    this.noInternetTv = noInternetTv;
    this.progressBar = progressBar;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConversationDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConversationDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root receives layout params generated by that parent, but
    // attaching is left to the next step. When attachToParent is true, the parent must be
    // non-null, and the root is added as its last child.
    View root = inflater.inflate(R.layout.activity_conversation_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to CoordinatorLayout before any lookup. A root of another type therefore
   * fails with ClassCastException even when every child exists.
   */
  @NonNull
  public static ActivityConversationDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

    int id;
    // A break out of this labeled block skips the return and lands on the error path, with id
    // still naming the view that was not found. Reaching the return means every lookup in the
    // block succeeded.
    missingId: {
      id = R.id.custom_subtitle;
      // findViewById searches rootView and all of its descendants, so these views may sit at any
      // depth in the layout.
      TextView customSubtitle = rootView.findViewById(id);
      if (customSubtitle == null) {
        break missingId;
      }

      id = R.id.custom_title;
      TextView customTitle = rootView.findViewById(id);
      if (customTitle == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      RelativeLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.no_internet_tv;
      TextView noInternetTv = rootView.findViewById(id);
      if (noInternetTv == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      return new ActivityConversationDetailBinding((CoordinatorLayout) rootView, coordinatorLayout,
          customSubtitle, customTitle, linearLayout, noInternetTv, progressBar, tabs, toolbar,
          viewpager);
    }
    // Worked case: if custom_title is absent, id still equals R.id.custom_title. getResourceName
    // then yields a name of the form package:id/custom_title, and the exception message ends with
    // it. The lookups after it are never attempted.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
