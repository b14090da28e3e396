/*
 * Exercises SectionListAdapter, which flattens named sections into one list of a header row
 * followed by that section's files, and checks its positions, row views, name filter and
 * selection. The adapter built here overrides both item factories so that each item's setUpView
 * only records the file it was given. This lets the test see which rows were bound, and in what
 * order, while the adapter's own view setup still runs. Positions passed to getItem, getView and
 * selectView count the header rows and follow the current filter.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.databinding.DocumentListItemBinding;
import com.ralnozo.bondle.model.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SectionListAdapterTest {

    /**
     * Files in the order setUpView was called for them, filled as getView binds rows.
     */
    private final List<File> setUp = new ArrayList<>();

    /**
     * Each file is built from JSON with Gson, sharing a pdf extension and a zero modification
     * date; only id, name and the folder flag vary.
     */
    private static File file(String id, String name, boolean folder) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"folder\":" + folder
                + ",\"extension\":\"pdf\",\"lastModifiedDate\":0}", File.class);
    }

    /** Folders, then documents, as the screens add them. */
    private SectionListAdapter adapter() {
        SectionListAdapter adapter = new SectionListAdapter() {
            @Override
            protected FolderItem createFolderItem(File file) {
                return new FolderItem(file) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File f) {
                        setUp.add(f);
                    }
                };
            }

            @Override
            protected DocumentItem createDocumentItem(File file) {
                return new DocumentItem(file) {
                    @Override
                    protected void setUpView(Context context, DocumentListItemBinding binding, File f) {
                        setUp.add(f);
                    }
                };
            }
        };
        // Two sections of two files each give six rows: 0 Folders header, 1 f1, 2 archive_folder,
        // 3 Documents header, 4 d1, 5 d2.
        adapter.addSection("Folders", Arrays.asList(file("f1", "Plans", true), file("archive_folder", "Archive", true)));
        adapter.addSection("Documents", Arrays.asList(file("d1", "Report.pdf", false), file("d2", "Budget.pdf", false)));
        return adapter;
    }

    @Test
    public void sectionsAreHeaderRowsFollowedByTheirFiles() {
        SectionListAdapter adapter = adapter();
        assertEquals(6, adapter.getCount());
        // Header rows carry no file and are disabled.
        assertNull(adapter.getItem(0).getFile());
        assertFalse(adapter.isEnabled(0));
        assertEquals("f1", adapter.getItem(1).getFile().getId());
        assertTrue(adapter.getItem(2) instanceof SectionListAdapter.FolderItem);
        assertNull(adapter.getItem(3).getFile());
        assertTrue(adapter.getItem(4) instanceof SectionListAdapter.DocumentItem);

        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        // A header row's view is a plain TextView holding the section name.
        assertEquals("Documents", ((TextView) adapter.getView(3, null, parent)).getText().toString());
        View row = adapter.getView(4, null, parent);
        // A file row keeps its DocumentListItemBinding as the view's tag, which is how the test
        // reaches its parts.
        DocumentListItemBinding binding = (DocumentListItemBinding) row.getTag();
        assertEquals("Report.pdf", binding.documentItemName.getText().toString());
        assertEquals(View.VISIBLE, binding.moreButton.getVisibility());
        // d1 is first in setUp because row 4 was the first file row bound.
        assertEquals("d1", setUp.get(0).getId());
        // a folder row hides the document parts before the screen's setUpView runs
        assertEquals(View.GONE, ((DocumentListItemBinding) adapter.getView(1, null, parent).getTag()).moreButton.getVisibility());
        assertEquals("f1", setUp.get(1).getId());
    }

    @Test
    public void filterKeepsMatchingNamesAndTheirHeadersOnly() {
        SectionListAdapter adapter = adapter();
        adapter.filter("rep");
        // Only Report.pdf contains rep, so two rows remain, the Documents header and d1; the
        // Folders header is dropped because nothing under it matches.
        assertEquals(2, adapter.getCount());
        assertNull(adapter.getItem(0).getFile());
        assertEquals("d1", adapter.getItem(1).getFile().getId());
        // the query is matched ignoring case, whether or not the caller lowercased it
        adapter.filter("PLA");
        assertEquals("f1", adapter.getItem(1).getFile().getId());
        adapter.filter("nothing");
        // A query that matches nothing leaves no rows, not even headers, and the empty query below
        // brings all six back.
        assertEquals(0, adapter.getCount());
        adapter.filter("");
        assertEquals(6, adapter.getCount());
    }

    @Test
    public void selectionIsKeptAsIdsOfTheCheckedRows() {
        SectionListAdapter adapter = adapter();
        // Position 0 is a header; selecting it adds no id, as the final list shows.
        adapter.selectView(0, true);
        adapter.selectView(1, true);
        adapter.selectView(4, true);
        adapter.selectView(5, true);
        adapter.selectView(1, false);
        // The ids follow selection order with f1 taken out again: d1, then d2.
        assertEquals(Arrays.asList("d1", "d2"), adapter.getSelectedIdList());
        assertEquals(2, adapter.getSelectedIds().size());
        // positions are those of the filtered list
        adapter.filter("budget");
        // After filtering, position 1 is d2 (Budget.pdf), so deselecting it leaves d1 selected
        // even though d1 is now hidden.
        adapter.selectView(1, false);
        assertEquals(Arrays.asList("d1"), adapter.getSelectedIdList());
        adapter.removeAllFromSelected();
        assertTrue(adapter.getSelectedIds().isEmpty());
    }
}
