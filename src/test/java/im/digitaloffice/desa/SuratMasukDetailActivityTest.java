/*
 * Tests the incoming-letter detail screen in its two launch modes: from a notification row, and
 * from explicit extras in disposisi mode. Each test signs in, builds the activity with
 * Robolectric, then polls with waitFor until the background loads have filled in the views and the
 * PDF viewer. The tests drive the download, attachment-download and share menu items, answering
 * their permission requests through grant. Results are checked in the saved files, the raw PDF
 * bytes and the started intents. The last test stops and restarts PortalServer and edits its JSON
 * state to reach the error paths.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.alert;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.text;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PortalServer;

/** Incoming letter detail, modes surat_masuk and disposisi. */
@RunWith(RobolectricTestRunner.class)
public class SuratMasukDetailActivityTest {
    @Test
    public void notificationRowOpensLetterToReadDownloadAndShare() throws Exception {
        SuratMasukDetailActivity a = fromNotification(0, SuratMasukDetailActivity.class);
        // Both the PDF bytes and the image load in the background, so the test waits until each is
        // present before reading any view.
        waitFor(() -> pdf(a) != null && ((ImageView) a.findViewById(R.id.civGambar)).getDrawable() != null);
        assertEquals("Rapat Koordinasi Perangkat Desa|01 December 2026|Rapat koordinasi bulanan di balai desa.",
                text(a, R.id.tvDetJudul, R.id.tvDetTanggal, R.id.tvDetRingkasan));
        assertEquals(View.GONE, a.findViewById(R.id.llCatatan).getVisibility());
        // The PDF is read as ISO-8859-1 text, so a literal string such as "(005/12/SEK/2026)" can
        // be found inside it.
        assertTrue(pdf(a).contains("(005/12/SEK/2026)"));

        shadowOf(a).clickMenuItem(R.id.action_download_lampiran);
        assertEquals("Surat tidak memiliki lampiran", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.action_download);
        // Download first asks for permission, and the file is written only after grant answers
        // that request.
        grant(a);
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("surat-masuk-1.pdf").contains("(Rapat Koordinasi Perangkat Desa)"));
        // Sharing is tested only after external storage is set to mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(a).clickMenuItem(R.id.action_share);
        grant(a);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started activity is a chooser that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals(Uri.parse("content://im.digitaloffice.android.file.provider/download/surat-masuk-1.pdf"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void disposisiModeShowsInstructionAndDownloadsAttachment() throws Exception {
        signIn("budi", "desa123");
        // Letter 2 with disposition 2 is opened directly in disposisi mode, which shows the
        // instruction "Untuk diketahui" and has an attachment.
        SuratMasukDetailActivity a = open("2", "2");
        waitFor(() -> pdf(a) != null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llCatatan).getVisibility());
        assertEquals("Pendataan Siswa Putus Sekolah|Untuk diketahui", text(a, R.id.tvDetJudul, R.id.tvCatatan));
        assertTrue(pdf(a).contains("(421/88/DISDIK/2026)"));
        shadowOf(a).clickMenuItem(R.id.action_download_lampiran);
        grant(a);
        waitFor(() -> "Berhasil".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved("daftar-isian.pdf").contains("(Lampiran)"));
    }

    @Test
    public void serverDownOffersRetryAndServerErrorIsShown() throws Exception {
        signIn("budi", "desa123");
        // With the server stopped, loading fails with a connection alert, and the attachment menu
        // finds no attachment to download.
        PortalServer.stop();
        SuratMasukDetailActivity a = open("2", "2");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tidak dapat terhubung ke server. Periksa koneksi internet Anda.", alert());
        shadowOf(a).clickMenuItem(R.id.action_download_lampiran);
        assertEquals("Surat tidak memiliki lampiran", ShadowToast.getTextOfLatestToast());
        // The server must be listening again before retry is clicked, otherwise the reload would
        // fail once more.
        PortalServer.listen();
        assertEquals("Coba Lagi", retry.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Untuk diketahui".equals(text(a, R.id.tvCatatan)));

        // A letter file that answers 404 is reported, and sharing it fails instead of sending an empty file.
        PortalServer.state().getJSONArray("surat_masuk").getJSONObject(2).put("jenis_surat", "eksternal");
        // Opening this letter gives the toast "Gagal", and sharing it afterwards gives "Download
        // gagal" with no started activity.
        SuratMasukDetailActivity missing = open("3", "4");
        waitFor(() -> "Gagal".equals(ShadowToast.getTextOfLatestToast()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(missing).clickMenuItem(R.id.action_share);
        grant(missing);
        waitFor(() -> "Download gagal".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(missing).getNextStartedActivity());

        // Removing entry 3 of the server's disposisi array makes disposition 4 unavailable. The
        // wait skips the old retry dialog, which would otherwise still be the latest one.
        PortalServer.state().getJSONArray("disposisi").remove(3);
        open("3", "4");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != retry);
        assertEquals("Disposisi tidak ditemukan", alert());
    }

    /**
     * Signs in, opens the notification list and waits for exactly 6 rows, then clicks the given
     * row, using it as both position and id. Asserts that the started intent targets the given
     * screen, then builds that screen from the intent.
     */
    static <T extends Activity> T fromNotification(int row, Class<T> screen) throws Exception {
        MainActivity main = signIn("budi", "desa123");
        main.findViewById(R.id.btnNotifikasi).performClick();
        waitFor(() -> main.findViewById(R.id.lvNotification) != null && ((ListView) main.findViewById(R.id.lvNotification)).getCount() == 6);
        ((ListView) main.findViewById(R.id.lvNotification)).performItemClick(null, row, row);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Builds the disposisi-mode intent by hand, with the letter id, disposition id and the flag
     * and jenis extras that the screen reads.
     */
    static SuratMasukDetailActivity open(String idSurat, String idDisposisi) {
        Intent intent = new Intent().putExtra("id_surat_masuk", idSurat).putExtra("flag", "disposisi")
                .putExtra("jenis", "masuk").putExtra("id_disposisi", idDisposisi);
        return Robolectric.buildActivity(SuratMasukDetailActivity.class, intent).setup().get();
    }

    /**
     * Takes the last permission request and discards the next started activity, so the activity
     * recorded by requestPermissions does not reach later checks of started activities. It then
     * reports 0 (PERMISSION_GRANTED) for the first two requested permissions.
     */
    static void grant(Activity a) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).getNextStartedActivity();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{0, 0});
    }

    /**
     * Reads a file that the app saved under e-office-desa/ in external storage, decoded as
     * ISO-8859-1 so that each byte maps to one char.
     */
    static String saved(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "e-office-desa/" + name).toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads PDFView's private document field by reflection. The result is null until the viewer
     * has been given bytes, and an AssertionError is thrown if the field cannot be read.
     */
    static String pdf(Activity a) {
        try {
            Field f = PDFView.class.getDeclaredField("document");
            f.setAccessible(true);
            byte[] bytes = (byte[]) f.get(a.findViewById(R.id.pdfView));
            return bytes == null ? null : new String(bytes, StandardCharsets.ISO_8859_1);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
