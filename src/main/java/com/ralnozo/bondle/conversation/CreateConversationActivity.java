/*
 * Builds the screen for starting a conversation: the user gives a topic, an optional purpose and a
 * set of invitee e-mail addresses, then sends one create request to the server. Each address is
 * typed into a text field, checked with a user lookup and turned into a chip. A chip listener
 * keeps the invitees list in step with the chips, and createConversation sends that list. Device
 * contacts with e-mail addresses are loaded on a background task and offered as chip suggestions.
 * Hints from BondleApp.briefUserDetailList appear in a popup while typing. A shared progress
 * dialog spans the whole send flow and is closed on each outcome.
 */
package com.ralnozo.bondle.conversation;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.databinding.ActivityCreateConversationBinding;
import com.ralnozo.bondle.model.BriefUserDetail;
import com.ralnozo.bondle.model.Contact;
import com.ralnozo.bondle.model.CreateConversationRequest;
import com.ralnozo.bondle.model.CreateConversationResponse;
import com.ralnozo.bondle.model.FindUsersResponse;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.orhanobut.logger.Logger;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.Chip;
import com.pchmn.materialchips.model.ChipInterface;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Network callbacks here are Retrofit enqueue callbacks, so they run on the main thread and can
 * touch the views and fields directly; only LoadContact.doInBackground runs off it.
 */
public class CreateConversationActivity extends BaseAppCompatActivity {
    public static final int CONTACT_CHOOSER_REQUEST = 123;
    /**
     * Columns that LoadContact reads from each contact e-mail row: display name, the address
     * itself (DATA) and the thumbnail URI. Indices are looked up by column name, so the order here
     * does not matter.
     */
    private static final String[] PROJECTION = { ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI };
    /**
     * Suggestion chips built on the background thread and handed to the chips input only in
     * onPostExecute.
     */
    private List<Chip> contacts;
    /**
     * Labels of the chips now in the input, kept in step by the chips listener and sent as the
     * request's e-mail addresses.
     */
    private List<String> invitees;
    private ActivityCreateConversationBinding binding;
    /**
     * Topic read by createConversation and checked again by sendCreateConversationRequest before
     * the network call.
     */
    private String newConversationName;
    /**
     * Non-cancelable progress dialog opened by sendInviteButtonPressed; every path that ends the
     * flow dismisses it.
     */
    private SweetAlertDialog processDialog;
    /**
     * Hint popup under the e-mail field, rebuilt on each qualifying keystroke and null until the
     * first one.
     */
    private android.widget.PopupWindow emailHintPopupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityCreateConversationBinding.inflate(LayoutInflater.from(this));
        setContentView(binding.getRoot());
        // Shared selection is cleared on entry and again in onBackPressed, so no selection from an
        // earlier screen carries over.
        BondleApp.selectedContacts = Collections.emptyList();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.start_a_conversation));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.primary));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Contacts load right away if access is already granted; otherwise they load only after
        // the user grants it. If access is denied, the chips input never gets a suggestion list.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            startLoadContactTask();
        } else {
            // Registered inside onCreate, which is early enough in the lifecycle for
            // registerForActivityResult to be allowed.
            ActivityResultLauncher<String> requestPermissionLauncher =
                    registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                        if (isGranted) {
                            startLoadContactTask();
                        }
                    });
            requestPermissionLauncher.launch(android.Manifest.permission.READ_CONTACTS);
        }

        // Created once and reused for each send attempt; it cannot be cancelled, so only the code
        // paths below can close it.
        processDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        processDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        processDialog.setTitleText(getString(R.string.processing));
        processDialog.setCancelable(false);

        // The custom-domain row depends on the current user, so it is set up at once when the user
        // is cached in memory, or after loadUser finds one.
        if (BondleApp.USER == null) {
            loadUser();
        } else {
            addB2eDomainSettings();
        }

        // Losing focus closes the hint popup. The first time the field gains focus, the form
        // scrolls down by 200 px after 200 ms.
        binding.emailsInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                hideEmailHintList();
            } else {
                if (shouldScrollToTop) {
                    new Handler().postDelayed(() -> binding.createConversationScrollView.scrollBy(0, 200), 200);
                }
                shouldScrollToTop = false;
            }
        });
        // Purpose counter shows the current length against a 255 limit. The watcher only displays
        // the count and does not cut the text.
        binding.purposeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setCount();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setCount();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                setCount();
            }

            // For example, typing "Hello" shows "5/255".
            void setCount() {
                final int length = binding.purposeEditText.getText().toString().length();
                binding.purposeLength.setText(String.format("%d/%d", length, 255));
            }
        });

        invitees = new ArrayList<>();
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Taps on the chips input's own text field are redirected to emailsInput, so all typing
        // passes through the watcher below.
        binding.chipsInput.getEditText().setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                binding.emailsInput.requestFocus();
            }
        });

        binding.emailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that is empty or only whitespace closes the hint popup instead of
                // searching.
                if (s.length() > 0 && s.toString().trim().length() > 0) {
                    displayEmailOptions(s.toString().trim());
                    // A trailing space or comma completes the typed address
                    if (s.charAt(s.length() - 1) == ' ' || s.charAt(s.length() - 1) == ',') {
                        String email = s.toString().trim().replace(",", "");
                        if (!Utils.isValidEmail(email)) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.please_enter_valid_email));
                        } else {

                            List<String> emails = new ArrayList<>();
                            emails.add(email);
                            // Asks the server which of the given addresses belong to app users;
                            // the answer decides which kind of chip is added.
                            RetrofitServiceFactory.getUserService().findUsers(emails)
                                    .enqueue(new Callback<FindUsersResponse>() {
                                        @Override
                                        public void onResponse(@NotNull Call<FindUsersResponse> c, @NotNull Response<FindUsersResponse> r) {
                                            Logger.d("Check users: " + r.isSuccessful());
                                            FindUsersResponse checkUsersResponse = r.body();
                                            if (r.isSuccessful() && checkUsersResponse != null) {
                                                // An address in the not-in-Bondle list gets a plain
                                                // chip. A non-empty in-Bondle list adds a chip with
                                                // the app icon. The input is cleared only when a
                                                // chip is added.
                                                if (checkUsersResponse.getUserEmailsNotInBondle().size() > 0) {
                                                    binding.chipsInput.addChip(email, email);
                                                    binding.emailsInput.setText("");
                                                }
                                                if (checkUsersResponse.getUserEmailsInBondle() != null && checkUsersResponse.getUserEmailsInBondle().size() > 0) {
                                                    binding.chipsInput.addChip(ContextCompat.getDrawable(CreateConversationActivity.this, R.drawable.bondle_icon), email, email);
                                                    binding.emailsInput.setText("");
                                                }
                                            } else {
                                                // A failed or empty reply adds no chip and leaves
                                                // the typed text in place.
                                                Logger.e("Check users", "Unable to check users");
                                            }
                                        }

                                        @Override
                                        public void onFailure(@NotNull Call<FindUsersResponse> c, @NotNull Throwable t) {
                                            // On a network failure the text stays in the field, so
                                            // the user can retry by typing another space or comma.
                                            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                                        }
                                    });
                        }
                    }
                } else { hideEmailHintList();}
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Chip labels are the source of invitees: each added chip appends its label, and each
        // removed chip removes one matching entry.
        binding.chipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipAdded(ChipInterface chipInterface, int i) {
                invitees.add(chipInterface.getLabel());
                displayHideChipsInput();
            }

            // The chips row is shown only while at least one invitee exists.
            public void displayHideChipsInput() {
                if(invitees.size() == 0) {
                    binding.chipsInput.setVisibility(View.GONE);
                } else {
                    binding.chipsInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onChipRemoved(ChipInterface chipInterface, int i) {
                // List.remove drops only the first equal label, so if two chips share a label,
                // removing one leaves the other in the list.
                invitees.remove(chipInterface.getLabel());
                displayHideChipsInput();
            }

            @Override
            public void onTextChanged(CharSequence text) {

            }
        });
        // Starts hidden because invitees is empty; the first added chip makes it visible.
        binding.chipsInput.setVisibility(View.GONE);
    }

    /**
     * Shows addresses from BondleApp.briefUserDetailList that match the query as a drop-down under
     * the e-mail field. Picking one fills the field and starts the same lookup as typing.
     */
    void displayEmailOptions(String query) {
        ArrayList<BriefUserDetail> userNameEmail = new ArrayList<>();
        for (BriefUserDetail userDetail: BondleApp.briefUserDetailList) {
            if (userDetail.matchOrContains(query)) {
                userNameEmail.add(userDetail);
            }
        }

        // Any earlier popup is closed first, so at most one is shown, and a query with no matches
        // leaves none.
        hideEmailHintList();
        if(userNameEmail.size() == 0) {
            return;
        }
        emailHintPopupMenu = new PopupWindow(this);
        ArrayAdapter<BriefUserDetail> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, userNameEmail);
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // For an ArrayAdapter the item id equals the position, so the id indexes userNameEmail
            // directly.
            BriefUserDetail userDetail = userNameEmail.get((int)id);
            binding.emailsInput.setText("");
            // The trailing space makes the text watcher treat the address as complete, which
            // triggers validation, lookup and chip creation.
            binding.emailsInput.setText(userDetail.email + " ");
        });
        // Set the UI for the menu
        emailHintPopupMenu.setWidth(binding.drawerLayout.getWidth() - 100);
        emailHintPopupMenu.setElevation(8f);
        emailHintPopupMenu.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bordered_back));
        // For example, 3 matches size the popup to its rows, while 7 matches fix it at 400 px and
        // the list scrolls.
        if (userNameEmail.size() < 5) {
            emailHintPopupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            emailHintPopupMenu.setHeight(400);
        }

        emailHintPopupMenu.setContentView(listView);
        // A non-focusable popup leaves focus and the keyboard on the e-mail field, so typing
        // continues while hints are shown.
        emailHintPopupMenu.setFocusable(false);
        emailHintPopupMenu.setOutsideTouchable(true);
        emailHintPopupMenu.showAsDropDown(binding.emailsInput);
    }

    /**
     * Safe to call before any popup exists, and when the popup is already closed.
     */
    void hideEmailHintList() {
        if (emailHintPopupMenu != null && emailHintPopupMenu.isShowing()) {
            emailHintPopupMenu.dismiss();
        }
    }

    /**
     * Read and cleared by the e-mail field's focus listener, so the scroll happens at most once
     * per activity instance.
     */
    private boolean shouldScrollToTop = true;

    private void addB2eDomainSettings() {
        String b2eDomain = BondleApp.USER.getB2eDomain();
        binding.customDomainContainer.setVisibility(View.GONE);
        if (b2eDomain != null && !b2eDomain.isEmpty() && Utils.isProUser()) {
            binding.customDomainContainer.setVisibility(View.VISIBLE);
            binding.customDomainEmailSuffix.setText(String.format("@%s", b2eDomain));
            binding.customDomainHelp.setOnClickListener((view) -> Utils.displayTooltip(CreateConversationActivity.this, view, getString(R.string.custom_email_hint_new_conversation)));
        }
    }

    /**
     * Uses the stored credentials first and fetches the profile from the server only when none are
     * stored. A fetched profile is saved back before the domain row is set up.
     */
    private void loadUser() {
        BondleApp.USER = BondleCredentialsManager.getUserDetails(this);
        if (BondleApp.USER == null) {
            RetrofitServiceFactory.getUserService().getUserProfile().enqueue(new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    if (response.isSuccessful()) {
                        BondleApp.USER = response.body();
                        if (response.body() != null) {
                            BondleCredentialsManager.updateUser(getApplicationContext(), BondleApp.USER);
                            addB2eDomainSettings();
                        }
                    }
                }

                // On failure the user stays unset and the domain row is not set up.
                @Override
                public void onFailure(Call<User> call, Throwable t) {
                }
            });
        } else {
            addB2eDomainSettings();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared selection after the default back handling, matching the reset in
        // onCreate.
        BondleApp.selectedContacts = Collections.emptyList();
    }

    /**
     * Same check that onCreate makes inline before loading contacts.
     */
    private boolean hasReadContactsPermission() {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Turns any address still sitting in the e-mail field into a chip before creating the
     * conversation. This way a typed address with no trailing space or comma is not lost.
     */
    public void sendInviteButtonPressed(View view) {
        processDialog.show();

        CharSequence emailsInputText = binding.emailsInput.getText();
        // An empty or whitespace-only field goes straight to createConversation with the current
        // invitees.
        if (emailsInputText != null && emailsInputText.length() > 0) {
            String inputText = emailsInputText.toString();
            if (inputText.trim().length() > 0) {
                String email = inputText.trim().replace(",", "");
                // An invalid address ends the flow here without creating anything, and closes the
                // dialog.
                if (!Utils.isValidEmail(email)) {
                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.please_enter_valid_email));
                    processDialog.dismiss();
                } else {
                    List<String> emails = new ArrayList<>();
                    emails.add(email);
                    RetrofitServiceFactory.getUserService().findUsers(emails)
                            .enqueue(new Callback<FindUsersResponse>() {
                                @Override
                                public void onResponse(@NotNull Call<FindUsersResponse> c, @NotNull Response<FindUsersResponse> response) {
                                    Logger.d("Check users: " + response.isSuccessful());
                                    // Unlike a network failure, an unsuccessful or empty reply is
                                    // only logged, and creation still goes ahead.
                                    if (response.isSuccessful()) {
                                        FindUsersResponse checkUsersResponse = response.body();
                                        if (checkUsersResponse != null) {
                                            if (checkUsersResponse.getUserEmailsNotInBondle().size() > 0) {
                                                binding.chipsInput.addChip(email, email);
                                                binding.emailsInput.setText("");
                                            }
                                            if (checkUsersResponse.getUserEmailsInBondle() != null && checkUsersResponse.getUserEmailsInBondle().size() > 0) {
                                                binding.chipsInput.addChip(ContextCompat.getDrawable(CreateConversationActivity.this, R.drawable.bondle_icon), email, email);
                                                binding.emailsInput.setText("");
                                            }
                                        } else {
                                            Logger.e("Check users", "No user data found");
                                        }
                                    } else {
                                        Logger.e("Check users", "Unable to check users");
                                    }
                                    // Runs after any chip was added, so an address confirmed here
                                    // can reach invitees through the chip listener before the
                                    // request is built.
                                    createConversation();
                                }

                                @Override
                                public void onFailure(@NotNull Call<FindUsersResponse> c, @NotNull Throwable t) {
                                    // A network failure stops the flow; no conversation is
                                    // created.
                                    Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                                    processDialog.dismiss();
                                }
                            });
                }
            } else {
                createConversation();
            }
        } else {
            createConversation();
        }
    }

    /**
     * Builds the request from the form. The topic is required: an empty one shows an error and
     * closes the dialog.
     */
    private void createConversation() {
        newConversationName = binding.subjectTopicEditText.getText().toString();
        if (!newConversationName.isEmpty()) {
            CreateConversationRequest request = new CreateConversationRequest();
            request.setTopic(newConversationName);
            request.setEmailAddresses(invitees);
            String suffix = binding.customDomainEmailPrefix.getText().toString();
            if (!suffix.isEmpty()) {
                request.setCustomB2eEmailPrefix(suffix);
            }
            request.setCustomB2eEmailPrefix(suffix);
            // Purpose is sent only when the user typed one.
            String purpose = binding.purposeEditText.getText().toString();
            if (!purpose.isEmpty()) {
                request.setPurpose(purpose);
            }
            sendCreateConversationRequest(request);
        } else {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.enter_con_name));
            processDialog.dismiss();
        }
    }

    private void sendCreateConversationRequest(CreateConversationRequest request) {

        // createConversation has already rejected an empty topic, so this check only matters for
        // other callers.
        if (TextUtils.isEmpty(newConversationName)) {
            Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.error_con_topic_empty));
            return;
        }

        createConversationAndInviteExternalUsers(request);
    }

    /**
     * One call creates the conversation and invites the listed addresses. A successful reply
     * closes the activity.
     */
    private void createConversationAndInviteExternalUsers(CreateConversationRequest request) {
        RetrofitServiceFactory.getConversationService().createAndInviteExternalUsers(
                request).enqueue(new Callback<CreateConversationResponse>() {
                    @Override
                    public void onResponse(@NotNull Call<CreateConversationResponse> call,
                                           @NotNull Response<CreateConversationResponse> response) {
                        try {
                            if (response.isSuccessful()) {
                                CreateConversationResponse conversationResponse = response.body();
                                // An empty body still reaches the dismiss and finish below, after
                                // the error message is shown.
                                if (conversationResponse != null) {
                                    // Subscribe to push notifications for the new conversation
                                    FirebaseMessaging.getInstance().subscribeToTopic(conversationResponse.getConversation().getId());
                                    Toast.makeText(CreateConversationActivity.this,R.string.con_created_successfully,Toast.LENGTH_LONG).show();
                                } else {
                                    Utils.showLongErrorMessage(binding.coordinatorLayout,
                                            getString(R.string.failed_creating_con));
                                }
                                processDialog.dismiss();
                                CreateConversationActivity.this.finish();
                            } else {
                                // A non-success reply is passed to Utils.handleError; the
                                // surrounding catch shows that it can throw IOException, which is
                                // reported on screen.
                                Utils.handleError(CreateConversationActivity.this, response);
                            }
                        } catch (IOException e) {
                            Utils.showLongErrorMessage(binding.coordinatorLayout,
                                    getString(R.string.error_creating_con) + e.getMessage());
                        }
                        // Runs for every onResponse path, so the dialog closes even when the
                        // activity stays open after an error.
                        processDialog.dismiss();
                    }

                    @Override
                    public void onFailure(@NotNull Call<CreateConversationResponse> call,
                                          @NotNull Throwable t) {
                        // On a transport failure the activity stays open with the form intact, so
                        // the user can press send again.
                        Utils.showLongErrorMessage(binding.coordinatorLayout, getString(R.string.failure_creating_con) + t.getMessage());
                        processDialog.dismiss();
                    }
                });
    }

    private void startLoadContactTask() {
        // Start loading contacts
        new LoadContact().execute();
    }

    /**
     * Reads every contact e-mail row off the main thread and builds one suggestion chip per
     * non-empty address.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Created only once; if the task ran again on the same activity, new rows would be
            // added to the existing ones.
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
            // try-with-resources closes the cursor. A failed query (null cursor or a provider
            // error) is caught by the outer catch and leaves the list as built so far.
            try (Cursor contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION, null, null, null)) {
                int nameIdx = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME);
                int idIdx = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                int avatarIdx = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI);
                while (contactsCursor.moveToNext()) {
                    String name = contactsCursor.getString(nameIdx);
                    String email = contactsCursor.getString(idIdx);
                    String avatar = contactsCursor.getString(avatarIdx);
                    if (!TextUtils.isEmpty(email)) {
                        Contact contact = new Contact();
                        // The Contact object gets a trimmed, lower-cased copy of the address,
                        // while the chip below keeps the address exactly as stored.
                        contact.setEmail(email.trim().toLowerCase());
                        if (!TextUtils.isEmpty(name)) {
                            contact.setName(name);
                        }
                        if (!TextUtils.isEmpty(avatar)) {
                            Bitmap avatarBitmap;
                            try {
                                // A thumbnail that fails to decode is only logged; the chip is
                                // still created with the thumbnail URI.
                                avatarBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(avatar));
                                contact.setAvatar(avatarBitmap);
                            } catch (IOException e) {
                                Logger.e("Avatar", e.getMessage(), e);
                            }
                            Chip c = new Chip(Uri.parse(avatar), email, name);
                            contacts.add(c);
                        } else {
                            Chip c = new Chip(email, name);
                            contacts.add(c);
                        }
                    }
                }
            } catch (Exception e) {
                String errorMessage = e.getMessage();
                if (errorMessage != null) {
                    Logger.e(errorMessage);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread after loading, and makes the collected chips the suggestion
            // source for the chips input.
            binding.chipsInput.setFilterableList(contacts);

        }
    }
}
