/*
 * Gives typed access to the views of one task list row, a checkbox, text views, icons, layout
 * groups and four priority buttons under a CardView root, so callers use final fields instead of
 * repeated findViewById calls. Both inflate overloads end in bind, which resolves every child ID
 * under the root and passes them all to the private constructor in one call. A binding exists only
 * if every lookup succeeded, and the first missing ID stops it with a NullPointerException that
 * names that resource. Instances hold nothing but these view references.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Every field is final and set once, and bind is the only way to get an instance, so each
 * reference is non-null from construction on.
 */
public final class MytaskListItemBinding implements ViewBinding {
  /**
   * Root of the row, typed as CardView because bind casts the passed view to that type.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SmoothCheckBox circleCheckbox;

  @NonNull
  public final RelativeLayout conversationLayout;

  @NonNull
  public final RelativeLayout dueDateAssigneeLayout;

  @NonNull
  public final RelativeLayout dueDateLayout;

  @NonNull
  public final CustomFontTextView taskAttachmentCount;

  @NonNull
  public final AppCompatImageView taskAttachmentIcon;

  @NonNull
  public final RelativeLayout taskCommentLayout;

  @NonNull
  public final AppCompatImageView taskConversationIcon;

  @NonNull
  public final CustomFontTextView taskConversationName;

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
   * One of four separate priority buttons, each resolved from its own ID; the binding does not
   * relate them or pick which one is shown.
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
   * Stores the views exactly as given and checks nothing, so the non-null contract rests on bind,
   * its only caller.
   */
  private MytaskListItemBinding(@NonNull CardView rootView,
      @NonNull SmoothCheckBox circleCheckbox, @NonNull RelativeLayout conversationLayout,
      @NonNull RelativeLayout dueDateAssigneeLayout, @NonNull RelativeLayout dueDateLayout,
      @NonNull CustomFontTextView taskAttachmentCount,
      @NonNull AppCompatImageView taskAttachmentIcon,
      @NonNull RelativeLayout taskCommentLayout,
      @NonNull AppCompatImageView taskConversationIcon,
      @NonNull CustomFontTextView taskConversationName,
      @NonNull RelativeLayout taskDescriptionLayout,
      @NonNull CustomFontTextView taskDueDate,
      @NonNull AppCompatImageView taskDueDateIcon,
      @NonNull CustomFontTextView taskNotesCount,
      @NonNull AppCompatImageView taskNotesIcon,
      @NonNull BootstrapButton taskPriorityHigh,
      @NonNull BootstrapButton taskPriorityLow,
      @NonNull BootstrapButton taskPriorityMedium,
      @NonNull BootstrapButton taskPriorityUrgent,
      @NonNull CustomFontTextView taskTitle) {
    this.rootView = rootView;
    this.circleCheckbox = circleCheckbox;
    this.conversationLayout = conversationLayout;
    this.dueDateAssigneeLayout = dueDateAssigneeLayout;
    this.dueDateLayout = dueDateLayout;
    this.taskAttachmentCount = taskAttachmentCount;
    this.taskAttachmentIcon = taskAttachmentIcon;
    this.taskCommentLayout = taskCommentLayout;
    this.taskConversationIcon = taskConversationIcon;
    this.taskConversationName = taskConversationName;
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

  /**
   * Narrows the ViewBinding return type from View to CardView, so callers can use card methods
   * without a cast.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent the inflater has no container to build layout parameters from, so the root's
   * layout_ attributes are dropped; the three-argument overload avoids that.
   */
  @NonNull
  public static MytaskListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MytaskListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, even when attaching, so the parent only supplies layout
    // parameters and attaching is done as a separate step below.
    View root = inflater.inflate(R.layout.mytask_list_item, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing the root has already been added to
    // the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static MytaskListItemBinding bind(@NonNull View rootView) {
    // Looks up every required view; leaves the block at the first one missing.
    int id;
    // After a break, id still holds the ID that was just tried, which lets the code after the
    // block name the missing view. Lookups run in alphabetical field order, so if task_due_date
    // and task_title are both absent, task_due_date is the one reported.
    missingId: {
      id = R.id.circle_checkbox;
      // findViewById searches the root itself and its descendants; if the matching view is not a
      // SmoothCheckBox, this assignment throws ClassCastException.
      SmoothCheckBox circleCheckbox = rootView.findViewById(id);
      if (circleCheckbox == null) {
        break missingId;
      }

      id = R.id.conversation_layout;
      RelativeLayout conversationLayout = rootView.findViewById(id);
      if (conversationLayout == null) {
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
      RelativeLayout taskCommentLayout = rootView.findViewById(id);
      if (taskCommentLayout == null) {
        break missingId;
      }

      id = R.id.task_conversation_icon;
      AppCompatImageView taskConversationIcon = rootView.findViewById(id);
      if (taskConversationIcon == null) {
        break missingId;
      }

      id = R.id.task_conversation_name;
      CustomFontTextView taskConversationName = rootView.findViewById(id);
      if (taskConversationName == null) {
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

      // The cast requires the root to be a CardView; any other root type throws ClassCastException
      // here, after all child lookups have passed.
      return new MytaskListItemBinding((CardView) rootView, circleCheckbox, conversationLayout,
          dueDateAssigneeLayout, dueDateLayout, taskAttachmentCount, taskAttachmentIcon,
          taskCommentLayout, taskConversationIcon, taskConversationName, taskDescriptionLayout,
          taskDueDate, taskDueDateIcon, taskNotesCount, taskNotesIcon, taskPriorityHigh,
          taskPriorityLow, taskPriorityMedium, taskPriorityUrgent, taskTitle);
    }
    // getResourceName turns the numeric ID back into its package:type/entry name for the message,
    // and throws Resources.NotFoundException for an ID these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to handle a layout mismatch.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
