/*
 * Tests choosing a workshop by postal code from the main screen: the list and map order, the
 * empty-code toast, and the favourite stored locally and in the back-end records. search types a
 * code into the shown fragment, taps search and runs the looper.
 */
package com.belledex.euromaster;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.fragments.MyWorkshopFragment;
import com.belledex.euromaster.fragments.SearchWorkshopFragment;
import com.belledex.euromaster.model.Pois;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SearchWorkshopTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** A postal code lists the workshops nearest first, and the chosen one becomes the favourite. */
    @Test
    public void choosesANearWorkshop() {
        EuroMaster main = Screens.logIn("pablo.ruiz@example.com", "55667788C", "3456KLM");
        // For this customer the workshop entry opens the search screen.
        Screens.tap(main, R.id.imageWorkshop);
        Fragment search = Screens.shown(main);
        assertTrue(search instanceof SearchWorkshopFragment);

        search(main, "");
        // An empty code only shows the nozipcode toast.
        assertEquals(main.getString(R.string.nozipcode), ShadowToast.getTextOfLatestToast());

        search(main, "28002");
        ListView list = (ListView) Screens.view(main, R.id.workshops);
        int count = list.getAdapter().getCount();
        // All loaded workshops are listed, sorted and not filtered.
        assertEquals(Pois.sPois.size(), count);
        // Rows read "name (postal code)". From 28002, 28001 is one digit away and comes first, and
        // 46001 is three digits away and comes last.
        assertEquals("Taller Madrid Centro (28001)", list.getAdapter().getItem(0));
        assertEquals("Taller Valencia Centro (46001)", list.getAdapter().getItem(count - 1));
        // The map has one marker per listed workshop.
        assertEquals(count, Screens.map(search, R.id.map_search).getMarkers().size());

        // A null view is enough because the list handles the position.
        list.performItemClick(null, 0, 0);
        Screens.settle();
        assertEquals("Taller Madrid Centro", EuroMaster.sPreference.getPoi(main).getName());
        assertEquals("T0021", EuroMaster.sPreference.getUser(main).getFavoriteShop());
        // Contact 1003 in the back end must end up with the chosen code in field 100244.
        Screens.waitFor(() -> "T0021".equals(Screens.field(Screens.record("eloqua", "contacts", "id", "1003"), "100244")));
        // Confirming the dialog shown after the choice switches to the workshop screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Screens.settle();
        assertTrue(Screens.shown(main) instanceof MyWorkshopFragment);
        assertEquals("Taller Madrid Centro", Screens.text(main, R.id.WorkshopName));
        assertEquals("Calle de Serrano 45", Screens.text(main, R.id.address));
        assertEquals("915112233", Screens.text(main, R.id.phone));
    }

    /** A Ceinor customer's choice is stored in the Ceinor record. */
    @Test
    public void ceinorChoiceIsStored() {
        EuroMaster main = Screens.logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        Screens.tap(main, R.id.imageWorkshop);
        search(main, "48001");
        ((ListView) Screens.view(main, R.id.workshops)).performItemClick(null, 0, 0);
        // The choice is read from the static user right after the click.
        String chosen = EuroMaster.sUser.getFavoriteShop();
        // The Ceinor record is found by CIF equal to the typed DNI; its IDTallerFavorito is a JSON
        // element, hence the JsonPrimitive comparison.
        Screens.waitFor(() -> new JsonPrimitive(chosen).equals(Screens.record("ceinor", "usuarios", "CIF", "87654321X").get("IDTallerFavorito")));
    }

    private static void search(EuroMaster main, String zipCode) {
        ((EditText) Screens.view(main, R.id.zipcode)).setText(zipCode);
        Screens.view(main, R.id.search).performClick();
        Screens.settle();
    }
}
