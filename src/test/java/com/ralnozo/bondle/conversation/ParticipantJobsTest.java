/*
 * Drives the conversation screens under Robolectric the way a user would: creating a conversation,
 * inviting people, browsing the participant list and opening a participant's page. It then checks
 * the outcome both on screen and through the backend's own participant and conversation endpoints.
 * Helpers inherited from ConversationJobs log in, wait for conditions, find views and call the
 * backend as a given user. The private helpers here chain them into user steps. open reaches a
 * conversation's detail screen, participants and detailOf go on from it, and invite runs the whole
 * add-participant flow, so a test calls them in that order.
 */
package com.ralnozo.bondle.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 15-18: creating a conversation, inviting, the participant list and a participant's page. */
@RunWith(RobolectricTestRunner.class)
public class ParticipantJobsTest extends ConversationJobs {
    /**
     * A random UUID in each address keeps these users distinct from those of any other test, since
     * JUnit builds a new instance for every test method.
     */
    private final String bob = "bob-" + UUID.randomUUID() + "@example.org";
    private final String carol = "carol-" + UUID.randomUUID() + "@example.org";

    /** E-mail -> accepted, for everyone in the conversation who has not left, as the backend lists them. */
    private Map<String, Boolean> members(String id) throws Exception {
        // A TreeMap orders the entries by address; the assertions compare with Map.of, whose
        // equality ignores order, so the ordering does not affect them.
        Map<String, Boolean> out = new TreeMap<>();
        // The query is always made as the logged-in user (email), and entries flagged left are
        // skipped, so in job18 the owner who leaves drops out of the map.
        for (JsonElement p : as(email, "GET", "api/conversations/" + id + "/participants/all", null).getAsJsonArray()) {
            JsonObject o = p.getAsJsonObject();
            if (!o.get("left").getAsBoolean()) out.put(o.get("emailAddress").getAsString(), o.get("accepted").getAsBoolean());
        }
        return out;
    }

    /** Types an address and ends it with a space, as the user does; the screen turns it into a chip. */
    private static void typeAddress(Activity screen, String address) {
        EditText field = screen.findViewById(R.id.emails_input);
        // The trailing space is what ends the address; the screen then empties the field once the
        // chip exists, and that empty field is the signal waited for.
        field.setText(address + " ");
        waitFor("the chip for " + address, () -> field.length() == 0);
    }

    private static int chips(Activity screen, String label) {
        int[] n = {0};
        // n is an array so the lambda can change it. The predicate counts each TextView that is
        // not the input field and whose text starts with label. Because ++n[0] < 0 is false for
        // any non-negative count, it never reports a match, and the search serves only to fill n.
        find(screen.findViewById(R.id.chips_input), TextView.class, t -> !(t instanceof EditText) && t.getText().toString().startsWith(label) && ++n[0] < 0);
        return n[0];
    }

    /**
     * Waits for the message, letting the clock run, then until it has gone: under the host a message that replaces one still
     * sliding in or out can be lost for good.
     */
    private static void snackbar(Activity screen, String text) {
        // The first wait advances the clock by 100 ms on each poll, so the snackbar can finish
        // sliding in, until its text equals the expected one.
        waitFor(text, () -> {
            later(100);
            TextView t = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return t != null && text.contentEquals(t.getText());
        });
        // The second wait runs until the snackbar view is gone, so a following snackbar is not
        // shown while this one is still on its way out.
        waitFor(text + " to go", () -> {
            later(100);
            return screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) == null;
        });
    }

    /** Opens the conversation with that topic from the list. */
    private ConversationDetailActivity open(String topic) throws Exception {
        ConversationActivity main = logIn();
        RecyclerView active = main.activeConversationFragment.getView().findViewById(R.id.list);
        waitFor("the list", () -> count(active) > 1);
        for (View row : rows(active))
            if (((TextView) row.findViewById(R.id.conversation_item_name)).getText().toString().equals(topic)) row.performClick();
        ConversationDetailActivity detail = next(ConversationDetailActivity.class);
        // Returns only once the static BondleApp.SELECTED_PARTICIPANTS has been set, so callers
        // start their steps after the participants are loaded into it.
        waitFor("the participants", () -> BondleApp.SELECTED_PARTICIPANTS != null);
        return detail;
    }

    /** Taps "+" under the messages and returns the row of its menu with that title (null when the menu lacks it). */
    private static View plusMenuItem(ConversationDetailActivity detail, String title) {
        // The predicate also requires isShown, so an addMore button that is not on screen is
        // passed over.
        find(detail.getWindow().getDecorView(), ImageButton.class, b -> b.getId() == R.id.addMore && b.isShown()).performClick();
        // The menu is the first ListView inside the content of the most recent popup window
        // Robolectric recorded.
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, l -> true);
        // A ListView creates its row views only when laid out, so the menu is measured and laid
        // out by hand at 1080 by 1000 pixels before its rows are searched.
        menu.measure(0, 0);
        menu.layout(0, 0, 1080, 1000);
        // A row matches when any TextView in it reads exactly title. With no match the loop ends
        // and null comes back, which the non-owner test uses to show the entry is absent.
        for (int i = 0; i < menu.getChildCount(); i++)
            if (find(menu.getChildAt(i), TextView.class, t -> t.getText().toString().equals(title)) != null) return menu.getChildAt(i);
        return null;
    }

    /** "+" -> "Add a participant", the address (and a message, when given) on the screen that picks whom to invite, "Add to conversation"; back with its result. */
    private static void invite(ConversationDetailActivity detail, String address, String message) {
        View row = plusMenuItem(detail, "Add a participant");
        ListView menu = (ListView) row.getParent();
        int position = menu.getPositionForView(row);
        // performItemClick with the row's position and id goes through the menu's item listener,
        // as a tap on a list item would.
        menu.performItemClick(row, position, menu.getItemIdAtPosition(position));
        ListContactsActivity contacts = next(ListContactsActivity.class);
        typeAddress(contacts, address);
        if (message != null) { // an address not on the app: the warning and the invitation box show
            waitFor("the warning", () -> contacts.findViewById(R.id.email_invite_warning).isShown());
            assertTrue(contacts.findViewById(R.id.invite_message_edit_text).isShown());
            ((EditText) contacts.findViewById(R.id.invite_message_edit_text)).setText(message);
        }
        contacts.findViewById(R.id.addToConversationButton).performClick();
        waitFor("the screen to close", contacts::isFinishing);
        // Robolectric does not route a finished activity's result back by itself, so detail is
        // handed the result code and data the pick screen set, as onActivityResult would get them
        // on a device.
        shadowOf(detail).receiveResult(contacts.getIntent(), shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
    }

    /** The bodies of the invitations the replacement receives from now on (its routes keep no invitation message). */
    private static List<String> invitations() throws Exception {
        java.lang.reflect.Field f = Main.class.getDeclaredField("server");
        // setAccessible lets the test read Main's private field; get takes null because server is
        // static.
        f.setAccessible(true);
        MockWebServer server = (MockWebServer) f.get(null);
        // The current dispatcher is kept, and every request is passed on to it, so responses stay
        // the same and the wrapper only observes.
        Dispatcher api = server.getDispatcher();
        // A CopyOnWriteArrayList because the dispatcher runs on the server's own threads while the
        // test thread reads the list.
        List<String> out = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // Only POST requests to a path ending in /participants/all are recorded. The body
                // buffer is cloned before reading, so the forwarded request still carries its
                // whole body.
                if (r.getMethod().equals("POST") && r.getPath().endsWith("/participants/all")) out.add(r.getBody().clone().readUtf8());
                return api.dispatch(r);
            }
        });
        // Requests made before this call are not in the list, so a caller installs it just before
        // the action it wants to observe.
        return out;
    }

    private static ParticipantActivity participants(ConversationDetailActivity detail) {
        // Clicking the detail screen's toolbar opens the participant list, which is returned once
        // it holds more than one row.
        detail.findViewById(R.id.toolbar).performClick();
        ParticipantActivity list = next(ParticipantActivity.class);
        waitFor("the participant list", () -> ((ListView) list.findViewById(R.id.participantListView)).getCount() > 1);
        return list;
    }

    private static View participantRow(ParticipantActivity screen, String address) {
        ListView list = screen.findViewById(R.id.participantListView);
        // A ListView builds only the rows that fit its laid-out area, so the list is given an
        // exact 1080 by 4000 pixel size and laid out before its rows are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        // The row is the swipeLayout whose participant_item_email reads exactly address; job18
        // gets null back for a participant who was removed.
        return find(list, View.class, v -> v.getId() == R.id.swipeLayout && ((TextView) v.findViewById(R.id.participant_item_email)).getText().toString().equals(address));
    }

    private static ParticipantDetailActivity detailOf(ParticipantActivity screen, String address) {
        // The click lands on the row's background view rather than on the swipe layout itself.
        participantRow(screen, address).findViewById(R.id.background).performClick();
        return next(ParticipantDetailActivity.class);
    }

    @Test
    public void job15_createAConversationWithTopicPurposeAndInvitees() throws Exception {
        as(bob, "GET", "api/users/me", null); // bob uses the app; carol does not yet
        ConversationActivity main = logIn();
        main.binding.floatingActionCreate.performClick();
        CreateConversationActivity create = next(CreateConversationActivity.class);
        ((EditText) create.findViewById(R.id.subjectTopicEditText)).setText("Launch plan");
        ((EditText) create.findViewById(R.id.purposeEditText)).setText("Ship the first release");
        typeAddress(create, carol);
        typeAddress(create, bob);
        assertEquals(1, chips(create, carol)); // one chip each, an unknown address too
        assertEquals(1, chips(create, bob));
        create.findViewById(R.id.sendInvite).performClick();
        waitFor("the screen to close", create::isFinishing);
        assertEquals("Conversation created successfully", ShadowToast.getTextOfLatestToast());

        // The query filters by the name Launch and takes the first entry of the page's content
        // array, the conversation just made.
        JsonObject made = as(email, "GET", "api/con/conversations-in-page?open=true&name=Launch", null).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("Ship the first release", made.get("purpose").getAsString());
        // The creator is listed as accepted, and both invitees, whether known to the app or not,
        // are listed as not yet accepted.
        assertEquals(Map.of(email, true, bob, false, carol, false), members(made.get("id").getAsString()));
        assertNull(customEmail(made.get("id").getAsString())); // no prefix: the conversation keeps its default address
        // The create screen's result is handed back as RESULT_CANCELED with no data; the list is
        // then expected to grow to two rows.
        shadowOf(main).receiveResult(create.getIntent(), Activity.RESULT_CANCELED, null);
        RecyclerView active = main.activeConversationFragment.getView().findViewById(R.id.list);
        waitFor("the new conversation in the list", () -> count(active) == 2);
    }

    /** A pro owner whose organisation has its own domain names the new conversation's address by a prefix. */
    @Test
    public void job15_aPrefixGivesTheAddressAtTheOrganisationsDomain() throws Exception {
        as(email, "GET", "api/users/me", null);
        Plans.setPlan(email, "pro");
        Plans.setB2eDomain(email, "team.example.org");
        logIn().binding.floatingActionCreate.performClick();
        CreateConversationActivity create = next(CreateConversationActivity.class);
        ((EditText) create.findViewById(R.id.subjectTopicEditText)).setText("Launch plan");
        assertTrue(create.findViewById(R.id.customDomainEmailPrefix).isShown());
        ((EditText) create.findViewById(R.id.customDomainEmailPrefix)).setText("launch");
        create.findViewById(R.id.sendInvite).performClick();
        waitFor("the screen to close", create::isFinishing);
        String id = as(email, "GET", "api/con/conversations-in-page?open=true&name=Launch", null).getAsJsonObject().getAsJsonArray("content").get(0).getAsJsonObject().get("id").getAsString();
        // The stored address is the typed prefix joined to the domain set above: launch plus
        // @team.example.org.
        assertEquals("launch@team.example.org", customEmail(id));
    }

    /** The conversation's own e-mail address as the replacement holds it (null: its default one). */
    private static String customEmail(String id) throws Exception {
        // execute runs the Retrofit call synchronously on the test thread; page 1 is asked for
        // with the other arguments null and false, and only the custom B2E e-mail of the body is
        // read.
        return RetrofitServiceFactory.getConversationService().findUnifiedView(id, null, null, 1, false).execute().body().getCustomB2eEmail();
    }

    @Test
    public void job16_inviteParticipantsToAnExistingConversation() throws Exception {
        // create sets the conversation up through the backend as email, so only the invitation
        // goes through the screens.
        String id = create(email, "Launch plan");
        // The recorder is installed before the invite so that the add-participant POST is
        // captured.
        List<String> sent = invitations();
        invite(open("Launch plan"), carol, "Join us for the launch");
        // The confirmation toast is awaited before the backend is checked, so members sees the
        // added participant.
        waitFor("the confirmation", () -> "Participants added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Map.of(email, true, carol, false), members(id));
        // The first recorded body is the add request; its invitationMessage must carry the text
        // typed on the pick screen.
        assertEquals("Join us for the launch", JsonParser.parseString(sent.get(0)).getAsJsonObject().get("invitationMessage").getAsString());
    }

    @Test
    public void job17_participantList() throws Exception {
        String id = create(email, "Launch plan", bob, carol);
        // bob accepts through the backend, so the list shows one accepted invitee and one pending.
        as(bob, "POST", "api/conversations/" + id + "/accept", null);
        ParticipantActivity list = participants(open("Launch plan"));
        // Four rows for three participants: the list holds a header row as well, whose text is
        // checked next.
        assertEquals(4, ((ListView) list.findViewById(R.id.participantListView)).getCount());
        assertEquals("3 participants", ((TextView) find(list.findViewById(R.id.participantListView), TextView.class, t -> t.getId() == R.id.partipantListHeader)).getText().toString());
        // ShadowDrawable keeps the resource id a drawable was created from, so the status icons
        // are compared by id: bob has accepted, carol is still pending.
        assertEquals(R.drawable.ic_icon_participant_added, shadowOf(((ImageView) participantRow(list, bob).findViewById(R.id.participant_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_icon_clock, shadowOf(((ImageView) participantRow(list, carol).findViewById(R.id.participant_status)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void job18_removeAParticipantAsOwnerAndLeave() throws Exception {
        String id = create(email, "Launch plan", bob, carol);
        ParticipantActivity list = participants(open("Launch plan"));
        ParticipantDetailActivity page = detailOf(list, bob);
        // On another participant's page the owner sees remove but not leave.
        assertEquals(View.GONE, page.findViewById(R.id.leave_button).getVisibility());
        page.findViewById(R.id.remove_button).performClick();
        // Removing returns to a new participant list screen, which is awaited until the header and
        // two rows remain.
        ParticipantActivity after = next(ParticipantActivity.class);
        waitFor("the list without bob", () -> ((ListView) after.findViewById(R.id.participantListView)).getCount() == 3);
        assertNull(participantRow(after, bob));
        assertEquals(Map.of(email, true, carol, false), members(id));

        // On the owner's own page the buttons swap: remove is hidden and leave is shown.
        ParticipantDetailActivity mine = detailOf(after, email);
        assertEquals(View.GONE, mine.findViewById(R.id.remove_button).getVisibility());
        mine.findViewById(R.id.leave_button).performClick();
        next(ConversationActivity.class);
        // members is still queried as email after leaving, and carol is the only entry not flagged
        // as left.
        assertEquals(Map.of(carol, false), members(id));
    }

    @Test
    public void createNeedsATopicAndValidAddresses() throws Exception {
        ConversationActivity main = logIn();
        main.binding.floatingActionCreate.performClick();
        CreateConversationActivity create = next(CreateConversationActivity.class);
        ((EditText) create.findViewById(R.id.emails_input)).setText("not-an-address ");
        snackbar(create, "Please enter a valid e-mail address");
        ((EditText) create.findViewById(R.id.emails_input)).setText("");
        create.findViewById(R.id.sendInvite).performClick();
        snackbar(create, "Enter a conversation name");
        // The screen stays open and the backend still lists a single open conversation, so nothing
        // new was created.
        assertFalse(create.isFinishing());
        assertEquals(1, as(email, "GET", "api/con/conversations-in-page?open=true", null).getAsJsonObject().getAsJsonArray("content").size());
    }

    @Test
    public void aParticipantWhoIsNotOwnerCanLeaveButNotRemoveOrInvite() throws Exception {
        // bob creates and owns this conversation with email and carol invited; email then accepts
        // on their own behalf.
        String id = create(bob, "Bob's plan", email, carol);
        as(email, "POST", "api/conversations/" + id + "/accept", null);
        ConversationDetailActivity detail = open("Bob's plan");
        // Null means the "+" menu offers no "Add a participant" entry to a participant who is not
        // the owner.
        assertNull(plusMenuItem(detail, "Add a participant"));

        ParticipantActivity list = participants(detail);
        ParticipantDetailActivity owner = detailOf(list, bob);
        assertEquals("Owner", ((TextView) owner.findViewById(R.id.role)).getText().toString());
        // The owner's page, seen by someone else, offers neither remove nor leave.
        assertEquals(View.GONE, owner.findViewById(R.id.remove_button).getVisibility());
        assertEquals(View.GONE, owner.findViewById(R.id.leave_button).getVisibility());
        // Only the viewer's own page offers leave.
        assertEquals(View.VISIBLE, detailOf(list, email).findViewById(R.id.leave_button).getVisibility());
    }

    @Test
    public void invitingSomeoneAlreadyThereSaysSo() throws Exception {
        String id = create(email, "Launch plan", bob);
        // A null message skips the warning and invitation-box checks; bob's address is one the app
        // already knows.
        invite(open("Launch plan"), bob, null);
        // String.valueOf turns a missing toast into the text null, so the poll cannot throw before
        // any toast exists.
        waitFor("the notice", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Already in the conversation: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(bob));
        // The backend's membership is unchanged: bob is listed once and still not accepted.
        assertEquals(Map.of(email, true, bob, false), members(id));
    }
}
