/*
 * Inflates the activity_settings layout and holds typed references to its sixteen looked-up child
 * views and its RelativeLayout root, plus a second field that points to that same root. The two
 * static inflate methods build the view tree and pass it to bind. bind is the only caller of the
 * private constructor; it checks each id in a fixed order and throws a NullPointerException naming
 * the first one it cannot find. A returned instance therefore has every field non-null.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;

public final class ActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CustomFontTextView customDomain;

  @NonNull
  public final ImageView customDomainHelp;

  @NonNull
  public final CustomFontTextView customDomainInfo;

  /**
   * Not looked up by id: bind assigns the root view itself here, so drawerLayout and getRoot
   * return the same object.
   */
  @NonNull
  public final RelativeLayout drawerLayout;

  @NonNull
  public final ImageView emailNotificationHelp;

  @NonNull
  public final SwitchCompat emailNotifications;

  @NonNull
  public final ImageView helpAppLock;

  @NonNull
  public final CustomFontTextView language;

  @NonNull
  public final AppCompatSpinner languageSpinner;

  @NonNull
  public final CustomFontTextView licenseTextView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView trackingHelp;

  @NonNull
  public final SwitchCompat userEnableAppLock;

  @NonNull
  public final LinearLayout userProfileButton;

  @NonNull
  public final SwitchCompat userTrackingSwitchOpt;

  @NonNull
  public final CustomFontTextView versionTextView;

  /**
   * Private so that every instance comes from bind with all lookups already checked.
   */
  private ActivitySettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomFontTextView customDomain,
      @NonNull ImageView customDomainHelp, @NonNull CustomFontTextView customDomainInfo,
      @NonNull RelativeLayout drawerLayout, @NonNull ImageView emailNotificationHelp,
      @NonNull SwitchCompat emailNotifications, @NonNull ImageView helpAppLock,
      @NonNull CustomFontTextView language, @NonNull AppCompatSpinner languageSpinner,
      @NonNull CustomFontTextView licenseTextView, @NonNull Toolbar toolbar,
      @NonNull ImageView trackingHelp, @NonNull SwitchCompat userEnableAppLock,
      @NonNull LinearLayout userProfileButton, @NonNull SwitchCompat userTrackingSwitchOpt,
      @NonNull CustomFontTextView versionTextView) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.customDomain = customDomain;
    this.customDomainHelp = customDomainHelp;
    this.customDomainInfo = customDomainInfo;
    this.drawerLayout = drawerLayout;
    this.emailNotificationHelp = emailNotificationHelp;
    this.emailNotifications = emailNotifications;
    this.helpAppLock = helpAppLock;
    this.language = language;
    this.languageSpinner = languageSpinner;
    this.licenseTextView = licenseTextView;
    this.toolbar = toolbar;
    this.trackingHelp = trackingHelp;
    this.userEnableAppLock = userEnableAppLock;
    this.userProfileButton = userProfileButton;
    this.userTrackingSwitchOpt = userTrackingSwitchOpt;
    this.versionTextView = versionTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so the root is returned detached and
    // without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. The parent only supplies layout params
    // here, and attaching happens below when requested.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup leaves id set to the id it was searching for and breaks out of this block,
    // which skips the constructor call and reaches the throw below.
    missingId: {
      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.customDomain;
      CustomFontTextView customDomain = rootView.findViewById(id);
      if (customDomain == null) {
        break missingId;
      }

      // Several layout ids use underscores, such as custom_domain_help, while their fields are
      // camel case, so searching the layout for a field name may not find the matching id.
      id = R.id.custom_domain_help;
      ImageView customDomainHelp = rootView.findViewById(id);
      if (customDomainHelp == null) {
        break missingId;
      }

      id = R.id.customDomainInfo;
      CustomFontTextView customDomainInfo = rootView.findViewById(id);
      if (customDomainInfo == null) {
        break missingId;
      }

      // The cast sits between lookups. If one of the first four ids is absent, the
      // NullPointerException wins. If they are all present and the root is not a RelativeLayout, a
      // ClassCastException is thrown before the remaining twelve ids are checked.
      RelativeLayout drawerLayout = (RelativeLayout) rootView;

      id = R.id.email_notification_help;
      ImageView emailNotificationHelp = rootView.findViewById(id);
      if (emailNotificationHelp == null) {
        break missingId;
      }

      id = R.id.email_notifications;
      SwitchCompat emailNotifications = rootView.findViewById(id);
      if (emailNotifications == null) {
        break missingId;
      }

      id = R.id.help_app_lock;
      ImageView helpAppLock = rootView.findViewById(id);
      if (helpAppLock == null) {
        break missingId;
      }

      id = R.id.language;
      CustomFontTextView language = rootView.findViewById(id);
      if (language == null) {
        break missingId;
      }

      id = R.id.languageSpinner;
      AppCompatSpinner languageSpinner = rootView.findViewById(id);
      if (languageSpinner == null) {
        break missingId;
      }

      id = R.id.license_text_view;
      CustomFontTextView licenseTextView = rootView.findViewById(id);
      if (licenseTextView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tracking_help;
      ImageView trackingHelp = rootView.findViewById(id);
      if (trackingHelp == null) {
        break missingId;
      }

      id = R.id.user_enable_app_lock;
      SwitchCompat userEnableAppLock = rootView.findViewById(id);
      if (userEnableAppLock == null) {
        break missingId;
      }

      id = R.id.user_profile_button;
      LinearLayout userProfileButton = rootView.findViewById(id);
      if (userProfileButton == null) {
        break missingId;
      }

      id = R.id.user_tracking_switch_opt;
      SwitchCompat userTrackingSwitchOpt = rootView.findViewById(id);
      if (userTrackingSwitchOpt == null) {
        break missingId;
      }

      id = R.id.version_text_view;
      CustomFontTextView versionTextView = rootView.findViewById(id);
      if (versionTextView == null) {
        break missingId;
      }

      // The root is cast again for the rootView field; by this point the earlier cast for
      // drawerLayout has already succeeded, so this one cannot fail.
      return new ActivitySettingsBinding((RelativeLayout) rootView, coordinatorLayout,
          customDomain, customDomainHelp, customDomainInfo, drawerLayout, emailNotificationHelp,
          emailNotifications, helpAppLock, language, languageSpinner, licenseTextView, toolbar,
          trackingHelp, userEnableAppLock, userProfileButton, userTrackingSwitchOpt,
          versionTextView);
    }
    // The message carries the full resource name, so a layout without the version text gives a
    // message ending with id/version_text_view rather than the field name versionTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
