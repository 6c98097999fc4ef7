/*
 * Robolectric tests that log a seeded customer in through the form, open the favourite workshop
 * screen from the main screen, and check what it shows and where its buttons lead. Each test first
 * resets the back-end replacement through Screens.backend, so every run sees the same customers
 * and workshops. Interactions go through click, which taps a view of the fragment shown in the
 * main container. It then runs the main looper so that the next screen, dialog or started intent
 * exists before the asserts read it.
 */
package com.belledex.euromaster;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.fragments.MyWorkshopFragment;
import com.belledex.euromaster.fragments.SearchWorkshopFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWorkshopTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** The favourite's data, the call dialog, the map marker, the route, the appointment page and the change. */
    @Test
    public void showsTheFavouriteWorkshop() {
        // This customer's favourite workshop is Bilbao Abando in the seed data.
        EuroMaster main = openWorkshop("laura.garcia@example.com", "12345678Z", "1234ABC");
        assertTrue(Screens.shown(main) instanceof MyWorkshopFragment);
        assertEquals("Taller Bilbao Abando", Screens.text(main, R.id.WorkshopName));
        assertEquals("Calle de Hurtado de Amézaga 20", Screens.text(main, R.id.address));
        assertEquals("944112233", Screens.text(main, R.id.phone));

        click(main, R.id.phone);
        // The dialog text is the localized call string followed by a space, the number and a
        // question mark.
        assertEquals(main.getString(R.string.call) + " 944112233?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString());
        // Confirming the dialog records an ACTION_CALL intent with a tel: URI.
        // getNextStartedActivity consumes it, so the route check further down reads the next
        // intent, not this one.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:944112233", call.getAction() + " " + call.getDataString());

        // Screens.map waits for the map fragment's asynchronous callback; the favourite is the
        // only marker.
        List<Marker> markers = Screens.map(Screens.shown(main), R.id.map_shop).getMarkers();
        assertEquals(1, markers.size());
        assertEquals("Taller Bilbao Abando", markers.get(0).getTitle());

        click(main, R.id.calculate);
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // Only the coordinate pair is checked, not the rest of the view URI.
        assertTrue(route.getDataString().contains("43.263,-2.935"));

        click(main, R.id.pidecita);
        // The appointment button swaps in a fragment whose "url" argument is the workshop's page.
        assertEquals("https://web.example/talleres/T0012", Screens.shown(main).getArguments().getString("url"));
        main.onBackPressed();
        // After going back, the workshop screen must be shown again before its change button can
        // be found.
        Screens.settle();
        click(main, R.id.change);
        assertTrue(Screens.shown(main) instanceof SearchWorkshopFragment);
    }

    /** A Ceinor favourite: the address is street and town, the picture is decoded from Base64. */
    @Test
    public void showsACeinorFavourite() {
        EuroMaster main = openWorkshop("ana.lopez@example.com", "11223344B", "9012GHJ");
        assertEquals("Taller Madrid Chamberí", Screens.text(main, R.id.WorkshopName));
        assertEquals("Calle de Santa Engracia 60 Madrid", Screens.text(main, R.id.address));
        // The picture comes from Base64 data in the Ceinor record; a width of 16 shows that it was
        // decoded, without checking its pixels.
        Bitmap picture = ((BitmapDrawable) ((ImageView) Screens.view(main, R.id.image)).getDrawable()).getBitmap();
        assertEquals(16, picture.getWidth());
    }

    private static EuroMaster openWorkshop(String email, String dni, String plate) {
        EuroMaster main = Screens.logIn(email, dni, plate);
        // The favourite arrives after login, so the tap waits until preferences hold it and the
        // workshop entry opens with it in place.
        Screens.waitFor(() -> EuroMaster.sPreference.getPoi(main) != null);
        Screens.tap(main, R.id.imageWorkshop);
        return main;
    }

    private static void click(EuroMaster main, int id) {
        Screens.view(main, id).performClick();
        // Each click is followed by ten looper rounds of 100 ms, so fragment transactions and
        // started intents are in place.
        Screens.settle();
    }
}
