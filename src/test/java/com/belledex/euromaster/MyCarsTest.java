/*
 * Logs in as a customer of one back end, opens My cars, and edits the first car's kilometres and
 * annual kilometres through the list rows and the edit button EuroMaster.sEdit. Each test then
 * waits for the back end's vehicle or mastercheck record to hold the figures and for the row to
 * show them with dot thousands separators. Where the save fails, it waits instead for a
 * server_error toast, a closed dialog and the old row text. refused covers two failure routes: the
 * record removed, and then the back end unreachable once the page is left.
 */
package com.belledex.euromaster;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;

import com.belledex.euromaster.activities.EuroMaster;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.belledex.euromaster.Screens.field;
import static com.belledex.euromaster.Screens.logIn;
import static com.belledex.euromaster.Screens.settle;
import static com.belledex.euromaster.Screens.tap;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyCarsTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** My cars shows the car's tab and rows; edited kilometres go to Eloqua and come back formatted. */
    @Test
    public void eloquaCustomerSeesTheCarAndEditsTheKilometres() {
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        tap(euroMaster, R.id.imageMyCars);

        TabLayout tabs = euroMaster.findViewById(R.id.tab_layout);
        assertEquals(euroMaster.getString(R.string.car) + " 1", tabs.getTabAt(0).getText().toString());
        // Rows 0 to 4 of the first car, in list order; rows 1 and 2 hold the two kilometre figures
        // that edit types into.
        String[] shown = {"1234ABC", "120000", "15000", "Seat", "León"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], row(euroMaster, i).getText().toString());
        }

        edit(euroMaster, "130000", "16000");

        // Eloqua vehicle 5 is read back with the kilometres in field 632 and the annual figure in
        // field 551.
        waitFor(() -> "130000".equals(field(vehicle(), "632")) && "16000".equals(field(vehicle(), "551")));
        // The saved "130000" comes back shown as "130.000", with a dot before each group of three
        // digits.
        waitFor(() -> row(euroMaster, 1).getText().toString().equals("130.000"));
        assertEquals("16.000", row(euroMaster, 2).getText().toString());
    }

    /** A Ceinor customer's kilometres go to Ceinor; an emptied field is sent as 0 and shown blank. */
    @Test
    public void ceinorCustomerEditsTheKilometres() {
        EuroMaster euroMaster = logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        tap(euroMaster, R.id.imageMyCars);
        assertEquals("98.000", row(euroMaster, 1).getText().toString());

        // An empty annual figure is sent as "0", yet its row stays blank rather than showing "0".
        edit(euroMaster, "99500", "");

        waitFor(() -> "99500".equals(masterCheck().get("KM").getAsString()));
        assertEquals("0", masterCheck().get("KM_Anuales").getAsString());
        waitFor(() -> row(euroMaster, 1).getText().toString().equals("99.500"));
        assertEquals("", row(euroMaster, 2).getText().toString());
    }

    /** An overlong figure or Eloqua's refusal is not shown as saved; an answer after leaving the page closes its dialog, offline too. */
    @Test
    public void eloquaKilometresThatFailAreNotShownAsSaved() {
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        tap(euroMaster, R.id.imageMyCars);
        // Eleven digits are not saved: the dialog closes and the field keeps "120000".
        edit(euroMaster, "99999999999", "16000");
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("120000", field(vehicle(), "632"));

        edit(euroMaster, "130000", "16000");
        // Leaves the page before the answer arrives; the save still lands, and the dialog must be
        // closed afterwards.
        euroMaster.backHome();
        waitFor(() -> "130000".equals(field(vehicle(), "632")));
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(euroMaster, R.id.imageMyCars);
        // The expected row text after a failure differs by back end: "120000" here and "98.000"
        // for Ceinor, so each caller passes its own.
        refused(euroMaster, "eloqua", "vehicles", "id", "5", "120000");
    }

    /** Ceinor's refusal is not shown as saved, and its failure after leaving the page is harmless. */
    @Test
    public void ceinorKilometresThatFailAreNotShownAsSaved() {
        EuroMaster euroMaster = logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        tap(euroMaster, R.id.imageMyCars);
        refused(euroMaster, "ceinor", "mastercheck", "Matricula", "5678DEF", "98.000");
    }

    /** With the car gone from the back end an edit is told as failed and the row keeps its value; offline, the failure after leaving the page too. */
    private static void refused(EuroMaster euroMaster, String group, String list, String key, String value, String shown) {
        Screens.remove(group, list, key, value);
        edit(euroMaster, "140000", "17000");
        failed(euroMaster);
        assertEquals(shown, row(euroMaster, 1).getText().toString());

        // With the back end set to a loopback address on port 1, the next edit fails as the
        // offline case, and the page is left before the failure comes.
        System.setProperty("euromaster.backend", "http://127.0.0.1:1");
        // Clears earlier toasts so that the first failure's server_error cannot satisfy the second
        // wait.
        ShadowToast.reset();
        edit(euroMaster, "150000", "18000");
        euroMaster.backHome();
        failed(euroMaster);
    }

    private static void failed(EuroMaster euroMaster) {
        waitFor(() -> euroMaster.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void edit(EuroMaster euroMaster, String km, String annualKm) {
        // Focus goes to the annual row and then to the kilometres row, after which the edit button
        // must be visible.
        row(euroMaster, 2).requestFocus();
        row(euroMaster, 1).requestFocus();
        assertEquals(View.VISIBLE, EuroMaster.sEdit.getVisibility());
        row(euroMaster, 1).setText(km);
        row(euroMaster, 2).setText(annualKm);
        EuroMaster.sEdit.performClick();
    }

    private static EditText row(EuroMaster euroMaster, int position) {
        return Screens.row(euroMaster.findViewById(R.id.listofcars), position).findViewById(R.id.editName);
    }

    private static JsonObject vehicle() {
        return Screens.record("eloqua", "vehicles", "id", "5");
    }

    private static JsonObject masterCheck() {
        return Screens.record("ceinor", "mastercheck", "Matricula", "5678DEF");
    }
}
