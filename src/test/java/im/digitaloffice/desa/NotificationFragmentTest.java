package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import im.digitaloffice.desa.module.disposisi.DisposisiDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

/** Job 10: the notifications list in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {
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
        int[] icons = {R.drawable.ic_surat, R.drawable.ic_disposisi, R.drawable.ic_verifikasi, R.drawable.ic_catatan, R.drawable.ic_tembusan, R.drawable.ic_disposisi};
        assertEquals(icons.length, list.getAdapter().getCount());
        for (int i = 0; i < icons.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.imgIcon)).getDrawable()).getCreatedFromResId());
        }
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Surat masuk", ((TextView) first.findViewById(R.id.tvtitle)).getText().toString());
        assertEquals("01 December 2026", ((TextView) first.findViewById(R.id.tvDate)).getText().toString());

        Class<?>[] screens = {SuratMasukDetailActivity.class, DisposisiDetailActivity.class, SuratKeluarDetailActivity.class,
                SuratKeluarDetailActivity.class, SuratKeluarDetailActivity.class};
        String[] shown = {"Rapat Koordinasi Perangkat Desa", null, "Undangan Musyawarah Desa", "Laporan Realisasi Anggaran", "Jadwal Posyandu Desember"};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], intent).setup().get();
            if (shown[i] == null) continue;
            TextView title = screen.findViewById(i == 0 ? R.id.tvDetJudul : R.id.tvPerihal);
            String expected = shown[i];
            waitFor(() -> title.getText().toString().equals(expected));
        }
        JSONObject state = PortalServer.state();
        waitFor(() -> !state.optJSONArray("disposisi").optJSONObject(1).isNull("dibaca")
                && state.optJSONArray("tembusan").optJSONObject(0).optString("status").equals("SUDAH DIBACA"));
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
        PortalServer.stop();
        home.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.msg_error_network), ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        PortalServer.start();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = home.findViewById(R.id.lvNotification);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
    }
}
