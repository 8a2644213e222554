/*
 * Tests SuratKeluarDetailActivity in its verification, signing, copy, plain and disposition modes.
 * It also holds the static helpers the popup tests import. open and show build detail activities
 * from notification rows or hand-made intents. popup and reject drive the fragments. letter and
 * shown read the server state and the screen. browserUrl returns the file URL the activity would
 * open, which shows which file was chosen.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import fragment.PopupAlasanPenolakanFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.PortalServer;

/** Outgoing letter detail in all modes. */
@RunWith(RobolectricTestRunner.class)
public class SuratKeluarDetailActivityTest {
    /**
     * Prefix of every expected file URL; the paths after it name the letter kind and folder.
     */
    static final String FILES = "https://office-portal.example/data/";

    /**
     * Opens the notification list only if it is not on screen yet, waits until the wanted row
     * exists, clicks it and builds the started detail. Each call builds a new activity, so several
     * details can be open at once.
     */
    static SuratKeluarDetailActivity open(MainActivity main, int row) throws Exception {
        if (main.findViewById(R.id.lvNotification) == null) main.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> main.findViewById(R.id.lvNotification) != null && ((ListView) main.findViewById(R.id.lvNotification)).getCount() > row);
        ListView list = main.findViewById(R.id.lvNotification);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return show(shadowOf(main).getNextStartedActivity());
    }

    static SuratKeluarDetailActivity show(Intent intent) throws Exception {
        SuratKeluarDetailActivity a = Robolectric.buildActivity(SuratKeluarDetailActivity.class, intent).setup().get();
        // A non-empty subject means the letter's data has arrived and been shown.
        waitFor(() -> ((TextView) a.findViewById(R.id.tvPerihal)).length() > 0);
        return a;
    }

    /**
     * Clicks the open-in-browser menu item and returns the URL of the activity it started,
     * consuming that intent.
     */
    static String browserUrl(SuratKeluarDetailActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_open_browser);
        return shadowOf(a).getNextStartedActivity().getDataString();
    }

    static <T extends Fragment> T popup(SuratKeluarDetailActivity a, Class<T> type) throws Exception {
        // Waits until a fragment of the given type has a view, then returns the first such
        // fragment.
        waitFor(() -> a.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        return type.cast(a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /**
     * Clicks the given reject button, types the reason into PopupAlasanPenolakanFragment and
     * submits. Callers wait for the alert because the answer arrives later.
     */
    static void reject(SuratKeluarDetailActivity a, int button, String reason) throws Exception {
        a.findViewById(button).performClick();
        View popup = popup(a, PopupAlasanPenolakanFragment.class).getView();
        ((EditText) popup.findViewById(R.id.tAlasan)).setText(reason);
        popup.findViewById(R.id.btnTolak).performClick();
    }

    /**
     * Index i holds the letter whose id is i + 1: letter(0) is read with id "1", and letter(2)
     * with id "3".
     */
    static JSONObject letter(int index) throws Exception {
        return PortalServer.state().getJSONArray("surat_keluar").getJSONObject(index);
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    static boolean shown(SuratKeluarDetailActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // Rows verifikasi, ttd, tembusan: file_ttd/file_verifikasi null fall back to verification file, then draft.
    @Test
    public void notificationRowsShowSignedElseVerifiedElseDraftFileAndDownloadIt() throws Exception {
        MainActivity main = signIn("budi", "desa123");
        // Row 2 is verification mode, and its letter has no verified or signed file yet, so the
        // draft is shown.
        SuratKeluarDetailActivity verifikasi = open(main, 2);
        assertEquals("Undangan Musyawarah Desa", ((TextView) verifikasi.findViewById(R.id.tvPerihal)).getText().toString());
        assertEquals(FILES + "surat_internal/keluar/draf-1.pdf", browserUrl(verifikasi));
        assertTrue(shown(verifikasi, R.id.lVerifikasi) && !shown(verifikasi, R.id.lTtd) && !shown(verifikasi, R.id.btnShare));

        SuratKeluarDetailActivity ttd = open(main, 3);
        assertEquals("eksternal", ((TextView) ttd.findViewById(R.id.tvJenis)).getText().toString());
        // Row 3 is signing mode, and it falls back to the verification file.
        assertEquals(FILES + "surat_eksternal/draf_pdf/verifikasi-2.pdf", browserUrl(ttd));
        assertTrue(shown(ttd, R.id.lTtd) && !shown(ttd, R.id.lVerifikasi) && !shown(ttd, R.id.btnShare));

        SuratKeluarDetailActivity tembusan = open(main, 4);
        // Row 4 is a copy with a signed PDF. It shows in the PDF view, not the web view, and
        // offers a disposition.
        assertEquals(FILES + "surat_internal/ttd/ttd-3.pdf", browserUrl(tembusan));
        assertTrue(shown(tembusan, R.id.pdfView) && !shown(tembusan, R.id.wv) && shown(tembusan, R.id.btnDisposisi));
        // Waits until the PDF view's private document field is set, meaning the file has loaded.
        waitFor(() -> ReflectionHelpers.getField(tembusan.findViewById(R.id.pdfView), "document") != null);
        assertTrue(!shown(tembusan, R.id.lTtd) && !shown(tembusan, R.id.lVerifikasi));
        // Opening the copy marks it as read on the server.
        assertEquals("SUDAH DIBACA", PortalServer.state().getJSONArray("tembusan").getJSONObject(0).getString("status"));

        shadowOf(tembusan).clickMenuItem(R.id.action_download);
        // Download asks for permission with request code 1, while sharing uses 2. The grant is
        // simulated by calling the callback with both permissions granted.
        assertEquals(1, shadowOf(tembusan).getLastRequestedPermission().requestCode);
        tembusan.onRequestPermissionsResult(1, shadowOf(tembusan).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "e-office-desa/ttd-3.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("Ditandatangani secara elektronik"));
    }

    // Plain and disposisi modes offer no actions; a non-PDF goes to the web viewer.
    @Test
    public void otherModesOfferNoActionsAndNonPdfGoesToWebViewer() throws Exception {
        signIn("budi", "desa123");
        // Changing the draft to a .docx file forces the non-PDF path, where the encoded file URL
        // is passed to the web document viewer.
        letter(0).put("file_draft_surat", "draf-1.docx");
        // Plain mode comes from a hand-made intent with flag surat_keluar rather than from a
        // notification.
        SuratKeluarDetailActivity plain = show(new Intent().putExtra("id_surat_keluar", "1").putExtra("flag", "surat_keluar"));
        assertEquals("https://docs.google.com/viewerng/viewer?url=" + Uri.encode(FILES + "surat_internal/keluar/draf-1.docx"), browserUrl(plain));
        assertTrue(shown(plain, R.id.wv) && !shown(plain, R.id.pdfView));
        assertTrue(!shown(plain, R.id.lVerifikasi) && !shown(plain, R.id.lTtd) && !shown(plain, R.id.llCatatan) && !shown(plain, R.id.btnDisposisi));

        // Adds disposition 9 for letter 3, addressed to user 1, so that disposition mode can load
        // it by id.
        PortalServer.state().getJSONArray("disposisi").put(new JSONObject("{id_disposisi:'9',id_surat_masuk:null,id_surat_keluar:'3',"
                + "dari:'2',kepada:'1',instruksi:'Sebarkan ke warga',catatan:'-',tanggal:'2026-12-11',dibaca:null}"));
        SuratKeluarDetailActivity disposisi = show(new Intent().putExtra("id_surat_keluar", "3").putExtra("flag", "disposisi")
                .putExtra("id_disposisi", "9"));
        assertEquals("Sebarkan ke warga", ((TextView) disposisi.findViewById(R.id.tvCatatan)).getText().toString());
        assertEquals(FILES + "surat_internal/ttd/ttd-3.pdf", browserUrl(disposisi));
        // In disposition mode the instruction appears in the note panel, and neither sharing nor a
        // new disposition is offered.
        assertTrue(shown(disposisi, R.id.llCatatan) && !shown(disposisi, R.id.btnShare) && !shown(disposisi, R.id.btnDisposisi));
    }

    // A signed letter whose file is missing on the server: the viewer says so, and sharing fails instead of sending an empty file.
    @Test
    public void missingFileIsReportedAndNotShared() throws Exception {
        signIn("budi", "desa123");
        // Marks letter 3 as external so the viewer looks in the external folder, where this test
        // expects the file to be absent.
        letter(2).put("jenis_surat", "eksternal");
        SuratKeluarDetailActivity a = show(new Intent().putExtra("id_surat_keluar", "3").putExtra("flag", "verifikasi"));
        waitFor(() -> "Gagal".equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.btnShare).performClick();
        shadowOf(a).getNextStartedActivity();
        // Grants the share permission with request code 2; the download that follows must fail.
        a.onRequestPermissionsResult(2, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Download gagal".equals(ShadowToast.getTextOfLatestToast()));
        // No chooser was started after the failed download, so no empty file was shared.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
