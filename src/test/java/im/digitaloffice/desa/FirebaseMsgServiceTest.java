/*
 * Robolectric tests for FirebaseMsgService. push() builds a RemoteMessage from a data bundle,
 * hands it to the service, checks that notification 50 was posted with the given title, and
 * returns the intent its tap would start. The first test replays the first six notification-list
 * rows as pushes and opens each resulting screen. The second test checks the fallback for an
 * unknown type.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import adapter.Notification;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import service.FirebaseMsgService;
import standin.PortalServer;

/** A push message becomes a system notification that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMsgServiceTest {
    /**
     * type goes in click_action and raw in raw_data, which the service uses to pick and fill the
     * target screen.
     */
    static Intent push(FirebaseMsgService service, String type, String title, String raw) {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", "Pesan");
        data.putString("click_action", type);
        data.putString("raw_data", raw);
        service.onMessageReceived(new RemoteMessage(data));
        // Every push in these tests is looked up under notification id 50.
        android.app.Notification posted = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(50);
        assertEquals(title, shadowOf(posted).getContentTitle().toString());
        return shadowOf(posted.contentIntent).getSavedIntent();
    }

    @Test
    public void eachTypeOpensItsScreenWhichLoads() throws Exception {
        // The notification list supplies the type, title and raw_data used for each push.
        ListView list = NotificationFragmentTest.open(signIn("budi", "desa123"));
        FirebaseMsgService service = Robolectric.buildService(FirebaseMsgService.class).create().get();
        // The first two rows lead to incoming letter details and the next four to outgoing letter
        // details.
        Class<?>[] screens = {SuratMasukDetailActivity.class, SuratMasukDetailActivity.class, SuratKeluarDetailActivity.class,
                SuratKeluarDetailActivity.class, SuratKeluarDetailActivity.class, SuratKeluarDetailActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Notification n = (Notification) list.getAdapter().getItem(i);
            Intent intent = push(service, n.getData(), n.getTitle(), n.getRaw_data());
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            JSONObject raw = new JSONObject(n.getRaw_data());
            // optString falls back to perihal when raw_data has no judul.
            String expected = raw.optString("judul", raw.optString("perihal"));
            // Incoming details show the title in tvDetJudul and outgoing ones in tvPerihal.
            TextView title = screen.findViewById(i < 2 ? R.id.tvDetJudul : R.id.tvPerihal);
            waitFor(() -> title.getText().toString().equals(expected));
        }
        JSONObject state = PortalServer.state();
        // Opening the screens marks the second and fifth disposition records and the first
        // tembusan record as read on the server.
        waitFor(() -> !state.optJSONArray("disposisi").optJSONObject(1).isNull("dibaca") && !state.optJSONArray("disposisi").optJSONObject(4).isNull("dibaca")
                && state.optJSONArray("tembusan").optJSONObject(0).optString("status").equals("SUDAH DIBACA"));
    }

    @Test
    public void unknownTypeOpensHome() throws Exception {
        // An unknown click_action makes the notification open MainActivity.
        Intent intent = push(Robolectric.buildService(FirebaseMsgService.class).create().get(), "lainnya", "Info", "{}");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }
}
