/*
 * Exposes the twenty-four views of the sender_messages_list_item layout, whose root is a
 * ConstraintLayout, as final typed fields. Both inflate overloads end in bind. bind looks up every
 * view by id in field order and stops at the first one it cannot find, throwing a
 * NullPointerException that names it. If all are found, the private constructor stores them. Some
 * fields are ConstraintLayout helpers, Barrier and Group, which are not drawn themselves but
 * position or show and hide other views.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.ralnozo.bondle.view.SmoothCheckBox;

import de.hdodenhof.circleimageview.CircleImageView;

public final class SenderMessagesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final CardView cardView;

  /**
   * SmoothCheckBox is a project view class; bind requires it to be present like every other field,
   * so the layout must always contain it.
   */
  @NonNull
  public final SmoothCheckBox circleCheckbox;

  /**
   * A ConstraintLayout Barrier draws nothing; it is a virtual line placed at the outer edge of the
   * views it references, and other views are constrained to that line. headerBarrier and
   * taskBarrier work the same way.
   */
  @NonNull
  public final Barrier fileBarrier;

  @NonNull
  public final ImageView fileDelete;

  @NonNull
  public final CustomFontTextView fileDetails;

  /**
   * A ConstraintLayout Group: setting its visibility sets the visibility of every view it
   * references in the layout, so those views can be shown or hidden in one call. taskGroup works
   * the same way.
   */
  @NonNull
  public final Group fileGroup;

  @NonNull
  public final ImageView fileIcon;

  @NonNull
  public final CustomFontTextView fileName;

  @NonNull
  public final Barrier headerBarrier;

  @NonNull
  public final LinearLayout linkHolder;

  /**
   * Despite the name, this is a LinearLayout, not a ConstraintLayout Group. Hiding it hides its
   * own children, not referenced siblings.
   */
  @NonNull
  public final LinearLayout quoteGroup;

  @NonNull
  public final Barrier taskBarrier;

  @NonNull
  public final Group taskGroup;

  @NonNull
  public final CustomFontTextView taskTitle;

  @NonNull
  public final CustomFontTextView topic;

  @NonNull
  public final CustomFontTextView tvMessageComment;

  @NonNull
  public final CustomFontTextView tvMessageContent;

  @NonNull
  public final CustomFontTextView tvMessageCreatedBy;

  @NonNull
  public final CustomFontTextView tvMessageCreatedDate;

  @NonNull
  public final CustomFontTextView tvQuoteContent;

  @NonNull
  public final CustomFontTextView tvQuoteCreatedBy;

  @NonNull
  public final CustomFontTextView tvQuoteDeleted;

  /**
   * Private, so only bind creates instances; every field is therefore non-null once a binding
   * exists.
   */
  private SenderMessagesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CircleImageView avatar, @NonNull ConstraintLayout background,
      @NonNull CardView cardView, @NonNull SmoothCheckBox circleCheckbox,
      @NonNull Barrier fileBarrier, @NonNull ImageView fileDelete,
      @NonNull CustomFontTextView fileDetails, @NonNull Group fileGroup,
      @NonNull ImageView fileIcon, @NonNull CustomFontTextView fileName,
      @NonNull Barrier headerBarrier, @NonNull LinearLayout linkHolder,
      @NonNull LinearLayout quoteGroup, @NonNull Barrier taskBarrier, @NonNull Group taskGroup,
      @NonNull CustomFontTextView taskTitle, @NonNull CustomFontTextView topic,
      @NonNull CustomFontTextView tvMessageComment, @NonNull CustomFontTextView tvMessageContent,
      @NonNull CustomFontTextView tvMessageCreatedBy,
      @NonNull CustomFontTextView tvMessageCreatedDate,
      @NonNull CustomFontTextView tvQuoteContent, @NonNull CustomFontTextView tvQuoteCreatedBy,
      @NonNull CustomFontTextView tvQuoteDeleted) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.background = background;
    this.cardView = cardView;
    this.circleCheckbox = circleCheckbox;
    this.fileBarrier = fileBarrier;
    this.fileDelete = fileDelete;
    this.fileDetails = fileDetails;
    this.fileGroup = fileGroup;
    this.fileIcon = fileIcon;
    this.fileName = fileName;
    this.headerBarrier = headerBarrier;
    this.linkHolder = linkHolder;
    this.quoteGroup = quoteGroup;
    this.taskBarrier = taskBarrier;
    this.taskGroup = taskGroup;
    this.taskTitle = taskTitle;
    this.topic = topic;
    this.tvMessageComment = tvMessageComment;
    this.tvMessageContent = tvMessageContent;
    this.tvMessageCreatedBy = tvMessageCreatedBy;
    this.tvMessageCreatedDate = tvMessageCreatedDate;
    this.tvQuoteContent = tvQuoteContent;
    this.tvQuoteCreatedBy = tvQuoteCreatedBy;
    this.tvQuoteDeleted = tvQuoteDeleted;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SenderMessagesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SenderMessagesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; attaching is done in the next step, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.sender_messages_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SenderMessagesListItemBinding bind(@NonNull View rootView) {
    int id;
    // All twenty-four lookups share this labelled block, and id is set before each search so that
    // a break leaves it naming the failed view. For example, if every view from avatar through
    // quote_group is found but task_barrier is not, the block is left with id equal to
    // R.id.task_barrier, and the exception reports that name. The lookups after it are skipped.
    missingId: {
      id = R.id.avatar;
      CircleImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.background;
      ConstraintLayout background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.circle_checkbox;
      SmoothCheckBox circleCheckbox = rootView.findViewById(id);
      if (circleCheckbox == null) {
        break missingId;
      }

      id = R.id.file_barrier;
      Barrier fileBarrier = rootView.findViewById(id);
      if (fileBarrier == null) {
        break missingId;
      }

      id = R.id.file_delete;
      ImageView fileDelete = rootView.findViewById(id);
      if (fileDelete == null) {
        break missingId;
      }

      id = R.id.file_details;
      CustomFontTextView fileDetails = rootView.findViewById(id);
      if (fileDetails == null) {
        break missingId;
      }

      id = R.id.file_group;
      Group fileGroup = rootView.findViewById(id);
      if (fileGroup == null) {
        break missingId;
      }

      id = R.id.file_icon;
      ImageView fileIcon = rootView.findViewById(id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.file_name;
      CustomFontTextView fileName = rootView.findViewById(id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.header_barrier;
      Barrier headerBarrier = rootView.findViewById(id);
      if (headerBarrier == null) {
        break missingId;
      }

      id = R.id.linkHolder;
      LinearLayout linkHolder = rootView.findViewById(id);
      if (linkHolder == null) {
        break missingId;
      }

      id = R.id.quote_group;
      LinearLayout quoteGroup = rootView.findViewById(id);
      if (quoteGroup == null) {
        break missingId;
      }

      id = R.id.task_barrier;
      Barrier taskBarrier = rootView.findViewById(id);
      if (taskBarrier == null) {
        break missingId;
      }

      id = R.id.task_group;
      Group taskGroup = rootView.findViewById(id);
      if (taskGroup == null) {
        break missingId;
      }

      id = R.id.task_title;
      CustomFontTextView taskTitle = rootView.findViewById(id);
      if (taskTitle == null) {
        break missingId;
      }

      id = R.id.topic;
      CustomFontTextView topic = rootView.findViewById(id);
      if (topic == null) {
        break missingId;
      }

      id = R.id.tv_message_comment;
      CustomFontTextView tvMessageComment = rootView.findViewById(id);
      if (tvMessageComment == null) {
        break missingId;
      }

      id = R.id.tv_message_content;
      CustomFontTextView tvMessageContent = rootView.findViewById(id);
      if (tvMessageContent == null) {
        break missingId;
      }

      id = R.id.tv_message_created_by;
      CustomFontTextView tvMessageCreatedBy = rootView.findViewById(id);
      if (tvMessageCreatedBy == null) {
        break missingId;
      }

      id = R.id.tv_message_created_date;
      CustomFontTextView tvMessageCreatedDate = rootView.findViewById(id);
      if (tvMessageCreatedDate == null) {
        break missingId;
      }

      id = R.id.tv_quote_content;
      CustomFontTextView tvQuoteContent = rootView.findViewById(id);
      if (tvQuoteContent == null) {
        break missingId;
      }

      id = R.id.tv_quote_created_by;
      CustomFontTextView tvQuoteCreatedBy = rootView.findViewById(id);
      if (tvQuoteCreatedBy == null) {
        break missingId;
      }

      id = R.id.tv_quote_deleted;
      CustomFontTextView tvQuoteDeleted = rootView.findViewById(id);
      if (tvQuoteDeleted == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have succeeded.
      return new SenderMessagesListItemBinding((ConstraintLayout) rootView, avatar, background,
          cardView, circleCheckbox, fileBarrier, fileDelete, fileDetails, fileGroup, fileIcon,
          fileName, headerBarrier, linkHolder, quoteGroup, taskBarrier, taskGroup, taskTitle, topic,
          tvMessageComment, tvMessageContent, tvMessageCreatedBy, tvMessageCreatedDate,
          tvQuoteContent, tvQuoteCreatedBy, tvQuoteDeleted);
    }
    // getResourceName converts the int id into its readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
