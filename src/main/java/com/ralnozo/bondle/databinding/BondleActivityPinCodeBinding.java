/*
 * Binds the bondle_activity_pin_code layout, whose ConstraintLayout root holds ten views: a
 * PinCodeRoundView, a KeyboardView, four TypefaceTextView, two ImageView and two LinearLayout. The
 * inflate overloads inflate the layout and pass its root to bind. Bind resolves the ten ids in a
 * fixed order and throws a NullPointerException naming the first one that is absent.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.github.omadahealth.lollipin.lib.views.KeyboardView;
import com.github.omadahealth.lollipin.lib.views.PinCodeRoundView;
import com.github.omadahealth.typefaceview.TypefaceTextView;

public final class BondleActivityPinCodeBinding implements ViewBinding {
  /**
   * The ConstraintLayout that bind received, returned by getRoot; it is cast, not found by id, so
   * it is never reported missing.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout linear;

  @NonNull
  public final ImageView pinCodeFingerprintImageview;

  @NonNull
  public final TypefaceTextView pinCodeFingerprintTextview;

  @NonNull
  public final TypefaceTextView pinCodeForgotTextview;

  @NonNull
  public final LinearLayout pinCodeGrayBar;

  @NonNull
  public final KeyboardView pinCodeKeyboardView;

  @NonNull
  public final ImageView pinCodeLogoImageview;

  @NonNull
  public final PinCodeRoundView pinCodeRoundView;

  @NonNull
  public final TypefaceTextView pinCodeStepTextview;

  @NonNull
  public final TypefaceTextView warning;

  /**
   * Called only from bind once all ten lookups have returned non-null views; it stores them
   * without touching the view hierarchy.
   */
  private BondleActivityPinCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout linear, @NonNull ImageView pinCodeFingerprintImageview,
      @NonNull TypefaceTextView pinCodeFingerprintTextview,
      @NonNull TypefaceTextView pinCodeForgotTextview, @NonNull LinearLayout pinCodeGrayBar,
      @NonNull KeyboardView pinCodeKeyboardView, @NonNull ImageView pinCodeLogoImageview,
      @NonNull PinCodeRoundView pinCodeRoundView, @NonNull TypefaceTextView pinCodeStepTextview,
      @NonNull TypefaceTextView warning) {
    this.rootView = rootView;
    this.linear = linear;
    this.pinCodeFingerprintImageview = pinCodeFingerprintImageview;
    this.pinCodeFingerprintTextview = pinCodeFingerprintTextview;
    this.pinCodeForgotTextview = pinCodeForgotTextview;
    this.pinCodeGrayBar = pinCodeGrayBar;
    this.pinCodeKeyboardView = pinCodeKeyboardView;
    this.pinCodeLogoImageview = pinCodeLogoImageview;
    this.pinCodeRoundView = pinCodeRoundView;
    this.pinCodeStepTextview = pinCodeStepTextview;
    this.warning = warning;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BondleActivityPinCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and addView is called here instead, so bind always
   * gets the layout root; with attachToParent true, a null parent throws a NullPointerException at
   * addView.
   */
  @NonNull
  public static BondleActivityPinCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.bondle_activity_pin_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also accepts a root inflated elsewhere if every id is in its subtree; lookups run from linear
   * to warning, so with both pin_code_logo_imageview and warning absent, only the logo id appears
   * in the message.
   */
  @NonNull
  public static BondleActivityPinCodeBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id left in "id" for the error message.
    int id;
    missingId: {
      id = R.id.linear;
      LinearLayout linear = rootView.findViewById(id);
      if (linear == null) {
        break missingId;
      }

      id = R.id.pin_code_fingerprint_imageview;
      ImageView pinCodeFingerprintImageview = rootView.findViewById(id);
      if (pinCodeFingerprintImageview == null) {
        break missingId;
      }

      id = R.id.pin_code_fingerprint_textview;
      TypefaceTextView pinCodeFingerprintTextview = rootView.findViewById(id);
      if (pinCodeFingerprintTextview == null) {
        break missingId;
      }

      id = R.id.pin_code_forgot_textview;
      TypefaceTextView pinCodeForgotTextview = rootView.findViewById(id);
      if (pinCodeForgotTextview == null) {
        break missingId;
      }

      id = R.id.pin_code_gray_bar;
      LinearLayout pinCodeGrayBar = rootView.findViewById(id);
      if (pinCodeGrayBar == null) {
        break missingId;
      }

      id = R.id.pin_code_keyboard_view;
      // KeyboardView here is the lollipin library's class; a view of another class at this id
      // fails the typed assignment with ClassCastException rather than the missing-view error.
      KeyboardView pinCodeKeyboardView = rootView.findViewById(id);
      if (pinCodeKeyboardView == null) {
        break missingId;
      }

      id = R.id.pin_code_logo_imageview;
      ImageView pinCodeLogoImageview = rootView.findViewById(id);
      if (pinCodeLogoImageview == null) {
        break missingId;
      }

      id = R.id.pin_code_round_view;
      PinCodeRoundView pinCodeRoundView = rootView.findViewById(id);
      if (pinCodeRoundView == null) {
        break missingId;
      }

      id = R.id.pin_code_step_textview;
      TypefaceTextView pinCodeStepTextview = rootView.findViewById(id);
      if (pinCodeStepTextview == null) {
        break missingId;
      }

      id = R.id.warning;
      TypefaceTextView warning = rootView.findViewById(id);
      if (warning == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after every lookup succeeds, so a root of another type
      // is caught here and not earlier.
      return new BondleActivityPinCodeBinding((ConstraintLayout) rootView, linear,
          pinCodeFingerprintImageview, pinCodeFingerprintTextview, pinCodeForgotTextview,
          pinCodeGrayBar, pinCodeKeyboardView, pinCodeLogoImageview, pinCodeRoundView,
          pinCodeStepTextview, warning);
    }
    // Runs only after a break; id still holds the unresolved resource, such as
    // R.id.pin_code_step_textview, and getResourceName supplies its package:id/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
