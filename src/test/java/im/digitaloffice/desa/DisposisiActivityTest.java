/*
 * Robolectric tests for the disposition list screen. open() signs in, taps the disposition button
 * on the home screen and returns the views of the two pager tabs. rows() lays out a tab's
 * RecyclerView and renders what it shows as text, and expect() waits until that text matches. The
 * tests drive the internal and eksternal filter buttons, the search box, a row tap and the refresh
 * helper, and check row text, bold unread marks and empty-list messages.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.refresh;
import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.digitaloffice.desa.module.disposisi.DisposisiActivity;
import im.digitaloffice.desa.module.disposisi.DisposisiDetailActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** Dispositions in and out. */
@RunWith(RobolectricTestRunner.class)
public class DisposisiActivityTest {
    /**
     * Set by open() so the tests can reach the tab layout and the intents the screen starts.
     */
    DisposisiActivity activity;

    View[] open(String user, String password) throws Exception {
        MainActivity main = signIn(user, password);
        main.findViewById(R.id.btnDisposisi).performClick();
        activity = Robolectric.buildActivity(DisposisiActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View[] tabs = new View[2];
        // The tabs are found by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its fragments; position 0 is the Masuk tab and 1 is Keluar.
        for (int i = 0; i < 2; i++)
            tabs[i] = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i).getView();
        return tabs;
    }

    static String rows(View tab) {
        RecyclerView list = tab.findViewById(R.id.rvDisposisi);
        // A RecyclerView creates no child rows until it is measured and laid out, so a fixed 480
        // by 800 pass is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row becomes "title/sub_title;", with " *" before the semicolon when the title
            // is bold, which is how unread rows are drawn.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            shown.append(title.getText()).append('/').append(((TextView) list.getChildAt(i).findViewById(R.id.sub_title)).getText())
                    .append(title.getTypeface() != null && title.getTypeface().getStyle() == Typeface.BOLD ? " *" : "").append(';');
        }
        TextView noData = tab.findViewById(R.id.no_data);
        // The no_data text is added only while it is visible, so an empty tab reads as just that
        // message.
        return shown + (noData.getVisibility() == View.VISIBLE ? noData.getText().toString() : "");
    }

    static void expect(String shown, View tab) throws Exception {
        try {
            waitFor(() -> rows(tab).equals(shown));
        } catch (AssertionError e) {
            // When waiting gives up, assertEquals reports the expected text next to what the tab
            // actually shows.
            assertEquals(shown, rows(tab));
        }
    }

    @Test // budi: in and out tabs, filter, a read row rebound after a bold one, open, refresh
    public void listsBothTabsFiltersOpensAndRefreshes() throws Exception {
        View[] tab = open("budi", "desa123");
        View in = tab[0], out = tab[1];
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Masuk Keluar", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // Both tabs open on the internal filter; the incoming row is read and the outgoing row
        // unread.
        expect("Sari Wulandari/Laporan Kas Desa November;", in);
        expect("Andi Pratama/Rapat Koordinasi Perangkat Desa *;", out);
        out.findViewById(R.id.btnEksternal).performClick();
        expect("Sari Wulandari/Pendataan Siswa Putus Sekolah;", out);

        in.findViewById(R.id.btnEksternal).performClick();
        expect("Sari Wulandari/Pendataan Siswa Putus Sekolah *;", in);
        in.findViewById(R.id.btnInternal).performClick();
        expect("Sari Wulandari/Laporan Kas Desa November;", in);

        in.findViewById(R.id.btnEksternal).performClick();
        // rows() is called first so the RecyclerView has a laid-out child to click.
        rows(in);
        ((RecyclerView) in.findViewById(R.id.rvDisposisi)).getChildAt(0).performClick();
        // The tap clears the bold mark at once and starts the detail screen with the row's
        // disposition id, direction and letter id.
        expect("Sari Wulandari/Pendataan Siswa Putus Sekolah;", in);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisposisiDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2 masuk 2", opened.getStringExtra("id_disposisi") + " " + opened.getStringExtra("jenis") + " " + opened.getStringExtra("id_surat_masuk"));
        Robolectric.buildActivity(DisposisiDetailActivity.class, opened).setup();
        // Opening the detail screen is what sets dibaca on the server's second disposition record.
        waitFor(() -> !PortalServer.state().optJSONArray("disposisi").optJSONObject(1).isNull("dibaca"));

        // Switching filters away and back rebinds the row from the data loaded earlier, which
        // still marks it unread; only the refresh reloads it as read.
        in.findViewById(R.id.btnInternal).performClick();
        in.findViewById(R.id.btnEksternal).performClick();
        expect("Sari Wulandari/Pendataan Siswa Putus Sekolah *;", in);
        refresh(in.findViewById(R.id.refresh));
        expect("Sari Wulandari/Pendataan Siswa Putus Sekolah;", in);
    }

    @Test // andi: no outgoing dispositions, a search without match, a filter without letters
    public void emptyTextsForNoLettersAndNoMatch() throws Exception {
        // This account has no outgoing dispositions.
        View[] tab = open("andi", "desa789");
        View in = tab[0], out = tab[1];
        expect("Tidak ada surat", out);
        expect("Budi Santoso/Rapat Koordinasi Perangkat Desa *;", in);
        EditText search = in.findViewById(R.id.search);
        search.setText("KAS");
        // "KAS" matches nothing in the incoming tab, so the no-match text replaces the rows.
        expect("Surat tidak ditemukan", in);
        search.setText("rapat");
        // Lower-case "rapat" finds a subject that begins with "Rapat", so the search ignores case.
        expect("Budi Santoso/Rapat Koordinasi Perangkat Desa *;", in);
        in.findViewById(R.id.btnEksternal).performClick();
        // With the search still set, an eksternal filter that has no letters at all shows the
        // no-letters text rather than the no-match one.
        expect("Tidak ada surat", in);
    }
}
