/*
 * Wraps the inflated notes layout so its ten public views can be used as typed fields instead of
 * repeated id lookups. Callers get an instance from either inflate overload, which inflates the
 * layout and passes the root to bind, or by calling bind on a tree they already have. bind looks
 * up each required view once, in a fixed order. It either builds the object with all of them or
 * throws on the first one it cannot find. The root must be a DrawerLayout, and that same object
 * also fills the drawerLayout field.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityNotesBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton addNoteButton;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final CustomFontTextView empty;

  @NonNull
  public final Barrier horizontalBarrier;

  @NonNull
  public final ListView list;

  @NonNull
  public final Group noteGroup;

  @NonNull
  public final EditText noteTypingEditText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup succeeded, so none of the fields can be
   * null.
   */
  private ActivityNotesBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton addNoteButton,
      @NonNull AppBarLayout appBarLayout, @NonNull ConstraintLayout constraintLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull CustomFontTextView empty,
      @NonNull Barrier horizontalBarrier, @NonNull ListView list, @NonNull Group noteGroup,
      @NonNull EditText noteTypingEditText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.appBarLayout = appBarLayout;
    this.constraintLayout = constraintLayout;
    this.drawerLayout = drawerLayout;
    this.empty = empty;
    this.horizontalBarrier = horizontalBarrier;
    this.list = list;
    this.noteGroup = noteGroup;
    this.noteTypingEditText = noteTypingEditText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout parameters from a parent and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Passing the parent still lets the inflater give the root
    // layout parameters that fit that parent, and attaching is left to the next step.
    View root = inflater.inflate(R.layout.activity_notes, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.addNoteButton;
      ImageButton addNoteButton = rootView.findViewById(id);
      if (addNoteButton == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.constraint_layout;
      ConstraintLayout constraintLayout = rootView.findViewById(id);
      if (constraintLayout == null) {
        break missingId;
      }

      // The root itself is reused rather than looked up, so a root that is not a DrawerLayout
      // fails here with a ClassCastException instead of the missing-view error.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Uses the platform's id rather than one from the app's resources; the list lookup below
      // does the same.
      id = android.R.id.empty;
      // findViewById returns the type the variable asks for, so a view under this id that is not a
      // CustomFontTextView causes a ClassCastException rather than a missing-view report.
      CustomFontTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.horizontal_barrier;
      Barrier horizontalBarrier = rootView.findViewById(id);
      if (horizontalBarrier == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.note_group;
      Group noteGroup = rootView.findViewById(id);
      if (noteGroup == null) {
        break missingId;
      }

      id = R.id.noteTypingEditText;
      EditText noteTypingEditText = rootView.findViewById(id);
      if (noteTypingEditText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityNotesBinding((DrawerLayout) rootView, addNoteButton, appBarLayout,
          constraintLayout, drawerLayout, empty, horizontalBarrier, list, noteGroup,
          noteTypingEditText, toolbar);
    }
    // Turns the numeric id left by the break into its full resource name so the message names the
    // view. For example, when only the app bar is missing, the name ends in id/app_bar_layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
