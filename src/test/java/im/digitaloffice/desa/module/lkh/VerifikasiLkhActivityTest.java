/*
 * Tests the verifier's side of daily reports: the list of reports waiting to be verified, its
 * filters, the detail screen, and the verify action with its confirmation. It reuses the
 * navigation and assertion helpers of LkhActivityTest, so rows and open read this list through
 * R.id.rvLKH. The second test edits PortalServer's "lkh" array between steps to force a refusal
 * and an empty refresh.
 */
package im.digitaloffice.desa.module.lkh;

import static im.digitaloffice.desa.StandIn.alert;
import static im.digitaloffice.desa.StandIn.refresh;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.text;
import static im.digitaloffice.desa.StandIn.waitFor;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.back;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.click;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.lkh;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.next;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.open;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.see;
import static im.digitaloffice.desa.module.lkh.LkhActivityTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import im.digitaloffice.desa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** Verify daily reports. */
@RunWith(RobolectricTestRunner.class)
public class VerifikasiLkhActivityTest {
    static VerifikasiLkhActivity list(String user, String password) throws Exception {
        Activity home = signIn(user, password);
        click(home, R.id.btnVerifikasiLkh);
        return next(home, VerifikasiLkhActivity.class);
    }

    /**
     * Clicks the verify button and confirms the AlertDialog it shows.
     */
    static void verify(Activity detail) {
        click(detail, R.id.btnVerifikasiLKH);
        yes();
    }

    @Test
    public void listFilterDetailAndVerify() throws Exception {
        VerifikasiLkhActivity list = list("budi", "desa123");
        see(list, R.id.nama, "Sari Wulandari", "Andi Pratama");
        click(list, R.id.btnSudah);
        // budi has no reports that are already verified, so the Sudah filter leaves the list empty
        // and no_data visible.
        see(list, R.id.nama);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
        click(list, R.id.btnBelum);
        see(list, R.id.tanggal, "02/12/2026", "03/12/2026");

        // Row 1 is Andi Pratama's report dated 03/12, stored on the server as lkh id 4.
        VerifikasiLKHDetailActivity detail = open(list, 1, VerifikasiLKHDetailActivity.class);
        assertEquals("Belum Diverifikasi|Andi Pratama|Kamis, 03 Desember 2026|Menyusun laporan kas|Laporan kas November",
                text(detail, R.id.status, R.id.nama, R.id.tanggal_lkh, R.id.uraian_lkh, R.id.hasil_lkh));
        verify(detail);
        back(list, detail);
        assertEquals("Sudah Diverifikasi", lkh("4").getString("status"));
        // After verifying, only the other report stays in the list.
        see(list, R.id.status, "Belum Diverifikasi");
    }

    @Test
    public void refusedVerifyShowsMessageAndEmptyRefreshShowsEmptyText() throws Exception {
        VerifikasiLkhActivity list = list("budi", "desa123");
        VerifikasiLKHDetailActivity detail = open(list, 0, VerifikasiLKHDetailActivity.class);
        // Index 3 is removed before index 2, so the first removal does not shift the second entry
        // to be removed.
        PortalServer.state().getJSONArray("lkh").remove(3);
        PortalServer.state().getJSONArray("lkh").remove(2);
        verify(detail);
        // The server refuses to verify and the app shows its message, while the detail screen
        // stays open.
        waitFor(() -> alert().equals("Anda bukan verifikator LKH ini"));
        assertFalse(detail.isFinishing());
        // A refresh after the removals finds nothing left to verify.
        refresh(list.findViewById(R.id.refresh));
        see(list, R.id.nama);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
    }
}
