/*
 * Binds the save layout, whose ConstraintLayout root is reachable only through getRoot, to sixteen
 * typed fields. They cover two folder rows with their buttons, a conversation name and spinner, a
 * destination switch, document name fields, a progress bar, a bottom toolbar and two upload
 * layouts. Both inflate overloads end in bind, which looks up the sixteen ids in the order the
 * fields are declared and stops at the first that has no view. Unlike the drawer-based layouts, no
 * field is taken from the root by cast; the root is cast only once, when the object is built. Each
 * field is set once in the constructor and keeps pointing at the view from the tree it was bound
 * to.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

/**
 * Instances exist only through inflate or bind, since the constructor is private.
 */
public final class ActivitySaveToBondleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomFontTextView conversationFolder;

  @NonNull
  public final Button conversationFolderButton;

  @NonNull
  public final CustomFontTextView conversationName;

  /**
   * A spinner type from an outside library; bind fetches it through findViewById like the platform
   * widgets.
   */
  @NonNull
  public final SearchableSpinner conversationSpinner;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final SwitchCompat destinationSwitch;

  @NonNull
  public final EditText documentNameEditText;

  /**
   * documentNameTextView and documentNamesTextView differ by one letter but are separate views
   * with separate ids; the second one is a plain TextView.
   */
  @NonNull
  public final CustomFontTextView documentNameTextView;

  @NonNull
  public final TextView documentNamesTextView;

  @NonNull
  public final CustomFontTextView myDriveFolder;

  @NonNull
  public final Button myDriveFolderButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Toolbar toolbarBottom;

  @NonNull
  public final CustomFontTextView uploadToConversation;

  @NonNull
  public final LinearLayout uploadToConversationLayout;

  @NonNull
  public final LinearLayout uploadToMyDriveLayout;

  /**
   * Parameter order must match the call in bind. Many parameters share a type, so a swap would
   * still compile but would wire the wrong view to a field.
   */
  private ActivitySaveToBondleBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomFontTextView conversationFolder,
      @NonNull Button conversationFolderButton, @NonNull CustomFontTextView conversationName,
      @NonNull SearchableSpinner conversationSpinner,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull SwitchCompat destinationSwitch,
      @NonNull EditText documentNameEditText, @NonNull CustomFontTextView documentNameTextView,
      @NonNull TextView documentNamesTextView, @NonNull CustomFontTextView myDriveFolder,
      @NonNull Button myDriveFolderButton, @NonNull ProgressBar progressBar,
      @NonNull Toolbar toolbarBottom, @NonNull CustomFontTextView uploadToConversation,
      @NonNull LinearLayout uploadToConversationLayout,
      @NonNull LinearLayout uploadToMyDriveLayout) {
    this.rootView = rootView;
    this.conversationFolder = conversationFolder;
    this.conversationFolderButton = conversationFolderButton;
    this.conversationName = conversationName;
    this.conversationSpinner = conversationSpinner;
    this.coordinatorLayout = coordinatorLayout;
    this.destinationSwitch = destinationSwitch;
    this.documentNameEditText = documentNameEditText;
    this.documentNameTextView = documentNameTextView;
    this.documentNamesTextView = documentNamesTextView;
    this.myDriveFolder = myDriveFolder;
    this.myDriveFolderButton = myDriveFolderButton;
    this.progressBar = progressBar;
    this.toolbarBottom = toolbarBottom;
    this.uploadToConversation = uploadToConversation;
    this.uploadToConversationLayout = uploadToConversationLayout;
    this.uploadToMyDriveLayout = uploadToMyDriveLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySaveToBondleBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching: the caller has to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySaveToBondleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach; the parent argument only lets it build fitting layout
    // parameters for the root.
    View root = inflater.inflate(R.layout.activity_save_to_bondle, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySaveToBondleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.conversationFolder;
      CustomFontTextView conversationFolder = rootView.findViewById(id);
      if (conversationFolder == null) {
        break missingId;
      }

      id = R.id.conversationFolderButton;
      Button conversationFolderButton = rootView.findViewById(id);
      if (conversationFolderButton == null) {
        break missingId;
      }

      id = R.id.conversationName;
      CustomFontTextView conversationName = rootView.findViewById(id);
      if (conversationName == null) {
        break missingId;
      }

      id = R.id.conversationSpinner;
      // The inferred type of findViewById means a view under this id that is not a
      // SearchableSpinner throws ClassCastException here rather than counting as missing.
      SearchableSpinner conversationSpinner = rootView.findViewById(id);
      if (conversationSpinner == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.destinationSwitch;
      SwitchCompat destinationSwitch = rootView.findViewById(id);
      if (destinationSwitch == null) {
        break missingId;
      }

      id = R.id.documentNameEditText;
      EditText documentNameEditText = rootView.findViewById(id);
      if (documentNameEditText == null) {
        break missingId;
      }

      id = R.id.documentNameTextView;
      CustomFontTextView documentNameTextView = rootView.findViewById(id);
      if (documentNameTextView == null) {
        break missingId;
      }

      id = R.id.documentNamesTextView;
      // Plain TextView, so any TextView subclass under this id also binds.
      TextView documentNamesTextView = rootView.findViewById(id);
      if (documentNamesTextView == null) {
        break missingId;
      }

      id = R.id.myDriveFolder;
      CustomFontTextView myDriveFolder = rootView.findViewById(id);
      if (myDriveFolder == null) {
        break missingId;
      }

      id = R.id.myDriveFolderButton;
      Button myDriveFolderButton = rootView.findViewById(id);
      if (myDriveFolderButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The id is toolbar_bottom while the field is toolbarBottom; it is the id, not the field
      // name, that must exist in the layout.
      id = R.id.toolbar_bottom;
      Toolbar toolbarBottom = rootView.findViewById(id);
      if (toolbarBottom == null) {
        break missingId;
      }

      id = R.id.uploadToConversation;
      CustomFontTextView uploadToConversation = rootView.findViewById(id);
      if (uploadToConversation == null) {
        break missingId;
      }

      id = R.id.uploadToConversationLayout;
      LinearLayout uploadToConversationLayout = rootView.findViewById(id);
      if (uploadToConversationLayout == null) {
        break missingId;
      }

      id = R.id.uploadToMyDriveLayout;
      LinearLayout uploadToMyDriveLayout = rootView.findViewById(id);
      if (uploadToMyDriveLayout == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout. A root of another type passes
      // every lookup and then throws ClassCastException here.
      return new ActivitySaveToBondleBinding((ConstraintLayout) rootView, conversationFolder,
          conversationFolderButton, conversationName, conversationSpinner, coordinatorLayout,
          destinationSwitch, documentNameEditText, documentNameTextView, documentNamesTextView,
          myDriveFolder, myDriveFolderButton, progressBar, toolbarBottom, uploadToConversation,
          uploadToConversationLayout, uploadToMyDriveLayout);
    }
    // Example: with the first twelve views present and toolbar_bottom missing, id still holds
    // R.id.toolbar_bottom and the message ends with id/toolbar_bottom.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
