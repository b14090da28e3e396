/*
 * Binds the create-task screen layout to typed view references so callers can use its widgets
 * without looking up ids themselves. Either inflate method inflates R.layout.activity_create_task,
 * optionally adds it to a parent, and passes the result to bind. bind looks up each required view
 * by id, casts it to its expected type, and stops at the first id it cannot find. On success, the
 * private constructor stores every reference in final fields. Otherwise bind throws naming that
 * id, so a binding is only ever built with all views present.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Each instance belongs to one inflated view tree. All of its fields are final and set once by
 * bind, so its references never change after construction.
 */
public final class ActivityCreateTaskBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the same object as drawerLayout, because
   * bind passes the root view for both.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatButton addAttachment;

  @NonNull
  public final Button assigneeButton;

  @NonNull
  public final LinearLayout attachmentHolder;

  @NonNull
  public final LinearLayout attachmentInfo;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView descriptionLabel;

  /**
   * Not looked up by id: bind casts the root view itself, so this always refers to the same object
   * as rootView.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout dueDateLayout;

  @NonNull
  public final CustomFontTextView hint;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CustomFontTextView selectAssigneeLabel;

  @NonNull
  public final LinearLayout taskAssigneeLayout;

  @NonNull
  public final EditText taskDescriptionEditText;

  @NonNull
  public final Button taskDueDateButton;

  @NonNull
  public final AppCompatImageView taskDueDateIcon;

  @NonNull
  public final CustomFontTextView taskDueDateText;

  @NonNull
  public final Button taskMilestoneButton;

  @NonNull
  public final CustomFontTextView taskMilestoneLabel;

  @NonNull
  public final LinearLayout taskMilestoneLayout;

  /**
   * Typed as RadioGroup. bind casts the view with id task_priority_button to that type, so giving
   * that view another type in the layout makes bind fail with ClassCastException.
   */
  @NonNull
  public final RadioGroup taskPriorityButton;

  @NonNull
  public final RadioButton taskPriorityHighRadio;

  @NonNull
  public final CustomFontTextView taskPriorityLabel;

  @NonNull
  public final LinearLayout taskPriorityLayout;

  @NonNull
  public final RadioButton taskPriorityLowRadio;

  @NonNull
  public final RadioButton taskPriorityMediumRadio;

  @NonNull
  public final RadioButton taskPriorityUrgentRadio;

  @NonNull
  public final EditText taskTitleEditText;

  @NonNull
  public final CustomFontTextView titleLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way in. No nulls are checked here; this relies on bind having
   * already rejected every missing view.
   */
  private ActivityCreateTaskBinding(@NonNull DrawerLayout rootView,
      @NonNull AppCompatButton addAttachment, @NonNull Button assigneeButton,
      @NonNull LinearLayout attachmentHolder, @NonNull LinearLayout attachmentInfo,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomFontTextView descriptionLabel,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout dueDateLayout,
      @NonNull CustomFontTextView hint, @NonNull LinearLayout linearLayout,
      @NonNull ProgressBar progressBar, @NonNull CustomFontTextView selectAssigneeLabel,
      @NonNull LinearLayout taskAssigneeLayout, @NonNull EditText taskDescriptionEditText,
      @NonNull Button taskDueDateButton, @NonNull AppCompatImageView taskDueDateIcon,
      @NonNull CustomFontTextView taskDueDateText, @NonNull Button taskMilestoneButton,
      @NonNull CustomFontTextView taskMilestoneLabel, @NonNull LinearLayout taskMilestoneLayout,
      @NonNull RadioGroup taskPriorityButton, @NonNull RadioButton taskPriorityHighRadio,
      @NonNull CustomFontTextView taskPriorityLabel, @NonNull LinearLayout taskPriorityLayout,
      @NonNull RadioButton taskPriorityLowRadio, @NonNull RadioButton taskPriorityMediumRadio,
      @NonNull RadioButton taskPriorityUrgentRadio, @NonNull EditText taskTitleEditText,
      @NonNull CustomFontTextView titleLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.assigneeButton = assigneeButton;
    this.attachmentHolder = attachmentHolder;
    this.attachmentInfo = attachmentInfo;
    this.coordinatorLayout = coordinatorLayout;
    this.descriptionLabel = descriptionLabel;
    this.drawerLayout = drawerLayout;
    this.dueDateLayout = dueDateLayout;
    this.hint = hint;
    this.linearLayout = linearLayout;
    this.progressBar = progressBar;
    this.selectAssigneeLabel = selectAssigneeLabel;
    this.taskAssigneeLayout = taskAssigneeLayout;
    this.taskDescriptionEditText = taskDescriptionEditText;
    this.taskDueDateButton = taskDueDateButton;
    this.taskDueDateIcon = taskDueDateIcon;
    this.taskDueDateText = taskDueDateText;
    this.taskMilestoneButton = taskMilestoneButton;
    this.taskMilestoneLabel = taskMilestoneLabel;
    this.taskMilestoneLayout = taskMilestoneLayout;
    this.taskPriorityButton = taskPriorityButton;
    this.taskPriorityHighRadio = taskPriorityHighRadio;
    this.taskPriorityLabel = taskPriorityLabel;
    this.taskPriorityLayout = taskPriorityLayout;
    this.taskPriorityLowRadio = taskPriorityLowRadio;
    this.taskPriorityMediumRadio = taskPriorityMediumRadio;
    this.taskPriorityUrgentRadio = taskPriorityUrgentRadio;
    this.taskTitleEditText = taskTitleEditText;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
  }

  /**
   * Returns the DrawerLayout the binding was built from, which is the view an activity would pass
   * to setContentView.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attaching. With no parent, the inflater cannot build
   * LayoutParams for the root, so any layout_ attributes on the root element are not applied until
   * the view is added somewhere.
   */
  @NonNull
  public static ActivityCreateTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, otherwise parent.addView throws a
   * NullPointerException after inflation has already happened.
   */
  @NonNull
  public static ActivityCreateTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes the parent while always using false for attach, so the inflater still builds
    // LayoutParams from the parent. Attaching is done below as a separate step, which leaves the
    // choice to attachToParent alone.
    View root = inflater.inflate(R.layout.activity_create_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, but the lookups search only the inflated tree, so attaching
    // does not change their result.
    return bind(root);
  }

  /**
   * Precondition: rootView must be a DrawerLayout, or the cast further down throws
   * ClassCastException. That cast is reached only after the first six lookups succeed. A view that
   * is present but has an unexpected type also fails with ClassCastException, not with the
   * missing-view error.
   */
  @NonNull
  public static ActivityCreateTaskBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed and the error path can name it.
    int id;
    // Each null check breaks out of this block to the throw below. Only reaching the end of the
    // block with every view found returns a binding, and only the first missing id in lookup order
    // is reported.
    missingId: {
      id = R.id.add_attachment;
      // findViewById checks rootView and then its descendants and returns the first view with this
      // id. If the layout repeats an id, the earliest match in that search is the one bound.
      AppCompatButton addAttachment = (AppCompatButton) rootView.findViewById(id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.assignee_button;
      Button assigneeButton = (Button) rootView.findViewById(id);
      if (assigneeButton == null) {
        break missingId;
      }

      id = R.id.attachmentHolder;
      LinearLayout attachmentHolder = (LinearLayout) rootView.findViewById(id);
      if (attachmentHolder == null) {
        break missingId;
      }

      id = R.id.attachment_info;
      LinearLayout attachmentInfo = (LinearLayout) rootView.findViewById(id);
      if (attachmentInfo == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.description_label;
      CustomFontTextView descriptionLabel = (CustomFontTextView) rootView.findViewById(id);
      if (descriptionLabel == null) {
        break missingId;
      }

      // No lookup or null check here, since a cast view cannot be null. id still holds
      // description_label at this point, but no break can happen between here and the next
      // assignment to id.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.dueDateLayout;
      RelativeLayout dueDateLayout = (RelativeLayout) rootView.findViewById(id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.hint;
      CustomFontTextView hint = (CustomFontTextView) rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = (LinearLayout) rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.select_assignee_label;
      CustomFontTextView selectAssigneeLabel = (CustomFontTextView) rootView.findViewById(id);
      if (selectAssigneeLabel == null) {
        break missingId;
      }

      id = R.id.task_assignee_layout;
      LinearLayout taskAssigneeLayout = (LinearLayout) rootView.findViewById(id);
      if (taskAssigneeLayout == null) {
        break missingId;
      }

      id = R.id.taskDescriptionEditText;
      EditText taskDescriptionEditText = (EditText) rootView.findViewById(id);
      if (taskDescriptionEditText == null) {
        break missingId;
      }

      id = R.id.task_due_date_button;
      Button taskDueDateButton = (Button) rootView.findViewById(id);
      if (taskDueDateButton == null) {
        break missingId;
      }

      id = R.id.task_due_date_icon;
      AppCompatImageView taskDueDateIcon = (AppCompatImageView) rootView.findViewById(id);
      if (taskDueDateIcon == null) {
        break missingId;
      }

      id = R.id.task_due_date_text;
      CustomFontTextView taskDueDateText = (CustomFontTextView) rootView.findViewById(id);
      if (taskDueDateText == null) {
        break missingId;
      }

      id = R.id.task_milestone_button;
      Button taskMilestoneButton = (Button) rootView.findViewById(id);
      if (taskMilestoneButton == null) {
        break missingId;
      }

      id = R.id.task_milestone_label;
      CustomFontTextView taskMilestoneLabel = (CustomFontTextView) rootView.findViewById(id);
      if (taskMilestoneLabel == null) {
        break missingId;
      }

      id = R.id.task_milestone_layout;
      LinearLayout taskMilestoneLayout = (LinearLayout) rootView.findViewById(id);
      if (taskMilestoneLayout == null) {
        break missingId;
      }

      id = R.id.task_priority_button;
      RadioGroup taskPriorityButton = (RadioGroup) rootView.findViewById(id);
      if (taskPriorityButton == null) {
        break missingId;
      }

      id = R.id.task_priority_high_radio;
      RadioButton taskPriorityHighRadio = (RadioButton) rootView.findViewById(id);
      if (taskPriorityHighRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_label;
      CustomFontTextView taskPriorityLabel = (CustomFontTextView) rootView.findViewById(id);
      if (taskPriorityLabel == null) {
        break missingId;
      }

      id = R.id.task_priority_layout;
      LinearLayout taskPriorityLayout = (LinearLayout) rootView.findViewById(id);
      if (taskPriorityLayout == null) {
        break missingId;
      }

      id = R.id.task_priority_low_radio;
      RadioButton taskPriorityLowRadio = (RadioButton) rootView.findViewById(id);
      if (taskPriorityLowRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_medium_radio;
      RadioButton taskPriorityMediumRadio = (RadioButton) rootView.findViewById(id);
      if (taskPriorityMediumRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_urgent_radio;
      RadioButton taskPriorityUrgentRadio = (RadioButton) rootView.findViewById(id);
      if (taskPriorityUrgentRadio == null) {
        break missingId;
      }

      id = R.id.taskTitleEditText;
      EditText taskTitleEditText = (EditText) rootView.findViewById(id);
      if (taskTitleEditText == null) {
        break missingId;
      }

      id = R.id.title_label;
      CustomFontTextView titleLabel = (CustomFontTextView) rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView is cast a second time for the rootView field. It is the same object as
      // drawerLayout, so getRoot and drawerLayout always agree.
      return new ActivityCreateTaskBinding((DrawerLayout) rootView, addAttachment, assigneeButton,
          attachmentHolder, attachmentInfo, coordinatorLayout, descriptionLabel, drawerLayout,
          dueDateLayout, hint, linearLayout, progressBar, selectAssigneeLabel, taskAssigneeLayout,
          taskDescriptionEditText, taskDueDateButton, taskDueDateIcon, taskDueDateText,
          taskMilestoneButton, taskMilestoneLabel, taskMilestoneLayout, taskPriorityButton,
          taskPriorityHighRadio, taskPriorityLabel, taskPriorityLayout, taskPriorityLowRadio,
          taskPriorityMediumRadio, taskPriorityUrgentRadio, taskTitleEditText, titleLabel, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if the
    // hint view is absent, the message ends with a name of the form package:id/hint, which points
    // at the missing layout entry rather than at a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly filled binding and
    // can use every public field without null checks.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
