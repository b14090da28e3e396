/*
 * Gives typed access to the views of the material_drawer_header layout, whose top view is a
 * ConstraintLayout. Both inflate overloads build that layout, optionally add it to a parent, and
 * hand the root to bind. bind looks up eleven child views by ID and builds the binding only if
 * every lookup succeeds; otherwise it throws a NullPointerException naming the absent ID.
 * Instances are immutable: every field is final and set once by the private constructor.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.mikepenz.materialdrawer.view.BezelImageView;

/**
 * A view binding class for the layout file `material_drawer_header.xml`.
 */
public final class MaterialDrawerHeaderBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot; bind casts the view it is given to
   * ConstraintLayout before storing it here.
   */
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final RelativeLayout materialDrawerAccountHeader;

  @NonNull public final ImageView materialDrawerAccountHeaderBackground;

  @NonNull public final BezelImageView materialDrawerAccountHeaderCurrent;

  @NonNull public final TextView materialDrawerAccountHeaderEmail;

  @NonNull public final TextView materialDrawerAccountHeaderName;

  @NonNull public final BezelImageView materialDrawerAccountHeaderSmallFirst;

  @NonNull public final BezelImageView materialDrawerAccountHeaderSmallSecond;

  @NonNull public final BezelImageView materialDrawerAccountHeaderSmallThird;

  @NonNull public final LinearLayout materialDrawerAccountHeaderTextSection;

  @NonNull public final ImageView materialDrawerAccountHeaderTextSwitcher;

  /**
   * A Guideline is a ConstraintLayout positioning helper that draws nothing, yet bind still
   * requires it and fails if its ID is absent.
   */
  @NonNull public final Guideline materialDrawerStatusbarGuideline;

  /**
   * Only bind calls this constructor, and only after every lookup has returned non-null, so each
   * public field is guaranteed to hold a view.
   */
  private MaterialDrawerHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout materialDrawerAccountHeader,
      @NonNull ImageView materialDrawerAccountHeaderBackground,
      @NonNull BezelImageView materialDrawerAccountHeaderCurrent,
      @NonNull TextView materialDrawerAccountHeaderEmail,
      @NonNull TextView materialDrawerAccountHeaderName,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallFirst,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallSecond,
      @NonNull BezelImageView materialDrawerAccountHeaderSmallThird,
      @NonNull LinearLayout materialDrawerAccountHeaderTextSection,
      @NonNull ImageView materialDrawerAccountHeaderTextSwitcher,
      @NonNull Guideline materialDrawerStatusbarGuideline) {
    this.rootView = rootView;
    this.materialDrawerAccountHeader = materialDrawerAccountHeader;
    this.materialDrawerAccountHeaderBackground = materialDrawerAccountHeaderBackground;
    this.materialDrawerAccountHeaderCurrent = materialDrawerAccountHeaderCurrent;
    this.materialDrawerAccountHeaderEmail = materialDrawerAccountHeaderEmail;
    this.materialDrawerAccountHeaderName = materialDrawerAccountHeaderName;
    this.materialDrawerAccountHeaderSmallFirst = materialDrawerAccountHeaderSmallFirst;
    this.materialDrawerAccountHeaderSmallSecond = materialDrawerAccountHeaderSmallSecond;
    this.materialDrawerAccountHeaderSmallThird = materialDrawerAccountHeaderSmallThird;
    this.materialDrawerAccountHeaderTextSection = materialDrawerAccountHeaderTextSection;
    this.materialDrawerAccountHeaderTextSwitcher = materialDrawerAccountHeaderTextSwitcher;
    this.materialDrawerStatusbarGuideline = materialDrawerStatusbarGuideline;
  }

  /**
   * Returns the same object that was passed to bind; callers place this view into a hierarchy, not
   * the individual child fields.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the inflater has no parent from which to build
   * layout params; the caller must add the returned root itself.
   */
  @NonNull
  public static MaterialDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaterialDrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create layout params of the parent's type;
    // false stops it attaching, which is done explicitly below.
    View root = inflater.inflate(R.layout.material_drawer_header, parent, false);
    // Precondition: when attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException before bind is reached.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind searches only this root and its descendants, so it finds the same views whether or not
    // the root was attached above.
    return bind(root);
  }

  /**
   * Looks up the views in a fixed order, from the account header to the status bar guideline, and
   * returns a binding only when all eleven are found.
   */
  @NonNull
  public static MaterialDrawerHeaderBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception below, naming its ID.
    int id;
    missingId: {
      // id is overwritten before each lookup, so at any break it still holds the ID that returned
      // null.
      id = R.id.material_drawer_account_header;
      RelativeLayout materialDrawerAccountHeader = rootView.findViewById(id);
      if (materialDrawerAccountHeader == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_background;
      ImageView materialDrawerAccountHeaderBackground = rootView.findViewById(id);
      if (materialDrawerAccountHeaderBackground == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_current;
      BezelImageView materialDrawerAccountHeaderCurrent = rootView.findViewById(id);
      if (materialDrawerAccountHeaderCurrent == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_email;
      TextView materialDrawerAccountHeaderEmail = rootView.findViewById(id);
      if (materialDrawerAccountHeaderEmail == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_name;
      TextView materialDrawerAccountHeaderName = rootView.findViewById(id);
      if (materialDrawerAccountHeaderName == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_first;
      BezelImageView materialDrawerAccountHeaderSmallFirst = rootView.findViewById(id);
      if (materialDrawerAccountHeaderSmallFirst == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_second;
      BezelImageView materialDrawerAccountHeaderSmallSecond = rootView.findViewById(id);
      if (materialDrawerAccountHeaderSmallSecond == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_small_third;
      BezelImageView materialDrawerAccountHeaderSmallThird = rootView.findViewById(id);
      if (materialDrawerAccountHeaderSmallThird == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_text_section;
      LinearLayout materialDrawerAccountHeaderTextSection = rootView.findViewById(id);
      if (materialDrawerAccountHeaderTextSection == null) {
        break missingId;
      }

      id = R.id.material_drawer_account_header_text_switcher;
      ImageView materialDrawerAccountHeaderTextSwitcher = rootView.findViewById(id);
      if (materialDrawerAccountHeaderTextSwitcher == null) {
        break missingId;
      }

      id = R.id.material_drawer_statusbar_guideline;
      Guideline materialDrawerStatusbarGuideline = rootView.findViewById(id);
      if (materialDrawerStatusbarGuideline == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; rootView must itself be a ConstraintLayout,
      // or this cast throws ClassCastException.
      return new MaterialDrawerHeaderBinding((ConstraintLayout) rootView,
          materialDrawerAccountHeader, materialDrawerAccountHeaderBackground,
          materialDrawerAccountHeaderCurrent, materialDrawerAccountHeaderEmail,
          materialDrawerAccountHeaderName, materialDrawerAccountHeaderSmallFirst,
          materialDrawerAccountHeaderSmallSecond, materialDrawerAccountHeaderSmallThird,
          materialDrawerAccountHeaderTextSection, materialDrawerAccountHeaderTextSwitcher,
          materialDrawerStatusbarGuideline);
    }
    // Example: if only the email view is missing, the first four lookups pass, id is
    // R.id.material_drawer_account_header_email, and the message ends with that resource's name in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
