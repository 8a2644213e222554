/*
 * Robolectric tests for the disposition detail screen, opened either from a notification or by
 * open() with explicit extras. info() waits until the PDF has loaded and the progress dialog has
 * closed, then follows the info menu item into InfoSuratDisposisiActivity. That screen's fields,
 * attachment download and log link are checked. Other tests change the server state or the file
 * URL and check the resulting error toasts.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.text;
import static im.digitaloffice.desa.StandIn.waitFor;
import static im.digitaloffice.desa.SuratMasukDetailActivityTest.fromNotification;
import static im.digitaloffice.desa.SuratMasukDetailActivityTest.grant;
import static im.digitaloffice.desa.SuratMasukDetailActivityTest.pdf;
import static im.digitaloffice.desa.SuratMasukDetailActivityTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.digitaloffice.desa.module.disposisi.DisposisiDetailActivity;
import im.digitaloffice.desa.module.disposisi.InfoSuratDisposisiActivity;
import im.digitaloffice.desa.module.disposisi.LogDisposisiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Disposition detail, its info screen and its log; download. */
@RunWith(RobolectricTestRunner.class)
public class DisposisiDetailActivityTest {
    /**
     * Shared prefix of the letter file URLs; each test appends the letter-type folder and the file
     * name.
     */
    static final String FILE = "https://office-portal.example/data/surat_";

    @Test
    public void notificationRowOpensDispositionWithInfoLogAndDownloads() throws Exception {
        DisposisiDetailActivity d = fromNotification(1, DisposisiDetailActivity.class);
        InfoSuratDisposisiActivity info = info(d);
        // The loaded PDF must contain the number of the opened letter.
        assertTrue(pdf(d).contains("(421/88/DISDIK/2026)"));
        // Downloading from the menu ends with a Berhasil toast and a saved file carrying the
        // letter's subject.
        shadowOf(d).clickMenuItem(R.id.action_download);
        grant(d);
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("surat-masuk-2.pdf").contains("(Pendataan Siswa Putus Sekolah)"));

        // text() joins the listed views' texts with "|" in the given order; this covers the read
        // status, the sender label for an incoming disposition and the letter's fields.
        assertEquals("Sudah Dibaca|Pengirim disposisi|Sari Wulandari|421/88/DISDIK/2026|Pendataan Siswa Putus Sekolah|Penting|"
                + "Data sudah disiapkan|Untuk diketahui|Dinas Pendidikan|03 Desember 2026|Sari Wulandari|04 Desember 2026|Budi Santoso",
                text(info, R.id.tvStatus, R.id.lPengirim, R.id.tvPengirim, R.id.tvNomorSurat, R.id.tvPerihal, R.id.tvSifat, R.id.tvCatatan,
                        R.id.tvPetunjuk, R.id.pengirim_surat, R.id.tanggal_surat, R.id.pembuat_surat, R.id.tanggal_input, R.id.penerima_surat));
        // The attachment button saves the attachment under its own file name.
        info.findViewById(R.id.btnDownloadLampiran).performClick();
        grant(info);
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("daftar-isian.pdf").contains("(Lampiran)"));

        // The log shows two entries, and the first entry's instructions appear joined by ";" on
        // one line.
        info.findViewById(R.id.log_disposisi).performClick();
        LogDisposisiActivity log = Robolectric.buildActivity(LogDisposisiActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        RecyclerView rv = log.findViewById(R.id.rvLogDisposisi);
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 2);
        assertEquals("Sari Wulandari|Tindak lanjuti;Laporkan hasilnya|04 Desember 2026", text(rv.getChildAt(0), R.id.nama, R.id.petunjuk, R.id.tanggal));
        assertEquals("Budi Santoso|Untuk diketahui|06 Desember 2026", text(rv.getChildAt(1), R.id.nama, R.id.petunjuk, R.id.tanggal));
    }

    @Test
    public void infoShowsRecipientForOutgoingAndHidesMissingAttachment() throws Exception {
        signIn("budi", "desa123");
        // An outgoing disposition labels the other side as recipient, and the info screen puts a
        // line break after each ";" in the instructions, unlike the log.
        InfoSuratDisposisiActivity info = info(open("2", "1", "keluar", FILE + "eksternal/surat_masuk/surat-masuk-2.pdf"));
        assertEquals("Penerima disposisi|Sari Wulandari|Tindak lanjuti;\nLaporkan hasilnya", text(info, R.id.lPengirim, R.id.tvPengirim, R.id.tvPetunjuk));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btnDownloadLampiran).getVisibility());
        // Disposition 4 comes with no attachment, so its download button is hidden.
        info = info(open("3", "4", "masuk", FILE + "internal/surat_masuk/surat-masuk-3.pdf"));
        assertEquals(View.GONE, info.findViewById(R.id.btnDownloadLampiran).getVisibility());
    }

    @Test
    public void serverErrorMessageIsShown() throws Exception {
        signIn("budi", "desa123");
        // The fourth disposition record is removed from the server state before disposition 4 is
        // opened, so the server's error message must arrive as a toast.
        PortalServer.state().getJSONArray("disposisi").remove(3);
        open("3", "4", "masuk", FILE + "internal/surat_masuk/surat-masuk-3.pdf");
        waitFor(() -> "Disposisi tidak ditemukan".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void missingFileShowsFailure() throws Exception {
        signIn("budi", "desa123");
        // A file name the server does not have makes the PDF load fail with a Gagal toast.
        open("3", "4", "masuk", FILE + "internal/surat_masuk/hilang.pdf");
        waitFor(() -> "Gagal".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Supplies the four extras the detail screen reads: the file URL, the letter id, the
     * disposition id and the direction.
     */
    static DisposisiDetailActivity open(String idSurat, String idDisposisi, String jenis, String url) {
        Intent intent = new Intent().putExtra("url_file", url).putExtra("id_surat_masuk", idSurat)
                .putExtra("id_disposisi", idDisposisi).putExtra("jenis", jenis);
        return Robolectric.buildActivity(DisposisiDetailActivity.class, intent).setup().get();
    }

    static InfoSuratDisposisiActivity info(DisposisiDetailActivity d) throws Exception {
        // Both conditions must hold, so the menu is clicked only after the PDF is shown and the
        // progress dialog is closed.
        waitFor(() -> pdf(d) != null && !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(d).clickMenuItem(R.id.action_info_detail);
        return Robolectric.buildActivity(InfoSuratDisposisiActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
    }
}
