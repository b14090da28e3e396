/*
 * Collects typed references to the views of the activity_create_conversation layout, whose root
 * must be a DrawerLayout. inflate creates the tree and passes its root to bind. bind finds every
 * public view except drawerLayout by id, in a fixed order, and stops at the first absent one with
 * an exception naming it. drawerLayout is the root itself, cast partway through the lookups. All
 * of the collected references go positionally into the private constructor, and the fields never
 * change after that.
 */
package com.ralnozo.bondle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.pchmn.materialchips.ChipsInput;

public final class ActivityCreateConversationBinding implements ViewBinding {
  /**
   * Same object as drawerLayout. getRoot returns it typed as DrawerLayout, so callers can use
   * drawer methods without casting.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ChipsInput chipsInput;

  /**
   * Unlike the root, this CoordinatorLayout is a descendant found by id beneath the DrawerLayout.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final CardView createConversationCardView;

  @NonNull
  public final ScrollView createConversationScrollView;

  @NonNull
  public final CustomFontTextView customDomain;

  @NonNull
  public final LinearLayout customDomainContainer;

  @NonNull
  public final EditText customDomainEmailPrefix;

  @NonNull
  public final CustomFontTextView customDomainEmailSuffix;

  @NonNull
  public final ImageView customDomainHelp;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final CustomFontTextView emailAddress;

  @NonNull
  public final LinearLayout emailAddressLayout;

  @NonNull
  public final EditText emailsInput;

  @NonNull
  public final CustomFontTextView getStarted;

  @NonNull
  public final CustomFontTextView inviteFriend;

  @NonNull
  public final CustomFontTextView inviteMessageInfo;

  @NonNull
  public final CustomFontTextView purpose;

  @NonNull
  public final EditText purposeEditText;

  @NonNull
  public final ConstraintLayout purposeLayout;

  @NonNull
  public final CustomFontTextView purposeLength;

  @NonNull
  public final AppCompatButton sendInvite;

  @NonNull
  public final CustomFontTextView subjectLength;

  @NonNull
  public final CustomFontTextView subjectTopic;

  @NonNull
  public final EditText subjectTopicEditText;

  @NonNull
  public final ConstraintLayout subjectTopicLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Assignment is purely positional. Many parameters share a type, such as the many
   * CustomFontTextView and EditText ones. Swapping two arguments in bind would still compile but
   * would wire the wrong views to fields.
   */
  private ActivityCreateConversationBinding(@NonNull DrawerLayout rootView,
      @NonNull ChipsInput chipsInput, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull CardView createConversationCardView,
      @NonNull ScrollView createConversationScrollView, @NonNull CustomFontTextView customDomain,
      @NonNull LinearLayout customDomainContainer, @NonNull EditText customDomainEmailPrefix,
      @NonNull CustomFontTextView customDomainEmailSuffix,
      @NonNull ImageView customDomainHelp, @NonNull DrawerLayout drawerLayout,
      @NonNull CustomFontTextView emailAddress, @NonNull LinearLayout emailAddressLayout,
      @NonNull EditText emailsInput, @NonNull CustomFontTextView getStarted,
      @NonNull CustomFontTextView inviteFriend, @NonNull CustomFontTextView inviteMessageInfo,
      @NonNull CustomFontTextView purpose, @NonNull EditText purposeEditText,
      @NonNull ConstraintLayout purposeLayout, @NonNull CustomFontTextView purposeLength,
      @NonNull AppCompatButton sendInvite, @NonNull CustomFontTextView subjectLength,
      @NonNull CustomFontTextView subjectTopic, @NonNull EditText subjectTopicEditText,
      @NonNull ConstraintLayout subjectTopicLayout, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chipsInput = chipsInput;
    this.coordinatorLayout = coordinatorLayout;
    this.createConversationCardView = createConversationCardView;
    this.createConversationScrollView = createConversationScrollView;
    this.customDomain = customDomain;
    this.customDomainContainer = customDomainContainer;
    this.customDomainEmailPrefix = customDomainEmailPrefix;
    this.customDomainEmailSuffix = customDomainEmailSuffix;
    this.customDomainHelp = customDomainHelp;
    this.drawerLayout = drawerLayout;
    this.emailAddress = emailAddress;
    this.emailAddressLayout = emailAddressLayout;
    this.emailsInput = emailsInput;
    this.getStarted = getStarted;
    this.inviteFriend = inviteFriend;
    this.inviteMessageInfo = inviteMessageInfo;
    this.purpose = purpose;
    this.purposeEditText = purposeEditText;
    this.purposeLayout = purposeLayout;
    this.purposeLength = purposeLength;
    this.sendInvite = sendInvite;
    this.subjectLength = subjectLength;
    this.subjectTopic = subjectTopic;
    this.subjectTopicEditText = subjectTopicEditText;
    this.subjectTopicLayout = subjectTopicLayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true, the parent must be
    // non-null, and the root is appended through addView.
    View root = inflater.inflate(R.layout.activity_create_conversation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike a binding that casts its root first, this method checks nine children before casting
   * the root. The order decides which error surfaces first.
   */
  @NonNull
  public static ActivityCreateConversationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that the first missing view can be reported.
    int id;
    // Any break leaves this block with id set to the view that was missing. Falling through to the
    // return requires every lookup to have found its view.
    missingId: {
      id = R.id.chips_input;
      // findViewById is generic, so the cast happens at this assignment. A view with this id but
      // of another class throws ClassCastException here, not the missing-view exception.
      ChipsInput chipsInput = rootView.findViewById(id);
      if (chipsInput == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = rootView.findViewById(id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      id = R.id.createConversationCardView;
      CardView createConversationCardView = rootView.findViewById(id);
      if (createConversationCardView == null) {
        break missingId;
      }

      id = R.id.createConversationScrollView;
      ScrollView createConversationScrollView = rootView.findViewById(id);
      if (createConversationScrollView == null) {
        break missingId;
      }

      id = R.id.customDomain;
      CustomFontTextView customDomain = rootView.findViewById(id);
      if (customDomain == null) {
        break missingId;
      }

      id = R.id.customDomainContainer;
      LinearLayout customDomainContainer = rootView.findViewById(id);
      if (customDomainContainer == null) {
        break missingId;
      }

      id = R.id.customDomainEmailPrefix;
      EditText customDomainEmailPrefix = rootView.findViewById(id);
      if (customDomainEmailPrefix == null) {
        break missingId;
      }

      id = R.id.customDomainEmailSuffix;
      CustomFontTextView customDomainEmailSuffix = rootView.findViewById(id);
      if (customDomainEmailSuffix == null) {
        break missingId;
      }

      // Ids in this layout mix snake_case (chips_input, custom_domain_help, emails_input) and
      // camelCase, while the fields are all camelCase. Search the layout by the id shown here, not
      // by the field name.
      id = R.id.custom_domain_help;
      ImageView customDomainHelp = rootView.findViewById(id);
      if (customDomainHelp == null) {
        break missingId;
      }

      // Because this cast sits after the first nine lookups, a missing earlier view is reported
      // before a root of the wrong type. A non-DrawerLayout root with all of those views present
      // fails here with ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.emailAddress;
      CustomFontTextView emailAddress = rootView.findViewById(id);
      if (emailAddress == null) {
        break missingId;
      }

      id = R.id.emailAddressLayout;
      LinearLayout emailAddressLayout = rootView.findViewById(id);
      if (emailAddressLayout == null) {
        break missingId;
      }

      // The view for emails_input is bound as a plain EditText. That type is also what callers see
      // through the emailsInput field.
      id = R.id.emails_input;
      EditText emailsInput = rootView.findViewById(id);
      if (emailsInput == null) {
        break missingId;
      }

      id = R.id.getStarted;
      CustomFontTextView getStarted = rootView.findViewById(id);
      if (getStarted == null) {
        break missingId;
      }

      id = R.id.inviteFriend;
      CustomFontTextView inviteFriend = rootView.findViewById(id);
      if (inviteFriend == null) {
        break missingId;
      }

      id = R.id.inviteMessageInfo;
      CustomFontTextView inviteMessageInfo = rootView.findViewById(id);
      if (inviteMessageInfo == null) {
        break missingId;
      }

      id = R.id.purpose;
      CustomFontTextView purpose = rootView.findViewById(id);
      if (purpose == null) {
        break missingId;
      }

      id = R.id.purposeEditText;
      EditText purposeEditText = rootView.findViewById(id);
      if (purposeEditText == null) {
        break missingId;
      }

      id = R.id.purposeLayout;
      ConstraintLayout purposeLayout = rootView.findViewById(id);
      if (purposeLayout == null) {
        break missingId;
      }

      id = R.id.purposeLength;
      CustomFontTextView purposeLength = rootView.findViewById(id);
      if (purposeLength == null) {
        break missingId;
      }

      id = R.id.sendInvite;
      AppCompatButton sendInvite = rootView.findViewById(id);
      if (sendInvite == null) {
        break missingId;
      }

      id = R.id.subjectLength;
      CustomFontTextView subjectLength = rootView.findViewById(id);
      if (subjectLength == null) {
        break missingId;
      }

      id = R.id.subjectTopic;
      CustomFontTextView subjectTopic = rootView.findViewById(id);
      if (subjectTopic == null) {
        break missingId;
      }

      id = R.id.subjectTopicEditText;
      EditText subjectTopicEditText = rootView.findViewById(id);
      if (subjectTopicEditText == null) {
        break missingId;
      }

      id = R.id.subjectTopicLayout;
      ConstraintLayout subjectTopicLayout = rootView.findViewById(id);
      if (subjectTopicLayout == null) {
        break missingId;
      }

      // The last lookup. Once the toolbar is found, every required view is present and
      // construction proceeds.
      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order exactly. The rootView cast repeats the
      // drawerLayout cast, so both refer to one object.
      return new ActivityCreateConversationBinding((DrawerLayout) rootView, chipsInput,
          coordinatorLayout, createConversationCardView, createConversationScrollView, customDomain,
          customDomainContainer, customDomainEmailPrefix, customDomainEmailSuffix, customDomainHelp,
          drawerLayout, emailAddress, emailAddressLayout, emailsInput, getStarted, inviteFriend,
          inviteMessageInfo, purpose, purposeEditText, purposeLayout, purposeLength, sendInvite,
          subjectLength, subjectTopic, subjectTopicEditText, subjectTopicLayout, toolbar);
    }
    // Worked case: with every view up to purposeLayout present but purposeLength missing, id holds
    // R.id.purposeLength. The message ends with a name of the form package:id/purposeLength, and
    // sendInvite through toolbar are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
