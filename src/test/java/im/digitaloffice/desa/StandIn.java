package im.digitaloffice.desa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import helper.SessionManager;
import standin.PortalServer;

/** Test helpers: start the stand-in server, sign in through MainActivity, wait for answers. */
public class StandIn {
    /** Starts the stand-in afresh and signs in as the given seeded user from the launcher. */
    public static MainActivity signIn(String username, String password) throws Exception {
        PortalServer.start();
        // Each test gets new storage folders, while FileProvider keeps the first one's in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etUsername)).setText(username);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        SessionManager session = new SessionManager(activity);
        waitFor(session::isLoggedIn);
        return activity;
    }

    /** Runs the main Looper until the condition holds (answers arrive from other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
