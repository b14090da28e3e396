/*
 * Binds the content_task_due_date layout to typed fields for its date picker and its two buttons.
 * The inflate overloads build the view tree and route the root to bind. bind looks up the three
 * views in field order and throws if one is missing, so a returned binding always has every field
 * set. The root must be a ConstraintLayout, because bind casts it.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

public final class ContentTaskDueDateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton deleteDateButton;

  @NonNull
  public final DatePicker nextActionDatePicker;

  @NonNull
  public final AppCompatButton setTimezoneButton;

  private ContentTaskDueDateBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton deleteDateButton, @NonNull DatePicker nextActionDatePicker,
      @NonNull AppCompatButton setTimezoneButton) {
    this.rootView = rootView;
    this.deleteDateButton = deleteDateButton;
    this.nextActionDatePicker = nextActionDatePicker;
    this.setTimezoneButton = setTimezoneButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentTaskDueDateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentTaskDueDateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the layout root rather than the parent. The explicit addView
    // below then attaches it only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.content_task_due_date, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentTaskDueDateBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so on a null result the break leaves it naming the
    // view that failed. For example, if only set_timezone_button is absent, the first two lookups
    // succeed and the message names that third ID.
    missingId: {
      id = R.id.delete_date_button;
      AppCompatButton deleteDateButton = rootView.findViewById(id);
      if (deleteDateButton == null) {
        break missingId;
      }

      id = R.id.next_action_date_picker;
      DatePicker nextActionDatePicker = rootView.findViewById(id);
      if (nextActionDatePicker == null) {
        break missingId;
      }

      id = R.id.set_timezone_button;
      AppCompatButton setTimezoneButton = rootView.findViewById(id);
      if (setTimezoneButton == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the cast throws ClassCastException if bind
      // is given a root that is not a ConstraintLayout.
      return new ContentTaskDueDateBinding((ConstraintLayout) rootView, deleteDateButton,
          nextActionDatePicker, setTimezoneButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
