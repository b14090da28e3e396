/*
 * Binds a task list card: a CardView root plus twenty child views, among them a SmoothCheckBox,
 * the title, assignee avatar, initials and name, the due date, attachment and notes counts with
 * their icons, and four priority buttons. inflate creates the layout and passes its root to bind,
 * which looks up each child by id in a fixed order. The binding is constructed only after every
 * lookup succeeds, so a built binding has no null field. The first child that is not found ends
 * the search and is reported by resource name in a NullPointerException.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.ralnozo.bondle.view.SmoothCheckBox;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds references to the views of the task_list_item layout.
 */
public final class TaskListItemBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CardView so callers need
   * no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout assigneeLayout;

  @NonNull
  public final SmoothCheckBox circleCheckbox;

  @NonNull
  public final RelativeLayout dueDateAssigneeLayout;

  @NonNull
  public final RelativeLayout dueDateLayout;

  /**
   * Both the avatar image and the initials image are required; bind fails if either is absent from
   * the layout.
   */
  @NonNull
  public final CircleImageView taskAssignee;

  @NonNull
  public final ImageView taskAssigneeInitials;

  @NonNull
  public final CustomFontTextView taskAssigneeName;

  @NonNull
  public final CustomFontTextView taskAttachmentCount;

  @NonNull
  public final AppCompatImageView taskAttachmentIcon;

  @NonNull
  public final LinearLayout taskCommentLayout;

  @NonNull
  public final RelativeLayout taskDescriptionLayout;

  @NonNull
  public final CustomFontTextView taskDueDate;

  @NonNull
  public final AppCompatImageView taskDueDateIcon;

  @NonNull
  public final CustomFontTextView taskNotesCount;

  @NonNull
  public final AppCompatImageView taskNotesIcon;

  /**
   * The four priority buttons are separate views with their own ids, and bind requires all four,
   * so removing any one from the layout makes every bind of this card fail.
   */
  @NonNull
  public final BootstrapButton taskPriorityHigh;

  @NonNull
  public final BootstrapButton taskPriorityLow;

  @NonNull
  public final BootstrapButton taskPriorityMedium;

  @NonNull
  public final BootstrapButton taskPriorityUrgent;

  @NonNull
  public final CustomFontTextView taskTitle;

  /**
   * Parameters arrive in the same order as the lookups in bind; the constructor is private, so
   * instances come only from bind after all lookups have succeeded.
   */
  private TaskListItemBinding(@NonNull CardView rootView, @NonNull RelativeLayout assigneeLayout,
      @NonNull SmoothCheckBox circleCheckbox, @NonNull RelativeLayout dueDateAssigneeLayout,
      @NonNull RelativeLayout dueDateLayout, @NonNull CircleImageView taskAssignee,
      @NonNull ImageView taskAssigneeInitials, @NonNull CustomFontTextView taskAssigneeName,
      @NonNull CustomFontTextView taskAttachmentCount,
      @NonNull AppCompatImageView taskAttachmentIcon, @NonNull LinearLayout taskCommentLayout,
      @NonNull RelativeLayout taskDescriptionLayout, @NonNull CustomFontTextView taskDueDate,
      @NonNull AppCompatImageView taskDueDateIcon, @NonNull CustomFontTextView taskNotesCount,
      @NonNull AppCompatImageView taskNotesIcon, @NonNull BootstrapButton taskPriorityHigh,
      @NonNull BootstrapButton taskPriorityLow, @NonNull BootstrapButton taskPriorityMedium,
      @NonNull BootstrapButton taskPriorityUrgent, @NonNull CustomFontTextView taskTitle) {
    this.rootView = rootView;
    this.assigneeLayout = assigneeLayout;
    this.circleCheckbox = circleCheckbox;
    this.dueDateAssigneeLayout = dueDateAssigneeLayout;
    this.dueDateLayout = dueDateLayout;
    this.taskAssignee = taskAssignee;
    this.taskAssigneeInitials = taskAssigneeInitials;
    this.taskAssigneeName = taskAssigneeName;
    this.taskAttachmentCount = taskAttachmentCount;
    this.taskAttachmentIcon = taskAttachmentIcon;
    this.taskCommentLayout = taskCommentLayout;
    this.taskDescriptionLayout = taskDescriptionLayout;
    this.taskDueDate = taskDueDate;
    this.taskDueDateIcon = taskDueDateIcon;
    this.taskNotesCount = taskNotesCount;
    this.taskNotesIcon = taskNotesIcon;
    this.taskPriorityHigh = taskPriorityHigh;
    this.taskPriorityLow = taskPriorityLow;
    this.taskPriorityMedium = taskPriorityMedium;
    this.taskPriorityUrgent = taskPriorityUrgent;
    this.taskTitle = taskTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so the root's layout
    // attributes from XML are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false makes the inflater return the card itself rather
    // than the parent, which bind needs; addView attaches it afterwards, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.task_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TaskListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported by name.
    int id;
    // A break skips the return and falls through to the throw, with id still holding the failed
    // lookup; if task_due_date is missing, the first eleven lookups have succeeded and the eight
    // after it are never run.
    missingId: {
      id = R.id.assignee_layout;
      RelativeLayout assigneeLayout = rootView.findViewById(id);
      if (assigneeLayout == null) {
        break missingId;
      }

      id = R.id.circle_checkbox;
      SmoothCheckBox circleCheckbox = rootView.findViewById(id);
      if (circleCheckbox == null) {
        break missingId;
      }

      id = R.id.due_date_assignee_layout;
      RelativeLayout dueDateAssigneeLayout = rootView.findViewById(id);
      if (dueDateAssigneeLayout == null) {
        break missingId;
      }

      id = R.id.due_date_layout;
      RelativeLayout dueDateLayout = rootView.findViewById(id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.task_assignee;
      CircleImageView taskAssignee = rootView.findViewById(id);
      if (taskAssignee == null) {
        break missingId;
      }

      id = R.id.task_assignee_initials;
      ImageView taskAssigneeInitials = rootView.findViewById(id);
      if (taskAssigneeInitials == null) {
        break missingId;
      }

      id = R.id.task_assignee_name;
      CustomFontTextView taskAssigneeName = rootView.findViewById(id);
      if (taskAssigneeName == null) {
        break missingId;
      }

      id = R.id.task_attachment_count;
      CustomFontTextView taskAttachmentCount = rootView.findViewById(id);
      if (taskAttachmentCount == null) {
        break missingId;
      }

      id = R.id.task_attachment_icon;
      AppCompatImageView taskAttachmentIcon = rootView.findViewById(id);
      if (taskAttachmentIcon == null) {
        break missingId;
      }

      id = R.id.task_comment_layout;
      LinearLayout taskCommentLayout = rootView.findViewById(id);
      if (taskCommentLayout == null) {
        break missingId;
      }

      id = R.id.task_description_layout;
      RelativeLayout taskDescriptionLayout = rootView.findViewById(id);
      if (taskDescriptionLayout == null) {
        break missingId;
      }

      id = R.id.task_due_date;
      CustomFontTextView taskDueDate = rootView.findViewById(id);
      if (taskDueDate == null) {
        break missingId;
      }

      id = R.id.task_due_date_icon;
      AppCompatImageView taskDueDateIcon = rootView.findViewById(id);
      if (taskDueDateIcon == null) {
        break missingId;
      }

      id = R.id.task_notes_count;
      CustomFontTextView taskNotesCount = rootView.findViewById(id);
      if (taskNotesCount == null) {
        break missingId;
      }

      id = R.id.task_notes_icon;
      AppCompatImageView taskNotesIcon = rootView.findViewById(id);
      if (taskNotesIcon == null) {
        break missingId;
      }

      // Lookups follow the alphabetical order of the id names, so when several views are missing
      // the one reported is the alphabetically first, for example task_priority_high before
      // task_priority_low.
      id = R.id.task_priority_high;
      BootstrapButton taskPriorityHigh = rootView.findViewById(id);
      if (taskPriorityHigh == null) {
        break missingId;
      }

      id = R.id.task_priority_low;
      BootstrapButton taskPriorityLow = rootView.findViewById(id);
      if (taskPriorityLow == null) {
        break missingId;
      }

      id = R.id.task_priority_medium;
      BootstrapButton taskPriorityMedium = rootView.findViewById(id);
      if (taskPriorityMedium == null) {
        break missingId;
      }

      id = R.id.task_priority_urgent;
      BootstrapButton taskPriorityUrgent = rootView.findViewById(id);
      if (taskPriorityUrgent == null) {
        break missingId;
      }

      id = R.id.task_title;
      CustomFontTextView taskTitle = rootView.findViewById(id);
      if (taskTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a CardView.
      return new TaskListItemBinding((CardView) rootView, assigneeLayout, circleCheckbox,
          dueDateAssigneeLayout, dueDateLayout, taskAssignee, taskAssigneeInitials, taskAssigneeName,
          taskAttachmentCount, taskAttachmentIcon, taskCommentLayout, taskDescriptionLayout,
          taskDueDate, taskDueDateIcon, taskNotesCount, taskNotesIcon, taskPriorityHigh,
          taskPriorityLow, taskPriorityMedium, taskPriorityUrgent, taskTitle);
    }
    // getResourceName yields the full package:type/entry name, so the exception shows which view
    // the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
