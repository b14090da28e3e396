/*
 * Binds the conversation note list item layout: a ConstraintLayout root holding an avatar image, a
 * background ConstraintLayout, and date and message text views. inflate inflates the layout and
 * passes the root to bind. bind resolves the four children by ID in order and returns a binding
 * only when all of them exist; otherwise it throws with the resource name of the first missing ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class ConversationNotesListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView avatar;

  /**
   * Looked up by ID like the other children; findViewById also matches the view it is called on,
   * so this equals rootView only if the root itself carries the background ID.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final CustomFontTextView tvNoteDate;

  @NonNull
  public final CustomFontTextView tvNoteMessage;

  private ConversationNotesListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView avatar, @NonNull ConstraintLayout background,
      @NonNull CustomFontTextView tvNoteDate, @NonNull CustomFontTextView tvNoteMessage) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.background = background;
    this.tvNoteDate = tvNoteDate;
    this.tvNoteMessage = tvNoteMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationNotesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationNotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated detached but with parent's layout params, then added to parent only
    // when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.conversation_notes_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationNotesListItemBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Lookups run in the order avatar, background, tv_note_date, tv_note_message; the first null
    // breaks out here with id naming that view.
    missingId: {
      id = R.id.avatar;
      ImageView avatar = rootView.findViewById(id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.background;
      ConstraintLayout background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.tv_note_date;
      CustomFontTextView tvNoteDate = rootView.findViewById(id);
      if (tvNoteDate == null) {
        break missingId;
      }

      id = R.id.tv_note_message;
      CustomFontTextView tvNoteMessage = rootView.findViewById(id);
      if (tvNoteMessage == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type throws
      // ClassCastException instead of the missing-view exception.
      return new ConversationNotesListItemBinding((ConstraintLayout) rootView, avatar, background,
          tvNoteDate, tvNoteMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
