/*
 * Tests ShiftActivity's RecyclerView of three shifts. action reads a row by binding a new holder
 * rather than through views laid out on screen. Applying or cancelling a shift replaces the list's
 * adapter, and the tests wait for that by comparing adapter identity.
 */
package im.digitaloffice.desa;

import static im.digitaloffice.desa.StandIn.signIn;
import static im.digitaloffice.desa.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import im.digitaloffice.desa.module.absen.ShiftActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PortalServer;

/** The shift screen shows the active and the chosen shift; apply one, then cancel. */
@RunWith(RobolectricTestRunner.class)
public class ShiftActivityTest {
    @Test
    public void applyThenCancelAShift() throws Exception {
        RecyclerView list = open();
        // Row 0 is the active shift and row 1 offers to apply.
        assertEquals("Aktif", action(list, 0).getText().toString());
        assertEquals("Terapkan", action(list, 1).getText().toString());

        // The current adapter is kept so the test can detect when the server's answer installs a
        // new one.
        RecyclerView.Adapter before = list.getAdapter();
        action(list, 1).performClick();
        waitFor(() -> list.getAdapter() != before);
        // The server stores the chosen shift id "2" under key "1".
        assertEquals("2", PortalServer.state().getJSONObject("shift_dipilih").getString("1"));
        // The chosen row now offers to cancel, while the next row still offers to apply.
        assertEquals("Batalkan", action(list, 1).getText().toString());
        assertEquals("Terapkan", action(list, 2).getText().toString());

        RecyclerView.Adapter chosen = list.getAdapter();
        action(list, 1).performClick();
        waitFor(() -> list.getAdapter() != chosen);
        // After cancelling, row 1 offers to apply again.
        assertEquals("Terapkan", action(list, 1).getText().toString());
    }

    @Test
    public void aRecycledHolderTakesTheActiveRowsLookAndActionAlone() throws Exception {
        RecyclerView list = open();
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        assertFalse(holder.itemView.findViewById(R.id.btnAksi).performClick());
        list.getAdapter().bindViewHolder(holder, 1);
        CardView card = (CardView) holder.itemView;
        // The holder's view is not attached, so getRootView on its button returns that holder's
        // card.
        CardView plain = (CardView) action(list, 1).getRootView();
        assertEquals(plain.getBackground().getClass() + " " + plain.getRadius(), card.getBackground().getClass() + " " + card.getRadius());
    }

    /** Signs in, opens the shift screen from the home and waits for its three shifts. */
    private static RecyclerView open() throws Exception {
        MainActivity home = signIn("budi", "desa123");
        home.findViewById(R.id.btnShift).performClick();
        ShiftActivity shift = Robolectric.buildActivity(ShiftActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) shift.findViewById(R.id.rvShift);
        // Returns only once all three shifts are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    /**
     * Creates a new holder of view type 0 on each call and binds it to the given position. Nothing
     * is attached to the RecyclerView, so calls do not affect each other.
     */
    private static TextView action(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, position);
        return (TextView) holder.itemView.findViewById(R.id.btnAksi);
    }
}
