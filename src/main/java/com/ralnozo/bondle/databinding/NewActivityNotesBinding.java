/*
 * Holds typed references to the views of the notes screen layout: a toolbar, a collapsing toolbar
 * layout and an app bar, a coordinator layout, a RecyclerView list with an empty-state text, a
 * note entry field with an add button, and several titles and holders. Either inflate overload
 * leads to bind, which resolves all fifteen child IDs and passes them with the LinearLayout root
 * to the private constructor. Any missing child stops binding with a NullPointerException naming
 * its resource, so a finished binding never has a null field. Two of the IDs come from the
 * platform's android.R, not the app's R.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public final class NewActivityNotesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton addNoteButton;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final RelativeLayout arrowUp;

  @NonNull
  public final LinearLayout collapsedHolder;

  @NonNull
  public final CustomFontTextView commentsTitle;

  @NonNull
  public final CoordinatorLayout coordinatorLayout2;

  /**
   * Bound from the platform ID android.R.id.empty, not the app's R, so the layout must give this
   * view that framework ID.
   */
  @NonNull
  public final CustomFontTextView empty;

  @NonNull
  public final AppCompatImageView expandedFilePreview;

  /**
   * Also a platform ID, android.R.id.list, and typed as RecyclerView, so the view carrying that ID
   * must be one.
   */
  @NonNull
  public final RecyclerView list;

  @NonNull
  public final LinearLayout noteGroup;

  @NonNull
  public final EditText noteTypingEditText;

  @NonNull
  public final CustomFontTextView scrollToBottom;

  @NonNull
  public final CustomFontTextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final CollapsingToolbarLayout toolbarLayout;

  /**
   * Assigns each view without checks; bind is the only caller and has already rejected nulls.
   */
  private NewActivityNotesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton addNoteButton, @NonNull AppBarLayout appBar,
      @NonNull RelativeLayout arrowUp, @NonNull LinearLayout collapsedHolder,
      @NonNull CustomFontTextView commentsTitle, @NonNull CoordinatorLayout coordinatorLayout2,
      @NonNull CustomFontTextView empty, @NonNull AppCompatImageView expandedFilePreview,
      @NonNull RecyclerView list, @NonNull LinearLayout noteGroup, @NonNull EditText noteTypingEditText,
      @NonNull CustomFontTextView scrollToBottom, @NonNull CustomFontTextView title,
      @NonNull Toolbar toolbar, @NonNull CollapsingToolbarLayout toolbarLayout) {
    this.rootView = rootView;
    this.addNoteButton = addNoteButton;
    this.appBar = appBar;
    this.arrowUp = arrowUp;
    this.collapsedHolder = collapsedHolder;
    this.commentsTitle = commentsTitle;
    this.coordinatorLayout2 = coordinatorLayout2;
    this.empty = empty;
    this.expandedFilePreview = expandedFilePreview;
    this.list = list;
    this.noteGroup = noteGroup;
    this.noteTypingEditText = noteTypingEditText;
    this.scrollToBottom = scrollToBottom;
    this.title = title;
    this.toolbar = toolbar;
    this.toolbarLayout = toolbarLayout;
  }

  /**
   * Returns the root as a LinearLayout, the type bind casts the passed view to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewActivityNotesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewActivityNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout parameters, since the inflater is told not to attach;
    // attaching happens in the next step.
    View root = inflater.inflate(R.layout.new_activity_notes, parent, false);
    // A true value needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewActivityNotesBinding bind(@NonNull View rootView) {
    // Looks up every required view; leaves the block at the first one missing.
    int id;
    // id keeps the last ID tried, so after a break it names the missing view; the
    // alphabetical-by-field order below decides which ID is reported when several are missing.
    missingId: {
      id = R.id.addNoteButton;
      ImageButton addNoteButton = rootView.findViewById(id);
      if (addNoteButton == null) {
        break missingId;
      }

      id = R.id.app_bar;
      AppBarLayout appBar = rootView.findViewById(id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.arrow_up;
      RelativeLayout arrowUp = rootView.findViewById(id);
      if (arrowUp == null) {
        break missingId;
      }

      id = R.id.collapsedHolder;
      LinearLayout collapsedHolder = rootView.findViewById(id);
      if (collapsedHolder == null) {
        break missingId;
      }

      id = R.id.commentsTitle;
      CustomFontTextView commentsTitle = rootView.findViewById(id);
      if (commentsTitle == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout2;
      CoordinatorLayout coordinatorLayout2 = rootView.findViewById(id);
      if (coordinatorLayout2 == null) {
        break missingId;
      }

      // If this view is missing, the message carries the framework package, as in
      // android:id/empty, because getResourceName resolves platform IDs too.
      id = android.R.id.empty;
      CustomFontTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.expanded_file_preview;
      AppCompatImageView expandedFilePreview = rootView.findViewById(id);
      if (expandedFilePreview == null) {
        break missingId;
      }

      id = android.R.id.list;
      RecyclerView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.note_group;
      LinearLayout noteGroup = rootView.findViewById(id);
      if (noteGroup == null) {
        break missingId;
      }

      id = R.id.noteTypingEditText;
      EditText noteTypingEditText = rootView.findViewById(id);
      if (noteTypingEditText == null) {
        break missingId;
      }

      id = R.id.scroll_to_bottom;
      CustomFontTextView scrollToBottom = rootView.findViewById(id);
      if (scrollToBottom == null) {
        break missingId;
      }

      id = R.id.title;
      CustomFontTextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_layout;
      CollapsingToolbarLayout toolbarLayout = rootView.findViewById(id);
      if (toolbarLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, reached only after every
      // child lookup has succeeded.
      return new NewActivityNotesBinding((LinearLayout) rootView, addNoteButton, appBar, arrowUp,
          collapsedHolder, commentsTitle, coordinatorLayout2, empty, expandedFilePreview, list,
          noteGroup, noteTypingEditText, scrollToBottom, title, toolbar, toolbarLayout);
    }
    // Resolves the numeric ID to its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
