/*
 * Tests the notifications list that MainActivity shows once its notification button is pressed,
 * checked against PortalServer's seeded data. Each test signs in through StandIn and most open the
 * list with open. The tests check the icon and target screen for each row, the empty state for an
 * account with no notifications, the retry dialog after a network failure, and that a failure
 * arriving after the activity is destroyed goes through without an exception. The account used in
 * most tests sees six rows, and the counts below depend on that.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.alert;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.text;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.digitaloffice.desa.module.disposisi.DisposisiDetailActivity;
import im.digitaloffice.desa.module.disposisi.InfoSuratDisposisiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

/** The notifications list in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
    /**
     * The list fragment is added and filled asynchronously, so this waits until the list view
     * exists and has an adapter before returning it. Callers can then read rows at once.
     */
    static ListView open(MainActivity home) throws Exception {
        home.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> home.findViewById(R.id.lvNotification) != null && ((ListView) home.findViewById(R.id.lvNotification)).getAdapter() != null);
        return home.findViewById(R.id.lvNotification);
    }

    @Test
    public void listShowsIconsByTypeAndRowsOpenTheirScreens() throws Exception {
        MainActivity home = signIn("budi", "desa123");
        ListView list = open(home);
        assertEquals(View.GONE, home.findViewById(R.id.no_data).getVisibility());
        // Expected icons in the order the server returns the rows; the sixth row repeats the
        // disposition icon, so the icon follows the row's type, not its position.
        int[] icons = {R.drawable.ic_surat, R.drawable.ic_disposisi, R.drawable.ic_verifikasi, R.drawable.ic_catatan, R.drawable.ic_tembusan, R.drawable.ic_disposisi};
        assertEquals(icons.length, list.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            // Passing a null convertView inflates a new row on each call, so every icon is checked
            // on its own view rather than on a recycled one.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        }
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Surat masuk", ((TextView) first.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("01 December 2026", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());

        // Verification, signing and copy notifications all open the outgoing-letter detail; only
        // the first row opens the incoming-letter detail.
        Class<?>[] screens = {SuratMasukDetailActivity.class, DisposisiDetailActivity.class, SuratKeluarDetailActivity.class,
                SuratKeluarDetailActivity.class, SuratKeluarDetailActivity.class, DisposisiDetailActivity.class};
        Intent intent = null;
        // When the loop ends, intent holds the last row's intent, which the lines after it start
        // in a new activity.
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        // The last row is a disposition of an outgoing letter: it loads, is marked read, and its info opens.
        InfoSuratDisposisiActivity info = DisposisiDetailActivityTest.info(Robolectric.buildActivity(DisposisiDetailActivity.class, intent).setup().get());
        assertEquals("Penerima disposisi|Jadwal Posyandu Desember", text(info, R.id.lPengirim, R.id.tvPerihal));
        // The fifth disposition is the one the last row points to; opening it must have set its
        // read time.
        assertFalse(PortalServer.state().getJSONArray("disposisi").getJSONObject(4).isNull("dibaca"));
    }

    @Test
    public void noNotificationsShowsEmptyState() throws Exception {
        MainActivity home = signIn("sari", "desa456");
        ListView list = open(home);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void networkErrorOffersRetryThatSendsAgain() throws Exception {
        MainActivity home = signIn("budi", "desa123");
        // The server is stopped before the click, so the list request fails and the error dialog
        // appears.
        PortalServer.stop();
        home.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_error_network), alert());
        // The server listens again before retry is pressed, so the resent request succeeds; six
        // rows arriving show the request was actually sent a second time.
        PortalServer.listen();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = home.findViewById(R.id.lvNotification);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }

    @Test
    public void anErrorAfterTheScreenIsClosedIsDropped() throws Exception {
        signIn("budi", "desa123");
        PortalServer.stop();
        // A fresh MainActivity is built while the server is down; executePendingTransactions makes
        // the fragment start its request before the activity is destroyed.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btnNotifikasi).performClick();
        home.get().getSupportFragmentManager().executePendingTransactions();
        home.pause().stop().destroy();
        // The sleep lets the failing request finish on its own thread, and idling the main looper
        // then delivers the failure to the destroyed screen. There is no assertion: the test
        // passes as long as that delivery throws nothing.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
