/*
 * Checks link previews: a URL sent in a conversation message or in a document comment gets a card
 * with the page title, a URL whose page the preview service cannot read gets none, and the logger
 * set up at start receives the app's log calls. Each preview test starts on the demo
 * conversation's documents tab, with the socket service running, through JobsBase.documentsTab.
 */
package com.ralnozo.bondle.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.google.android.material.tabs.TabLayout;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.conversation.ConversationDetailActivity;
import com.ralnozo.bondle.document.DocumentNoteActivity;
import com.ralnozo.bondle.utils.LoggerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LinkPreviewJobsTest extends JobsBase {

    /** Types the text in the screen's box and presses its send button. */
    private static void send(Activity screen, int box, int button, String text) {
        ((EditText) screen.findViewById(box)).setText(text);
        // Pressing the button sends whatever the box holds at that moment, so the text is set
        // first.
        screen.findViewById(button).performClick();
    }

    @Test
    public void job74_linkPreviews() throws Exception {
        String page = Main.url() + "/subscription"; // a page on this machine titled "Plans"
        ConversationDetailActivity detail = documentsTab();
        // The app must use the local preview key, so that previews come from this test server.
        assertEquals("local-link-preview-key", BondleApp.API_GATEWAY_KEY);
        TabLayout tabs = detail.findViewById(R.id.tabs);
        // Tab 1 holds the message list and input; tab 3, the documents.
        tabs.getTabAt(1).select();
        send(detail, R.id.messageTypingEditText, R.id.addMessageButton, "Our prices: " + page);
        // shown() puts a newline after each text, so the card's title view ("Plans" and two
        // spaces) is followed directly by its URL view.
        waitFor("the message's link card", () -> shown(detail.getWindow().getDecorView()).contains("Plans  \n" + page));

        tabs.getTabAt(3).select();
        // The file is uploaded through the service as if by another member; tapping its row with
        // button 0 opens the row's popup menu.
        clickRow(added(detail, "offer.txt", "Offer"), "offer.txt", 0);
        choose("Comments");
        DocumentNoteActivity notes = next(DocumentNoteActivity.class);
        send(notes, R.id.noteTypingEditText, R.id.addNoteButton, "Compare with " + page);
        waitFor("the note's link card", () -> shown(notes.getWindow().getDecorView()).contains("Plans  \n" + page));
    }

    @Test
    public void linkPreviewRules() throws Exception {
        // a page the preview service can't read gets no card (and no placeholder once answered)
        ConversationDetailActivity detail = documentsTab();
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(1).select();
        // The .example domain is reserved and never resolves, so the preview service cannot read
        // the page.
        String elsewhere = "http://elsewhere.example/page";
        send(detail, R.id.messageTypingEditText, R.id.addMessageButton, "Not here: " + elsewhere);
        waitFor("the answer", () -> !shown(detail.getWindow().getDecorView()).isEmpty() // drawn: the rows ask for their previews
                && RetrofitServiceFactory.getLinkPreviewCacheService().getLinkPreview(elsewhere) != null);
        ListView messages = find(detail.getWindow().getDecorView(), ListView.class, l -> shown(l).contains("Not here"));
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            // Each row is built afresh by the adapter, and only the one holding the sent message
            // must have an empty link holder.
            View row = messages.getAdapter().getView(i, null, messages);
            if (shown(row).contains("Not here")) assertEquals(0, ((ViewGroup) row.findViewById(R.id.linkHolder)).getChildCount());
        }
    }

    @Test
    public void job74_loggerHelperStart() {
        // the app's start set up the logger; the app's log calls reach it
        assertNotNull(LoggerHelper.getLogger());
        // Tag "Bondle Android" is where the logger set up at start writes, as ShadowLog records
        // it.
        com.orhanobut.logger.Logger.d("started");
        assertTrue(ShadowLog.getLogsForTag("Bondle Android").stream().anyMatch(l -> l.msg.contains("started")));
    }
}
