/*
 * Lets the user pick people to add to a conversation by email and returns the chosen set to the
 * calling activity. Device contacts that have an email address are read in the background and
 * become the suggestion list of the chips input. Emails typed into a separate field are checked
 * against the server with findUsers before they become chips. Every chip added or removed updates
 * the invitees set. A tap on the add button first checks any email still typed, then looks up the
 * whole invitee set and finishes with the result extras. A NonBondlerEvent, posted on the EventBus
 * when a checked email is not a member, reveals the invite warning and message field while the
 * activity is between onStart and onStop.
 */
package com.ralnozo.bondle.conversation;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.NonBondlerEvent;
import com.ralnozo.bondle.model.BriefUserDetail;
import com.ralnozo.bondle.model.Contact;
import com.ralnozo.bondle.model.FindUsersResponse;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;
import com.google.firebase.crashlytics.internal.Logger;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.Chip;
import com.pchmn.materialchips.model.ChipInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListContactsActivity extends BaseAppCompatActivity {
    /**
     * Queried against the Email data table, which returns one row per email address, so a contact
     * with two addresses yields two rows and two suggestion chips.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Email.DATA1,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };
    /**
     * Replaced with a new list each time LoadContact starts, filled on the background thread, and
     * handed to chipsInput as its suggestion list in onPostExecute.
     */
    private List<Chip> contacts;
    ChipsInput chipsInput;
    CoordinatorLayout coordinatorLayout;
    /**
     * Holds the suggestion popup currently shown, if any; displayEmailOptions closes it through
     * hideEmailHintList before building a replacement.
     */
    private PopupWindow emailHintPopupMenu;
    /**
     * Made visible by onNonBondlerEvent once a checked email turns out not to belong to a member.
     */
    private CustomFontTextView emailInviteWarning;
    private EditText inviteMessageEditText;
    // Using a HashSet guarantees unique entry in invitees Set
    private Set<String> invitees;
    /**
     * Read from the "createConversationOrigin" extra; when true the invite message field is never
     * shown and no inviteMessage extra is returned.
     */
    private boolean createConversationParent = false;
    EditText emailsInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_contacts);
        Button addToConversation = findViewById(R.id.addToConversationButton);
        chipsInput = findViewById(R.id.chips_input);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        emailInviteWarning = findViewById(R.id.email_invite_warning);
        inviteMessageEditText = findViewById(R.id.invite_message_edit_text);
        emailsInput = findViewById(R.id.emails_input);

        createConversationParent = getIntent().getBooleanExtra("createConversationOrigin", false);
        // With permission already granted, contacts load at once; otherwise permission is
        // requested and contacts load only on grant. A denial leaves the suggestion list empty,
        // but typed emails still work. The launcher is registered inside onCreate, before the
        // activity starts, as the Activity Result API requires.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED) {
            startLoadContactTask();
        } else {
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    startLoadContactTask();
                }
            }).launch(Manifest.permission.READ_CONTACTS);
        }

        // Created before the chip listener below is attached, and that listener is the only code
        // that changes it.
        invitees = new HashSet<>();
        // Keeps the soft keyboard open on entry so the user can start typing an email at once.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        addToConversation.setOnClickListener(this::addContactsToConversation);

        // Focus on the chips field is passed to emailsInput, so typed text always lands in the
        // separate email field that the TextWatcher below watches.
        chipsInput.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                emailsInput.requestFocus();
            }
        });

        chipsInput.getEditText().setImeOptions(65535);
        chipsInput.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                emailsInput.requestFocus();
            }
        });

        chipsInput.getEditText().setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        Editable text = chipsInput.getEditText().getText();
                        if (text != null) {
                            if (text.length() > 0 && text.toString().trim().length() > 0) {
                                String email = text.toString().trim().replace(",", "");
                                List<String> chatUserEmails = new ArrayList<>();
                                chatUserEmails.add(email);
                                // The lookup runs asynchronously; Retrofit on Android delivers
                                // these callbacks on the main thread, so the chip and text updates
                                // inside them touch views safely.
                                RetrofitServiceFactory.getUserService().findUsers(chatUserEmails).enqueue(new Callback<FindUsersResponse>() {
                                    @Override
                                    public void onResponse(Call<FindUsersResponse> call, Response<FindUsersResponse> response) {
                                        Logger.getLogger().d("Result: " + response.isSuccessful());
                                        if (response.isSuccessful()) {
                                            // Non-member emails get a plain chip; members get a
                                            // chip with the Bondle icon.
                                            if (response.body().getUserEmailsNotInBondle().size() > 0) {
                                                chipsInput.addChip(email, email);
                                                emailsInput.setText("");
                                                // Received by onNonBondlerEvent only while the
                                                // activity is registered between onStart and onStop.
                                                EventBus.getDefault().post(new NonBondlerEvent());
                                            }

                                            // Only this list is null-checked; a member email gets
                                            // the chip with the icon and clears the typed text.
                                            if (response.body().getUserEmailsInBondle() != null && !response.body().getUserEmailsInBondle().isEmpty()) {
                                                chipsInput.addChip(
                                                        ContextCompat.getDrawable(ListContactsActivity.this, R.drawable.bondle_icon),
                                                        email,
                                                        email
                                                );
                                                emailsInput.setText("");
                                            }
                                        } else {
                                            Logger.getLogger().e("Unable to check users");
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<FindUsersResponse> call, Throwable t) {
                                        // The failure message is built from the string resource
                                        // followed directly by the throwable's message.
                                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                                    }
                                });
                            }
                        }
                        return true;
                    default:
                        break;
                }
            }

            return false;
        });
        emailsInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            /*Intentionally not implemented*/
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text falls through to the else branch and closes the
                // suggestion popup.
                if (s.length() > 0 && s.toString().trim().length() > 0) {

                    // Suggestions are rebuilt on every change, so the popup follows each
                    // keystroke.
                    displayEmailOptions(s.toString().trim());

                    // A trailing space, comma or newline completes the typed email
                    if ((s.charAt(s.length() - 1) == ' ') || (s.charAt(s.length() - 1) == ',') || (s.charAt(s.length() - 1) == '\n')) {
                        String email = s.toString().trim().replace(",", "").replace("\n", "");
                        List<String> chatUserEmails = new ArrayList<>();
                        chatUserEmails.add(email);
                        RetrofitServiceFactory.getUserService().findUsers(chatUserEmails).enqueue(new Callback<FindUsersResponse>() {
                            @Override
                            public void onResponse(Call<FindUsersResponse> call, Response<FindUsersResponse> response) {
                                Logger.getLogger().d("Result: " + response.isSuccessful());
                                if (response.isSuccessful()) {
                                    if (response.body().getUserEmailsNotInBondle().size() > 0) {
                                        chipsInput.addChip(email, email);
                                        emailsInput.setText("");
                                        EventBus.getDefault().post(new NonBondlerEvent());
                                    }

                                    if (response.body().getUserEmailsInBondle() != null && !response.body().getUserEmailsInBondle().isEmpty()) {
                                        chipsInput.addChip(
                                                ContextCompat.getDrawable(ListContactsActivity.this, R.drawable.bondle_icon),
                                                email,
                                                email
                                        );
                                        emailsInput.setText("");
                                    }
                                } else {
                                    Logger.getLogger().e("Unable to check users");
                                }

                            }

                            @Override
                            public void onFailure(Call<FindUsersResponse> call, Throwable t) {
                                Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                            }
                        });
                    }
                } else {
                    // Also reached after a chip is accepted and the field is cleared with
                    // setText("").
                    hideEmailHintList();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                /*Intentionally not implemented*/
            }
        });

        chipsInput.addChipsListener(new ChipsInput.ChipsListener() {
            @Override
            public void onChipAdded(ChipInterface chipInterface, int i) {
                // The set ignores a second add of the same label, so the same email appears once
                // in the returned list.
                invitees.add(chipInterface.getLabel());
                displayHideChipsInput();
            }

            @Override
            public void onChipRemoved(ChipInterface chipInterface, int i) {
                invitees.remove(chipInterface.getLabel());
                displayHideChipsInput();
            }

            @Override
            public void onTextChanged(CharSequence charSequence) {
                /*Intentionally not implemented*/
            }

            // Only ever makes the chips input visible once an invitee exists; removing the last
            // chip does not hide it again.
            public void displayHideChipsInput() {
                if (invitees.size() != 0) {
                    chipsInput.setVisibility(View.VISIBLE);
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.menu_add_participants));
        // Display back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Load the contact and avoid ANR.
    private void startLoadContactTask() {
        (new LoadContact()).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only while the activity is started; an event posted after onStop
        // reaches no handler here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode lets the handler change view visibility even if the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNonBondlerEvent(NonBondlerEvent event) {
        emailInviteWarning.setVisibility(View.VISIBLE);
        if (!createConversationParent) {
            inviteMessageEditText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the entries of BondleApp.briefUserDetailList whose matchOrContains accepts the typed
     * text and shows them in a fresh popup under emailsInput. With no match the old popup is
     * closed and nothing new is shown.
     */
    void displayEmailOptions(String emailFields) {
        ArrayList<BriefUserDetail> briefUserDetails = new ArrayList<>();
        for (BriefUserDetail user : BondleApp.briefUserDetailList) {
            if (user.matchOrContains(emailFields)) {
                briefUserDetails.add(user);
            }

        }

        hideEmailHintList();

        // Nothing to suggest
        if (briefUserDetails.size() == 0) {
            return;
        }

        emailHintPopupMenu = new PopupWindow(this);
        ArrayAdapter<BriefUserDetail> emailHintArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, briefUserDetails);
        ListView listView = new ListView(this);
        listView.setAdapter(emailHintArrayAdapter);


        // This local variable hides the field of the same name but finds the same view by the same
        // id.
        EditText emailsInput = findViewById(R.id.emails_input);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // ArrayAdapter reports each item's position as its id, so the id indexes the filtered
            // list directly.
            BriefUserDetail b = briefUserDetails.get((int) id);
            emailsInput.setText("");
            emailsInput.setText(b.email + " ");
        });

        // The popup is 100 pixels narrower than drawer_layout, so that view must exist in this
        // layout and be measured before the first suggestion is shown.
        emailHintPopupMenu.setWidth(findViewById(R.id.drawer_layout).getWidth() - 100);
        emailHintPopupMenu.setElevation(8.0f);
        emailHintPopupMenu.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bordered_back));
        // Fewer than five matches wrap their content. Five or more use a fixed 500-pixel height
        // and scroll, so 3 matches wrap while 7 get 500.
        if (briefUserDetails.size() < 5) {
            emailHintPopupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            emailHintPopupMenu.setHeight(500);
        }
        emailHintPopupMenu.setContentView(listView);
        // Not focusable, so keystrokes keep going to emailsInput while the popup is open; a touch
        // outside dismisses it.
        emailHintPopupMenu.setFocusable(false);
        emailHintPopupMenu.setOutsideTouchable(true);
        emailHintPopupMenu.showAsDropDown(emailsInput);
    }

    void hideEmailHintList() {
        if (emailHintPopupMenu != null && emailHintPopupMenu.isShowing()) {
            emailHintPopupMenu.dismiss();
        }
    }

    /**
     * Any text still in emailsInput is first checked and turned into a chip, then addParticipants
     * runs. A successful or unsuccessful response both lead to addParticipants, but a network
     * failure only shows an error and the activity stays open. Blank or empty text goes straight
     * to addParticipants. Unlike the key and watcher paths, this path posts no NonBondlerEvent.
     */
    public void addContactsToConversation(View view) {
        String emailsFromInput = emailsInput.getText().toString();

        if (!emailsFromInput.isEmpty()) {
            if (emailsFromInput.trim().length() > 0) {
                String email = emailsFromInput.trim().replace(",", "");
                List<String> emails = new ArrayList<>();
                emails.add(email);
                RetrofitServiceFactory.getUserService().findUsers(emails).enqueue(new Callback<FindUsersResponse>() {
                    @Override
                    public void onResponse(Call<FindUsersResponse> call, Response<FindUsersResponse> response) {
                        Logger.getLogger().d("Result: " + response.isSuccessful());
                        if (response.isSuccessful()) {
                            if (response.body().getUserEmailsNotInBondle().size() > 0) {
                                chipsInput.addChip(email, email);
                                emailsInput.setText("");
                            }
                            if (response.body().getUserEmailsInBondle() != null && !response.body().getUserEmailsInBondle().isEmpty()) {
                                chipsInput.addChip(
                                        ContextCompat.getDrawable(ListContactsActivity.this, R.drawable.bondle_icon),
                                        email,
                                        email
                                );
                                emailsInput.setText("");
                            }
                        } else {
                            Logger.getLogger().e("Unable to check users");
                        }
                        // Continue once the typed email has been checked
                        addParticipants();
                        return;
                    }

                    @Override
                    public void onFailure(Call<FindUsersResponse> call, Throwable t) {
                        Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                    }
                });
            } else {
                addParticipants();
                return;
            }
        } else {
            addParticipants();
            return;
        }

    }

    /**
     * With no invitees nothing happens and the activity stays open. Otherwise all invitees are
     * looked up together. On success the activity finishes with RESULT_OK and the extras
     * selectedEmails, hasNonBondler and, when allowed, inviteMessage. An error response is handed
     * to Utils.handleError.
     */
    public void addParticipants() {
        // Copied before the asynchronous call, so the emails sent and the array returned stay the
        // same even if chips change while the lookup is pending.
        List<String> selectedEmails = new ArrayList<>(invitees);

        if (!invitees.isEmpty()) {
            RetrofitServiceFactory.getUserService().findUsers(selectedEmails).enqueue(new Callback<FindUsersResponse>() {
                @Override
                public void onResponse(Call<FindUsersResponse> call, Response<FindUsersResponse> response) {
                    Logger.getLogger().d("Result: " + response.isSuccessful());
                    if (response.isSuccessful()) {
                        // hasNonBondler follows this lookup over the whole invitee set, so a
                        // non-member email removed earlier in the session no longer counts.
                        boolean hasNonBondler = response.body().getUserEmailsNotInBondle().size() > 0;
                        Logger.getLogger().d("Body: " + response.body().toString());
                        Intent intent = new Intent();
                        intent.putExtra("selectedEmails", selectedEmails.toArray(new String[0]));
                        intent.putExtra("hasNonBondler", hasNonBondler);
                        // Invite message is only sent when not creating a new conversation
                        if (!createConversationParent && inviteMessageEditText.getText() != null) {
                            intent.putExtra("inviteMessage", inviteMessageEditText.getText().toString());
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        try {
                            // Reading the error body can throw IOException, which is only logged,
                            // so the user stays on the screen.
                            Utils.handleError(ListContactsActivity.this, response.errorBody().string());
                        } catch (IOException e) {
                            Logger.getLogger().e("Unable to check users");
                        }
                    }

                }

                @Override
                public void onFailure(Call<FindUsersResponse> call, Throwable t) {
                    Utils.showLongErrorMessage(coordinatorLayout, getString(R.string.error_when_checking_users) + t.getMessage());
                }
            });
        }
    }

    /**
     * A non-cancelable progress dialog covers the screen from onPreExecute until onPostExecute
     * hands the collected chips to chipsInput, so the suggestions cannot be used half-loaded.
     */
    class LoadContact extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            contacts = new ArrayList<>();
            progressDialog = new ProgressDialog(ListContactsActivity.this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            ContentResolver cr = getContentResolver();

            // Try-with-resources closes the cursor even when reading throws, and a null cursor is
            // skipped, leaving the list empty.
            try (Cursor emailCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION,
                    null,
                    null, null)) {
                if (emailCursor != null) {
                    // Column indices are looked up once before the loop rather than for every row.
                    int contactName = emailCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int contactEmail = emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1);
                    int contactPhoto = emailCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
                    while (emailCursor.moveToNext()) {
                        String name = emailCursor.getString(contactName);
                        String email = emailCursor.getString(contactEmail);
                        String photoUriString = emailCursor.getString(contactPhoto);
                        // Rows without an email are skipped, so a contact that has only a phone
                        // number never becomes a suggestion.
                        if (!TextUtils.isEmpty(email)) {
                            Contact contact = new Contact();
                            contact.setEmail(email.trim().toLowerCase());

                            if (!TextUtils.isEmpty(name)) {
                                contact.setName(name);
                            }

                            if (!TextUtils.isEmpty(photoUriString)) {
                                try {
                                    // A thumbnail that cannot be read is only logged, and the chip
                                    // is still added with its photo URI.
                                    contact.setAvatar(MediaStore.Images.Media.getBitmap(cr, Uri.parse(photoUriString)));
                                } catch (IOException e) {
                                    Logger.getLogger().e("Avatar", e);
                                }

                                Chip contactChip = new Chip(Uri.parse(photoUriString), email, name);
                                contacts.add(contactChip);
                            } else {
                                // Without a thumbnail URI the chip carries only the email and the
                                // name.
                                Chip contactChip = new Chip(email, name);
                                contacts.add(contactChip);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop early; the chips collected so far are still handed
                // to chipsInput in onPostExecute.
                Logger.getLogger().e("Contacts", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the main thread after the background read, so chipsInput only receives the
            // list once it is complete.
            chipsInput.setFilterableList(contacts);
            progressDialog.dismiss();
        }
    }
}
