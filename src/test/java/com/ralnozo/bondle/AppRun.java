package com.ralnozo.bondle;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.auth0.android.lock.LockActivity;
import com.ralnozo.bondle.backend.Main;
import com.ralnozo.bondle.security.LoginActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The program's start for the tests: the replacement backend in process, the app as Android starts it, a user signed in. */
public abstract class AppRun {
    protected final String email = "user-" + UUID.randomUUID() + "@example.org";
    protected final String password = "secret-1";

    @Before
    public void startServer() throws Exception {
        System.setProperty("bondle.server", Main.start(0));
        // as in a new process, the file provider reads its roots afresh (each test has a new data directory)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Lets the calls under way answer in this test: an answer posted to the main looper after the test would run in the next one. */
    @After
    public void finishCalls() throws Exception {
        java.lang.reflect.Field f = com.ralnozo.bondle.service.RetrofitServiceFactory.class.getDeclaredField("retrofit");
        f.setAccessible(true);
        retrofit2.Retrofit retrofit = (retrofit2.Retrofit) f.get(null);
        if (retrofit == null) return;
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) retrofit.callFactory()).dispatcher();
        waitFor("the calls under way", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Creates this test's user through the sign-in service's sign-up route, as the sign-in screen does. */
    protected void registerOnServer() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        com.auth0.android.Auth0 auth0 = new com.auth0.android.Auth0(c.getString(R.string.com_auth0_client_id),
                com.ralnozo.bondle.service.RetrofitServiceFactory.at(c.getString(R.string.com_auth0_domain)));
        auth0.setOIDCConformant(false);
        new com.auth0.android.authentication.AuthenticationAPIClient(auth0).signUp(email, password, "Username-Password-Authentication").execute();
    }

    /** Runs the main looper until the condition holds (background calls post their results to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, Class<V> type, Predicate<V> match) {
        if (type.isInstance(root) && match.test((V) root)) return (V) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                V v = find(group.getChildAt(i), type, match);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Launches the launcher activity and returns the sign-in screen it opens (after the app's rooted-device warning). */
    protected LockActivity openSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        if (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull("sign-in screen", next);
        return Robolectric.buildActivity(LockActivity.class, next).setup().get();
    }

    /** Types e-mail and password on the sign-in screen and presses its button ("Sign up" or "Log in"). */
    protected static void submit(LockActivity lock, String email, String password, String button) {
        View root = lock.getWindow().getDecorView();
        EditText[] fields = {find(root, EditText.class, e -> "E-mail".contentEquals(e.getHint())),
                find(root, EditText.class, e -> "Password".contentEquals(e.getHint()))};
        Button submit = find(root, Button.class, b -> true);
        if (!button.contentEquals(submit.getText())) find(root, android.widget.TextView.class, t -> t.getText().toString().endsWith(button)).performClick();
        fields[0].setText(email);
        fields[1].setText(password);
        submit.performClick();
    }

    /** Signs a new user up from the launcher and returns the activity the app opens next (the conversation list). */
    protected <T extends Activity> T signUpAndOpen(Class<T> expected) {
        LockActivity lock = openSignIn();
        submit(lock, email, password, "Sign up");
        return next(expected);
    }

    /** Waits for the app to start an activity of the given class, then creates it as Android would. */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor(expected.getSimpleName(), () -> {
            Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(expected.getName())))
                i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started[0] = i;
            return i != null;
        });
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper on by the given time (the app's delayed steps). */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The root views of every window now shown (activities, dialogs, popups). */
    @SuppressWarnings("unchecked")
    protected static List<View> windows() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object wm = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(wm));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the row of the popup (menu or list) now showing whose text is the given one. */
    protected static void popup(String title) {
        idle();
        ListView list = null;
        for (View root : windows()) {
            ListView l = find(root, ListView.class, v -> v.getAdapter() != null && position(v, title) >= 0);
            if (l != null) list = l;
        }
        assertNotNull("popup row " + title, list);
        int p = position(list, title);
        list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
        idle();
    }

    private static int position(ListView list, String title) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object o = a.getItem(i);
            String s = o instanceof MenuItem ? String.valueOf(((MenuItem) o).getTitle()) : o instanceof com.ralnozo.bondle.model.Topic
                    ? ((com.ralnozo.bondle.model.Topic) o).getName() : String.valueOf(o);
            if (title.equals(s)) return i;
        }
        return -1;
    }
}
