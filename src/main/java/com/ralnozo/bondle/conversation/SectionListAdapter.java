/*
 * Backs a list of folders and documents grouped under titled sections, with search filtering and
 * multi-choice selection by file id. Sections are appended to allItems in order; filter builds
 * shownItems from allItems, and every position-based method reads shownItems, so positions always
 * refer to the visible rows. Subclasses supply the row objects, whose bind sets what folders or
 * documents share before calling setUpView. The selected ids are kept apart from the rows, and
 * filtering leaves them unchanged.
 */
package com.ralnozo.bondle.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnozo.bondle.R;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.databinding.ListHeaderBinding;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * List of folders and documents in titled sections: a list_header row for each section, then one
 * document_list_item row per file. The screens make the rows through createFolderItem and
 * createDocumentItem and finish each row in setUpView. Positions count the header rows too, so
 * getItem(position).getFile() is null for a header.
 */
public abstract class SectionListAdapter extends BaseAdapter {

    private static final int HEADER_TYPE = 0;
    private static final int FOLDER_TYPE = 1;
    private static final int DOCUMENT_TYPE = 2;

    private final List<Item> allItems = new ArrayList<>();
    /**
     * Points at allItems itself while no filter is active, so new sections show at once; while
     * filtering it is a separate list, and sections added then stay hidden until filter runs
     * again.
     */
    private List<Item> shownItems = allItems;
    /**
     * An insertion-ordered set, so each file id is held once and getSelectedIdList keeps the order
     * of selection.
     */
    private final Set<String> selectedIds = new LinkedHashSet<>();

    protected abstract FolderItem createFolderItem(File file);

    protected abstract DocumentItem createDocumentItem(File file);

    public void addSection(String header, List<File> files) {
        // A header is an item with a null file, which is how every method here tells headers from
        // files.
        allItems.add(new Item(header, null));
        for (File file : files) {
            allItems.add(file.isFolder() ? createFolderItem(file) : createDocumentItem(file));
        }
        notifyDataSetChanged();
    }

    /**
     * Shows only the files whose name contains the query, ignoring case, and the headers of
     * sections that keep a file. An empty query shows everything again.
     */
    public void filter(String query) {
        // Matching is a substring test, so "rep" matches "Report.pdf"; a null query counts as
        // empty.
        String lowerCaseQuery = query == null ? "" : query.toLowerCase(Locale.getDefault());
        if (lowerCaseQuery.isEmpty()) {
            shownItems = allItems;
        } else {
            shownItems = new ArrayList<>();
            Item header = null;
            for (Item item : allItems) {
                if (item.file == null) {
                    // A header is held back until a file under it matches, so sections with no
                    // match vanish; for sections A [x.doc] and B [rep.pdf] with query "rep" the
                    // result is B's header then rep.pdf.
                    header = item;
                } else if (item.file.getName().toLowerCase(Locale.getDefault()).contains(lowerCaseQuery)) {
                    if (header != null) {
                        shownItems.add(header);
                        // Cleared after adding so the header appears only once, before its first
                        // match.
                        header = null;
                    }
                    shownItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the selection of the list's multi-choice mode as file ids; header rows are ignored.
     */
    public void selectView(int position, boolean checked) {
        // The position refers to the shown rows, so after a filter it maps to the filtered list.
        File file = getItem(position).getFile();
        if (file != null) {
            if (checked) {
                selectedIds.add(file.getId());
            } else {
                selectedIds.remove(file.getId());
            }
        }
    }

    public Set<String> getSelectedIds() {
        // Returns the live set, so a caller's changes change the selection; getSelectedIdList
        // returns a copy.
        return selectedIds;
    }

    public ArrayList<String> getSelectedIdList() {
        return new ArrayList<>(selectedIds);
    }

    public void removeAllFromSelected() {
        selectedIds.clear();
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public Item getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Three types keep headers, folders and documents in separate recycle pools, so a recycled
        // view always matches the row being drawn.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        return item.file == null ? HEADER_TYPE : item instanceof FolderItem ? FOLDER_TYPE : DOCUMENT_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Headers are not enabled, so the list never lets them be clicked or checked.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).file != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (item.file == null) {
            ListHeaderBinding header = convertView == null ? ListHeaderBinding.inflate(inflater, parent, false) : ListHeaderBinding.bind(convertView);
            header.listHeaderTitle.setText(item.header);
            return header.getRoot();
        }
        DocumentListItemBinding binding;
        if (convertView == null) {
            binding = DocumentListItemBinding.inflate(inflater, parent, false);
            // The binding is stored in the tag and read back for recycled views; header views have
            // no tag, and the separate view types keep them out of this branch.
            binding.getRoot().setTag(binding);
        } else {
            binding = (DocumentListItemBinding) convertView.getTag();
        }
        binding.documentItemName.setText(item.file.getName());
        // bind sets every field that differs between folders and documents, so a recycled row
        // shows nothing from its previous file.
        item.bind(parent.getContext(), binding);
        return binding.getRoot();
    }

    /**
     * A row: a section header (no file) or a file.
     */
    public static class Item {
        private final String header;
        private final File file;

        Item(String header, File file) {
            this.header = header;
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        /**
         * Left empty because headers never reach this call.
         */
        void bind(Context context, DocumentListItemBinding binding) {
        }
    }

    /**
     * Folder row: folder icon, no details line, no notes and no menu unless setUpView adds them.
     */
    public static class FolderItem extends Item {

        public FolderItem(File file) {
            super(null, file);
        }

        @Override
        void bind(Context context, DocumentListItemBinding binding) {
            binding.fileIcon.setImageResource(R.drawable.ic_folder);
            // Cleared so a recycled folder row shows no details text.
            binding.documentItemDetails.setText(null);
            binding.documentCommentItems.setVisibility(View.GONE);
            binding.moreButton.setVisibility(View.GONE);
            // Called last, so a subclass can override any of the defaults set above.
            setUpView(context, binding, getFile());
        }

        protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
        }
    }

    /**
     * Document row: icon by extension, date (and the last modifier when known), notes and menu.
     */
    public static class DocumentItem extends Item {

        public DocumentItem(File file) {
            super(null, file);
        }

        @Override
        void bind(Context context, DocumentListItemBinding binding) {
            File file = getFile();
            String date = Utils.getDisplayDate(file.getLastModifiedDate());
            binding.fileIcon.setImageResource(Utils.getFileIcon(file.getExtension()));
            // With a known modifier the details line fills date_name_format with the date and the
            // modifier's display name; otherwise it shows only the date.
            binding.documentItemDetails.setText(file.getModifier() == null ? date
                    : context.getString(R.string.date_name_format, date, file.getModifier().getDisplayName()));
            binding.documentCommentItems.setVisibility(View.VISIBLE);
            binding.moreButton.setVisibility(View.VISIBLE);
            setUpView(context, binding, file);
        }

        protected void setUpView(Context context, DocumentListItemBinding binding, File file) {
        }
    }
}
