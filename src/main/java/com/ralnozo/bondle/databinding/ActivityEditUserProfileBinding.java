/*
 * Binds the activity_edit_user_profile layout to typed fields, among them a CountryCodePicker and
 * three TextInputLayout wrappers, each with its EditText. inflate inflates the layout without
 * attaching it and passes the root to bind. bind checks eleven ids in field order and throws a
 * NullPointerException naming the first one it cannot find; otherwise it builds the binding. The
 * root is cast to DrawerLayout and serves as both rootView and drawerLayout.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;

public final class ActivityEditUserProfileBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final CountryCodePicker ccp;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView countryCode;

  /**
   * Not looked up by id: bind casts the root, so this is the same view as rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final EditText firstNameEditText;

  @NonNull
  public final TextInputLayout firstNameLayout;

  @NonNull
  public final EditText lastNameEditText;

  @NonNull
  public final TextInputLayout lastNameLayout;

  @NonNull
  public final EditText phoneEditText;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Stores the views it is handed without checking them; bind supplies them in declaration order,
   * and only it can call this private constructor.
   */
  private ActivityEditUserProfileBinding(@NonNull DrawerLayout rootView,
      @NonNull CountryCodePicker ccp, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CustomFontTextView countryCode, @NonNull DrawerLayout drawerLayout,
      @NonNull EditText firstNameEditText, @NonNull TextInputLayout firstNameLayout,
      @NonNull EditText lastNameEditText, @NonNull TextInputLayout lastNameLayout,
      @NonNull EditText phoneEditText, @NonNull TextInputLayout phoneLayout,
      @NonNull AppCompatButton saveButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.ccp = ccp;
    this.coordinatorLayout = coordinatorLayout;
    this.countryCode = countryCode;
    this.drawerLayout = drawerLayout;
    this.firstNameEditText = firstNameEditText;
    this.firstNameLayout = firstNameLayout;
    this.lastNameEditText = lastNameEditText;
    this.lastNameLayout = lastNameLayout;
    this.phoneEditText = phoneEditText;
    this.phoneLayout = phoneLayout;
    this.saveButton = saveButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that root is the layout's DrawerLayout and not parent; attaching,
    // when asked for, happens afterwards, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditUserProfileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.ccp;
      CountryCodePicker ccp = rootView.findViewById(id);
      if (ccp == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.countryCode;
      CustomFontTextView countryCode = rootView.findViewById(id);
      if (countryCode == null) {
        break missingId;
      }

      // The root is cast instead of found by id; a root of another type fails with
      // ClassCastException rather than the missing-view message.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // Each EditText and its TextInputLayout are found by separate ids; the binding records no
      // parent-child link between them.
      id = R.id.firstNameEditText;
      EditText firstNameEditText = rootView.findViewById(id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.firstNameLayout;
      TextInputLayout firstNameLayout = rootView.findViewById(id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.lastNameEditText;
      EditText lastNameEditText = rootView.findViewById(id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.lastNameLayout;
      TextInputLayout lastNameLayout = rootView.findViewById(id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.phoneEditText;
      EditText phoneEditText = rootView.findViewById(id);
      if (phoneEditText == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.save_button;
      AppCompatButton saveButton = rootView.findViewById(id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Built only after all eleven lookups succeed; the second cast of rootView yields the same
      // object already held in drawerLayout.
      return new ActivityEditUserProfileBinding((DrawerLayout) rootView, ccp, coordinatorLayout,
          countryCode, drawerLayout, firstNameEditText, firstNameLayout, lastNameEditText,
          lastNameLayout, phoneEditText, phoneLayout, saveButton, toolbar);
    }
    // This turns the failing numeric id into its resource name for the message, e.g.
    // com.ralnozo.bondle:id/save_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
