/*
 * Gives typed access to the participant detail layout. Its ConstraintLayout root is also exposed
 * as the constraintLayout field. Either inflate overload inflates the layout and passes the root
 * to bind. bind finds the app bar, image, text views, two buttons, separator and toolbar by id,
 * then builds the object through the private constructor. Lookup stops at the first id that has no
 * view and reports it by resource name. A layout that drops any of these views therefore fails
 * when it is bound rather than later, when a field is used.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.appbar.AppBarLayout;

public final class ActivityParticipantDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final ImageView avtar;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final CustomFontTextView email;

  @NonNull
  public final AppCompatButton leaveButton;

  @NonNull
  public final CustomFontTextView name;

  @NonNull
  public final AppCompatButton removeButton;

  @NonNull
  public final CustomFontTextView role;

  /**
   * Held as a plain View, so any view type under this id is accepted.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final CustomFontTextView status;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Called only from bind, with every view already checked for null.
   */
  private ActivityParticipantDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ImageView avtar,
      @NonNull ConstraintLayout constraintLayout, @NonNull CustomFontTextView email,
      @NonNull AppCompatButton leaveButton, @NonNull CustomFontTextView name,
      @NonNull AppCompatButton removeButton, @NonNull CustomFontTextView role,
      @NonNull View separator, @NonNull CustomFontTextView status, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.avtar = avtar;
    this.constraintLayout = constraintLayout;
    this.email = email;
    this.leaveButton = leaveButton;
    this.name = name;
    this.removeButton = removeButton;
    this.role = role;
    this.separator = separator;
    this.status = status;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityParticipantDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityParticipantDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater; when a parent is given, it only supplies layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.activity_participant_detail, parent, false);
    // A true attachToParent assumes a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityParticipantDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = rootView.findViewById(id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.avtar;
      ImageView avtar = rootView.findViewById(id);
      if (avtar == null) {
        break missingId;
      }

      // Cast rather than looked up, so the root must itself be a ConstraintLayout or this line
      // throws ClassCastException.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.email;
      CustomFontTextView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.leave_button;
      AppCompatButton leaveButton = rootView.findViewById(id);
      if (leaveButton == null) {
        break missingId;
      }

      id = R.id.name;
      CustomFontTextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.remove_button;
      AppCompatButton removeButton = rootView.findViewById(id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.role;
      CustomFontTextView role = rootView.findViewById(id);
      if (role == null) {
        break missingId;
      }

      id = R.id.separator;
      // Because the variable is a View, this lookup can only fail by finding nothing, never by a
      // type mismatch.
      View separator = rootView.findViewById(id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.status;
      CustomFontTextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, once as the root and once as constraintLayout.
      return new ActivityParticipantDetailBinding((ConstraintLayout) rootView, appBarLayout, avtar,
          constraintLayout, email, leaveButton, name, removeButton, role, separator, status,
          toolbar);
    }
    // Takes the id kept from the failed step and turns it into its resource name for the message.
    // For example, if avtar and email are found but the leave button is not, R.id.leave_button is
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
