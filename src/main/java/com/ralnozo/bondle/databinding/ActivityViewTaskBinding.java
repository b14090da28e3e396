/*
 * Holds typed references to the views of the activity_view_task layout so callers reach them
 * without repeated lookups. Either inflate overload inflates the layout and hands its root to
 * bind. Bind looks up each required id under that root in a fixed order and passes every found
 * view to the private constructor. The first id that finds nothing stops the lookups and raises a
 * NullPointerException naming that id. The root must be a DrawerLayout, and the instance keeps it
 * both as rootView and as drawerLayout; no view is looked up again after construction.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityViewTaskBinding implements ViewBinding {
  /**
   * The root that bind received, kept private so that outside this class it is reached only
   * through getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppCompatButton addAttachment;

  @NonNull
  public final CircleImageView assigneeAvatar;

  @NonNull
  public final CustomFontTextView assigneeLabel;

  @NonNull
  public final TextView assigneeText;

  @NonNull
  public final LinearLayout attachmentHolder;

  @NonNull
  public final LinearLayout attachmentHolderHeader;

  @NonNull
  public final Button completionDateButton;

  @NonNull
  public final AppCompatImageView completionDateIcon;

  @NonNull
  public final RelativeLayout completionDateLayout;

  @NonNull
  public final CustomFontTextView completionDateText;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CircleImageView createdByAvatar;

  @NonNull
  public final CustomFontTextView createdByLabel;

  @NonNull
  public final TextView createdByText;

  @NonNull
  public final CustomFontTextView createdDateLabel;

  @NonNull
  public final TextView createdDateText;

  @NonNull
  public final CustomFontTextView descriptionLabel;

  @NonNull
  public final TextView descriptionText;

  /**
   * The same object as rootView: bind casts the root itself instead of searching for it, so this
   * field needs no lookup and can never be reported missing.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout dueDateLayout;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final CustomFontTextView milestoneLabel;

  @NonNull
  public final LinearLayout milestoneLayout;

  @NonNull
  public final TextView milestoneText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button taskDueDateButton;

  @NonNull
  public final AppCompatImageView taskDueDateIcon;

  @NonNull
  public final CustomFontTextView taskDueDateText;

  /**
   * One of four priority radio buttons (low, medium, high, urgent) held alongside
   * taskPriorityRadioGroup; bind checks each of the four separately, so every one of their ids
   * must exist under the root.
   */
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
  public final RadioGroup taskPriorityRadioGroup;

  @NonNull
  public final RadioButton taskPriorityUrgentRadio;

  @NonNull
  public final CustomFontTextView titleLabel;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so each argument is non-null;
   * it stores the references and does no view work of its own.
   */
  private ActivityViewTaskBinding(@NonNull DrawerLayout rootView, @NonNull AppCompatButton addAttachment,
      @NonNull CircleImageView assigneeAvatar, @NonNull CustomFontTextView assigneeLabel,
      @NonNull TextView assigneeText, @NonNull LinearLayout attachmentHolder,
      @NonNull LinearLayout attachmentHolderHeader, @NonNull Button completionDateButton,
      @NonNull AppCompatImageView completionDateIcon, @NonNull RelativeLayout completionDateLayout,
      @NonNull CustomFontTextView completionDateText, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CircleImageView createdByAvatar, @NonNull CustomFontTextView createdByLabel,
      @NonNull TextView createdByText, @NonNull CustomFontTextView createdDateLabel,
      @NonNull TextView createdDateText, @NonNull CustomFontTextView descriptionLabel,
      @NonNull TextView descriptionText, @NonNull DrawerLayout drawerLayout,
      @NonNull RelativeLayout dueDateLayout, @NonNull LinearLayout linearLayout,
      @NonNull CustomFontTextView milestoneLabel, @NonNull LinearLayout milestoneLayout,
      @NonNull TextView milestoneText, @NonNull ProgressBar progressBar,
      @NonNull Button taskDueDateButton, @NonNull AppCompatImageView taskDueDateIcon,
      @NonNull CustomFontTextView taskDueDateText, @NonNull RadioButton taskPriorityHighRadio,
      @NonNull CustomFontTextView taskPriorityLabel, @NonNull LinearLayout taskPriorityLayout,
      @NonNull RadioButton taskPriorityLowRadio, @NonNull RadioButton taskPriorityMediumRadio,
      @NonNull RadioGroup taskPriorityRadioGroup, @NonNull RadioButton taskPriorityUrgentRadio,
      @NonNull CustomFontTextView titleLabel, @NonNull TextView titleText, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addAttachment = addAttachment;
    this.assigneeAvatar = assigneeAvatar;
    this.assigneeLabel = assigneeLabel;
    this.assigneeText = assigneeText;
    this.attachmentHolder = attachmentHolder;
    this.attachmentHolderHeader = attachmentHolderHeader;
    this.completionDateButton = completionDateButton;
    this.completionDateIcon = completionDateIcon;
    this.completionDateLayout = completionDateLayout;
    this.completionDateText = completionDateText;
    this.coordinatorLayout = coordinatorLayout;
    this.createdByAvatar = createdByAvatar;
    this.createdByLabel = createdByLabel;
    this.createdByText = createdByText;
    this.createdDateLabel = createdDateLabel;
    this.createdDateText = createdDateText;
    this.descriptionLabel = descriptionLabel;
    this.descriptionText = descriptionText;
    this.drawerLayout = drawerLayout;
    this.dueDateLayout = dueDateLayout;
    this.linearLayout = linearLayout;
    this.milestoneLabel = milestoneLabel;
    this.milestoneLayout = milestoneLayout;
    this.milestoneText = milestoneText;
    this.progressBar = progressBar;
    this.taskDueDateButton = taskDueDateButton;
    this.taskDueDateIcon = taskDueDateIcon;
    this.taskDueDateText = taskDueDateText;
    this.taskPriorityHighRadio = taskPriorityHighRadio;
    this.taskPriorityLabel = taskPriorityLabel;
    this.taskPriorityLayout = taskPriorityLayout;
    this.taskPriorityLowRadio = taskPriorityLowRadio;
    this.taskPriorityMediumRadio = taskPriorityMediumRadio;
    this.taskPriorityRadioGroup = taskPriorityRadioGroup;
    this.taskPriorityUrgentRadio = taskPriorityUrgentRadio;
    this.titleLabel = titleLabel;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  /**
   * Returns the same DrawerLayout that bind received, so a caller placing it on screen shows
   * exactly the views these fields point to.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout parameters from the XML are not resolved against
   * any container and the result is left unattached; the caller decides where getRoot() goes.
   */
  @NonNull
  public static ActivityViewTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and the root is added by hand afterwards, so parent
   * only supplies layout parameters during inflation. With attachToParent true a null parent
   * throws a NullPointerException at addView; with false, parent may be null.
   */
  @NonNull
  public static ActivityViewTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_view_task, parent, false);
    // Attaching here rather than through the inflater keeps the value of LayoutInflater.inflate
    // equal to the layout root instead of the parent, which bind needs in order to cast it to
    // DrawerLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a root inflated by other means, as long as every id lies in its subtree. The
   * fixed lookup order decides which id is reported: with both assignee_avatar and title_text
   * absent, the message names assignee_avatar only.
   */
  @NonNull
  public static ActivityViewTaskBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.add_attachment;
      // Each lookup is typed by the variable it is assigned to, so an id that exists but names a
      // view of another class fails here with ClassCastException rather than the missing-view
      // error.
      AppCompatButton addAttachment = rootView.findViewById(id);
      if (addAttachment == null) {
        break missingId;
      }

      id = R.id.assignee_avatar;
      CircleImageView assigneeAvatar = rootView.findViewById(id);
      if (assigneeAvatar == null) {
        break missingId;
      }

      id = R.id.assignee_label;
      CustomFontTextView assigneeLabel = rootView.findViewById(id);
      if (assigneeLabel == null) {
        break missingId;
      }

      id = R.id.assignee_text;
      TextView assigneeText = rootView.findViewById(id);
      if (assigneeText == null) {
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

      id = R.id.completion_date_button;
      Button completionDateButton = rootView.findViewById(id);
      if (completionDateButton == null) {
        break missingId;
      }

      id = R.id.completion_date_icon;
      AppCompatImageView completionDateIcon = rootView.findViewById(id);
      if (completionDateIcon == null) {
        break missingId;
      }

      id = R.id.completionDateLayout;
      RelativeLayout completionDateLayout = rootView.findViewById(id);
      if (completionDateLayout == null) {
        break missingId;
      }

      id = R.id.completion_date_text;
      CustomFontTextView completionDateText = rootView.findViewById(id);
      if (completionDateText == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.created_by_avatar;
      CircleImageView createdByAvatar = rootView.findViewById(id);
      if (createdByAvatar == null) {
        break missingId;
      }

      id = R.id.created_by_label;
      CustomFontTextView createdByLabel = rootView.findViewById(id);
      if (createdByLabel == null) {
        break missingId;
      }

      id = R.id.created_by_text;
      TextView createdByText = rootView.findViewById(id);
      if (createdByText == null) {
        break missingId;
      }

      id = R.id.created_date_label;
      CustomFontTextView createdDateLabel = rootView.findViewById(id);
      if (createdDateLabel == null) {
        break missingId;
      }

      id = R.id.created_date_text;
      TextView createdDateText = rootView.findViewById(id);
      if (createdDateText == null) {
        break missingId;
      }

      id = R.id.description_label;
      CustomFontTextView descriptionLabel = rootView.findViewById(id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = rootView.findViewById(id);
      if (descriptionText == null) {
        break missingId;
      }

      // The root itself is cast, not looked up; if every earlier view was found but the root is
      // not a DrawerLayout, this throws ClassCastException instead of the missing-view
      // NullPointerException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.dueDateLayout;
      RelativeLayout dueDateLayout = rootView.findViewById(id);
      if (dueDateLayout == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = rootView.findViewById(id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.milestone_label;
      CustomFontTextView milestoneLabel = rootView.findViewById(id);
      if (milestoneLabel == null) {
        break missingId;
      }

      id = R.id.milestone_layout;
      LinearLayout milestoneLayout = rootView.findViewById(id);
      if (milestoneLayout == null) {
        break missingId;
      }

      id = R.id.milestone_text;
      TextView milestoneText = rootView.findViewById(id);
      if (milestoneText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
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

      id = R.id.title_label;
      CustomFontTextView titleLabel = rootView.findViewById(id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast again for the rootView
      // argument, so rootView and drawerLayout end up as one object.
      return new ActivityViewTaskBinding((DrawerLayout) rootView, addAttachment, assigneeAvatar,
          assigneeLabel, assigneeText, attachmentHolder, attachmentHolderHeader,
          completionDateButton, completionDateIcon, completionDateLayout, completionDateText,
          coordinatorLayout, createdByAvatar, createdByLabel, createdByText, createdDateLabel,
          createdDateText, descriptionLabel, descriptionText, drawerLayout, dueDateLayout,
          linearLayout, milestoneLabel, milestoneLayout, milestoneText, progressBar,
          taskDueDateButton, taskDueDateIcon, taskDueDateText, taskPriorityHighRadio,
          taskPriorityLabel, taskPriorityLayout, taskPriorityLowRadio, taskPriorityMediumRadio,
          taskPriorityRadioGroup, taskPriorityUrgentRadio, titleLabel, titleText, toolbar);
    }
    // Runs only after a break, since the block otherwise returns; id holds the first unresolved
    // resource, and getResourceName gives its name in the form package:id/entry, so an unresolved
    // R.id.toolbar yields a message ending in id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means callers never receive a binding with some fields left null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
