/*
 * Tests signing an outgoing letter in SuratKeluarDetailActivity through the passphrase popup, and
 * refusing to sign through the reason popup. Letters are opened from the fourth notification row
 * with open from SuratKeluarDetailActivityTest, whose helpers are imported statically. Each
 * outcome is checked both on screen and in PortalServer.state().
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

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import fragment.PopupPasspharse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Sign an outgoing letter with a passphrase, or refuse to sign it with a reason. */
@RunWith(RobolectricTestRunner.class)
public class PopupPasspharseTest {
    /**
     * Presses the sign button, waits through popup until PopupPasspharse has a view, types the
     * passphrase and submits. The answer arrives later, so callers wait on the alert text.
     */
    static void sign(SuratKeluarDetailActivity a, String passphrase) throws Exception {
        a.findViewById(R.id.btnTtd).performClick();
        View popup = popup(a, PopupPasspharse.class).getView();
        ((EditText) popup.findViewById(R.id.tPasspharse)).setText(passphrase);
        popup.findViewById(R.id.btnKirim).performClick();
    }

    // A wrong passphrase is refused; the right one signs, and the screen then shows and shares the signed file.
    @Test
    public void wrongPassphraseRefusedThenSignedAndShared() throws Exception {
        MainActivity main = signIn("budi", "desa123");
        // Row 3 is the signing notification for the second outgoing letter, which letter(1) reads.
        SuratKeluarDetailActivity a = open(main, 3);
        sign(a, "ttd-sari");
        waitFor(() -> alert().equals("Passphrase salah"));
        // After a refused passphrase, the signing panel stays, sharing stays hidden and the server
        // status is unchanged.
        assertTrue(shown(a, R.id.lTtd) && !shown(a, R.id.btnShare));
        assertEquals("belum_ditandatangani", letter(1).getString("status_ttd"));

        sign(a, "ttd-budi");
        waitFor(() -> alert().equals("Surat berhasil ditandatangani"));
        waitFor(() -> shown(a, R.id.btnShare));
        assertFalse(shown(a, R.id.lTtd));
        // A correct passphrase stores the signed file name, and the browser URL then points to
        // that file in the external letters' signed folder.
        assertEquals("sudah_ditandatangani ttd-2.pdf", letter(1).getString("status_ttd") + " " + letter(1).getString("file_ttd"));
        assertEquals(FILES + "surat_eksternal/ttd/ttd-2.pdf", browserUrl(a));

        // Sharing writes the file to external storage, so the storage is reported as mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.btnShare).performClick();
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        // Drops the activity started at the click, so the one awaited after the simulated grant
        // for request code 2 is the chooser.
        shadowOf(a).getNextStartedActivity();
        a.onRequestPermissionsResult(2, shadowOf(a).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        assertEquals("content://im.digitaloffice.android.file.provider/download/ttd-2.pdf", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File shared = new File(Environment.getExternalStorageDirectory(), "e-office-desa/ttd-2.pdf");
        // The shared copy is read as ISO-8859-1 so that each byte maps to one character and the
        // signature line can be found in the PDF text.
        assertTrue(new String(Files.readAllBytes(shared.toPath()), "ISO-8859-1").contains("Ditandatangani secara elektronik oleh Budi Santoso"));
    }

    // Refusing to sign sends the reason to the signing endpoint, not to verification.
    @Test
    public void refuseToSignWithReason() throws Exception {
        SuratKeluarDetailActivity a = open(signIn("budi", "desa123"), 3);
        // Uses the refuse-to-sign button with the shared reject helper.
        reject(a, R.id.btnTolakTtd, "Nomor surat belum ada");
        waitFor(() -> alert().equals("Penandatanganan surat ditolak"));
        assertFalse(shown(a, R.id.lTtd) || shown(a, R.id.btnShare));
        assertEquals("ditolak Nomor surat belum ada", letter(1).getString("status_ttd") + " " + letter(1).getString("alasan"));
        // Verification status keeps its value, showing the refusal changed only the signing
        // fields.
        assertEquals("sudah_diverifikasi", letter(1).getString("status_verifikasi"));
    }
}
