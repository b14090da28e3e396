/*
 * Binds the activity_intro layout: a ConstraintLayout root holding a ViewPager of slides, a
 * CircleIndicator, three buttons, a Barrier and a Group. inflate inflates the layout without
 * attaching it and passes the root to bind, which looks up seven ids in order. bind throws a
 * NullPointerException naming the first id it cannot find. The root is not itself a bound field
 * and is reached only through getRoot.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.ralnozo.bondle.R;

import me.relex.circleindicator.CircleIndicator;

public final class ActivityIntroBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final CircleIndicator circleIndicator;

  @NonNull
  public final Button getStartedButton;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final Button skipButton;

  /**
   * A ConstraintLayout Group refers to other views by id, so changing its visibility changes those
   * views together.
   */
  @NonNull
  public final Group skipNextGroup;

  @NonNull
  public final ViewPager slidePager;

  private ActivityIntroBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull CircleIndicator circleIndicator, @NonNull Button getStartedButton,
      @NonNull Button nextButton, @NonNull Button skipButton, @NonNull Group skipNextGroup,
      @NonNull ViewPager slidePager) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.circleIndicator = circleIndicator;
    this.getStartedButton = getStartedButton;
    this.nextButton = nextButton;
    this.skipButton = skipButton;
    this.skipNextGroup = skipNextGroup;
    this.slidePager = slidePager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIntroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false, so root is the ConstraintLayout itself, which bind casts; with
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_intro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIntroBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Barrier and Group are ConstraintLayout helper views with their own ids, so findViewById
      // finds them like any other view.
      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.circleIndicator;
      CircleIndicator circleIndicator = rootView.findViewById(id);
      if (circleIndicator == null) {
        break missingId;
      }

      id = R.id.getStartedButton;
      Button getStartedButton = rootView.findViewById(id);
      if (getStartedButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.skipButton;
      Button skipButton = rootView.findViewById(id);
      if (skipButton == null) {
        break missingId;
      }

      id = R.id.skipNextGroup;
      Group skipNextGroup = rootView.findViewById(id);
      if (skipNextGroup == null) {
        break missingId;
      }

      // Looked up last, so a layout missing this pager reports it only if the other six ids are
      // all present.
      id = R.id.slidePager;
      ViewPager slidePager = rootView.findViewById(id);
      if (slidePager == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed; a root of another type then throws
      // ClassCastException.
      return new ActivityIntroBinding((ConstraintLayout) rootView, barrier, circleIndicator,
          getStartedButton, nextButton, skipButton, skipNextGroup, slidePager);
    }
    // id still holds the id of the lookup that failed, so the message names that view's resource,
    // e.g. com.ralnozo.bondle:id/slidePager.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
