/*
 * A single Robolectric test walks seven home-screen sections. For each, it taps the section
 * button, waits for the list to fill, types a search term, expects exactly one matching row and
 * taps it. The started intent must name the expected detail screen and carry the section's flag
 * and the letter id under the section's key.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each letter section lists its letters, the search filters them and a row opens its detail. */
@RunWith(RobolectricTestRunner.class)
public class LetterListsTest {
    @Test
    public void eachSectionListsFiltersAndOpensTheTappedLetter() throws Exception {
        MainActivity home = signIn("budi", "desa123");
        // Each entry holds the button id, search text, detail screen, flag extra, id extra key and
        // expected id; the disposition section appears twice because its rows can open either
        // detail screen.
        Object[][] sections = {
                {R.id.btnSuratMasuk, "kas", SuratMasukDetailActivity.class, "surat_masuk", "id_surat_masuk", "3"},
                {R.id.btnSuratDisposisi, "siswa", SuratMasukDetailActivity.class, "disposisi", "id_disposisi", "2"},
                {R.id.btnSuratDisposisi, "posyandu", SuratKeluarDetailActivity.class, "disposisi", "id_disposisi", "5"},
                {R.id.btnSuratKeluar, "undangan", SuratKeluarDetailActivity.class, "surat_keluar", "id_surat_keluar", "1"},
                {R.id.btnTembusan, "kerja bakti", SuratKeluarDetailActivity.class, "tembusan", "id_surat_keluar_tembusan", "2"},
                {R.id.btnVerifikasiSurat, "musyawarah", SuratKeluarDetailActivity.class, "verifikasi", "id_surat_keluar", "1"},
                {R.id.btnTtd, "anggaran", SuratKeluarDetailActivity.class, "ttd", "id_surat_keluar", "2"}};
        for (Object[] section : sections) {
            home.findViewById((Integer) section[0]).performClick();
            // Runs the fragment swap now so lvSurat and tCari belong to the section just tapped.
            home.getSupportFragmentManager().executePendingTransactions();
            final ListView list = (ListView) home.findViewById(R.id.lvSurat);
            // More than one row is required so the search visibly narrows the list.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
            ((EditText) home.findViewById(R.id.tCari)).setText((String) section[1]);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // getView builds the row directly, without waiting for the ListView to lay it out.
            View row = list.getAdapter().getView(0, null, list);
            // Depending on the section, rows hold the title in tvJudul or tvPerihal.
            TextView title = (TextView) (row.findViewById(R.id.tvJudul) != null ? row.findViewById(R.id.tvJudul) : row.findViewById(R.id.tvPerihal));
            // The search terms are lower case, so the title is lowered before the check.
            assertTrue(title.getText().toString().toLowerCase().contains((String) section[1]));
            row.performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            assertEquals(((Class<?>) section[2]).getName(), opened.getComponent().getClassName());
            assertEquals(section[3], opened.getStringExtra("flag"));
            assertEquals(section[5], opened.getStringExtra((String) section[4]));
        }
    }
}
