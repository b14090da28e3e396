/*
 * Supplies the annotation creation toolbar with a preset layout of MenuItem entries, chosen from
 * four static lists: a compact and a wider set for each of two document kinds. getGroupPreset
 * picks a list from the isPdf flag set at construction and from the toolbar item count it is
 * given. The static block fills all four lists once, when the class is loaded. A MenuItem built
 * with a group id and an id array folds those items under one entry, while a single-id MenuItem
 * stands on its own. Every instance shares the same lists, and they are returned as they are, not
 * copied.
 */
package com.ralnozo.bondle.document;

import android.content.Context;

import com.ralnozo.bondle.R;
import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset grouping rule whose only per-instance state is the document-kind flag; all layouts live
 * in static lists.
 */
public class AnnotationItemsCustomGrouping extends PresetMenuItemGroupingRule {
    /**
     * Compact layout with four top-level entries: signature, a markup group, a drawing group and
     * an undo/redo group. Its capacity of 4 matches that count.
     */
    private static final List<MenuItem> FOUR_ITEMS_GROUPING = new ArrayList<>(4);
    /**
     * Wider layout with seven top-level entries; it is assigned in the static block below rather
     * than at declaration.
     */
    private static final List<MenuItem> SEVEN_ITEMS_GROUPING;

    /**
     * Compact layout for the isPdf false case, with the same four-entry shape as
     * FOUR_ITEMS_GROUPING. Its markup group leaves out highlight, squiggly, strikeout and
     * underline, and its drawing group adds note.
     */
    private static final List<MenuItem> FOUR_ITEMS_GROUPING_IMAGE = new ArrayList<>(4);
    private static final List<MenuItem> SEVEN_ITEMS_GROUPING_IMAGE;
    /**
     * Selects the plain lists when true and the _IMAGE lists when false; set once in the
     * constructor.
     */
    boolean isPdf;

    /**
     * context goes only to the superclass; isPdf fixes which pair of lists this instance returns
     * for its whole life.
     */
    public AnnotationItemsCustomGrouping(Context context,boolean isPdf) {
        super(context);
        this.isPdf = isPdf;
    }

    /**
     * Returns a layout from toolbarItemsCount alone: below 4 an empty list, 4 to 7 the four-entry
     * list, above 7 the seven-entry list, each taken from the pair chosen by isPdf. For example,
     * isPdf true with 5 items gives FOUR_ITEMS_GROUPING, 7 still gives it, and 8 gives
     * SEVEN_ITEMS_GROUPING. Non-empty results are the shared static lists, so a caller that
     * changes one changes it for every instance and every later call.
     */
    @Override
    public List<MenuItem> getGroupPreset(int toolbarItemsCount, int itemsThatFitCount) {
        if (isPdf) {
            // With fewer than 4 toolbar items no preset grouping applies. The empty list is new on
            // each call, so changing it touches nothing shared.
            if (toolbarItemsCount < 4) {
                return new ArrayList<>(0);
            }
            // The bound is inclusive, so exactly 7 items still takes the four-entry layout.
            return toolbarItemsCount <= 7 ? FOUR_ITEMS_GROUPING : SEVEN_ITEMS_GROUPING;
        }
        else {
            if (toolbarItemsCount < 4) {
                return new ArrayList<>(0);
            }
            // Applies the same thresholds as the PDF branch to the _IMAGE lists.
            return toolbarItemsCount <= 7 ? FOUR_ITEMS_GROUPING_IMAGE : SEVEN_ITEMS_GROUPING_IMAGE;
        }
    }

    static {
        // Runs once at class load, after the field initializers above have created the two
        // four-entry lists. The seven-entry lists have no initializer, so each is created in this
        // block before it is filled.
        FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_signature));
        // Markup group: the text markup, free text, image, comment and picker items collapse under
        // one toolbar entry.
        FOUR_ITEMS_GROUPING.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_markup,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_highlight,
                R.id.pspdf__annotation_creation_toolbar_item_squiggly,
                R.id.pspdf__annotation_creation_toolbar_item_strikeout,
                R.id.pspdf__annotation_creation_toolbar_item_underline,
                R.id.pspdf__annotation_creation_toolbar_item_freetext,
                R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
                R.id.pspdf__annotation_creation_toolbar_item_image,
                R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
                R.id.pspdf__annotation_creation_toolbar_item_instant_highlight_comment,
                R.id.pspdf__annotation_creation_toolbar_item_picker}
        ));
        FOUR_ITEMS_GROUPING.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_drawing,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_drawing,
                R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
                R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
                R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
                R.id.pspdf__annotation_creation_toolbar_item_markup,
                R.id.pspdf__annotation_creation_toolbar_item_multimedia,
                R.id.pspdf__annotation_creation_toolbar_item_stamp}
        ));
        FOUR_ITEMS_GROUPING.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_undo_redo,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_undo,
                R.id.pspdf__annotation_creation_toolbar_item_redo}
        ));
        // Keeps signature and ink pen as separate buttons and merges the markup and drawing items
        // into one group. This leaves room for eraser, picker, undo and redo as their own entries,
        // seven in all.
        SEVEN_ITEMS_GROUPING = new ArrayList<>(7);
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_signature));
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_ink_pen));
        SEVEN_ITEMS_GROUPING.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_markup,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_highlight,
                R.id.pspdf__annotation_creation_toolbar_item_squiggly,
                R.id.pspdf__annotation_creation_toolbar_item_strikeout,
                R.id.pspdf__annotation_creation_toolbar_item_underline,
                R.id.pspdf__annotation_creation_toolbar_item_freetext,
                R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
                R.id.pspdf__annotation_creation_toolbar_item_image,
                R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
                R.id.pspdf__annotation_creation_toolbar_item_instant_highlight_comment,
                R.id.pspdf__annotation_creation_toolbar_item_picker,
                R.id.pspdf__annotation_creation_toolbar_item_drawing,
                R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
                R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
                R.id.pspdf__annotation_creation_toolbar_item_markup,
                R.id.pspdf__annotation_creation_toolbar_item_multimedia,
                R.id.pspdf__annotation_creation_toolbar_item_stamp}
        ));
        // Eraser, picker, undo and redo each take a top-level slot here, whereas the compact
        // layout folds undo and redo into one group.
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser));
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo));
        SEVEN_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo));


        // Uses the same order as the PDF compact layout: signature, markup group, drawing group,
        // undo/redo group.
        FOUR_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_signature));
        FOUR_ITEMS_GROUPING_IMAGE.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_markup,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_freetext,
                R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
                R.id.pspdf__annotation_creation_toolbar_item_image,
                R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
                R.id.pspdf__annotation_creation_toolbar_item_instant_highlight_comment,
                R.id.pspdf__annotation_creation_toolbar_item_picker}
        ));
        FOUR_ITEMS_GROUPING_IMAGE.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_drawing,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_drawing,
                R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
                R.id.pspdf__annotation_creation_toolbar_item_ink_pen,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
                R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
                R.id.pspdf__annotation_creation_toolbar_item_markup,
                R.id.pspdf__annotation_creation_toolbar_item_multimedia,
                R.id.pspdf__annotation_creation_toolbar_item_note,
                R.id.pspdf__annotation_creation_toolbar_item_stamp}
        ));
        FOUR_ITEMS_GROUPING_IMAGE.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_undo_redo,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_undo,
                R.id.pspdf__annotation_creation_toolbar_item_redo}
        ));
        // Mirrors SEVEN_ITEMS_GROUPING, except that the merged group lacks the four text markup
        // items and includes note.
        SEVEN_ITEMS_GROUPING_IMAGE = new ArrayList<>(7);
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_signature));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_ink_pen));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(
                R.id.pspdf__annotation_creation_toolbar_group_markup,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_freetext,
                R.id.pspdf__annotation_creation_toolbar_item_freetext_callout,
                R.id.pspdf__annotation_creation_toolbar_item_image,
                R.id.pspdf__annotation_creation_toolbar_item_instant_comment_marker,
                R.id.pspdf__annotation_creation_toolbar_item_instant_highlight_comment,
                R.id.pspdf__annotation_creation_toolbar_item_picker,
                R.id.pspdf__annotation_creation_toolbar_item_drawing,
                R.id.pspdf__annotation_creation_toolbar_item_ink_highlighter,
                R.id.pspdf__annotation_creation_toolbar_item_line_arrow,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                R.id.pspdf__annotation_creation_toolbar_item_magic_ink,
                R.id.pspdf__annotation_creation_toolbar_item_markup,
                R.id.pspdf__annotation_creation_toolbar_item_multimedia,
                R.id.pspdf__annotation_creation_toolbar_item_note,
                R.id.pspdf__annotation_creation_toolbar_item_stamp}
        ));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo));
        SEVEN_ITEMS_GROUPING_IMAGE.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo));
    }

}
