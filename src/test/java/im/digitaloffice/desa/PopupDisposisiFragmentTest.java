/*
 * Tests the disposition popup opened from the incoming-letter detail. openPopup signs in, opens
 * the first notification's letter, presses the disposition button and stores the popup's view.
 * choose then runs PilihActivity for employees or SKPDs and returns what the popup's recipient
 * list shows. The tests read PortalServer.state() to check the disposition and notification rows a
 * send wrote, starting from five seeded dispositions.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fragment.PopupDisposisiFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Create a disposition from an incoming letter. */
@RunWith(RobolectricTestRunner.class)
public class PopupDisposisiFragmentTest {
    /**
     * Shared by openPopup and choose; JUnit creates a new instance for each test method, so both
     * are set afresh in each test.
     */
    SuratMasukDetailActivity detail;
    View popup;

    void openPopup() throws Exception {
        MainActivity main = signIn("budi", "desa123");
        main.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> main.findViewById(R.id.lvNotification) != null && ((ListView) main.findViewById(R.id.lvNotification)).getCount() > 0);
        ((ListView) main.findViewById(R.id.lvNotification)).performItemClick(null, 0, 0);
        // The first notification row is an incoming letter, so the activity it started is the
        // SuratMasukDetailActivity built here.
        detail = Robolectric.buildActivity(SuratMasukDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View fab = detail.findViewById(R.id.btnDisposisi);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        // Idling after the click lets the fragment transaction add the popup. The fragments are
        // then scanned for it; if none matches, popup stays null and choose fails.
        fab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof PopupDisposisiFragment) popup = f.getView();
    }

    /**
     * Presses a chooser button on the popup, builds PilihActivity from the intent it asked for,
     * optionally filters it, toggles the given rows, confirms, and hands the result back to the
     * detail. It returns each recipient's name, with " (SKPD)" added when the SKPD marker shows,
     * and each entry ends in ';'. For example, two employees give "Name A;Name B;".
     */
    String choose(int button, String search, int... rows) throws Exception {
        popup.findViewById(button).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        PilihActivity pilih = Robolectric.buildActivity(PilihActivity.class, asked.intent).setup().get();
        ListView list = pilih.findViewById(R.id.lvPilih);
        waitFor(() -> list.getCount() > 0);
        // The search text is set before the looper idles, so the list is already filtered when
        // rows are clicked.
        if (search != null) ((EditText) pilih.findViewById(R.id.tCari)).setText(search);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt indexes the children currently on screen, so rows are positions in the
        // filtered list. Clicking a row that is already checked unchecks it, as the third call in
        // the second test shows.
        for (int row : rows) list.getChildAt(row).performClick();
        pilih.findViewById(R.id.btnPilih).performClick();
        // Robolectric does not pass results between these separately built activities, so the
        // chooser's result intent is delivered to the detail by hand.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pilih).getResultIntent());
        ListView tujuan = popup.findViewById(R.id.lvTujuan);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < tujuan.getCount(); i++) {
            View row = tujuan.getAdapter().getView(i, null, tujuan);
            shown.append(((TextView) row.findViewById(R.id.tvNama)).getText()).append(row.findViewById(R.id.imgSKPD).getVisibility() == View.VISIBLE ? " (SKPD)" : "").append(';');
        }
        return shown.toString();
    }

    @Test // from incoming letter 1 (first notification) to Sari, Andi and an SKPD found by search
    public void disposeToTwoEmployeesAndAnSkpd() throws Exception {
        openPopup();
        assertEquals("Sari Wulandari;Andi Pratama;", choose(R.id.btnPegawai, null, 0, 1));
        // The second choice is added to the earlier list. The search narrows the SKPDs so that row
        // 0 is the one later stored with code "1.02".
        assertEquals("Sari Wulandari;Andi Pratama;Dinas Kesehatan (SKPD);", choose(R.id.btnSkpd, "sehat", 0));
        ((EditText) popup.findViewById(R.id.tInstruksi)).setText("Hadiri rapat");
        ((EditText) popup.findViewById(R.id.tCatatan)).setText("Wajib");
        popup.findViewById(R.id.btnKirim).performClick();
        waitFor(() -> "Disposisi berhasil dikirim".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray d = PortalServer.state().getJSONArray("disposisi");
        // Five seeded dispositions plus one new row for each of the three recipients.
        assertEquals(8, d.length());
        for (int i = 5; i < 8; i++) {
            JSONObject row = d.getJSONObject(i);
            // Each new row is from user 1 for incoming letter 1 and carries the typed instruction
            // and note.
            assertEquals("1 1 Hadiri rapat Wajib", row.getString("dari") + " " + row.getString("id_surat_masuk") + " " + row.getString("instruksi") + " " + row.getString("catatan"));
            // The two employee rows store the recipient in kepada, and the SKPD row stores it in
            // kd_skpd. For example, i = 7 reads kd_skpd and expects "1.02".
            assertEquals(new String[]{"2", "3", "1.02"}[i - 5], row.optString(i < 7 ? "kepada" : "kd_skpd"));
        }
        JSONArray n = PortalServer.state().getJSONArray("notifikasi");
        assertEquals(8, n.length());
        // Notifications 6 and 7 go to employees i - 4, and each names the disposition whose id
        // equals i. For example, i = 6 gives "2 disposisi 6".
        for (int i = 6; i < 8; i++) {
            JSONObject row = n.getJSONObject(i);
            assertEquals((i - 4) + " disposisi " + i, row.getString("id_pegawai") + " " + row.getString("data") + " " + row.getString("data_id"));
        }
    }

    @Test // the chooser gets the earlier choice back; with every recipient unchecked, sending is refused
    public void chooserKeepsEarlierChoiceAndNoRecipientIsRefused() throws Exception {
        openPopup();
        assertEquals("Andi Pratama;", choose(R.id.btnPegawai, null, 1));
        // The chooser opens with row 1 still checked, so clicking row 0 adds to it rather than
        // replacing it.
        assertEquals("Sari Wulandari;Andi Pratama;", choose(R.id.btnPegawai, null, 0));
        // Clicking both checked rows unchecks them, so the popup lists no recipients.
        assertEquals("", choose(R.id.btnPegawai, null, 0, 1));
        popup.findViewById(R.id.btnKirim).performClick();
        assertEquals("Pilih pegawai atau SKPD tujuan", ShadowToast.getTextOfLatestToast());
        // The count stays at the five seeded rows because the refused send wrote nothing.
        assertEquals(5, PortalServer.state().getJSONArray("disposisi").length());
    }
}
