/*
 * Robolectric tests for MainActivity's sign-in flow. A fresh start shows only the login form, and
 * signing in stores the session and user details and shows home. Signing out clears both and
 * brings the form back. A wrong password must show the server's message and leave no session.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import helper.SessionManager;
import model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Start, sign in, sign out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsSignInFormWithoutSession() {
        // Built without signIn, so no session exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.home).getVisibility());
        assertEquals("Masuk", ((Button) activity.findViewById(R.id.btnLogin)).getText().toString());
    }

    @Test
    public void signInStoresUserAndSessionAndSignOutClearsBoth() throws Exception {
        // The session and the stored user details must agree on the employee id.
        MainActivity activity = signIn("budi", "desa123");
        SessionManager session = new SessionManager(activity);
        assertEquals("1", session.getIdPegawai());
        assertEquals("Budi Santoso", new User(activity).getUserDetails().get("nama_lengkap"));
        assertEquals("1", new User(activity).getUserDetails().get("id_pegawai"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home).getVisibility());
        // Opening the notification list first gives sign-out a fragment to remove.
        NotificationFragmentTest.open(activity);

        shadowOf(activity).clickMenuItem(R.id.action_logout);
        // Sign-out completes asynchronously, so the test waits for the session to end.
        waitFor(() -> !session.isLoggedIn());
        assertTrue(new User(activity).getUserDetails().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login).getVisibility());
        // The next user sees neither this user's list nor their password.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // text() joins with "|", so this means the username stays filled while the password is
        // emptied.
        assertEquals("budi|", StandIn.text(activity, R.id.etUsername, R.id.etPassword));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        // This test fills the form by hand, so the server is started before the login request is
        // sent.
        PortalServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText("budi");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("salah");
        activity.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username atau password salah", ShadowToast.getTextOfLatestToast());
        // A rejected login must not leave a session behind.
        assertFalse(new SessionManager(activity).isLoggedIn());
    }
}
