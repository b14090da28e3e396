/*
 * Robolectric tests of document annotation: opening an image from My Drive or a conversation,
 * editing it in AnnotateDocumentActivity, and drawing and storing signatures. The result is saved
 * either privately into the Annotated Files area or back into the conversation. signIn is given
 * the plans the user holds, and tests without annotation expect the free-trial dialog instead of
 * the editor. Each flow chains screens, so results are handed back one at a time with returnTo.
 * Outcomes are checked on the server through the app's Retrofit services, and helpers here open
 * files, find toolbar buttons, draw on the signature pad and count saved signatures.
 */
package com.ralnozo.bondle.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.graphics.PointF;
import com.google.android.material.navigation.NavigationView;
import com.pspdfkit.annotations.InkAnnotation;
import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.R;
import com.ralnozo.bondle.backend.Plans;
import com.ralnozo.bondle.model.AddSignatureRequest;
import com.ralnozo.bondle.utils.BondleSignatureStorage;
import org.json.JSONObject;
import com.ralnozo.bondle.conversation.ConversationActivity;
import com.ralnozo.bondle.document.AnnotateDocumentActivity;
import com.ralnozo.bondle.document.ViewDocumentActivity;
import com.ralnozo.bondle.model.File;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnnotationJobsTest extends DriveRun {

    /** Job 53: open a My Drive image, sign it with a drawn signature (which is saved), save it privately into the annotated files. */
    @Test
    public void annotateAndSign() throws Exception {
        // The strings passed to signIn name plans; here both My Drive and annotation are held.
        ConversationActivity main = signIn("my_drive", "annotation");
        // The null folder puts photo.png in the My Drive root; its last argument is false, and in
        // annotatedFiles only a file added with true is listed.
        myFile(null, "photo.png", png(), false);
        ViewDocumentActivity view = openFromMyDrive(main, "photo.png");
        AnnotateDocumentActivity editor = annotate(view);

        tool(editor, "signature").performClick();
        idle();
        // The pad is found by its class's simple name inside the latest dialog, drawn on, then
        // saved with the positive button, after which the server holds one signature.
        draw(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), View.class, v -> v.getClass().getSimpleName().equals("SignaturePad")));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the signature saved", () -> savedSignatures() == 1);

        // Saving privately opens the folder choice; choosing inside the annotated folder opens
        // ChooseFolderActivity, whose copy-here button uploads the file and finishes the picker.
        SelectFolderForAnnotationActivity saveTo = saveAs(editor, R.id.savePrivate);
        saveTo.findViewById(R.id.selectFolderInAnnotatedFolder).performClick();
        ChooseFolderActivity folder = next(ChooseFolderActivity.class);
        settled(folder);
        bottom(folder, R.id.select_for_copy_here);
        waitFor("the upload", folder::isFinishing);
        // Each returnTo hands a finished screen's result to the screen that started it, which then
        // finishes too, unwinding picker, folder choice, editor and viewer in that order.
        returnTo(saveTo, folder);
        assertTrue(saveTo.isFinishing());
        returnTo(editor, saveTo);
        assertTrue(editor.isFinishing());
        returnTo(view, editor);
        assertTrue(view.isFinishing());
        // annotated lists only files, so this sees photo.png directly inside the root's Annotated
        // Files folder.
        assertEquals(List.of("photo.png"), annotated(found(null, "Annotated Files")));
    }

    /** Annotation is behind the annotation plan: without it the free-trial dialog shows instead of the editor. */
    @Test
    public void annotationGateOffersTheTrial() throws Exception {
        ConversationActivity main = signIn("my_drive");
        myFile(null, "photo.png", png(), false);
        ViewDocumentActivity view = openFromMyDrive(main, "photo.png");
        // Without the annotation plan, the annotate menu item shows the plan dialog and no editor
        // is started.
        menu(view, R.id.annotate);
        assertTrue(shows(dialog(), view.getString(R.string.annotation_subscription_plan_title)));
        assertNull(started(AnnotateDocumentActivity.class));
    }

    /** Job 54: a conversation's file saved privately goes by default into "Annotated Files/<conversation>", a My Drive file into "Annotated Files". */
    @Test
    public void chooseWhereToSaveAnAnnotatedFile() throws Exception {
        ConversationActivity main = signIn("my_drive", "annotation");
        ViewDocumentActivity view = openFromConversation(main, "photo.png", png());
        AnnotateDocumentActivity editor = annotate(view);
        SelectFolderForAnnotationActivity saveTo = saveAs(editor, R.id.savePrivate);
        // The Annotated Files button saves at once with no picker; for this conversation's file
        // the target is the Getting started folder under Annotated Files.
        saveTo.findViewById(R.id.buttonAnnotatedFiles).performClick();
        waitFor("the upload", saveTo::isFinishing);
        returnTo(editor, saveTo);
        assertTrue(editor.isFinishing());
        assertEquals(List.of("photo.png"), annotated(found(found(null, "Annotated Files"), "Getting started")));

        myFile(null, "scan.png", png(), false); // the conversation opened above has nothing to do with it
        SelectFolderForAnnotationActivity mine = saveAs(annotate(openFromMyDrive(main, "scan.png")), R.id.savePrivate);
        mine.findViewById(R.id.buttonAnnotatedFiles).performClick();
        waitFor("the upload", mine::isFinishing);
        // Only scan.png shows at the root: photo.png sits in the Getting started subfolder, and
        // annotated drops folders.
        assertEquals(List.of("scan.png"), annotated(found(null, "Annotated Files")));
    }

    /** A conversation's file can instead be saved back into the conversation, as its next revision. */
    @Test
    public void saveToTheConversationAddsARevision() throws Exception {
        ConversationActivity main = signIn("annotation");
        ViewDocumentActivity view = openFromConversation(main, "photo.png", png());
        AnnotateDocumentActivity editor = annotate(view);
        // saveAs returns null for this option; the editor uploads and finishes by itself, with no
        // folder screen.
        saveAs(editor, R.id.saveToConversations);
        waitFor("the upload", editor::isFinishing);
        // The annotated save shows up as revision 2 of the same photo.png in the conversation.
        File file = RetrofitServiceFactory.getFileService().findFilesAndFoldersByConversationId(BondleApp.SELECTED_CONVERSATION.getId(), null)
                .execute().body().stream().filter(f -> f.getName().equals("photo.png")).findFirst().get();
        assertEquals(Integer.valueOf(2), file.getRevision());
    }

    /** A conversation whose plan includes annotation lets an unpaid member annotate its files. */
    @Test
    public void annotationAllowedByTheConversationPlan() throws Exception {
        ConversationActivity main = signIn();
        // The user holds no plan and only the demo conversation gets annotation; there is no
        // assert, because annotate waits for the editor's signature tool, so reaching the editor
        // is the check.
        Plans.setConversationPlan(demoConversation(), "annotation");
        annotate(openFromConversation(main, "photo.png", png()));
    }

    /** Saved signatures come from the signature route into the picker (an unreadable one is deleted on the server, alone); deleting one there deletes it on the server. */
    @Test
    public void savedSignaturesComeFromAndGoToTheServer() throws Exception {
        ConversationActivity main = signIn("my_drive", "annotation");
        // An ink line from (0,0) to (50,20) gives real Instant JSON, stored under an annotation
        // key next to a bare {} that is not a signature, so the server starts with two entries.
        InkAnnotation ink = new InkAnnotation(0);
        ink.setLines(List.of(List.of(new PointF(0, 0), new PointF(50, 20))));
        AddSignatureRequest request = new AddSignatureRequest();
        request.setSignatures(List.of(new JSONObject().put("annotation", new JSONObject(ink.toInstantJson())).toString(), "{}"));
        RetrofitServiceFactory.getSignatureStorageService().addSignatures(request).execute();
        myFile(null, "photo.png", png(), false);
        AnnotateDocumentActivity editor = annotate(openFromMyDrive(main, "photo.png"));
        // Opening the editor loads the one usable signature into BondleSignatureStorage and
        // removes the {} entry on the server, leaving the server count at 1.
        waitFor("the saved signature loaded", () -> BondleSignatureStorage.getInstance().getSignatures().size() == 1);
        waitFor("the unreadable one deleted", () -> savedSignatures() == 1);

        tool(editor, "signature").performClick();
        idle();
        // The stored signature appears in the signature dialog as Saved signature 1, and a long
        // click on it deletes it on the server.
        TextView saved = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, t -> "Saved signature 1".contentEquals(t.getText()));
        saved.performLongClick();
        waitFor("the signature deleted", () -> savedSignatures() == 0);
    }

    /** Job 58: the annotated files area makes its "Annotated Files" folder and lists only annotated files; a name without a dot is renamed whole. */
    @Test
    public void annotatedFiles() throws Exception {
        ConversationActivity main = signIn("annotation");
        // README has no dot, so the rename dialog must offer the whole name rather than cutting
        // off an extension.
        myFile(null, "README", "read me".getBytes(), true);
        drawer(main, R.id.my_annotations);
        MyAnnotationsDocumentActivity area = next(MyAnnotationsDocumentActivity.class);
        ListView list = area.findViewById(android.R.id.list);
        waitFor("the Annotated Files folder", () -> listed(list, "Annotated Files"));
        View row = rowView(list, "Annotated Files");
        // The default folder's row gets a (default) suffix and no more button.
        assertEquals("Annotated Files (default)", ((TextView) row.findViewById(R.id.document_item_name)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.moreButton).getVisibility());
        rowMenu(list, "README", "Rename");
        assertEquals("README", ((EditText) dialog().findViewById(R.id.edittext)).getText().toString());
        // Cancelling leaves README unchanged before the folder is opened.
        press(DialogInterface.BUTTON_NEGATIVE);

        String folder = found(null, "Annotated Files");
        // signed.png is added with true and plain.png with false; opening the folder lists only
        // signed.png.
        myFile(folder, "signed.png", png(), true);
        myFile(folder, "plain.png", png(), false);
        tapRow(list, "Annotated Files");
        waitFor("the annotated file", () -> listed(list, "signed.png"));
        assertEquals(List.of("signed.png"), names(list));
    }

    /** The annotated files area is behind the annotation plan: the unpaid user gets the free-trial dialog. */
    @Test
    public void annotatedFilesGateOffersTheTrial() {
        ConversationActivity main = signIn();
        drawer(main, R.id.my_annotations);
        // Without the plan, the drawer item shows the trial dialog over the current screen and
        // starts nothing.
        assertTrue(shows(dialog(), main.getString(R.string.annotation_subscription_plan_title)));
        assertNull(started(MyAnnotationsDocumentActivity.class));
    }

    private static void drawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Puts a file into the demo conversation, then opens it from the conversation's documents tab. */
    private ViewDocumentActivity openFromConversation(ConversationActivity main, String name, byte[] bytes) throws Exception {
        conversationFile(name, bytes);
        // documents gives the list of the opened conversation's documents tab; a tapped row opens
        // a popup, and Details opens the viewer.
        ListView docs = documents(openConversation(main));
        waitFor(name, () -> listed(docs, name));
        tapRow(docs, name);
        popup("Details");
        ViewDocumentActivity view = next(ViewDocumentActivity.class);
        // The viewer counts as ready once a fragment sits in fragmentContainer.
        waitFor("the file shown", () -> view.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        return view;
    }

    private ViewDocumentActivity openFromMyDrive(ConversationActivity main, String name) {
        MyDocumentActivity drive = openMyDrive(main);
        tapRow(drive.findViewById(android.R.id.list), name);
        ViewDocumentActivity view = next(ViewDocumentActivity.class);
        waitFor("the file shown", () -> view.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) != null);
        return view;
    }

    private AnnotateDocumentActivity annotate(ViewDocumentActivity view) {
        menu(view, R.id.annotate);
        AnnotateDocumentActivity editor = next(AnnotateDocumentActivity.class);
        // The editor counts as ready once its toolbar has a signature button.
        waitFor("the annotation tools", () -> tool(editor, "signature") != null);
        return editor;
    }

    /** A button of the editor's annotation toolbar. */
    private static Button tool(Activity editor, String name) {
        // contentEquals compares the button's CharSequence text by content, so a styled label
        // still matches the plain name.
        return find(editor.findViewById(R.id.toolbarCoordinatorLayout), Button.class, b -> name.contentEquals(b.getText()));
    }

    /** Draws one stroke on the signature pad. */
    private static void draw(View pad) {
        // All events share down time t and their event times step by 1 ms, so the stroke goes down
        // at (10,50), moves to (60,20) and lifts at (120,80).
        long t = SystemClock.uptimeMillis();
        int[][] points = {{10, 50}, {60, 20}, {120, 80}};
        for (int i = 0; i < points.length; i++) {
            // The first point is ACTION_DOWN, the last ACTION_UP, and any point between is
            // ACTION_MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0));
        }
    }

    /** Saves from the editor with one of the save options; for "private" returns the folder choice it opens. */
    private SelectFolderForAnnotationActivity saveAs(AnnotateDocumentActivity editor, int option) {
        editor.findViewById(R.id.save_button).performClick();
        // idle after each click lets the save dialog appear before its option is clicked, and lets
        // the started screen be recorded before next looks for it.
        idle();
        dialog().findViewById(option).performClick();
        idle();
        // Only savePrivate opens another screen, so any other option gives null.
        return option == R.id.savePrivate ? next(SelectFolderForAnnotationActivity.class) : null;
    }

    private static int savedSignatures() {
        try {
            // Counts the signatures the server holds; the IOException is rethrown unchecked so the
            // count can be read inside the conditions passed to waitFor.
            return RetrofitServiceFactory.getSignatureStorageService().getSignatures().execute().body().getSignatures().size();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The annotated files the server lists in a My Drive folder. */
    static List<String> annotated(String folderId) throws java.io.IOException {
        List<String> out = new java.util.ArrayList<>();
        // Asks for the annotated entries of a folder (null for the root) and keeps only file
        // names, dropping folders.
        for (File f : my().findAnnotatedFilesAndFolders(folderId, "true").execute().body()) if (!f.isFolder()) out.add(f.getName());
        return out;
    }
}
