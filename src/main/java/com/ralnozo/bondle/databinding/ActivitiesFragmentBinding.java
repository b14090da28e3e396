/*
 * Wraps the inflated activities_fragment layout in an object whose final fields hold its sixteen
 * child views, so callers reach them without their own findViewById calls. Callers either go
 * through one of the two inflate methods, which inflate the layout and hand its root to bind, or
 * pass an already inflated root straight to bind. bind looks up each view by id in field order and
 * builds the instance only when all of them are found. Otherwise it throws, naming the first id it
 * could not find. getRoot returns the root ConstraintLayout.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Implements ViewBinding, whose single getRoot contract is met by returning the root stored at
 * construction.
 */
public final class ActivitiesFragmentBinding implements ViewBinding {
  /**
   * The view passed to bind, kept private and reachable only through getRoot; its declared type is
   * ConstraintLayout because bind casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addMessageButton;

  @NonNull
  public final ImageButton addMore;

  @NonNull
  public final ImageButton closeQuoteButton;

  /**
   * Found under the framework id android.R.id.empty rather than an app id, so a view declared with
   * an app-level empty id would not match.
   */
  @NonNull
  public final CustomFontTextView empty;

  @NonNull
  public final Barrier inputBarrier;

  @NonNull
  public final Group inputGroup;

  /**
   * Also found under a framework id, android.R.id.list, not R.id.list.
   */
  @NonNull
  public final ListView list;

  @NonNull
  public final EditText messageTypingEditText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Barrier quoteBarrier;

  @NonNull
  public final Group quoteGroup;

  @NonNull
  public final CustomFontTextView quotedMessage;

  @NonNull
  public final CustomFontTextView quotedUser;

  @NonNull
  public final ProgressBar sendProgressBar;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final CustomFontTextView topic;

  /**
   * Private, so instances come only from bind, which has already rejected any null lookup result
   * before calling it.
   */
  private ActivitiesFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView addMessageButton, @NonNull ImageButton addMore,
      @NonNull ImageButton closeQuoteButton, @NonNull CustomFontTextView empty,
      @NonNull Barrier inputBarrier, @NonNull Group inputGroup, @NonNull ListView list,
      @NonNull EditText messageTypingEditText, @NonNull ProgressBar progressBar,
      @NonNull Barrier quoteBarrier, @NonNull Group quoteGroup,
      @NonNull CustomFontTextView quotedMessage, @NonNull CustomFontTextView quotedUser,
      @NonNull ProgressBar sendProgressBar, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull CustomFontTextView topic) {
    this.rootView = rootView;
    this.addMessageButton = addMessageButton;
    this.addMore = addMore;
    this.closeQuoteButton = closeQuoteButton;
    this.empty = empty;
    this.inputBarrier = inputBarrier;
    this.inputGroup = inputGroup;
    this.list = list;
    this.messageTypingEditText = messageTypingEditText;
    this.progressBar = progressBar;
    this.quoteBarrier = quoteBarrier;
    this.quoteGroup = quoteGroup;
    this.quotedMessage = quotedMessage;
    this.quotedUser = quotedUser;
    this.sendProgressBar = sendProgressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.topic = topic;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitiesFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the inflated root gets no layout params from a
    // parent and is not added to any view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitiesFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested: parent then only supplies
    // layout params, and inflate returns the layout's own root rather than parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.activities_fragment, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitiesFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // Lookups run in this fixed order, which decides which id is reported when several views are
      // absent: with both quoteGroup and topic missing, the message names quoteGroup.
      id = R.id.addMessageButton;
      // findViewById searches rootView and its descendants; a view with this id that is not an
      // ImageView makes the assignment throw ClassCastException instead of reaching the null
      // check.
      ImageView addMessageButton = rootView.findViewById(id);
      if (addMessageButton == null) {
        break missingId;
      }

      id = R.id.addMore;
      ImageButton addMore = rootView.findViewById(id);
      if (addMore == null) {
        break missingId;
      }

      id = R.id.closeQuoteButton;
      ImageButton closeQuoteButton = rootView.findViewById(id);
      if (closeQuoteButton == null) {
        break missingId;
      }

      id = android.R.id.empty;
      CustomFontTextView empty = rootView.findViewById(id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.inputBarrier;
      Barrier inputBarrier = rootView.findViewById(id);
      if (inputBarrier == null) {
        break missingId;
      }

      id = R.id.inputGroup;
      Group inputGroup = rootView.findViewById(id);
      if (inputGroup == null) {
        break missingId;
      }

      id = android.R.id.list;
      ListView list = rootView.findViewById(id);
      if (list == null) {
        break missingId;
      }

      id = R.id.messageTypingEditText;
      EditText messageTypingEditText = rootView.findViewById(id);
      if (messageTypingEditText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.quoteBarrier;
      Barrier quoteBarrier = rootView.findViewById(id);
      if (quoteBarrier == null) {
        break missingId;
      }

      id = R.id.quoteGroup;
      Group quoteGroup = rootView.findViewById(id);
      if (quoteGroup == null) {
        break missingId;
      }

      id = R.id.quotedMessage;
      CustomFontTextView quotedMessage = rootView.findViewById(id);
      if (quotedMessage == null) {
        break missingId;
      }

      id = R.id.quotedUser;
      CustomFontTextView quotedUser = rootView.findViewById(id);
      if (quotedUser == null) {
        break missingId;
      }

      id = R.id.sendProgressBar;
      ProgressBar sendProgressBar = rootView.findViewById(id);
      if (sendProgressBar == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.topic;
      CustomFontTextView topic = rootView.findViewById(id);
      if (topic == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeeded; the cast throws ClassCastException if the
      // root handed to bind is not a ConstraintLayout, since bind accepts any View.
      return new ActivitiesFragmentBinding((ConstraintLayout) rootView, addMessageButton, addMore,
          closeQuoteButton, empty, inputBarrier, inputGroup, list, messageTypingEditText,
          progressBar, quoteBarrier, quoteGroup, quotedMessage, quotedUser, sendProgressBar,
          swipeRefreshLayout, topic);
    }
    // Converts the failing id to its full resource name in package:type/entry form, for example
    // android:id/list when the ListView is the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported because later lookups never run, so fixing one id
    // can expose another on the next bind.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
