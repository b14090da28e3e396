/*
 * Holds typed references to the views of the participants_list_item layout, whose root is a
 * SwipeLayout. Either inflate overload builds the view tree and passes it to bind. bind looks up
 * each required child by id and throws a NullPointerException naming the first id it cannot find;
 * otherwise it hands every view to the private constructor. The fields are final, so a binding
 * stays tied to the one view tree it was built from.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.daimajia.swipe.SwipeLayout;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ParticipantsListItemBinding implements ViewBinding {
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final LinearLayout deleteLayout;

  @NonNull
  public final CircleImageView participantAvatar;

  @NonNull
  public final CustomFontTextView participantItemEmail;

  @NonNull
  public final CustomFontTextView participantItemName;

  @NonNull
  public final ImageView participantStatus;

  /**
   * Not looked up by id: bind fills it with the root cast to SwipeLayout, so it is the same object
   * that getRoot returns.
   */
  @NonNull
  public final SwipeLayout swipeLayout;

  private ParticipantsListItemBinding(@NonNull SwipeLayout rootView,
      @NonNull ConstraintLayout background, @NonNull Barrier barrier,
      @NonNull CardView cardView, @NonNull Button deleteButton,
      @NonNull LinearLayout deleteLayout, @NonNull CircleImageView participantAvatar,
      @NonNull CustomFontTextView participantItemEmail,
      @NonNull CustomFontTextView participantItemName, @NonNull ImageView participantStatus,
      @NonNull SwipeLayout swipeLayout) {
    this.rootView = rootView;
    this.background = background;
    this.barrier = barrier;
    this.cardView = cardView;
    this.deleteButton = deleteButton;
    this.deleteLayout = deleteLayout;
    this.participantAvatar = participantAvatar;
    this.participantItemEmail = participantItemEmail;
    this.participantItemName = participantItemName;
    this.participantStatus = participantStatus;
    this.swipeLayout = swipeLayout;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ParticipantsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to resolve the root's layout_ attributes
    // against, and the view comes back unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ParticipantsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params that suit it; attaching happens in
    // the next step. So attachToParent true needs a non-null parent, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.participants_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ParticipantsListItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, and any null result breaks out of this labelled
    // block with id still holding that view's id. For example, if background and barrier are found
    // but cardView is not, id is R.id.cardView at the break, so the exception names cardView.
    // Views after the first missing one are not checked.
    missingId: {
      id = R.id.background;
      ConstraintLayout background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = rootView.findViewById(id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      Button deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.delete_layout;
      LinearLayout deleteLayout = rootView.findViewById(id);
      if (deleteLayout == null) {
        break missingId;
      }

      id = R.id.participant_avatar;
      CircleImageView participantAvatar = rootView.findViewById(id);
      if (participantAvatar == null) {
        break missingId;
      }

      id = R.id.participant_item_email;
      CustomFontTextView participantItemEmail = rootView.findViewById(id);
      if (participantItemEmail == null) {
        break missingId;
      }

      id = R.id.participant_item_name;
      CustomFontTextView participantItemName = rootView.findViewById(id);
      if (participantItemName == null) {
        break missingId;
      }

      id = R.id.participant_status;
      ImageView participantStatus = rootView.findViewById(id);
      if (participantStatus == null) {
        break missingId;
      }

      // The layout's root must itself be a SwipeLayout; any other root type throws
      // ClassCastException here.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      return new ParticipantsListItemBinding((SwipeLayout) rootView, background, barrier, cardView,
          deleteButton, deleteLayout, participantAvatar, participantItemEmail,
          participantItemName, participantStatus, swipeLayout);
    }
    // getResourceName turns the int id into its readable resource name, so the message names the
    // missing view instead of giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
