/*
 * Binds the document list item layout, a CardView root with file and comment icons, name, details
 * and notes text, a more button, and ConstraintLayout helpers. inflate creates the tree and passes
 * it to bind. bind checks nine child IDs in a fixed order and either returns a binding whose
 * fields are all non-null or throws, naming the first missing ID. Callers that already hold an
 * inflated row can call bind directly.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

/**
 * Use the {@link #inflate} static method to create a new binding instance.
 */
public final class DocumentListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final AppCompatImageView documentCommentIcon;

  /**
   * A ConstraintLayout Group is itself a View found by ID; setting its visibility applies to the
   * views it references, so this hides or shows the comment views together.
   */
  @NonNull
  public final Group documentCommentItems;

  @NonNull
  public final CustomFontTextView documentItemDetails;

  @NonNull
  public final CustomFontTextView documentItemName;

  @NonNull
  public final CustomFontTextView documentItemNotes;

  @NonNull
  public final ImageView fileIcon;

  /**
   * Barriers are helper Views that take their position from the views they reference; they are
   * looked up like any other child, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final Barrier horizontalBarrier;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final Barrier verticalBarrier;

  /**
   * Private, so only bind creates instances, after checking that every argument is non-null.
   */
  private DocumentListItemBinding(@NonNull CardView rootView,
      @NonNull AppCompatImageView documentCommentIcon, @NonNull Group documentCommentItems,
      @NonNull CustomFontTextView documentItemDetails,
      @NonNull CustomFontTextView documentItemName,
      @NonNull CustomFontTextView documentItemNotes, @NonNull ImageView fileIcon,
      @NonNull Barrier horizontalBarrier, @NonNull ImageButton moreButton,
      @NonNull Barrier verticalBarrier) {
    this.rootView = rootView;
    this.documentCommentIcon = documentCommentIcon;
    this.documentCommentItems = documentCommentItems;
    this.documentItemDetails = documentItemDetails;
    this.documentItemName = documentItemName;
    this.documentItemNotes = documentItemNotes;
    this.fileIcon = fileIcon;
    this.horizontalBarrier = horizontalBarrier;
    this.moreButton = moreButton;
    this.verticalBarrier = verticalBarrier;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocumentListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but attachToRoot false gives the root layout params derived from
    // parent; addView below runs only when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.document_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocumentListItemBinding bind(@NonNull View rootView) {
    // Tracks the ID being looked up so a missing view can be named in the exception.
    int id;
    // Each lookup overwrites id before searching, so when a lookup returns null and breaks out, id
    // names exactly the view that failed; a layout lacking moreButton but having the seven views
    // checked before it yields a message for R.id.moreButton.
    missingId: {
      id = R.id.document_comment_icon;
      AppCompatImageView documentCommentIcon = rootView.findViewById(id);
      if (documentCommentIcon == null) {
        break missingId;
      }

      id = R.id.document_comment_items;
      Group documentCommentItems = rootView.findViewById(id);
      if (documentCommentItems == null) {
        break missingId;
      }

      id = R.id.document_item_details;
      CustomFontTextView documentItemDetails = rootView.findViewById(id);
      if (documentItemDetails == null) {
        break missingId;
      }

      id = R.id.document_item_name;
      CustomFontTextView documentItemName = rootView.findViewById(id);
      if (documentItemName == null) {
        break missingId;
      }

      id = R.id.document_item_notes;
      CustomFontTextView documentItemNotes = rootView.findViewById(id);
      if (documentItemNotes == null) {
        break missingId;
      }

      id = R.id.fileIcon;
      ImageView fileIcon = rootView.findViewById(id);
      if (fileIcon == null) {
        break missingId;
      }

      id = R.id.horizontal_barrier;
      Barrier horizontalBarrier = rootView.findViewById(id);
      if (horizontalBarrier == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageButton moreButton = rootView.findViewById(id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.vertical_barrier;
      Barrier verticalBarrier = rootView.findViewById(id);
      if (verticalBarrier == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a CardView; another root type throws
      // ClassCastException, not the missing-view exception.
      return new DocumentListItemBinding((CardView) rootView, documentCommentIcon,
          documentCommentItems, documentItemDetails, documentItemName, documentItemNotes, fileIcon,
          horizontalBarrier, moreButton, verticalBarrier);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
