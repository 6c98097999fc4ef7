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

import static com.belledex.euromaster.Screens.field;
import static com.belledex.euromaster.Screens.logIn;
import static com.belledex.euromaster.Screens.tap;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;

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
        String[] shown = {"1234ABC", "120000", "15000", "Seat", "León"};
        for (int i = 0; i < shown.length; i++) {
            assertEquals(shown[i], row(euroMaster, i).getText().toString());
        }

        edit(euroMaster, "130000", "16000");

        waitFor(() -> "130000".equals(field(vehicle(), "632")) && "16000".equals(field(vehicle(), "551")));
        waitFor(() -> row(euroMaster, 1).getText().toString().equals("130.000"));
        assertEquals("16.000", row(euroMaster, 2).getText().toString());
    }

    /** A Ceinor customer's kilometres go to Ceinor; an emptied field is sent as 0 and shown blank. */
    @Test
    public void ceinorCustomerEditsTheKilometres() {
        EuroMaster euroMaster = logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        tap(euroMaster, R.id.imageMyCars);
        assertEquals("98.000", row(euroMaster, 1).getText().toString());

        edit(euroMaster, "99500", "");

        waitFor(() -> "99500".equals(masterCheck().get("KM").getAsString()));
        assertEquals("0", masterCheck().get("KM_Anuales").getAsString());
        waitFor(() -> row(euroMaster, 1).getText().toString().equals("99.500"));
        assertEquals("", row(euroMaster, 2).getText().toString());
    }

    private static void edit(EuroMaster euroMaster, String km, String annualKm) {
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
