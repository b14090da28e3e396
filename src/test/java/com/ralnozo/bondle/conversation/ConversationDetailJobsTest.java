/*
 * Drives ConversationDetailActivity as a user would: it picks options-menu items, fills in the
 * dialogs that open and presses their buttons. It then checks both the screen and what the backend
 * holds, read back with server() and topicNames(). Server calls finish in the background, so each
 * check that depends on one goes through waitFor. When the app refuses input before any call, the
 * snackbar or toast is checked right after the press. Tests that need a paid plan open with "pro";
 * those that need a custom e-mail domain first register the user and give it a domain in the
 * store.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.model.Topic;
import com.ralnozo.bondle.model.UIConversation;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 19-26: the conversation screen's own menu (load, rename and purpose, e-mail, close/reopen/leave, mute, template, topics, filter). */
@RunWith(RobolectricTestRunner.class)
public class ConversationDetailJobsTest extends DetailRun {
    private static final int OK = DialogInterface.BUTTON_POSITIVE;

    /**
     * Re-reads the conversation from the backend so assertions do not depend on the activity's own
     * copy.
     */
    private UIConversation server() throws Exception {
        return api().findConversationById(convId).execute().body();
    }

    /**
     * Returns topic names in the order the server lists them.
     */
    private List<String> topicNames() throws Exception {
        return api().listTopics(convId).execute().body().stream().map(Topic::getName).collect(Collectors.toList());
    }

    /** Types into the dialog's field and presses its button. */
    private static void answer(String text, int button) {
        ((EditText) dialog().findViewById(R.id.edittext)).setText(text);
        // The text is set before the press so the dialog's handler reads the typed value.
        press(button);
    }

    @Test
    public void loadConversation() {
        open(null);
        assertEquals("Getting started", detail.getSupportActionBar().getTitle().toString());
        // The title is there as soon as the screen opens, but the participant count arrives only
        // with a later call, so the subtitle is checked after this wait.
        waitFor("participants", () -> detail.participants != null);
        assertEquals("1 participant", detail.getSupportActionBar().getSubtitle().toString());
        // A width above zero shows the labels were laid out in the toolbar, not just assigned.
        for (String label : new String[]{"Getting started", "1 participant"}) // the toolbar shows them
            assertTrue(label, find(detail.findViewById(R.id.toolbar), TextView.class, t -> label.contentEquals(t.getText())).getWidth() > 0);
        assertTrue(texts(feed(0)).contains("Tag a message with a topic to find it later."));
        assertNotNull(detail.topics);
        // The owner of an open conversation sees close but neither leave nor reopen;
        // leaveAsParticipant checks the opposite case.
        assertTrue(shown(R.id.action_close_conversation));
        assertFalse(shown(R.id.action_leave_conversation));
        assertFalse(shown(R.id.action_reopen_conversation));
    }

    @Test
    public void openedByANotificationGoesToItsTab() {
        open(null);
        // A notification intent carries this action and the conversation_id extra, and the screen
        // must then move to the messages tab, index 1.
        android.content.Intent i = new android.content.Intent(detail, ConversationDetailActivity.class)
                .setAction("ConversationDetailMessage").putExtra("conversation_id", convId);
        detail = org.robolectric.Robolectric.buildActivity(ConversationDetailActivity.class, i).setup().get();
        // Each poll also moves the main looper clock on by 100 ms, so steps the screen schedules
        // with a delay get to run.
        waitFor("the messages tab", () -> { later(100); return pager().getAdapter() != null && pager().getCurrentItem() == 1; });
        assertEquals("Getting started", detail.getSupportActionBar().getTitle().toString());
        assertTrue(shown(R.id.action_filter_message));
    }

    @Test
    public void renameAndEditPurpose() throws Exception {
        open(null);
        menu(R.id.action_edit_topic_name);
        answer("Kick-off", OK);
        waitFor("the new name", () -> "Kick-off".contentEquals(detail.getSupportActionBar().getTitle()));
        assertEquals("Kick-off", server().getTopic());

        menu(R.id.action_purpose);
        // The purpose dialog must show the purpose stored on the server; it is dismissed with the
        // negative button before the edit item is used.
        assertEquals(server().getPurpose(), message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        menu(R.id.action_edit_purpose);
        answer("Plan the launch", OK);
        waitFor("the purpose", () -> "Plan the launch".equals(detail.conversation.getPurpose()));
        assertEquals("Plan the launch", server().getPurpose());
        // Editing the purpose must leave the name set earlier in the same test unchanged.
        assertEquals("Kick-off", server().getTopic());
    }

    @Test
    public void emptyNameOrPurposeShowsTheAppsMessage() throws Exception {
        open(null);
        menu(R.id.action_edit_topic_name);
        answer("", OK);
        assertEquals(detail.getString(R.string.con_name_must_not_be_empty), snackbar());
        menu(R.id.action_edit_purpose);
        answer("", OK);
        assertEquals(detail.getString(R.string.con_purpose_must_not_empty), snackbar());
        // Both empty entries are refused by the app, and the unchanged name on the server shows
        // that nothing was sent.
        assertEquals("Getting started", server().getTopic());
    }

    @Test
    public void conversationEmail() throws Exception {
        open(null);
        menu(R.id.action_conversation_email);
        AlertDialog d = dialog();
        TextView address = d.findViewById(R.id.conversation_email);
        // The in-process backend forms the address as "conversation-", then the id, then
        // "@localhost".
        assertEquals("conversation-" + convId + "@localhost", address.getText().toString());
        assertNotEquals("no edit for an unpaid user", android.view.View.VISIBLE, d.getButton(OK).getVisibility());
        // Tapping the address must put the same text on the clipboard.
        address.performClick();
        ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address.getText().toString(), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void conversationEmailSetByAProOwner() throws Exception {
        // The user has to exist in the store before Plans.setB2eDomain can look it up by e-mail,
        // so it is registered first.
        registerOnServer();
        Plans.setB2eDomain(email, "team.example.org");
        open("pro");
        menu(R.id.action_conversation_email);
        // On the address dialog, the positive button opens the editor for the custom prefix.
        press(OK);
        AlertDialog edit = dialog();
        assertEquals("@team.example.org", ((TextView) edit.findViewById(R.id.customDomainEmailSuffix)).getText().toString());
        ((EditText) edit.findViewById(R.id.customDomainEmailPrefix)).setText("launch");
        press(OK);
        waitFor("the update", () -> detail.getString(R.string.conversation_email_updated).equals(ShadowToast.getTextOfLatestToast()));
        menu(R.id.action_conversation_email);
        assertEquals("launch@team.example.org", ((TextView) dialog().findViewById(R.id.conversation_email)).getText().toString());
        // The new address is read back through findUnifiedView, the same route that
        // emptyEmailPrefixIsRefused uses to check that nothing was stored.
        assertEquals("launch@team.example.org", api().findUnifiedView(convId, null, null, 1, false).execute().body().getCustomB2eEmail());
    }

    @Test
    public void emptyEmailPrefixIsRefused() throws Exception {
        registerOnServer();
        Plans.setB2eDomain(email, "team.example.org");
        open("pro");
        menu(R.id.action_conversation_email);
        press(OK);
        // The second press submits an empty prefix, which is refused with a toast and leaves no
        // custom address on the server.
        press(OK);
        assertEquals(detail.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(api().findUnifiedView(convId, null, null, 1, false).execute().body().getCustomB2eEmail());
    }

    @Test
    public void closeAndReopen() throws Exception {
        open(null);
        menu(R.id.action_close_conversation);
        press(OK);
        waitFor("closed", () -> !detail.conversation.getOpen());
        assertFalse(server().getOpen());
        // Closing also sends the pager back to tab 0 and swaps the close item for reopen.
        assertEquals(0, pager().getCurrentItem());
        assertTrue(shown(R.id.action_reopen_conversation));
        assertFalse(shown(R.id.action_close_conversation));

        menu(R.id.action_reopen_conversation);
        press(OK);
        // Reopening ends this activity instead of refreshing it, so the test waits for
        // isFinishing.
        waitFor("reopened", detail::isFinishing);
        assertTrue(server().getOpen());
    }

    @Test
    public void leaveAsParticipant() throws Exception {
        invitedBy("Supplier call");
        openNamed("Supplier call", null);
        // As a participant the user gets no close or rename items, but does get leave.
        assertFalse(shown(R.id.action_close_conversation));
        assertFalse(shown(R.id.action_edit_topic_name));
        menu(R.id.action_leave_conversation);
        press(OK);
        // Leaving starts the conversation list; next waits for that intent and creates the
        // activity.
        next(ConversationActivity.class);
        assertTrue(detail.isFinishing());
        assertTrue(api().findUIConversations(true, 0, 50).execute().body().getContent().stream()
                .noneMatch(c -> c.getTopic().equals("Supplier call")));
    }

    @Test
    public void muteAndUnmute() throws Exception {
        open(null);
        // While the conversation is unmuted, the owner's enable item is hidden and only its "more"
        // disable item is shown.
        assertFalse(shown(R.id.action_more_enable_notifications));
        menu(R.id.action_more_disable_notifications);
        waitFor("muted", () -> detail.getString(R.string.notification_disabled_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server().getSubscribed());
        menu(R.id.action_more_enable_notifications);
        waitFor("unmuted", () -> detail.getString(R.string.notification_enabled_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server().getSubscribed());
    }

    @Test
    public void muteAsParticipant() throws Exception {
        invitedBy("Supplier call");
        openNamed("Supplier call", null);
        // A participant has no "more" entry, and the mute items have their own ids, which are used
        // here.
        assertFalse(shown(R.id.more));
        menu(R.id.action_disable_notifications);
        waitFor("muted", () -> !detail.conversation.getSubscribed());
        assertFalse(server().getSubscribed());
        assertTrue(shown(R.id.action_enable_notifications));
    }

    @Test
    public void applyTemplate() throws Exception {
        open("pro");
        menu(R.id.action_apply_template);
        Spinner spinner = dialog().findViewById(R.id.templates_spinner);
        // Position 0 is "None", so position 1 is the first real template, and its name must become
        // the applied template on the server.
        assertEquals("None", spinner.getItemAtPosition(0));
        spinner.setSelection(1);
        String name = (String) spinner.getSelectedItem();
        press(OK);
        waitFor("applied", () -> detail.getString(R.string.template_applied).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, server().getAppliedTemplateName());
    }

    @Test
    public void templateIsBehindTheProPlan() {
        open(null);
        // Without the pro plan the template item is hidden.
        assertFalse(shown(R.id.action_apply_template));
    }

    @Test
    public void manageTopics() throws Exception {
        open(null);
        menu(R.id.action_manage_topics);
        EditText name = inWindows(EditText.class, e -> e.getId() == R.id.createTopicEditText);
        name.setText("Budget");
        inWindows(Button.class, b -> b.getId() == R.id.createTopicButton).performClick();
        waitFor("the new topic", () -> inWindows(TextView.class, t -> t.getId() == R.id.topic_name && "Budget".contentEquals(t.getText())) != null);
        assertEquals(List.of("Budget"), topicNames());

        // Once a topic exists the list has more than one row, and the topic's row is child 1;
        // layout(rows) runs first so that child exists before it is clicked.
        ListView rows = inWindows(ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.edit_button).performClick();
        answer("Costs", OK);
        waitFor("renamed", () -> inWindows(TextView.class, t -> t.getId() == R.id.topic_name && "Costs".contentEquals(t.getText())) != null);
        assertEquals(List.of("Costs"), topicNames());

        layout(rows);
        rows.getChildAt(1).findViewById(R.id.remove_button).performClick();
        press(OK);
        // Each poll lays the list out again until only one row remains, meaning the topic is gone.
        waitFor("removed", () -> { layout(rows); return rows.getAdapter().getCount() == 1; });
        assertTrue(topicNames().isEmpty());
    }

    @Test
    public void emptyTopicNameIsRefused() throws Exception {
        open(null);
        menu(R.id.action_manage_topics);
        EditText name = inWindows(EditText.class, e -> e.getId() == R.id.createTopicEditText);
        Button create = inWindows(Button.class, b -> b.getId() == R.id.createTopicButton);
        // The first click has an empty field, and the final check that only "Budget" exists shows
        // it created nothing.
        create.performClick();
        name.setText("Budget");
        create.performClick();
        waitFor("the new topic", () -> inWindows(TextView.class, t -> t.getId() == R.id.topic_name && "Budget".contentEquals(t.getText())) != null);
        ListView rows = inWindows(ListView.class, l -> l.getAdapter() != null && l.getAdapter().getCount() > 1);
        layout(rows);
        rows.getChildAt(1).findViewById(R.id.edit_button).performClick();
        answer("", OK);
        assertEquals(detail.getString(R.string.con_name_must_not_be_empty), snackbar());
        assertEquals(List.of("Budget"), topicNames());
    }

    @Test
    public void filterMessagesByTopic() throws Exception {
        open(null);
        Topic budget = api().addTopic(convId, "Budget").execute().body();
        // The first message in the history is tagged with the new topic directly through the API.
        String tagged = api().findUnifiedView(convId, null, null, 20, true).execute().body().getHistory().getMessages().get(0).getId();
        api().assignTopic(new com.ralnozo.bondle.model.ApplyTopicToMessageRequest(tagged, budget.getId())).execute();
        // The screen is moved to the messages tab and back, and then the test waits until
        // detail.topics holds the new topic, so the filter can offer it.
        tab(1);
        tab(0);
        waitFor("the topics", () -> detail.topics != null && !detail.topics.isEmpty());
        ListView messages = tab(1);
        // Before filtering both messages show; with Budget only the tagged welcome message
        // remains, and choosing "All" brings back both.
        assertEquals(2, texts(messages).size());
        menu(R.id.action_filter_message);
        popup("Budget");
        waitFor("the filtered list", () -> texts(feed(1)).size() == 1);
        assertEquals("Welcome! Messages, files and tasks of a conversation show up here.", texts(feed(1)).get(0));
        menu(R.id.action_filter_message);
        popup(detail.getString(R.string.all));
        waitFor("the whole list", () -> texts(feed(1)).size() == 2);
    }
}
