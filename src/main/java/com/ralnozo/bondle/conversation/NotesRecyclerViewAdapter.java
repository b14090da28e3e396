/*
 * Renders the same note rows in a RecyclerView, with the list changed in place through addItem,
 * updateItem and deleteItem. Each change triggers a full redraw. A row can be found by comment id
 * with getMessagePosition and briefly highlighted with setSelection, which clears the highlight
 * itself after two seconds. The Context passed to the constructor, not the parent's, is used to
 * load avatars and pick name colors.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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

public class NotesRecyclerViewAdapter extends RecyclerView.Adapter<NotesRecyclerViewAdapter.ViewHolder>
        implements LinkPreviewInterface{
    /**
     * This is the row that onBindViewHolder paints with the highlight color. NO_POSITION means no
     * row is highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    private final List<FileNote> notes;
    private final OnItemClickListener onItemClickListener;
    private final Context context;

    public NotesRecyclerViewAdapter(List<FileNote> notes, Context context,
                                    OnItemClickListener onItemClickListener) {
        this.notes = notes;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public NotesRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NotesListItemBinding binding =
                NotesListItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent,
                        false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FileNote fileNote = notes.get(position);
        NotesListItemBinding binding = holder.binding;
        if (fileNote != null) {
            User creator = fileNote.getCreator();
            String createdBy = creator.getDisplayName();
            String avatar = creator.getAvatar();
            AdapterUtils.loadAvatar(context, binding.avatar, avatar);
            binding.tvNoteCreatedBy.setText(createdBy);
            binding.tvNoteCreatedBy.setTextColor(ColorGenerator.get(context).getColor(createdBy));
            binding.tvNoteCreatedDate.setText(Utils.getMessageDisplayDateAndTime((fileNote.getCreatedDate())));
            binding.tvNoteMessage.setText(fileNote.getComment());
            // The position is captured at bind time, so both this text listener and the row
            // listener report the index the holder was bound with.
            linkifyTextView(binding.tvNoteMessage, v -> onItemClickListener.onItemClick(position, v));
            getLinks(fileNote.getResources(), context);
            addLinks(fileNote.getResources(), binding.linkHolder, context);

            // The background is set in both branches because holders are reused, so a view that
            // once showed the highlight is reset when rebound elsewhere.
            if (position == selectedPosition)
                holder.itemView.setBackgroundColor(0xBBCDDADC);
            else
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);

            binding.getRoot().setOnClickListener(v -> onItemClickListener.onItemClick(position, v));
        }
    }

    /**
     * Does a linear scan that keeps overwriting pos, so the last match wins. For example, ids [a,
     * b, a] searched for "a" give 2. It returns NO_POSITION when nothing matches. commentId must
     * be non-null because equals is called on it.
     */
    public int getMessagePosition(String commentId){
        int pos = RecyclerView.NO_POSITION;
        for (int i=0; i<getItemCount(); i++){
            if(commentId.equals(this.getItem(i).getId())){
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Only stores pos without notifying, so the highlight shows the next time that row is bound.
     * After 2000 ms on the main thread, the highlight is cleared and only that one item is
     * rebound.
     */
    public void setSelection(int pos) {

        this.selectedPosition = pos;
        final Handler handler = new Handler(Looper.getMainLooper());
        // Clear the highlight after a short delay
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        NotesRecyclerViewAdapter.this.selectedPosition = RecyclerView.NO_POSITION;
                        NotesRecyclerViewAdapter.this.notifyItemChanged(pos);
                    }
                },
                2000);
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public FileNote getItem(int position) {
        return notes.get(position);
    }

    @Override
    public void refresh() {
        // Posting to the main looper lets refresh be called from any thread. The redraw happens on
        // a later pass of the main loop rather than immediately.
        new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
    }

    private void linkifyTextView(CustomFontTextView textView, View.OnClickListener clickListener) {
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, textView);
        textView.setOnClickListener(clickListener);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        NotesListItemBinding binding;

        public ViewHolder(@NonNull NotesListItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;

        }
    }

    /**
     * Duplicates are judged by FileNote.equals. An equal note is rejected with false; otherwise
     * the note is appended at the end and everything is redrawn.
     */
    public boolean addItem(FileNote note){
        if (!notes.contains(note)){
            notes.add(note);
            this.notifyDataSetChanged();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * indexOf finds the stored note equal to the given one, and only its comment and created date
     * are copied over; other stored fields keep their values. With no match nothing changes.
     */
    public void updateItem(FileNote note){
        int position = notes.indexOf(note);
        if (position >= 0){
            notes.get(position).setComment(note.getComment());
            notes.get(position).setCreatedDate(note.getCreatedDate());
            this.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal note and redraws, even when no note matched.
     */
    public void deleteItem(FileNote note){
        notes.remove(note);
        this.notifyDataSetChanged();

    }
}
