/*
 * Checks that the branch manager's report screens refuse bad input with the right message. Each
 * test seeds center 160 and the party SALT TRADERS, then signs in as a branch manager. It opens a
 * report through the navigation drawer, writes the dates straight into the report's labels,
 * presses show and compares the toast that follows.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class BranchRefusalsTest extends ServiceTest {

    private BranchMgrIndex branch;

    @Before
    public void branch() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (160, 'THARAD')");
        sql("INSERT INTO parties (account_id, name, center_id) VALUES (1601, 'SALT TRADERS', 160)");
        branch = signedIn(BranchMgrIndex.class, "Branch Manager", 161, 160, 0, "1111111");
    }

    /**
     * Writes both labels as text, so no date picker is involved, then clicks and returns the
     * toast. All three ids must belong to the report currently opened through the drawer.
     */
    private String show(int fromId, String from, int toId, String to, int buttonId) {
        ((TextView) branch.findViewById(fromId)).setText(from);
        ((TextView) branch.findViewById(toId)).setText(to);
        branch.findViewById(buttonId).performClick();
        return toast();
    }

    @Test
    public void reportDatesAreChecked() throws Exception {
        drawer(branch, R.id.branchmgr_drawer_layout, R.id.branchmgr_nav_view, R.id.br_booking_register);
        // The show button is only pressed once the product spinner has an adapter, so the click is
        // not made against a half-built screen.
        waitFor(() -> ((Spinner) branch.findViewById(R.id.cmbBrBookRegProductName)).getAdapter() != null);
        // 01/08/2026 to 30/09/2026 is in order yet wide, and takes the date-difference message.
        assertEquals(branch.getString(R.string.errorDateDiff),
                show(R.id.lblBrBookRegFromDate, "01/08/2026", R.id.lblBrBookRegToDate, "30/09/2026", R.id.btnBrRptBookRegShow));
        drawer(branch, R.id.branchmgr_drawer_layout, R.id.branchmgr_nav_view, R.id.br_daily_collection);
        // 10/10/2026 to 01/10/2026 runs backwards, which takes the invalid-difference message
        // instead.
        assertEquals(branch.getString(R.string.errorInvalidDateDiff),
                show(R.id.lblBrDayColRegFromDate, "10/10/2026", R.id.lblBrDayColRegToDate, "01/10/2026", R.id.btnBrRptDayColRegShow));
        drawer(branch, R.id.branchmgr_drawer_layout, R.id.branchmgr_nav_view, R.id.br_drs_scanpending);
        // A from label left at its prompt text counts as no date picked.
        assertEquals(branch.getString(R.string.errorFromDate),
                show(R.id.lblBrDrsRegRegFromDate, branch.getString(R.string.selFromDate), R.id.lblBrDrsRegRegToDate, "01/10/2026", R.id.btnBrRptDrsRegRegShow));
    }

    @Test
    public void partyLedgerRefusesAPartyNotInTheList() throws Exception {
        drawer(branch, R.id.branchmgr_drawer_layout, R.id.branchmgr_nav_view, R.id.br_party_ledger);
        AutoCompleteTextView party = branch.findViewById(R.id.edtBrPartyLdgrRegParty);
        waitFor(() -> party.getAdapter() != null);
        // SALT TRADER lacks the final S of the seeded party name, so it matches no listed party.
        // The last assertion shows the refusal also empties the field.
        party.setText("SALT TRADER");
        assertEquals("Enter Proper Party Name...",
                show(R.id.lblBranchActLdgrFromDate, "01/10/2026", R.id.lblBranchActLdgrToDate, "31/10/2026", R.id.btnBranchActLdgrShow));
        assertEquals("", party.getText().toString());
    }
}
