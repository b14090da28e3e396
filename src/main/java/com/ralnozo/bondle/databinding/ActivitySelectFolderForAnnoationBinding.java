/*
 * Inflates the activity_select_folder_for_annoation layout and holds a typed reference to each of
 * its eight required child views, plus the LinearLayout root. Callers use one of the static
 * inflate methods, or call bind on a view they already have. inflate builds the view tree and
 * hands it to bind, and bind is the only path to the private constructor. bind looks the views up
 * in a fixed order and throws a NullPointerException naming the first id it cannot find, so every
 * instance it returns has all fields set.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ActivitySelectFolderForAnnoationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonAnnotatedFiles;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final View divider;

  @NonNull
  public final View divider2;

  @NonNull
  public final CustomFontTextView selectFolderInAnnotatedFolder;

  @NonNull
  public final CustomFontTextView textViewChoose;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private so that instances come only from bind, which passes in nothing it has not already
   * checked for null.
   */
  private ActivitySelectFolderForAnnoationBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonAnnotatedFiles, @NonNull Button buttonCancel,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull View divider, @NonNull View divider2,
      @NonNull CustomFontTextView selectFolderInAnnotatedFolder,
      @NonNull CustomFontTextView textViewChoose, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.buttonAnnotatedFiles = buttonAnnotatedFiles;
    this.buttonCancel = buttonCancel;
    this.coordinatorLayout = coordinatorLayout;
    this.divider = divider;
    this.divider2 = divider2;
    this.selectFolderInAnnotatedFolder = selectFolderInAnnotatedFolder;
    this.textViewChoose = textViewChoose;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument form with no parent and attachToParent false, so the root
   * gets no layout params from a parent and is left unattached.
   */
  @NonNull
  public static ActivitySelectFolderForAnnoationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectFolderForAnnoationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent is used here only to build
    // layout params for the root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_select_folder_for_annoation, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectFolderForAnnoationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this labeled block with id still set to the id that
    // failed, skipping the return and falling through to the throw.
    missingId: {
      id = R.id.buttonAnnotatedFiles;
      Button buttonAnnotatedFiles = rootView.findViewById(id);
      if (buttonAnnotatedFiles == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = rootView.findViewById(id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = rootView.findViewById(id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.selectFolderInAnnotatedFolder;
      CustomFontTextView selectFolderInAnnotatedFolder = rootView.findViewById(id);
      if (selectFolderInAnnotatedFolder == null) {
        break missingId;
      }

      id = R.id.textViewChoose;
      CustomFontTextView textViewChoose = rootView.findViewById(id);
      if (textViewChoose == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type makes this cast throw
      // ClassCastException even after all lookups succeeded.
      return new ActivitySelectFolderForAnnoationBinding((LinearLayout) rootView,
          buttonAnnotatedFiles, buttonCancel, coordinatorLayout, divider, divider2,
          selectFolderInAnnotatedFolder, textViewChoose, toolbar);
    }
    // getResourceName turns the integer id back into its full resource name, so a layout without
    // the cancel button gives a message ending in id/buttonCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
