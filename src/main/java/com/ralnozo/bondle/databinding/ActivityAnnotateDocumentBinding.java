/*
 * Binds the activity_annotate_document layout, whose root is a CoordinatorLayout, to final fields
 * for its toolbar, bottom bar and buttons, progress bar, fragment container and two coordinator
 * layouts from com.pspdfkit. The inflate methods inflate the layout and pass its root to bind.
 * bind looks up the children by id and throws with the resource name of the first one missing.
 * coordinatorLayout is not searched for: it is the root itself, so that field and getRoot return
 * the same object.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.pspdfkit.ui.inspector.PropertyInspectorCoordinatorLayout;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

public final class ActivityAnnotateDocumentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final AppCompatButton cancel;

  /**
   * Same object as rootView, taken from the root in bind rather than found by id.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final PropertyInspectorCoordinatorLayout inspectorCoordinatorLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ToolbarCoordinatorLayout toolbarCoordinatorLayout;

  private ActivityAnnotateDocumentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout bottomBar, @NonNull AppCompatButton cancel,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull FrameLayout fragmentContainer,
      @NonNull PropertyInspectorCoordinatorLayout inspectorCoordinatorLayout,
      @NonNull ProgressBar progressBar, @NonNull AppCompatButton saveButton,
      @NonNull Toolbar toolbar, @NonNull ToolbarCoordinatorLayout toolbarCoordinatorLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.cancel = cancel;
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentContainer = fragmentContainer;
    this.inspectorCoordinatorLayout = inspectorCoordinatorLayout;
    this.progressBar = progressBar;
    this.saveButton = saveButton;
    this.toolbar = toolbar;
    this.toolbarCoordinatorLayout = toolbarCoordinatorLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAnnotateDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAnnotateDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root for bind; attaching, if asked
    // for, is done by the next step.
    View root = inflater.inflate(R.layout.activity_annotate_document, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAnnotateDocumentBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's resource id.
    int id;
    missingId: {
      // The lookup order decides the reported id: if both bottomBar and cancel are absent, the
      // message names the bottomBar id.
      id = R.id.bottomBar;
      LinearLayout bottomBar = rootView.findViewById(id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.cancel;
      AppCompatButton cancel = rootView.findViewById(id);
      if (cancel == null) {
        break missingId;
      }

      // No lookup and no null check: the root itself becomes this field, and a root of another
      // type fails here with ClassCastException before any later view is checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.fragmentContainer;
      FrameLayout fragmentContainer = rootView.findViewById(id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.inspectorCoordinatorLayout;
      // The view under this id must be a PropertyInspectorCoordinatorLayout; a plain layout there
      // throws ClassCastException at this assignment.
      PropertyInspectorCoordinatorLayout inspectorCoordinatorLayout = rootView.findViewById(id);
      if (inspectorCoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // Looked up under R.id.save_button, so a missing save button is reported under that id name,
      // not as saveButton.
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

      id = R.id.toolbarCoordinatorLayout;
      ToolbarCoordinatorLayout toolbarCoordinatorLayout = rootView.findViewById(id);
      if (toolbarCoordinatorLayout == null) {
        break missingId;
      }

      // Passes the same root object twice, once as rootView and once as coordinatorLayout.
      return new ActivityAnnotateDocumentBinding((CoordinatorLayout) rootView, bottomBar, cancel,
          coordinatorLayout, fragmentContainer, inspectorCoordinatorLayout, progressBar, saveButton,
          toolbar, toolbarCoordinatorLayout);
    }
    // Reached only through a break, with id holding the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
