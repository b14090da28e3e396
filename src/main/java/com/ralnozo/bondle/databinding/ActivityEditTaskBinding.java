/*
 * Holds typed references to the views of the activity_edit_task layout, so callers use fields
 * instead of repeated lookups. An instance comes from inflate, which inflates the layout and
 * passes its root to bind, or from bind called directly on an already inflated root. bind looks up
 * each required view by id and throws a NullPointerException naming the first id it cannot find,
 * so every field of a constructed binding is set. The root must be a DrawerLayout: bind casts it
 * and stores it both as rootView and as drawerLayout.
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
 * Every public field is final and set once by the private constructor from views that bind has
 * already checked for null, so instances exist only through bind or inflate.
 */
public final class ActivityEditTaskBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object as the drawerLayout
   * field.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Fields are declared, passed to the constructor and looked up in bind in the same alphabetical
   * order of their names, from addAttachment to toolbar.
   */
  @NonNull
  public final AppCompatButton addAttachment;

  @NonNull
  public final Button assigneeButton;

  @NonNull
  public final LinearLayout attachmentHolder;

  @NonNull
  public final LinearLayout attachmentHolderHeader;

  @NonNull
  public final LinearLayout attachmentInfo;

  /**
   * Found by id under the root, unlike drawerLayout, which is the root itself.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView descriptionLabel;

  /**
   * Not found by id: bind casts the root to DrawerLayout, so this field and rootView refer to one
   * view.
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
  public final LinearLayout oldAttachmentHolder;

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

  /**
   * The four priority RadioButtons are bound as separate fields next to their RadioGroup; the
   * binding never reads or sets which one is checked.
   */
  @NonNull
  public final RadioGroup taskPriorityRadioGroup;

  @NonNull
  public final RadioButton taskPriorityUrgentRadio;

  @NonNull
  public final EditText taskTitleEditText;

  @NonNull
  public final CustomFontTextView titleLabel;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only stores what it is handed, with no lookups or checks. bind passes the views by position,
   * so same-typed parameters such as the many LinearLayouts would be swapped silently if their
   * order changed here but not in bind.
   */
  private ActivityEditTaskBinding(@NonNull DrawerLayout rootView,
      @NonNull AppCompatButton addAttachment, @NonNull Button assigneeButton,
      @NonNull LinearLayout attachmentHolder, @NonNull LinearLayout attachmentHolderHeader,
      @NonNull LinearLayout attachmentInfo, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CustomFontTextView descriptionLabel, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout dueDateLayout, @NonNull CustomFontTextView hint,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout oldAttachmentHolder,
      @NonNull ProgressBar progressBar, @NonNull CustomFontTextView selectAssigneeLabel,
      @NonNull LinearLayout taskAssigneeLayout, @NonNull EditText taskDescriptionEditText,
      @NonNull Button taskDueDateButton, @NonNull AppCompatImageView taskDueDateIcon,
      @NonNull CustomFontTextView taskDueDateText, @NonNull Button taskMilestoneButton,
      @NonNull CustomFontTextView taskMilestoneLabel, @NonNull LinearLayout taskMilestoneLayout,
      @NonNull RadioButton taskPriorityHighRadio, @NonNull CustomFontTextView taskPriorityLabel,
      @NonNull LinearLayout taskPriorityLayout, @NonNull RadioButton taskPriorityLowRadio,
      @NonNull RadioButton taskPriorityMediumRadio, @NonNull RadioGroup taskPriorityRadioGroup,
      @NonNull RadioButton taskPriorityUrgentRadio, @NonNull EditText taskTitleEditText,
      @NonNull CustomFontTextView titleLabel, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.assigneeButton = assigneeButton;
    this.attachmentHolder = attachmentHolder;
    this.attachmentHolderHeader = attachmentHolderHeader;
    this.attachmentInfo = attachmentInfo;
    this.coordinatorLayout = coordinatorLayout;
    this.descriptionLabel = descriptionLabel;
    this.drawerLayout = drawerLayout;
    this.dueDateLayout = dueDateLayout;
    this.hint = hint;
    this.linearLayout = linearLayout;
    this.oldAttachmentHolder = oldAttachmentHolder;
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
    this.taskPriorityHighRadio = taskPriorityHighRadio;
    this.taskPriorityLabel = taskPriorityLabel;
    this.taskPriorityLayout = taskPriorityLayout;
    this.taskPriorityLowRadio = taskPriorityLowRadio;
    this.taskPriorityMediumRadio = taskPriorityMediumRadio;
    this.taskPriorityRadioGroup = taskPriorityRadioGroup;
    this.taskPriorityUrgentRadio = taskPriorityUrgentRadio;
    this.taskTitleEditText = taskTitleEditText;
    this.titleLabel = titleLabel;
    this.toolbar = toolbar;
  }

  /**
   * Narrows the ViewBinding return type to DrawerLayout, so callers get the drawer root without a
   * cast.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root is not attached and its layout params are not resolved
   * against a parent.
   */
  @NonNull
  public static ActivityEditTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and attaches by hand afterwards, so root is the
    // layout's own root rather than parent, which bind needs because it casts that root to
    // DrawerLayout.
    View root = inflater.inflate(R.layout.activity_edit_task, parent, false);
    // When attachToParent is true, parent must be non-null; the one-argument overload pairs its
    // null parent only with false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findViewById searches the whole subtree under the root, so a bound view may sit at any depth.
   * Lookups stop at the first missing view, so later ids are never checked: if both hint and
   * toolbar were absent, the exception would name only hint, because hint comes first.
   */
  @NonNull
  public static ActivityEditTaskBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that failed.
      id = R.id.add_attachment;
      AppCompatButton addAttachment = rootView.findViewById(id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.assignee_button;
      Button assigneeButton = rootView.findViewById(id);
      if (assigneeButton == null) {
        break missingId;
      }

      id = R.id.attachmentHolder;
      LinearLayout attachmentHolder = rootView.findViewById(id);
      if (attachmentHolder == null) {
        break missingId;
      }

      id = R.id.attachmentHolderHeader;
      LinearLayout attachmentHolderHeader = rootView.findViewById(id);
      if (attachmentHolderHeader == null) {
        break missingId;
      }

      id = R.id.attachment_info;
      LinearLayout attachmentInfo = rootView.findViewById(id);
      if (attachmentInfo == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.description_label;
      CustomFontTextView descriptionLabel = rootView.findViewById(id);
      if (descriptionLabel == null) {
        break missingId;
      }

      // Cast rather than searched for; a root that is not a DrawerLayout throws ClassCastException
      // here instead of the missing-view exception.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.dueDateLayout;
      RelativeLayout dueDateLayout = rootView.findViewById(id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.hint;
      CustomFontTextView hint = rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.oldAttachmentHolder;
      LinearLayout oldAttachmentHolder = rootView.findViewById(id);
      if (oldAttachmentHolder == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.select_assignee_label;
      CustomFontTextView selectAssigneeLabel = rootView.findViewById(id);
      if (selectAssigneeLabel == null) {
        break missingId;
      }

      id = R.id.task_assignee_layout;
      LinearLayout taskAssigneeLayout = rootView.findViewById(id);
      if (taskAssigneeLayout == null) {
        break missingId;
      }

      id = R.id.taskDescriptionEditText;
      EditText taskDescriptionEditText = rootView.findViewById(id);
      if (taskDescriptionEditText == null) {
        break missingId;
      }

      id = R.id.task_due_date_button;
      Button taskDueDateButton = rootView.findViewById(id);
      if (taskDueDateButton == null) {
        break missingId;
      }

      id = R.id.task_due_date_icon;
      AppCompatImageView taskDueDateIcon = rootView.findViewById(id);
      if (taskDueDateIcon == null) {
        break missingId;
      }

      id = R.id.task_due_date_text;
      CustomFontTextView taskDueDateText = rootView.findViewById(id);
      if (taskDueDateText == null) {
        break missingId;
      }

      id = R.id.task_milestone_button;
      Button taskMilestoneButton = rootView.findViewById(id);
      if (taskMilestoneButton == null) {
        break missingId;
      }

      id = R.id.task_milestone_label;
      CustomFontTextView taskMilestoneLabel = rootView.findViewById(id);
      if (taskMilestoneLabel == null) {
        break missingId;
      }

      id = R.id.task_milestone_layout;
      LinearLayout taskMilestoneLayout = rootView.findViewById(id);
      if (taskMilestoneLayout == null) {
        break missingId;
      }

      id = R.id.task_priority_high_radio;
      RadioButton taskPriorityHighRadio = rootView.findViewById(id);
      if (taskPriorityHighRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_label;
      CustomFontTextView taskPriorityLabel = rootView.findViewById(id);
      if (taskPriorityLabel == null) {
        break missingId;
      }

      id = R.id.task_priority_layout;
      LinearLayout taskPriorityLayout = rootView.findViewById(id);
      if (taskPriorityLayout == null) {
        break missingId;
      }

      id = R.id.task_priority_low_radio;
      RadioButton taskPriorityLowRadio = rootView.findViewById(id);
      if (taskPriorityLowRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_medium_radio;
      RadioButton taskPriorityMediumRadio = rootView.findViewById(id);
      if (taskPriorityMediumRadio == null) {
        break missingId;
      }

      id = R.id.task_priority_radio_group;
      RadioGroup taskPriorityRadioGroup = rootView.findViewById(id);
      if (taskPriorityRadioGroup == null) {
        break missingId;
      }

      id = R.id.task_priority_urgent_radio;
      RadioButton taskPriorityUrgentRadio = rootView.findViewById(id);
      if (taskPriorityUrgentRadio == null) {
        break missingId;
      }

      id = R.id.taskTitleEditText;
      EditText taskTitleEditText = rootView.findViewById(id);
      if (taskTitleEditText == null) {
        break missingId;
      }

      id = R.id.title_label;
      CustomFontTextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null; the root is cast again for the rootView
      // parameter, which gives the same object as drawerLayout.
      return new ActivityEditTaskBinding((DrawerLayout) rootView, addAttachment, assigneeButton,
          attachmentHolder, attachmentHolderHeader, attachmentInfo, coordinatorLayout,
          descriptionLabel, drawerLayout, dueDateLayout, hint, linearLayout, oldAttachmentHolder,
          progressBar, selectAssigneeLabel, taskAssigneeLayout, taskDescriptionEditText,
          taskDueDateButton, taskDueDateIcon, taskDueDateText, taskMilestoneButton,
          taskMilestoneLabel, taskMilestoneLayout, taskPriorityHighRadio, taskPriorityLabel,
          taskPriorityLayout, taskPriorityLowRadio, taskPriorityMediumRadio, taskPriorityRadioGroup,
          taskPriorityUrgentRadio, taskTitleEditText, titleLabel, toolbar);
    }
    // getResourceName turns the numeric id into its full name, such as
    // com.ralnozo.bondle:id/toolbar, so the message shows which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers need no try block; the message is the fixed prefix
    // followed by the resource name of the failing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
