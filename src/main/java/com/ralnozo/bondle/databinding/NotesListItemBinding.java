/*
 * Gives typed access to the views of one note row: an avatar, a card, a link holder, three text
 * views and an inner ConstraintLayout, under a ConstraintLayout root. Both inflate overloads end
 * in bind, which resolves all seven child IDs before building the binding, so no field is ever
 * null. A missing child raises a NullPointerException carrying the resource name of the first one
 * not found.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class NotesListItemBinding implements ViewBinding {
  /**
   * Root of the row; bind casts the passed view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CircleImageView avatar;

  /**
   * Looked up by its own ID, separate from the root even though it has the same type.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final LinearLayout linkHolder;

  @NonNull
  public final CustomFontTextView tvNoteCreatedBy;

  @NonNull
  public final CustomFontTextView tvNoteCreatedDate;

  @NonNull
  public final CustomFontTextView tvNoteMessage;

  /**
   * Private, so instances come only from bind, after every lookup has returned non-null.
   */
  private NotesListItemBinding(@NonNull ConstraintLayout rootView, @NonNull CircleImageView avatar,
      @NonNull ConstraintLayout background, @NonNull CardView cardView,
      @NonNull LinearLayout linkHolder, @NonNull CustomFontTextView tvNoteCreatedBy,
      @NonNull CustomFontTextView tvNoteCreatedDate, @NonNull CustomFontTextView tvNoteMessage) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.background = background;
    this.cardView = cardView;
    this.linkHolder = linkHolder;
    this.tvNoteCreatedBy = tvNoteCreatedBy;
    this.tvNoteCreatedDate = tvNoteCreatedDate;
    this.tvNoteMessage = tvNoteMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, the root's layout_ attributes have no container to apply to; the
   * three-argument overload takes the parent when inflating into a list.
   */
  @NonNull
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotesListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attaching is done just below, and only when
    // requested.
    View root = inflater.inflate(R.layout.notes_list_item, parent, false);
    // Needs a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotesListItemBinding bind(@NonNull View rootView) {
    // Looks up every required view; leaves the block at the first one missing.
    int id;
    // id is reassigned before each lookup so that after a break it names the failed one; avatar is
    // tried first, so it is reported if it is among several missing views.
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

      id = R.id.linkHolder;
      LinearLayout linkHolder = rootView.findViewById(id);
      if (linkHolder == null) {
        break missingId;
      }

      id = R.id.tv_note_created_by;
      CustomFontTextView tvNoteCreatedBy = rootView.findViewById(id);
      if (tvNoteCreatedBy == null) {
        break missingId;
      }

      id = R.id.tv_note_created_date;
      CustomFontTextView tvNoteCreatedDate = rootView.findViewById(id);
      if (tvNoteCreatedDate == null) {
        break missingId;
      }

      id = R.id.tv_note_message;
      CustomFontTextView tvNoteMessage = rootView.findViewById(id);
      if (tvNoteMessage == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new NotesListItemBinding((ConstraintLayout) rootView, avatar, background, cardView,
          linkHolder, tvNoteCreatedBy, tvNoteCreatedDate, tvNoteMessage);
    }
    // getResourceName gives the full package:type/entry name and throws
    // Resources.NotFoundException for an ID these resources do not know.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
