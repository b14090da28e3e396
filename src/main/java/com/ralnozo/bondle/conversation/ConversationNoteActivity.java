/*
 * Shows the notes attached to one conversation and lets the user search, add, edit and delete
 * them, with every change made through ConversationService calls that Retrofit runs
 * asynchronously. onCreate works out the conversation id, enables or disables the note input, and
 * calls populateNotes, which fetches the list and installs a new adapter. Later refreshes after an
 * add, edit, delete or search go through displayNotes, which refills the existing adapter instead.
 * Tapping a row opens an edit/delete popup only for notes created by the signed-in user, and each
 * change is followed by a full list fetch. Web socket events trigger a reload only between onStart
 * and onStop, while the activity is registered on the EventBus.
 */
package com.ralnozo.bondle.conversation;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ActivityNotesBinding;
import com.ralnozo.bondle.databinding.ConversationNotesListItemBinding;
import com.ralnozo.bondle.model.AddConversationNoteRequest;
import com.ralnozo.bondle.model.ConversationNote;
import com.ralnozo.bondle.model.UpdateConversationNoteRequest;
import com.ralnozo.bondle.service.ConversationService;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.BondleCredentialsManager;
import com.ralnozo.bondle.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing OnItemClickListener lets both populateNotes and displayNotes register the activity
 * itself as the list's row click handler, which leads to showMoreMenu.
 */
public class ConversationNoteActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Set only through setClosed. onCreate reads it once to set up the input area, while addNote
     * checks it again on every click.
     */
    private boolean closed;

    /**
     * The key for every listNotes, searchNotes and addNote call. It is assigned in onCreate before
     * any of them can run.
     */
    String conversationId;

    /**
     * Null until the first list result arrives. populateNotes replaces it on every successful load
     * and displayNotes refills it in place. showEditNoteDialog and showMoreMenu look up notes in
     * it by row position.
     */
    private ConversationNoteAdapter conversationNoteAdapter;

    /**
     * Holds only the latest search started while typing, so the next keystroke can cancel it.
     * Searches started by submitting the query are not stored here.
     */
    private Call<List<ConversationNote>> searchCall;

    ActivityNotesBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNotesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The method reference works because addNote takes the clicked View, matching
        // View.OnClickListener.
        binding.addNoteButton.setOnClickListener(this::addNote);
        final Intent intent = getIntent();
        // An intent that carries an action supplies the id in the "conversation_id" extra. A
        // launch without an action falls back to the globally selected conversation.
        // SELECTED_CONVERSATION is still read below in both cases.
        if (intent.getAction() != null) {
            conversationId = intent.getStringExtra("conversation_id");
        } else {
            conversationId = BondleApp.SELECTED_CONVERSATION.getId();
        }

        // The note group and button stay visible and enabled only when closed is false here.
        if (closed) {
            binding.noteGroup.setVisibility(View.GONE);
            binding.addNoteButton.setClickable(false);
            binding.addNoteButton.setEnabled(false);
        } else {
            binding.noteGroup.setVisibility(View.VISIBLE);
            binding.addNoteButton.setClickable(true);
            binding.addNoteButton.setEnabled(true);
        }

        // This check can only hide the input, never show it again. The input stays available only
        // when closed is false and the selected conversation is open.
        if (!BondleApp.SELECTED_CONVERSATION.getOpen()) {
            binding.noteGroup.setVisibility(View.GONE);
            binding.addNoteButton.setClickable(false);
            binding.addNoteButton.setEnabled(false);
        }
        // The fetch is asynchronous, so the blocking progress dialog appears while the toolbar is
        // still being set up below. The list is filled when the callback runs.
        populateNotes();
        setSupportActionBar(binding.toolbar);
        final ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Starts listening on messages as soon as the activity is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        // The register/unregister pair in onStart and onStop means events posted while the
        // activity is stopped are never delivered. onStart does not reload the list by itself.
        EventBus.getDefault().register(this);
    }

    /**
     * Stops listening on messages as soon as the activity is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Listens on messages received and reloads the
     * conversation notes for any event received.
     *
     * @param webSocketEvent received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final WebSocketEvent webSocketEvent) {
        // The event's content is not examined. Each event starts a full reload with its own
        // blocking progress dialog and a new adapter.
        populateNotes();
    }

    /**
     * Inflates the options menu containing the search icon.
     *
     * @param menu to inflate the items into.
     * @return always true so the menu is displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_search item that onOptionsItemSelected reacts to.
        getMenuInflater().inflate(R.menu.conversation_note_activity_menu, menu);
        return true;
    }

    /**
     * Sets up the search view when the search item is selected, searching the notes
     * as the query is typed or submitted.
     * @param item MenuItem selected for the options.
     * @return the result of the parent class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The SearchView is wired up when the search item is selected, not when the menu is
        // created. Each tap on the item therefore replaces the query listener.
        if (item.getItemId() == R.id.action_search) {
            final ConversationService conversationService = RetrofitServiceFactory.getConversationService();
            SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView =
                    (SearchView) item.getActionView();
            // Links the view to this activity's searchable configuration from the SearchManager.
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // A submitted query starts its own call that is neither kept in searchCall nor
                    // cancelled by later typing. Its successful result is shown through
                    // displayNotes, and failures are ignored.
                    if (!TextUtils.isEmpty(query)) {
                        conversationService.searchNotes(conversationId, query).enqueue(new Callback<List<ConversationNote>>() {
                            @Override
                            public void onResponse(Call<List<ConversationNote>> call, Response<List<ConversationNote>> response) {
                                if (response.isSuccessful()) {
                                    displayNotes(response.body());
                                }
                            }

                            @Override
                            public void onFailure(Call<List<ConversationNote>> call, Throwable t) {
                                //Nothing to do.
                            }
                        });
                    }
                    // Returning false leaves the default submit handling to the SearchView.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Cancelling the previous call keeps a slow earlier result from overwriting a
                    // newer one. Retrofit reports a cancelled call to onFailure, which is ignored
                    // here.
                    if (searchCall != null) {
                        searchCall.cancel();
                    }
                    // Example: typing "a" then "ab" cancels the "a" call and starts "ab". Deleting
                    // back to an empty query cancels that call and falls through to populateNotes
                    // below.
                    if (!TextUtils.isEmpty(newText)) {
                        searchCall = conversationService.searchNotes(conversationId, newText);
                        searchCall.enqueue(new Callback<List<ConversationNote>>() {
                            @Override
                            public void onResponse(Call<List<ConversationNote>> call, Response<List<ConversationNote>> response) {
                                if (response.isSuccessful()) {
                                    displayNotes(response.body());
                                }
                            }

                            @Override
                            public void onFailure(Call<List<ConversationNote>> call, Throwable t) {
                                //Nothing to do
                            }
                        });
                    } else {
                        // An empty query restores the full list. This shows a progress dialog and
                        // replaces the adapter.
                        populateNotes();
                    }
                    return false;
                }
            });
            // Utils sets the colour of the SearchView's text cursor.
            Utils.setSearchViewCursorColor(this, searchView);
        }
        // The item is not consumed here, so the superclass result decides whether other handlers
        // also see it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the typed note to the conversation, unless it is closed, showing a progress dialog
     * and reloading the notes afterwards.
     * @param view the clicked add note button.
     */
    public void addNote(View view) {
        // Because closed is checked on every click, calling setClosed(true) later still blocks
        // adding even if the button is enabled.
        if (!closed) {
            final String note = binding.noteTypingEditText.getText().toString();
            // An empty text does nothing at all: no request is sent and no message is shown.
            if (!TextUtils.isEmpty(note)) {
                final ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                // The dialog cannot be cancelled, so it blocks the screen until a callback
                // dismisses it. Each exit path below dismisses it: a failed add, a rejected add,
                // and the success, error or failure of the follow-up list fetch.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The conversation id goes into both the service path argument and the request
                // body.
                conversationService.addNote(conversationId, new AddConversationNoteRequest(conversationId, note)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // After a successful add the whole list is fetched again rather than
                            // the note being inserted locally. Order and dates therefore come from
                            // the server's data.
                            conversationService.listNotes(conversationId).enqueue(new Callback<List<ConversationNote>>() {
                                @Override
                                public void onResponse(Call<List<ConversationNote>> call, Response<List<ConversationNote>> response) {
                                    if (response.isSuccessful()) {
                                        displayNotes(response.body());
                                        // The typed text is cleared once the list has been
                                        // refreshed.
                                        binding.noteTypingEditText.setText("");
                                    } else {
                                        try {
                                            // Utils.handleError may throw IOException. In that
                                            // case a long error message is built from the string
                                            // resource plus the exception text.
                                            Utils.handleError(ConversationNoteActivity.this, response);
                                        } catch (IOException e) {
                                            Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_fetching_con_notes) + e.getMessage());
                                        }
                                    }
                                    // Dismissed after either branch, so the dialog closes whether
                                    // or not the refreshed list arrived.
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFailure(Call<List<ConversationNote>> call, Throwable t) {
                                    Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_fetching_con_notes) + t.getMessage());
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            try {
                                Utils.handleError(ConversationNoteActivity.this, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_adding_con_note) + e.getMessage());
                            }
                            progressDialog.dismiss();
                        }
                        // The keyboard is hidden after any HTTP response, even an error, and
                        // before the follow-up list fetch has finished. It is not hidden on a
                        // transport failure.
                        Utils.hideKeyboard(binding.noteTypingEditText, ConversationNoteActivity.this);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // On a transport failure the typed text stays in the field, so the user
                        // can retry.
                        Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_adding_con_note) + t.getMessage());
                        progressDialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Sets whether the conversation is closed.
     * @param closed the boolean value for closed.
     */
    public void setClosed(final boolean closed) {
        this.closed = closed;
    }

    /**
     * The action to perform when there is back arrow pressed
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses onBackPressed, so the toolbar arrow and the device back button both
        // just finish the activity.
        onBackPressed();
        return true;
    }

    /**
     * The action to perform when device back button is pressed
     */
    @Override
    public void onBackPressed() {
        // finish is called directly instead of super.onBackPressed.
        ConversationNoteActivity.this.finish();
    }

    /**
     * Modifies the note adapter and field accordingly.
     *
     * @param notes to be displayed.
     */
    final void displayNotes(final List<ConversationNote> notes) {
        // An adapter is created here if populateNotes has not created one yet. A
        // null list is shown as empty, because the adapter's addAll ignores null.
        if (conversationNoteAdapter == null) {
            conversationNoteAdapter = new ConversationNoteAdapter(null);
            binding.list.setAdapter(conversationNoteAdapter);
            binding.list.setOnItemClickListener(this);
        }
        // A null or empty result shows the empty-state text. A null list still reaches addAll
        // below, which ignores it.
        if (notes == null || notes.isEmpty()) {
            binding.empty.setText(getString(R.string.no_conversation_notes));
            binding.empty.setVisibility(View.VISIBLE);
        } else {
            // Sorts the response list in place into the reverse of ConversationNote's natural
            // order, so the type must be Comparable. Example: if compareTo orders the notes a, b,
            // c, they are shown as c, b, a.
            Collections.sort(notes, Collections.reverseOrder());
            binding.empty.setText("");
            binding.empty.setVisibility(View.GONE);
        }
        // Clearing and refilling the same adapter keeps the list's adapter and click listener in
        // place. Only populateNotes swaps the adapter.
        conversationNoteAdapter.clear();
        conversationNoteAdapter.addAll(notes);
        conversationNoteAdapter.notifyDataSetChanged();
        // For an empty list getCount() - 1 is -1. setSelectionAfterHeaderView on the next line
        // then moves the selection to the first item after any header view.
        binding.list.setSelection(conversationNoteAdapter.getCount() - 1);
        binding.list.setSelectionAfterHeaderView();
    }

    /**
     * Loads the notes of the conversation and sets them on a new adapter for the list.
     */
    private void populateNotes() {
        // Each call creates its own non-cancellable dialog. Two overlapping reloads, for example
        // from rapid socket events, each show and dismiss their own dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Kept so the anonymous callback can hand the activity to Utils.handleError.
        final ConversationNoteActivity activity = this;
        RetrofitServiceFactory.getConversationService().listNotes(conversationId).enqueue(new Callback<List<ConversationNote>>() {
            @Override
            public void onResponse(final Call<List<ConversationNote>> call, final Response<List<ConversationNote>> response) {
                if (response.isSuccessful()) {
                    final List<ConversationNote> conversationNotes = response.body();
                    if (conversationNotes == null || conversationNotes.isEmpty()) {
                        binding.empty.setText(getString(R.string.no_conversation_notes));
                        binding.empty.setVisibility(View.VISIBLE);
                    } else {
                        // Uses the same in-place reverse sort as displayNotes, so both paths show
                        // the notes in the same order.
                        Collections.sort(conversationNotes, Collections.reverseOrder());
                        binding.empty.setText("");
                        binding.empty.setVisibility(View.GONE);
                    }
                    // A new adapter is created on every successful load. It copies the sorted list
                    // into its own storage, and the previous adapter is dropped.
                    conversationNoteAdapter = new ConversationNoteAdapter(conversationNotes);
                    binding.list.setAdapter(conversationNoteAdapter);
                    binding.list.setSelection(conversationNoteAdapter.getCount() - 1);
                    binding.list.setOnItemClickListener(ConversationNoteActivity.this);
                    binding.list.setSelectionAfterHeaderView();
                } else {
                    // On an error response the old adapter and its rows stay on screen unchanged.
                    try {
                        Utils.handleError(activity, response);
                    } catch (IOException e) {
                        Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_fetching_con_notes) + e.getMessage());
                    }
                }
                // Runs after both the success and error branches. onFailure dismisses the dialog
                // separately.
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(final Call<List<ConversationNote>> call, final Throwable t) {
                Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_fetching_con_notes) + t.getMessage());
                progressDialog.dismiss();
            }
        });
    }


    /**
     * Custom Adapter class to display notes (of a conversation).
     */
    private static class ConversationNoteAdapter extends BaseAdapter {

        /**
         * Owned by the adapter and never reassigned. addAll copies the caller's element references
         * into it, so later changes to the caller's list only show up after clear and addAll.
         */
        private final List<ConversationNote> notes = new ArrayList<>();

        /**
         * Allows the adapter to be initialized with the list of notes to be displayed.
         *
         * @param notes which is the list of notes.
         */
        public ConversationNoteAdapter(final List<ConversationNote> notes) {
            // A null argument, as passed by displayNotes, produces an empty adapter.
            addAll(notes);
        }

        @Override
        public int getCount() {
            return (notes != null) ? notes.size() : 0;
        }

        @Override
        public ConversationNote getItem(final int position) {
            // A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException from the
            // list.
            return notes.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row id is just the position, not the note's own id. Positions change whenever
            // the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ConversationNotesListItemBinding binding;
            final ConversationNote item = notes.get(position);
            Context context = parent.getContext();
            // A row is inflated only when no recycled view is offered. Its binding is stored as
            // the view's tag, so recycled rows reuse the same binding instead of binding the
            // layout again.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                binding = ConversationNotesListItemBinding.inflate(inflater, parent, false);
                convertView = binding.getRoot();
                convertView.setTag(binding);
            } else {
                binding = (ConversationNotesListItemBinding) convertView.getTag();
            }
            binding.tvNoteMessage.setText(item.getComment());
            // The shown time is the note's last-modified date as formatted by Utils, so an edited
            // note shows when it was last changed.
            binding.tvNoteDate.setText(Utils.getMessageDisplayDateAndTime(item.getLastModifiedDate()));
            return convertView;
        }

        public void addAll(final Collection<ConversationNote> notes) {
            // A null collection is ignored, so callers may pass a response body without checking
            // it.
            if (notes != null) {
                this.notes.addAll(notes);
            }
        }

        public void clear() {
            // Empties the backing list but does not notify the view. displayNotes calls
            // notifyDataSetChanged after refilling it.
            this.notes.clear();
        }
    }

    /**
     * Displays an edit note dialog for the clicked note, letting the user change its text,
     * save it or cancel the dialog.
     *
     * @param position of the conversation note which will be edited
     */
    private void showEditNoteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConversationNoteActivity.this);
        builder.setTitle(R.string.edit_note);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The input starts with the note's current comment, read from the adapter by position.
        final EditText input = new EditText(this);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.setText(conversationNoteAdapter.getItem(position).getComment());
        final LinearLayout layout = new LinearLayout(this);
        // setPadding takes raw pixels, so this inset is not scaled for screen density.
        layout.setPadding(48, 16, 48, 0);
        layout.addView(input);
        builder.setView(layout);
        // The empty listener only creates the Save button. The real handler is attached after show
        // below, replacing the dialog's automatic dismiss so the dialog can stay open when the
        // text is empty.
        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {
        });
        // Cancel hides the keyboard before closing the dialog, because the dialog opens it below.
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            Utils.hideKeyboard(input, ConversationNoteActivity.this);
            dialog.cancel();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // getButton returns the button only after show, so this listener must be attached after
        // that call.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            String newComment = input.getText().toString();
            // An empty edit shows an error and leaves the dialog open for another try.
            if (TextUtils.isEmpty(newComment)) {
                Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.note_should_not_be_empty));
            } else {
                // The note is looked up by position when Save is pressed, using whatever the
                // adapter holds at that moment.
                final ConversationNote conversationNote = conversationNoteAdapter.getItem(position);
                final ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setCancelable(false);
                // The edit dialog is closed before the progress dialog appears, so the two are
                // never shown together.
                alertDialog.dismiss();
                progressDialog.show();
                // The note id is converted to a string once and used for both the service path
                // argument and the request body.
                final String id = conversationNote.getId().toString();
                conversationService.updateNote(id, new UpdateConversationNoteRequest(id, newComment)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (response.isSuccessful()) {
                            // After a successful update the whole list is fetched again through
                            // displayNotes, keeping the current adapter.
                            conversationService.listNotes(conversationId).enqueue(new Callback<List<ConversationNote>>() {
                                @Override
                                public void onResponse(Call<List<ConversationNote>> call, Response<List<ConversationNote>> response) {
                                    if (response.isSuccessful()) {
                                        displayNotes(response.body());
                                    } else {
                                        try {
                                            Utils.handleError(ConversationNoteActivity.this, response);
                                        } catch (IOException e) {
                                            Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_fetching_con_notes) + e.getMessage());
                                        }
                                    }
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void onFailure(Call<List<ConversationNote>> call, Throwable t) {
                                    progressDialog.dismiss();
                                    Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_fetching_con_notes) + t.getMessage());
                                }
                            });
                        } else {
                            try {
                                Utils.handleError(ConversationNoteActivity.this, response);
                            } catch (IOException e) {
                                Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_editing_con_note) + e.getMessage());
                            }
                            progressDialog.dismiss();
                        }
                        // The keyboard is hidden after any HTTP response to the update, successful
                        // or not, but not on a transport failure.
                        Utils.hideKeyboard(input, ConversationNoteActivity.this);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_editing_con_note) + t.getMessage());
                        progressDialog.dismiss();
                    }
                });
            }
        });
        // Focuses the input and opens the keyboard as soon as the dialog appears.
        input.requestFocus();
        Utils.showKeyboard(this);
    }

    /**
     * The method to take position, view and parent to show more menu
     * @param parent view group input
     * @param view view input
     * @param position input
     * @param id input
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The clicked row view becomes the anchor for the popup menu.
        showMoreMenu(view, position);
    }

    /**
     * Displays a popup menu for notes created by the current user,
     * handling the edit and delete actions.
     *
     * @param view     which is the view of the clicked note.
     * @param position which is the position of the conversation note that will be edited or deleted.
     */
    private void showMoreMenu(final View view, final int position) {
        final ConversationNote conversationNote = conversationNoteAdapter.getItem(position);
        final String createdBy = conversationNote.getCreatedBy();
        // The stored email must equal the note's creator exactly, including case. For any other
        // note a tap does nothing.
        if (BondleCredentialsManager.getEmail(getApplicationContext()).equals(createdBy)) {
            final PopupMenu popup = new PopupMenu(this, view);
            popup.getMenuInflater().inflate(R.menu.conversation_note_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.edit_message) {
                    // Editing also requires a case-insensitive match against BondleApp.USER's
                    // email, so both checks must pass before the dialog opens.
                    if (createdBy.equalsIgnoreCase(BondleApp.USER.getEmail())) {
                        showEditNoteDialog(position);
                    }
                } else if (item.getItemId() == R.id.delete_message) {
                    //Create an alert dialog for deleting the message
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.delete));
                    builder.setMessage(getString(R.string.delete_conversation_note_confirm_message));
                    //Set positive button click listener
                    builder.setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                        final ProgressDialog progressDialog = new ProgressDialog(this);
                        final ConversationService conversationService = RetrofitServiceFactory.getConversationService();
                        progressDialog.setMessage(getString(R.string.processing));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The note was captured when the popup opened, so the id deleted here is
                        // that note's, even if the list is refreshed before the user confirms.
                        final String id = conversationNote.getId().toString();
                        // A successful delete is followed by a full list fetch through
                        // displayNotes. Every path dismisses the progress dialog.
                        conversationService.deleteNote(id).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                if (response.isSuccessful()) {
                                    conversationService.listNotes(conversationId).enqueue(new Callback<List<ConversationNote>>() {
                                        @Override
                                        public void onResponse(Call<List<ConversationNote>> call, Response<List<ConversationNote>> response) {
                                            if (response.isSuccessful()) {
                                                displayNotes(response.body());
                                            } else {
                                                try {
                                                    Utils.handleError(ConversationNoteActivity.this, response);
                                                } catch (IOException e) {
                                                    Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_fetching_con_notes) + e.getMessage());
                                                }
                                            }
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(Call<List<ConversationNote>> call, Throwable t) {
                                            Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_fetching_con_notes) + t.getMessage());
                                            progressDialog.dismiss();
                                        }
                                    });
                                } else {
                                    try {
                                        Utils.handleError(ConversationNoteActivity.this, response);
                                    } catch (IOException e) {
                                        Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.error_deleting_con_note) + e.getMessage());
                                    }
                                    progressDialog.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Utils.showLongErrorMessage(binding.constraintLayout, getString(R.string.failure_deleting_con_note) + t.getMessage());
                                progressDialog.dismiss();
                            }
                        });
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
                // Returning true consumes every menu item click, including ids not handled above.
                return true;
            });
            // The popup is shown only inside the ownership check above.
            popup.show();
        }
    }
}
