/*
 * Provides an abstract base screen that shows a list of notes with a text field and a send button
 * below it. Subclasses fetch the notes in populateNotes and pass them to loadNotes or reloadNotes,
 * which install a fresh NoteAdapter. Subclasses also implement addNote and openCommentOptions,
 * which receives the message view and position of a tapped row. The activity is registered on the
 * default EventBus from onCreate until onDestroy. Any WebSocketEvent received in that time makes
 * the subclass repopulate the list. The text-field helpers let subclasses read, clear, hide or
 * lock input around sending a note.
 */
package com.ralnozo.bondle.conversation;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.common.BaseAppCompatActivity;
import com.ralnozo.bondle.common.events.WebSocketEvent;
import com.ralnozo.bondle.databinding.ActivityNotesBinding;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.ralnozo.bondle.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class NoteActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener{

    private NoteAdapter noteAdapter;
    private ActivityNotesBinding binding;

    /**
     * The binding is inflated before setContentView because every later step works on its views.
     * The send icon starts disabled until text is typed. Registering with EventBus here, paired
     * with the unregister in onDestroy, means events arrive for the whole life of the activity,
     * not only while it is visible.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityNotesBinding.inflate(getLayoutInflater());
        RetrofitServiceFactory.getLinkPreviewCacheService().loadFromDisk(this);
        binding.noteTypingEditText.setHint(R.string.type_a_comment_here);
        setContentView(binding.getRoot());
        binding.addNoteButton.setImageResource(R.drawable.ic_send_disabled);
        binding.noteTypingEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty, so typing "  " trims to "" and keeps the
                // disabled icon. Only the icon changes here; clickability is controlled by
                // showNoteGroup.
                if (s == null || s.length() <= 0 || s.toString().trim().isEmpty()) {
                        binding.addNoteButton.setImageResource(R.drawable.ic_send_disabled);
                } else {
                    binding.addNoteButton.setImageResource(R.drawable.ic_send);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * This runs on the main thread so that populateNotes may touch views. Every WebSocketEvent
     * triggers a full repopulate, whatever the event carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WebSocketEvent event) {
        populateNotes();
    }

    protected abstract void populateNotes();

    /**
     * Returns null until reloadNotes has created an adapter. After that, position must be within
     * the current list.
     */
    protected FileNote getNote(int position){
        if (noteAdapter != null){
            return noteAdapter.getItem(position);
        }
        else {
            return null;
        }
    }

    protected String getNoteEditText(){
        return this.binding.noteTypingEditText.getText().toString();
    }

    protected void clearNoteEditText(){
        this.binding.noteTypingEditText.setText("");
    }

    protected void hideInput(){
        Utils.hideKeyboard(binding.noteTypingEditText, this);
    }

    protected void setListListener(){
        binding.list.setOnItemClickListener(this);
    }

    /**
     * When addNoteClick is false, the click listener is still attached, because reloadNotes sets
     * it on every call.
     */
    protected void loadNotes(List<FileNote> notes, boolean addNoteClick){
        if (addNoteClick){
            setListListener();
        }
        reloadNotes(notes);
    }

    /**
     * A new adapter is built on each call instead of updating the old one, so getNote always reads
     * from the latest list. The list is scrolled to its last row. An empty list shows the no_notes
     * text in place of rows.
     */
    protected final void reloadNotes(List<FileNote> notes){
        noteAdapter = new NoteAdapter(notes, (view, position) -> openCommentOptions(view, position));
        binding.list.setAdapter(noteAdapter);
        binding.list.setSelection(noteAdapter.getCount() - 1);
        binding.list.setOnItemClickListener(this);
        if (notes.isEmpty()) {
            binding.empty.setText(getString(R.string.no_notes));
            binding.empty.setVisibility(View.VISIBLE);
        }
        else {
            binding.empty.setVisibility(View.GONE);
        }
    }

    protected final void showError(String errorMessage){
        Utils.showLongErrorMessage(binding.constraintLayout, errorMessage);
    }

    /**
     * Besides hiding the input group, this also makes the send button unclickable, so addNote
     * cannot be triggered while the group is hidden.
     */
    protected void showNoteGroup(boolean show){
        binding.noteGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        binding.addNoteButton.setClickable(show);
        binding.addNoteButton.setEnabled(show);
    }

    /**
     * TYPE_NULL together with non-focusable keeps the keyboard from opening. Unlike showNoteGroup,
     * this leaves the send button's enabled state untouched.
     */
    public void disableEditField() {
        binding.noteTypingEditText.setInputType(InputType.TYPE_NULL);
        binding.noteTypingEditText.setFocusable(false);
        binding.noteGroup.setVisibility(View.GONE);
    }

    public abstract void addNote(View view);

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public abstract void openCommentOptions(View view, int position);
}
