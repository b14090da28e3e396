/*
 * Inflates the activity_user_profile layout and keeps typed references to its CoordinatorLayout
 * root, a second field pointing to that same root, and thirteen child views found by id. Among
 * those views are a floating action button, a circular image view and a toolbar. The static
 * inflate methods build the tree and hand it to bind, the sole caller of the private constructor.
 * bind casts the root first, then searches each id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find, so a returned instance has no null
 * fields.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityUserProfileBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Points to the root itself, not to a child, so it is identical to what getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  /**
   * country and countryText are separate views with separate ids; the same pairing holds for
   * email, firstName, lastName and phone.
   */
  @NonNull
  public final CustomFontTextView country;

  @NonNull
  public final CustomFontTextView countryText;

  @NonNull
  public final FloatingActionButton editFab;

  @NonNull
  public final CustomFontTextView email;

  @NonNull
  public final CustomFontTextView emailText;

  @NonNull
  public final CustomFontTextView firstName;

  @NonNull
  public final CustomFontTextView firstNameText;

  @NonNull
  public final CustomFontTextView lastName;

  @NonNull
  public final CustomFontTextView lastNameText;

  @NonNull
  public final CustomFontTextView phone;

  @NonNull
  public final CustomFontTextView phoneText;

  @NonNull
  public final CircleImageView profilePicture;

  @NonNull
  public final Toolbar toolbar;

  private ActivityUserProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomFontTextView country,
      @NonNull CustomFontTextView countryText, @NonNull FloatingActionButton editFab,
      @NonNull CustomFontTextView email, @NonNull CustomFontTextView emailText,
      @NonNull CustomFontTextView firstName, @NonNull CustomFontTextView firstNameText,
      @NonNull CustomFontTextView lastName, @NonNull CustomFontTextView lastNameText,
      @NonNull CustomFontTextView phone, @NonNull CustomFontTextView phoneText,
      @NonNull CircleImageView profilePicture, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.country = country;
    this.countryText = countryText;
    this.editFab = editFab;
    this.email = email;
    this.emailText = emailText;
    this.firstName = firstName;
    this.firstNameText = firstNameText;
    this.lastName = lastName;
    this.lastNameText = lastNameText;
    this.phone = phone;
    this.phoneText = phoneText;
    this.profilePicture = profilePicture;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument form with a null parent and attachToParent false, leaving
    // the root unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; the parent, when given, shapes layout params only.
    // addView below attaches on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUserProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still holding the id just searched, bypassing the
    // return.
    missingId: {
      // The cast comes before any id lookup, so a root of the wrong type throws ClassCastException
      // even when every child is present.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.country;
      CustomFontTextView country = rootView.findViewById(id);
      if (country == null) {
        break missingId;
      }

      id = R.id.countryText;
      CustomFontTextView countryText = rootView.findViewById(id);
      if (countryText == null) {
        break missingId;
      }

      id = R.id.editFab;
      FloatingActionButton editFab = rootView.findViewById(id);
      if (editFab == null) {
        break missingId;
      }

      id = R.id.email;
      CustomFontTextView email = rootView.findViewById(id);
      if (email == null) {
        break missingId;
      }

      id = R.id.emailText;
      CustomFontTextView emailText = rootView.findViewById(id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.firstName;
      CustomFontTextView firstName = rootView.findViewById(id);
      if (firstName == null) {
        break missingId;
      }

      id = R.id.firstNameText;
      CustomFontTextView firstNameText = rootView.findViewById(id);
      if (firstNameText == null) {
        break missingId;
      }

      id = R.id.lastName;
      CustomFontTextView lastName = rootView.findViewById(id);
      if (lastName == null) {
        break missingId;
      }

      id = R.id.lastNameText;
      CustomFontTextView lastNameText = rootView.findViewById(id);
      if (lastNameText == null) {
        break missingId;
      }

      id = R.id.phone;
      CustomFontTextView phone = rootView.findViewById(id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phoneText;
      CustomFontTextView phoneText = rootView.findViewById(id);
      if (phoneText == null) {
        break missingId;
      }

      // The layout id is profile_picture while the field is profilePicture, so an error message
      // for this view shows the underscore form.
      id = R.id.profile_picture;
      CircleImageView profilePicture = rootView.findViewById(id);
      if (profilePicture == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityUserProfileBinding((CoordinatorLayout) rootView, coordinatorLayout,
          country, countryText, editFab, email, emailText, firstName, firstNameText, lastName,
          lastNameText, phone, phoneText, profilePicture, toolbar);
    }
    // The full resource name is read from the root's resources, so a layout without the edit
    // button yields a message ending in id/editFab.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
