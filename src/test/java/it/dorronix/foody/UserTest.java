/*
 * Checks UserActivity's registration and login against the test server, and how HomeActivity
 * reacts to its result. It also follows the path by which a refreshed push token reaches the
 * server. UserActivity is opened for a result: RESULT_OK means logged in and makes HomeActivity
 * open MenuActivity, while result code 2 marks an inactive account. Login state and the saved name
 * and email live in UserPrefs, which the tests seed and read back.
 */
package it.dorronix.foody;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserTest extends FoodyTestCase {

    @Test
    public void registerFromHomeLogsInAndOpensMenu() throws Exception {
        startServer();
        HomeActivity home = start(HomeActivity.class);
        // With nobody logged in, the course menu link asks for credentials first.
        home.findViewById(R.id.course_menu_view).performClick();
        IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        UserActivity user = start(UserActivity.class, forResult.intent);

        // An empty form is refused locally with a message, before any confirmation is asked.
        user.findViewById(R.id.user_button).performClick();
        assertTrue(message(user).contains("Assicurati di aver inserito email e password"));
        clickDialog(user, "message_dialog", R.id.positive_button);

        type(user, "Elena Conti", "elena.conti@mail.example", "elena");
        ((EditText) user.findViewById(R.id.password_edit)).onEditorAction(EditorInfo.IME_ACTION_GO);
        // Pressing GO on the password field submits like the button; registration sends nothing
        // until this confirmation is accepted.
        clickDialog(user, "registration_dialog", R.id.positive_button);
        waitFor(user::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
        assertTrue(UserPrefs.getInstance(app).isLogged());
        // Registration also stores the instance ID token for the sender id on the server, keyed by
        // the new email.
        assertEquals(InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null), server.getToken("elena.conti@mail.example"));

        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, null);
        assertEquals(MenuActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationOfAStoredEmailShowsTheServerError() throws Exception {
        startServer();
        UserActivity user = start(UserActivity.class);
        // This email is already on the server, where another test logs it in with password mario.
        type(user, "Mario", "mario.rossi@mail.example", "x");
        user.findViewById(R.id.user_button).performClick();
        clickDialog(user, "registration_dialog", R.id.positive_button);
        waitFor(() -> dialog(user, "message_dialog") != null);
        // The server's error is shown as a message, while the form stays open and the user stays
        // logged out.
        assertEquals("L'indirizzo email \u00e8 gi\u00e0 registrato.", message(user));
        assertFalse(user.isFinishing());
        assertFalse(UserPrefs.getInstance(app).isLogged());
    }

    @Test
    public void loginWithSavedNameAndEmail() throws Exception {
        startServer();
        UserPrefs.getInstance(app).setName("Mario Rossi").setEmail("mario.rossi@mail.example");
        UserActivity user = start(UserActivity.class);
        EditText email = user.findViewById(R.id.email_edit);
        assertEquals("mario.rossi@mail.example", email.getText().toString());
        // A saved name and email prefill the form, lock both fields and switch the button to its
        // login label.
        assertFalse(email.isEnabled() || user.findViewById(R.id.name_edit).isEnabled());
        assertEquals("Accedi", ((TextView) user.findViewById(R.id.user_button)).getText().toString());

        // A wrong password keeps the user logged out and shows the server's error.
        login(user, "sbagliata");
        waitFor(() -> dialog(user, "message_dialog") != null);
        assertEquals("Email o password non corretti.", message(user));
        assertFalse(UserPrefs.getInstance(app).isLogged());
        clickDialog(user, "message_dialog", R.id.positive_button);

        EditText password = user.findViewById(R.id.password_edit);
        password.setText("mario");
        password.onEditorAction(EditorInfo.IME_ACTION_GO);
        waitFor(user::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(user).getResultCode());
        assertTrue(UserPrefs.getInstance(app).isLogged());
    }

    @Test
    public void inactiveUserGetsResult2AndHomeInfo() throws Exception {
        startServer();
        UserPrefs.getInstance(app).setName("Anna Neri").setEmail("anna.neri@mail.example");
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.course_menu_view).performClick();
        IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        UserActivity user = start(UserActivity.class, forResult.intent);
        login(user, "anna");
        waitFor(user::isFinishing);
        // Right password for an inactive account: the screen finishes with code 2 and nobody is
        // logged in.
        assertEquals(2, shadowOf(user).getResultCode());
        assertFalse(UserPrefs.getInstance(app).isLogged());

        // Clearing earlier starts means the null check below sees only what the result itself
        // triggers.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(forResult.intent, 2, null);
        assertTrue(message(home).contains("La tua registrazione non \u00e8 attiva"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void tokenRefreshSendsTheNewToken() throws Exception {
        startServer();
        UserPrefs.getInstance(app).setEmail("paola.rossini@mail.example");
        // The refresh callback only starts GcmTokenUpdaterService; Robolectric just records that
        // start, so the updater is run by hand below.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // the Facebook SDK starts services of its own too
        Intent update = shadowOf(app).getAllStartedServices().stream().filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals(GcmTokenUpdaterService.class.getName(), update.getComponent().getClassName());
        Robolectric.buildService(GcmTokenUpdaterService.class, update).create().startCommand(0, 1);
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        // The update is asynchronous, so the test waits until the server holds the current token
        // for the saved email.
        waitFor(() -> token.equals(server.getToken("paola.rossini@mail.example")));
    }

    private static void type(UserActivity user, String name, String email, String password) {
        ((EditText) user.findViewById(R.id.name_edit)).setText(name);
        ((EditText) user.findViewById(R.id.email_edit)).setText(email);
        ((EditText) user.findViewById(R.id.password_edit)).setText(password);
    }

    /**
     * Sets only the password, relying on the name and email already saved and shown.
     */
    private static void login(UserActivity user, String password) {
        ((EditText) user.findViewById(R.id.password_edit)).setText(password);
        user.findViewById(R.id.user_button).performClick();
    }
}
