/*
 * Logs in customers of one or both back ends and checks what the main screen's start-up loads and
 * sends: the car's fields, the workshops of both back ends, the favourite stored in Preferences,
 * and the Firebase push token written to Eloqua, to Ceinor or to the "tokens" node. Some tests
 * first edit the back end's JSON data under its lock, so that the answers carry the change. The
 * last test walks the fragment back stack with the bottom buttons, Back and Home.
 */
package com.belledex.euromaster;

import android.os.Looper;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.fragments.HomeFragment;
import com.belledex.euromaster.fragments.MyCarsFragment;
import com.belledex.euromaster.fragments.MyProfileFragment;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.utils.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;

import static com.belledex.euromaster.Screens.field;
import static com.belledex.euromaster.Screens.logIn;
import static com.belledex.euromaster.Screens.settle;
import static com.belledex.euromaster.Screens.tap;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EuroMasterTest {

    /**
     * The running back end, whose JSON data some tests edit before logging in.
     */
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = Screens.backend();
    }

    /** Start-up of an Eloqua customer: document type, kilometres, workshops, favourite and push token. */
    @Test
    public void startUpLoadsTheCarTheWorkshopsTheFavouriteAndSendsTheToken() {
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        String token = FirebaseInstanceId.getInstance().getToken();
        // Both places must hold the token: field 100234 of Eloqua contact 1001, and one child of
        // the Firebase "tokens" node, which tokens() reads again on each check.
        waitFor(() -> token.equals(field(Screens.record("eloqua", "contacts", "id", "1001"), "100234")) && tokens().contains(token));

        assertEquals("application/pdf", EuroMaster.sCars.get(0).getContentType());
        assertEquals("120000", EuroMaster.sCars.get(0).getKilometers());
        assertEquals("15000", EuroMaster.sCars.get(0).getAnnual_kilometers());

        List<String> workshops = new ArrayList<>();
        for (Pois.Poi poi : Pois.sPois) {
            workshops.add(poi.getWs() + " " + poi.getName());
        }
        Collections.sort(workshops);
        // Each entry is the back end number and then the name, so after sorting the three back end
        // 0 workshops come first, e.g. "0 Taller Madrid Centro" before "1 Taller Bilbao Deusto";
        // dropping either back end's list fails the check.
        assertEquals(Arrays.asList("0 Taller Barcelona Eixample", "0 Taller Bilbao Abando", "0 Taller Madrid Centro",
                "1 Taller Bilbao Deusto", "1 Taller Madrid Chamberí", "1 Taller Valencia Centro"), workshops);

        Pois.Poi favourite = new Preferences(euroMaster).getPoi(euroMaster);
        assertEquals("Taller Bilbao Abando", favourite.getName());
        assertEquals("https://img.example/talleres/T0012.png", favourite.getImage());
    }

    /** A Ceinor customer's new push token goes to the Ceinor user record. */
    @Test
    public void ceinorCustomerSendsTheTokenToCeinor() {
        logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        String token = FirebaseInstanceId.getInstance().getToken();

        waitFor(() -> token.equals(Screens.record("ceinor", "usuarios", "CIF", "87654321X").get("Token").getAsString()));
    }

    /** A customer of both back ends, kept from Eloqua: the token goes to Eloqua and is cleared at Ceinor. */
    @Test
    public void tokenOfACustomerOfBothIsClearedInTheOtherBackEnd() {
        // Locks the data object while editing it, so the edit does not interleave with other code
        // that locks the same object.
        synchronized (mBackend.data()) {
            for (JsonElement car : mBackend.data().getAsJsonObject("ceinor").getAsJsonArray("mastercheck")) {
                if (car.getAsJsonObject().get("Matricula").getAsString().equals("9012GHJ")) {
                    // Only the row with plate 9012GHJ gets the date; the other mastercheck rows
                    // are left unchanged.
                    car.getAsJsonObject().addProperty("FechaUltimoMasterCheck", "15/06/2020 10:30:00");
                }
            }
        }
        logIn("ana.lopez@example.com", "11223344B", "9012GHJ");
        String token = FirebaseInstanceId.getInstance().getToken();

        // "%20" is the value the test accepts as a cleared Ceinor token, and the Eloqua field and
        // the Ceinor field must both match in the same check.
        waitFor(() -> token.equals(field(Screens.record("eloqua", "contacts", "id", "1002"), "100234"))
                && "%20".equals(Screens.record("ceinor", "usuarios", "CIF", "11223344B").get("Token").getAsString()));
    }

    /** A favourite named by a Ceinor shop id is loaded from Ceinor, with its picture. */
    @Test
    public void ceinorFavouriteComesFromCeinor() {
        EuroMaster euroMaster = logIn("ana.lopez@example.com", "11223344B", "9012GHJ");

        // The favourite is only stored once the back end answers, so the test waits for
        // Preferences to hold one before reading it.
        waitFor(() -> new Preferences(euroMaster).getPoi(euroMaster) != null);
        Pois.Poi favourite = new Preferences(euroMaster).getPoi(euroMaster);
        assertEquals("Taller Madrid Chamberí", favourite.getName());
        assertEquals(1, favourite.getWs());
        // The expected picture is read from the record of Ceinor shop 310 rather than written out,
        // so it matches whatever the data holds.
        assertEquals(Screens.record("ceinor", "establecimientos", "ID", "310").get("ImagenEstablecimiento").getAsString(), favourite.getImage());
    }

    /** A favourite whose answer holds no picture is still saved. */
    @Test
    public void favouriteWithoutPictureIsSaved() {
        synchronized (mBackend.data()) {
            // Replaces first_thumbnails in the first leadformance entry with an empty array,
            // giving an answer that has no picture.
            mBackend.data().getAsJsonArray("leadformance").get(0).getAsJsonObject().add("first_thumbnails", new JsonArray());
        }
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        waitFor(() -> new Preferences(euroMaster).getPoi(euroMaster) != null);
        assertEquals("Taller Bilbao Abando", new Preferences(euroMaster).getPoi(euroMaster).getName());
    }

    /** Back pops one screen and closes on the home screen; a screen opened again is put back on top; Home returns to the home screen. */
    @Test
    public void backAndHomeWalkTheFragmentStack() {
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        tap(euroMaster, R.id.imageMyCars);
        tap(euroMaster, R.id.imageProfile);
        assertTrue(Screens.shown(euroMaster) instanceof MyProfileFragment);

        euroMaster.onBackPressed();
        settle();
        assertTrue(Screens.shown(euroMaster) instanceof MyCarsFragment);

        tap(euroMaster, R.id.imageProfile);
        tap(euroMaster, R.id.imageMyCars);
        euroMaster.onBackPressed();
        settle();
        assertTrue(Screens.shown(euroMaster) instanceof HomeFragment);
        // Exactly one fragment sits in mainLayout after these taps and Back, so opening a screen
        // again leaves no second copy there.
        assertEquals(1, euroMaster.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.mainLayout).count());

        tap(euroMaster, R.id.imageProfile);
        tap(euroMaster, R.id.home);
        assertTrue(Screens.shown(euroMaster) instanceof HomeFragment);
        // Home leaves a single back stack entry, so the next Back has nothing to pop and finishes
        // the activity.
        assertEquals(1, euroMaster.getSupportFragmentManager().getBackStackEntryCount());

        euroMaster.onBackPressed();
        assertTrue(euroMaster.isFinishing());
    }

    private static List<Object> tokens() {
        List<Object> tokens = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("tokens").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) {
                    tokens.add(child.getValue());
                }
            }

            // A cancelled read adds nothing, so the list stays empty.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Running the main looper's queued tasks lets a callback already posted there fill the
        // list; if the answer has not come yet, the list is returned empty and the caller's
        // condition is false.
        shadowOf(Looper.getMainLooper()).idle();
        return tokens;
    }
}
