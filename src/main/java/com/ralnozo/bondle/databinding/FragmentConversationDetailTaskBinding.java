/*
 * Binds the fragment_conversation_detail_task layout: a CoordinatorLayout root holding task and
 * milestone lists, an empty-state panel, a filter button and progress views, including a
 * CircleProgressView from the grabner library. inflate builds the layout detached, attaches it by
 * hand if asked, then calls bind. bind reuses the root as the coordinatorLayout field and looks up
 * eleven children by id in a fixed order, stopping at the first one absent. A binding therefore
 * exists only when all twelve views are present.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import at.grabner.circleprogress.CircleProgressView;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class FragmentConversationDetailTaskBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RelativeLayout empty;

  @NonNull
  public final ImageButton emptyActionButton;

  @NonNull
  public final CustomFontTextView emptyTextTitle;

  @NonNull
  public final Button filterButton;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ExpandableListView milestoneListView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RelativeLayout progressLayout;

  @NonNull
  public final CustomFontTextView taskProgress;

  @NonNull
  public final CircleProgressView taskProgressBar;

  @NonNull
  public final ListView tasksListView;

  private FragmentConversationDetailTaskBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RelativeLayout empty,
      @NonNull ImageButton emptyActionButton, @NonNull CustomFontTextView emptyTextTitle,
      @NonNull Button filterButton, @NonNull LinearLayout linearLayout,
      @NonNull ExpandableListView milestoneListView, @NonNull ProgressBar progressBar,
      @NonNull RelativeLayout progressLayout, @NonNull CustomFontTextView taskProgress,
      @NonNull CircleProgressView taskProgressBar, @NonNull ListView tasksListView) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.empty = empty;
    this.emptyActionButton = emptyActionButton;
    this.emptyTextTitle = emptyTextTitle;
    this.filterButton = filterButton;
    this.linearLayout = linearLayout;
    this.milestoneListView = milestoneListView;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.taskProgress = taskProgress;
    this.taskProgressBar = taskProgressBar;
    this.tasksListView = tasksListView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConversationDetailTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConversationDetailTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is the CoordinatorLayout itself, which bind needs.
    // Attaching is done below, on a parent that must then be non-null.
    View root = inflater.inflate(R.layout.fragment_conversation_detail_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConversationDetailTaskBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of the wrong type fails with a
      // ClassCastException before any missing child could be reported.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      // This id comes from the framework's android.R rather than the app's R, so the layout must
      // use that shared empty id for the lookup to succeed.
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

      id = R.id.empty_text_title;
      CustomFontTextView emptyTextTitle = rootView.findViewById(id);
      if (emptyTextTitle == null) {
        break missingId;
      }

      // The order of lookups decides the error message. If both filter_button and tasksListView
      // are absent, the walk stops at filter_button and only that name is reported.
      id = R.id.filter_button;
      Button filterButton = rootView.findViewById(id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.milestoneListView;
      ExpandableListView milestoneListView = rootView.findViewById(id);
      if (milestoneListView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_layout;
      RelativeLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.task_progress;
      CustomFontTextView taskProgress = rootView.findViewById(id);
      if (taskProgress == null) {
        break missingId;
      }

      // The declared type must match the layout's widget. A view with this id of another class is
      // not reported as missing, and the assignment fails with a ClassCastException instead.
      id = R.id.task_progress_bar;
      CircleProgressView taskProgressBar = rootView.findViewById(id);
      if (taskProgressBar == null) {
        break missingId;
      }

      id = R.id.tasksListView;
      ListView tasksListView = rootView.findViewById(id);
      if (tasksListView == null) {
        break missingId;
      }

      // Both the private rootView and the public coordinatorLayout receive the same view, so
      // getRoot and coordinatorLayout are interchangeable.
      return new FragmentConversationDetailTaskBinding((CoordinatorLayout) rootView,
          coordinatorLayout, empty, emptyActionButton, emptyTextTitle, filterButton, linearLayout,
          milestoneListView, progressBar, progressLayout, taskProgress, taskProgressBar,
          tasksListView);
    }
    // id holds whichever of the eleven lookups failed last. Converting it to its resource name
    // gives a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
