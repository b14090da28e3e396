/*
 * Renders FileNote objects as rows of a ListView. Each row's binding is stored in its view tag so
 * recycled rows skip re-inflation. Each row shows the creator's avatar and name, the date, and the
 * message with web links made tappable, followed by link views built from the note's resources.
 * Taps on the row or on the message text are forwarded to the OnItemClickListener together with
 * the message view and the position. Link taps instead open the URL.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.bondle.databinding.NotesListItemBinding;
import com.ralnozo.bondle.model.FileNote;
import com.ralnozo.bondle.model.User;
import com.ralnozo.bondle.utils.AdapterUtils;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import com.ralnozo.bondle.utils.ColorGenerator;
import com.ralnozo.bondle.utils.LinkPreviewInterface;
import com.ralnozo.bondle.utils.Utils;
import com.ralnozo.bondle.view.CustomFontTextView;

import java.util.List;

/**
 * Adapter class to map comment / note data to UI elements.
 */
public class NoteAdapter extends BaseAdapter implements LinkPreviewInterface {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final List<FileNote> notes;
    private final OnItemClickListener onItemClickListener;

    public NoteAdapter(List<FileNote> notes, OnItemClickListener onItemClickListener) {
        this.notes = notes;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list behaves as empty, giving a count of 0; getItem likewise returns null for it.
        return notes != null ? notes.size() : 0;
    }

    @Override
    public FileNote getItem(int position) {
        return notes != null ? notes.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a note when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileNote comment = notes.get(position);
        Context context = parent.getContext();
        View rootView;
        NotesListItemBinding binding;
        // A new row stores its binding as its tag. A recycled convertView hands that binding back,
        // so only rows created here ever need inflating.
        if (convertView == null) {
            binding = NotesListItemBinding.inflate(LayoutInflater.from(context), parent, false);
            rootView = binding.getRoot();
            rootView.setTag(binding);
        } else {
            binding = (NotesListItemBinding) convertView.getTag();
            rootView = convertView;
        }

        // Fields are filled only when both the note and its creator are present.
        if (comment != null) {
            User creator = comment.getCreator();
            if (creator != null) {
                String createdBy = creator.getDisplayName();
                String avatarUri = creator.getAvatar();
                // The avatar is cleared before loading, so a recycled row does not show the
                // previous user's picture while the new one loads.
                binding.avatar.setImageDrawable(null);
                AdapterUtils.loadAvatar(context, binding.avatar, avatarUri);
                binding.tvNoteCreatedBy.setText(createdBy);
                binding.tvNoteCreatedBy.setTextColor(ColorGenerator.get(context).getColor(createdBy));
                binding.tvNoteCreatedDate.setText(Utils.getMessageDisplayDateAndTime((comment.getCreatedDate())));
                binding.tvNoteMessage.setText(comment.getComment());
                linkifyTextView(binding.tvNoteMessage, position);
                getLinks(comment.getResources(), context);
                addLinks(comment.getResources(), binding.linkHolder, context);
                // The message TextView is passed rather than the row, so callers get the same
                // anchor view whether the row or the text was tapped.
                rootView.setOnClickListener(v -> onItemClickListener.onClick(binding.tvNoteMessage, position));
            }
        }

        return rootView;
    }

    /**
     * Web URLs in the text become tappable, and a link tap opens the URL through Utils.openLink.
     * Returning true marks that click as handled. Other taps on the text go to the item listener
     * with the same position as a row tap.
     */
    private void linkifyTextView(CustomFontTextView textView, int position) {
        BetterLinkMovementMethod methodInstance = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, textView);
        methodInstance.setOnLinkClickListener((textView1, url) -> {
            Utils.openLink(textView.getContext(), url);
            return true;
        });
        textView.setOnClickListener(v -> onItemClickListener.onClick(textView, position));
    }

    @Override
    public void refresh() {
        this.notifyDataSetChanged();
    }
}
