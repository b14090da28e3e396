/*
 * Binds a list of conversations to rows that show each topic with a rounded letter icon, and
 * reports a tapped row's position to the listener given at construction. The list is stored by
 * reference, so getItemCount, getItem and getMessagePosition always see the current contents of
 * the caller's list.
 */
package com.ralnozo.bondle.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.ralnozo.bondle.databinding.SelectConversationItemBinding;
import com.ralnozo.bondle.model.UIConversation;
import com.ralnozo.bondle.utils.ColorGenerator;

import java.util.List;

public class SelectConversationRecyclerViewAdapter extends RecyclerView.Adapter<SelectConversationRecyclerViewAdapter.ViewHolder> {

    /**
     * Conversation items in display order. A null entry leaves its row unbound and without a click
     * listener.
     */
    private final List<UIConversation> notes;
    private final Context context;
    private final OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int index, View view);
    }

    public SelectConversationRecyclerViewAdapter(final List<UIConversation> notes, final Context context, final OnItemClickListener onItemClickListener) {
        this.notes = notes;
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SelectConversationItemBinding binding = SelectConversationItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UIConversation contact = notes.get(position);
        final SelectConversationItemBinding binding = holder.binding;
        if (contact != null) {
            String topic = contact.getTopic();
            binding.conversationItemName.setText(contact.getTopic());
            if (topic != null) {
                String trimmedTopic = topic.trim();
                // Takes the first character of the first space-separated word of the trimmed
                // topic. For "  team sync " this gives "t", shown as "T"; a blank topic gives an
                // empty letter.
                String firstLetter = trimmedTopic.isEmpty() ? "" : trimmedTopic.split(" ")[0].charAt(0) + "";
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .bold()
                        .endConfig()
                        .buildRoundRect(firstLetter.toUpperCase(),
                                ColorGenerator.get(context).getColor(topic), 10);
                binding.conversationIcon.setImageDrawable(drawable);
            }
            // The click reports the position captured at bind time, not the holder's current
            // adapter position.
            binding.getRoot().setOnClickListener(v -> onItemClickListener.onItemClick(position, v));
        }
    }

    /**
     * A linear scan that keeps the index of the last conversation whose id equals messageId, or -1
     * when none matches; with ids [a, b, a] and "a" it returns 2. A null messageId throws
     * NullPointerException.
     */
    public int getMessagePosition(String messageId) {
        int position = -1;
        for (int i = 0; i < getItemCount(); i++) {
            if (messageId.equals(getItem(i).getId())) {
                position = i;
            }
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    public UIConversation getItem(int position) {
        return notes.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        SelectConversationItemBinding binding;

        public ViewHolder(SelectConversationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
