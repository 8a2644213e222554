/*
 * Tests the daily-report screens from the report owner's side: the list with its three filters and
 * pull-to-refresh, adding a report with a date, verifier and photo, and viewing, editing and
 * deleting a report. Each step moves between activities by taking the next started intent,
 * building its target with next, and sending the finished screen's result code back with back.
 * Assertions look both at the rows of the RecyclerView and at PortalServer's JSON "lkh" array. The
 * static helpers are shared with VerifikasiLkhActivityTest, so changing their behaviour affects
 * both classes.
 */
package im.digitaloffice.desa.module.lkh;

import static im.digitaloffice.desa.StandIn.alert;
import static im.digitaloffice.desa.StandIn.refresh;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.text;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.digitaloffice.desa.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import standin.PortalServer;

/** Daily reports. */
@RunWith(RobolectricTestRunner.class)
public class LkhActivityTest {
    /**
     * Consumes the next started intent, so each call advances to the next screen in the order the
     * activities were started. It then asserts the intent's target class and builds that activity
     * through setup.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Measures the RecyclerView and lays it out at 1000x5000 so that Robolectric creates its child
     * views. Only rows that were laid out are read, and each text is trimmed. Every screen except
     * VerifikatorActivity is read through R.id.rvLKH.
     */
    static List<String> rows(Activity activity, int text) {
        RecyclerView rv = activity.findViewById(activity instanceof VerifikatorActivity ? R.id.rvVerifikator : R.id.rvLKH);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 5000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i).findViewById(text)).getText().toString().trim());
        return out;
    }

    /**
     * Polls until the row texts match the expected ones. On timeout it repeats the comparison with
     * assertEquals, so the failure message shows the actual rows. Passing no expected values
     * asserts that the list is empty.
     */
    static void see(Activity activity, int text, String... expected) throws Exception {
        try {
            waitFor(() -> rows(activity, text).equals(Arrays.asList(expected)));
        } catch (AssertionError timedOut) {
            assertEquals(Arrays.asList(expected), rows(activity, text));
        }
    }

    static LkhActivity list(String user, String password) throws Exception {
        Activity home = signIn(user, password);
        click(home, R.id.btnLkh);
        return next(home, LkhActivity.class);
    }

    static <T extends Activity> T open(Activity list, int row, Class<T> screen) throws Exception {
        // Waits until the list has more than row laid-out rows, so clicking getChildAt(row) does
        // not hit a null child.
        waitFor(() -> rows(list, R.id.tanggal).size() > row);
        ((RecyclerView) list.findViewById(R.id.rvLKH)).getChildAt(row).performClick();
        return next(list, screen);
    }

    /**
     * Hands the finished screen's result code to the list with null data. The list's own
     * onActivityResult has to reload it.
     */
    static void back(Activity list, Activity done) throws Exception {
        waitFor(done::isFinishing);
        shadowOf(list).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), null);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Searches the server's "lkh" array by string id and returns the live JSONObject, so a put on
     * it changes the server's state. Returns null when no entry has that id.
     */
    static JSONObject lkh(String id) throws Exception {
        JSONArray all = PortalServer.state().getJSONArray("lkh");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void listFilterRefreshAndAddWithVerifierAndPhoto() throws Exception {
        LkhActivity list = list("budi", "desa123");
        see(list, R.id.tanggal, "01/12/2026", "02/12/2026");
        click(list, R.id.btnBelum);
        // For budi, the Belum filter leaves one of the two reports.
        see(list, R.id.uraian, "Meninjau posyandu");

        lkh("2").put("status", "Sudah Diverifikasi");
        refresh(list.findViewById(R.id.refresh));
        // After the refresh both rows show "Sudah Diverifikasi", so the refreshed list is not kept
        // to the Belum filter.
        see(list, R.id.status, "Sudah Diverifikasi", "Sudah Diverifikasi");
        click(list, R.id.btnSudah);

        click(list, R.id.btnAdd);
        TambahLkhActivity add = next(list, TambahLkhActivity.class);
        click(add, R.id.tanggal_lkh);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December, which is stored below as
        // 2026-12-05.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        click(add, R.id.verifikator_lkh);
        VerifikatorActivity verifikator = next(add, VerifikatorActivity.class);
        see(verifikator, R.id.nama, "Sari Wulandari", "Andi Pratama");
        ((RecyclerView) verifikator.findViewById(R.id.rvVerifikator)).getChildAt(1).performClick();
        shadowOf(add).receiveResult(verifikator.getIntent(), shadowOf(verifikator).getResultCode(), shadowOf(verifikator).getResultIntent());
        ((EditText) add.findViewById(R.id.uraian_lkh)).setText("<p>Rapat RT</p>");
        ((EditText) add.findViewById(R.id.hasil_lkh)).setText("<p>Notulen</p>");

        // "Ambil foto" starts the camera app, which a declared but ungranted CAMERA permission would forbid.
        assertFalse(Arrays.asList(add.getPackageManager().getPackageInfo(add.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.CAMERA));
        click(add, R.id.lampiran);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = File.createTempFile("foto", ".png");
        // An 800x400 image goes in, and the upload read back later measures 400x200, half of each
        // side.
        ImageIO.write(new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB), "png", photo);
        RoboCursor cursor = new RoboCursor() {
            @Override
            public void registerContentObserver(ContentObserver observer) {
            }
        };
        // The cursor is registered for the photo's file URI, so a query of that URI gets a cursor
        // with a _data column and no rows.
        cursor.setColumnNames(Arrays.asList("_data"));
        shadowOf(add.getContentResolver()).setCursor(Uri.fromFile(photo), cursor);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        click(add, R.id.btnSave);
        back(list, add);

        JSONObject stored = lkh("5");
        assertEquals("2026-12-05 3 <p>Rapat RT</p> <p>Notulen</p>", stored.get("tanggal") + " " + stored.get("verifikator")
                + " " + stored.get("uraian") + " " + stored.get("hasil"));
        // With the Sudah filter from earlier still selected, the new report dated 05/12 is hidden
        // until btnAll is clicked.
        see(list, R.id.tanggal, "01/12/2026", "02/12/2026");
        click(list, R.id.btnAll);
        see(list, R.id.tanggal, "01/12/2026", "02/12/2026", "05/12/2026");
        // Row 2 is the new report, and its detail intent carries the attachment as a URL that the
        // test downloads.
        BufferedImage image = ImageIO.read(new URL(open(list, 2, DetailLkhActivity.class).getIntent().getStringExtra("lampiran")));
        assertEquals("400x200", image.getWidth() + "x" + image.getHeight());
    }

    @Test
    public void detailEditKeepsDateAndVerifierAndDeletingTheLastReportShowsEmptyText() throws Exception {
        LkhActivity list = list("sari", "desa456");
        DetailLkhActivity detail = open(list, 0, DetailLkhActivity.class);
        assertEquals("Belum Diverifikasi|Rabu, 02 Desember 2026|Budi Santoso|Mengarsipkan surat masuk|Arsip tertata",
                text(detail, R.id.status, R.id.tanggal_lkh, R.id.verifikator_lkh, R.id.uraian_lkh, R.id.hasil_lkh));
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        EditLkhActivity edit = next(detail, EditLkhActivity.class);
        ((EditText) edit.findViewById(R.id.uraian_lkh)).setText("Mengarsipkan surat keluar");
        click(edit, R.id.btnSave);
        // The edit result goes to the detail first and then the detail's result goes to the list,
        // in that order, since each screen was started by the one before.
        back(detail, edit);
        back(list, detail);
        JSONObject stored = lkh("3");
        // The edit sends only the changed text, and the date and verifier 1 are kept.
        assertEquals("2026-12-02 1 Mengarsipkan surat keluar", stored.get("tanggal") + " " + stored.get("verifikator") + " " + stored.get("uraian"));
        see(list, R.id.uraian, "Mengarsipkan surat keluar");
        assertEquals(View.GONE, list.findViewById(R.id.no_data).getVisibility());

        detail = open(list, 0, DetailLkhActivity.class);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        yes();
        back(list, detail);
        assertNull(lkh("3"));
        // Deleting sari's only report leaves an empty list and shows the no_data text.
        see(list, R.id.tanggal);
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void incompleteFormsAreRefusedAndVerifiedReportsHaveNoMenu() throws Exception {
        LkhActivity list = list("budi", "desa123");
        for (int row = 0; row < 2; row++) {
            Menu menu = new RoboMenu();
            open(list, row, DetailLkhActivity.class).onCreateOptionsMenu(menu);
            // Row 0 gets no menu items and row 1 gets 2, as the test name ties the empty menu to
            // verified reports.
            assertEquals(row * 2, menu.size());
        }

        click(list, R.id.btnAdd);
        TambahLkhActivity add = next(list, TambahLkhActivity.class);
        ((EditText) add.findViewById(R.id.uraian_lkh)).setText("Rapat");
        ((EditText) add.findViewById(R.id.hasil_lkh)).setText("Notulen");
        // Date and verifier were never set, so saving is refused with an alert.
        click(add, R.id.btnSave);
        assertEquals("Data Belum lengkap.", alert());

        DetailLkhActivity detail = open(list, 1, DetailLkhActivity.class);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        EditLkhActivity edit = next(detail, EditLkhActivity.class);
        ((EditText) edit.findViewById(R.id.hasil_lkh)).setText("");
        click(edit, R.id.btnSave);
        assertEquals("Data Belum lengkap.", alert());
        // The refused edit keeps the screen open and sends nothing, so the server still holds the
        // old hasil.
        assertFalse(edit.isFinishing());
        assertEquals("<p>Laporan kunjungan</p>", lkh("2").getString("hasil"));
    }
}
