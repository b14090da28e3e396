/*
 * Gives typed access to the music_player layout: a RelativeLayout root with album art, forward,
 * play and reverse buttons, a seek bar, a title bar, and current and total duration text. inflate
 * builds the layout and calls bind, which looks up ten views by ID in a fixed order. A binding is
 * returned only if every lookup succeeds; otherwise a NullPointerException names the first absent
 * ID.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;

/**
 * A view binding class for the layout file `music_player.xml`.
 */
public final class MusicPlayerBinding implements ViewBinding {
  @NonNull private final RelativeLayout rootView;

  /**
   * albumArt and imageView are both ImageViews but are looked up by the separate IDs album_art and
   * imageView, so swapping them in the layout would not be caught.
   */
  @NonNull public final ImageView albumArt;
  @NonNull public final ImageButton btnForward;

  @NonNull public final ImageButton btnPlay;

  @NonNull public final ImageButton btnRev;

  @NonNull public final TextView currentDuration;

  @NonNull public final ImageView imageView;

  @NonNull public final SeekBar seek;

  @NonNull public final TextView title;

  @NonNull public final LinearLayout titlebar;

  @NonNull public final TextView totalDuration;

  /**
   * Only bind calls this constructor, after every lookup has returned a view, so each field is
   * non-null.
   */
  private MusicPlayerBinding(@NonNull RelativeLayout rootView, @NonNull ImageView albumArt,
      @NonNull ImageButton btnForward, @NonNull ImageButton btnPlay, @NonNull ImageButton btnRev,
      @NonNull TextView currentDuration, @NonNull ImageView imageView, @NonNull SeekBar seek,
      @NonNull TextView title, @NonNull LinearLayout titlebar, @NonNull TextView totalDuration) {
    this.rootView = rootView;
    this.albumArt = albumArt;
    this.btnForward = btnForward;
    this.btnPlay = btnPlay;
    this.btnRev = btnRev;
    this.currentDuration = currentDuration;
    this.imageView = imageView;
    this.seek = seek;
    this.title = title;
    this.titlebar = titlebar;
    this.totalDuration = totalDuration;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MusicPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MusicPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to create layout params; the parent must be non-null when
    // attachToParent is true, because addView is called on it.
    View root = inflater.inflate(R.layout.music_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MusicPlayerBinding bind(@NonNull View rootView) {
    // The first missing view breaks out to the exception below, naming its ID.
    int id;
    missingId: {
      // Example: if only the seek bar is missing, the first six lookups pass, id becomes
      // R.id.seek, and that resource name is put into the exception message.
      id = R.id.album_art;
      ImageView albumArt = rootView.findViewById(id);
      if (albumArt == null) {
        break missingId;
      }

      id = R.id.btn_forward;
      ImageButton btnForward = rootView.findViewById(id);
      if (btnForward == null) {
        break missingId;
      }

      id = R.id.btn_play;
      ImageButton btnPlay = rootView.findViewById(id);
      if (btnPlay == null) {
        break missingId;
      }

      id = R.id.btn_rev;
      ImageButton btnRev = rootView.findViewById(id);
      if (btnRev == null) {
        break missingId;
      }

      id = R.id.current_duration;
      TextView currentDuration = rootView.findViewById(id);
      if (currentDuration == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.seek;
      SeekBar seek = rootView.findViewById(id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titlebar;
      LinearLayout titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.total_duration;
      TextView totalDuration = rootView.findViewById(id);
      if (totalDuration == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException after all ten
      // views have been found.
      return new MusicPlayerBinding((RelativeLayout) rootView, albumArt, btnForward, btnPlay,
          btnRev, currentDuration, imageView, seek, title, titlebar, totalDuration);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
