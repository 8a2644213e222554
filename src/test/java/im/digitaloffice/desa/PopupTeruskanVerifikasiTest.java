/*
 * Tests the verification popup on the outgoing-letter detail: verifying, rejecting with a reason,
 * and forwarding to an employee picked in PilihActivity. Letters are opened from notification row
 * 2, which points to the first outgoing letter, read through letter(0). Results are checked on
 * screen and in PortalServer.state().
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.alert;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static im.digitaloffice.desa.SuratKeluarDetailActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fragment.PopupTeruskanVerifikasi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** Verify an outgoing letter, reject it with a reason, forward it to a chosen employee. */
@RunWith(RobolectricTestRunner.class)
public class PopupTeruskanVerifikasiTest {
    // Verify from the notification row; reopened, the letter shows its verified file.
    @Test
    public void verifyFromNotificationThenLetterShowsVerifiedFile() throws Exception {
        MainActivity main = signIn("budi", "desa123");
        SuratKeluarDetailActivity a = open(main, 2);
        // The detail for row 3 is opened on top to check that a second detail activity does not
        // change which letter the first one verifies.
        open(main, 3); // another letter's screen opened on top does not change what this one verifies
        a.findViewById(R.id.btnVerifikasi).performClick();
        waitFor(() -> alert().equals("Surat berhasil diverifikasi"));
        // After a successful verification, the verification panel hides.
        assertFalse(shown(a, R.id.lVerifikasi));
        assertEquals("sudah_diverifikasi", letter(0).getString("status_verifikasi"));

        // A new detail opened from the same row now shows the verified file instead of the draft.
        SuratKeluarDetailActivity again = open(main, 2);
        assertFalse(shown(again, R.id.lVerifikasi));
        assertEquals(FILES + "surat_internal/draf_pdf/verifikasi-1.pdf", browserUrl(again));
    }

    // A reason rejects; forward goes to the employee picked in PilihActivity.
    @Test
    public void rejectWithReasonAndForwardGoesToChosenEmployee() throws Exception {
        MainActivity main = signIn("budi", "desa123");
        // Uses the reason popup on the verification screen's reject button; the server stores both
        // the status and the reason.
        reject(open(main, 2), R.id.btnTolak, "Tanggal salah");
        waitFor(() -> alert().equals("Surat ditolak"));
        assertEquals("ditolak", letter(0).getString("status_verifikasi"));
        assertEquals("Tanggal salah", letter(0).getString("alasan"));

        // A fresh detail is opened for forwarding, separate from the one used to reject.
        SuratKeluarDetailActivity a = open(main, 2);
        a.findViewById(R.id.btnTeruskan).performClick();
        popup(a, PopupTeruskanVerifikasi.class).getView().findViewById(R.id.btnPegawai).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // In "teruskan" mode the chooser lists two employees, and the second one is later stored
        // as id 3.
        assertEquals("teruskan", pick.getStringExtra("mode"));
        PilihActivity pilih = Robolectric.buildActivity(PilihActivity.class, pick).setup().get();
        ListView list = pilih.findViewById(R.id.lvPilih);
        waitFor(() -> list.getCount() == 2);
        View andi = list.getAdapter().getView(1, null, list);
        assertEquals("Andi Pratama", ((TextView) andi.findViewById(R.id.tvNama)).getText().toString());
        // In this mode a single click on a row picks it and finishes PilihActivity, with no
        // confirm button.
        andi.findViewById(R.id.itemLayout).performClick();
        assertTrue(pilih.isFinishing());

        // The result is handed back by hand, since Robolectric does not route it between these
        // activities.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(pilih).getResultIntent());
        waitFor(() -> alert().equals("Surat diteruskan kepada Andi Pratama"));
        // Forwarding makes employee 3 the verifier and appends a verification notification for
        // letter 1 to that employee.
        assertEquals("3", letter(0).getString("verifikator"));
        JSONArray notifikasi = PortalServer.state().getJSONArray("notifikasi");
        JSONObject last = notifikasi.getJSONObject(notifikasi.length() - 1);
        assertEquals("3 verifikasi 1", last.getString("id_pegawai") + " " + last.getString("data") + " " + last.getString("data_id"));
    }
}
