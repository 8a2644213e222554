package im.digitaloffice.desa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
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

    /** The texts of the views with these ids in an activity, dialog or view, joined by "|". */
    public static String text(Object screen, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            View v = screen instanceof Activity ? ((Activity) screen).findViewById(id)
                    : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
            s.append(s.length() > 0 ? "|" : "").append(((TextView) v).getText().toString().trim());
        }
        return s.toString();
    }

    /** The message of the newest dialog on screen that has one, or "". */
    public static String alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(android.R.id.message) != null) return text(d, android.R.id.message);
        }
        return "";
    }

    /** Pulls down to refresh the given SwipeRefreshLayout. */
    public static void refresh(View layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
