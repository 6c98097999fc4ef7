/*
 * Drives the logged-in main activity through its sliding menu and workshops map under Robolectric.
 * Each test logs in through Screens and opens the menu list, tapping the image button only when
 * the list is hidden. It then clicks entries by position and checks what results: the fragment
 * Screens reports as shown, that fragment's url argument, or the map's markers and camera. Taps on
 * a marker's info window are computed from the map's projection and sent to the wrapper layout.
 * The Places shadow answers geocoder searches with one fixed point and records which thread asked.
 */
package com.belledex.euromaster;

import android.Manifest;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.activities.SignUpActivity;
import com.belledex.euromaster.fragments.LocalizationFragment;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.utils.MapWrapperLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Before
    public void setUp() {
        // Runs before every test; tests that need another back-end state edit its data or address
        // themselves after this call.
        Screens.backend();
    }

    /** The first tap shows the menu; its entries open the network's pages; the last logs out, once the back end is reached. */
    @Test
    public void opensThePagesAndLogsOut() {
        EuroMaster main = Screens.logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        ListView menu = openMenu(main);
        assertTrue(menu.isShown());
        // Seven entries: the map at position 0, the five pages at 1 to 5 and logout at 6, which
        // are the positions the calls below click.
        assertEquals(7, menu.getAdapter().getCount());
        int[] links = {R.string.tienda_link, R.string.pide_link, R.string.cita_link, R.string.ofertas_link, R.string.consejos_link};
        // Entry i + 1 must open links[i], so position 1 checks tienda_link and position 5 checks
        // consejos_link.
        for (int i = 0; i < links.length; i++) {
            choose(main, i + 1);
            assertEquals(main.getString(links[i]), Screens.shown(main).getArguments().getString("url"));
        }
        // Points the back-end property at a port the test expects nothing to answer, so this first
        // logout must end in the server-error toast and leave the activity open.
        System.setProperty("euromaster.backend", "http://127.0.0.1:1");
        choose(main, 6);
        Screens.waitFor(() -> main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.isFinishing());
        // With the back end started again, the same entry now logs out.
        Backend.start();
        choose(main, 6);
        // Polled, since the back end's contact record changes only once the logout request reaches
        // it; only then is the sign-up screen awaited.
        Screens.waitFor(() -> "".equals(Screens.field(Screens.record("eloqua", "contacts", "id", "1001"), "100234")));
        Screens.next(main, SignUpActivity.class);
        // After logout the stored user has no DNI.
        assertNull(EuroMaster.sPreference.getUser(main).getDNI());
    }

    /** A Ceinor customer's menu has no shop, so the entries after the map move up by one. */
    @Test
    public void ceinorMenuHasNoShop() {
        EuroMaster main = Screens.logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        // Six entries, one fewer, and position 1 now opens pide_link, which is position 2 in the
        // seven-entry menu.
        assertEquals(6, openMenu(main).getAdapter().getCount());
        choose(main, 1);
        assertEquals(main.getString(R.string.pide_link), Screens.shown(main).getArguments().getString("url"));
    }

    /** The workshops map: a marker per workshop, and the info window's route and more-info buttons, for a name with a hyphen too. */
    @Test
    public void showsTheWorkshopsMap() {
        // Renames the first workshop before login, holding the data object's lock, so its marker
        // title has two hyphens; the window must still show the whole name, not just the text
        // between them.
        synchronized (Backend.start().data()) {
            Backend.start().data().getAsJsonArray("leadformance").get(0).getAsJsonObject().addProperty("name", "Taller Bilbao-Abando");
        }
        EuroMaster main = Screens.logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        Fragment fragment = openMap(main);
        List<Marker> markers = Screens.map(fragment, R.id.map).getMarkers();
        // One marker per entry of Pois.sPois.
        assertEquals(Pois.sPois.size(), markers.size());
        Marker marker = null;
        for (Marker m : markers) {
            // Titles are the workshop code, a hyphen and the name, as the later check on the
            // window's shopName shows.
            if (m.getTitle().equals("T0012-Taller Bilbao-Abando")) marker = m;
        }
        // Showing the window has the map's adapter build it and lays it out at its measured size,
        // which sets the widths and offsets that tap reads.
        marker.showInfoWindow();
        MapWrapperLayout wrapper = fragment.getView().findViewById(R.id.map_relative_layout);
        View window = marker.getInfoWindow();
        assertEquals("Taller Bilbao-Abando", ((TextView) window.findViewById(R.id.shopName)).getText().toString());

        // The info icon starts an activity whose data carries the workshop's coordinates; the
        // more-info button then opens the page fragment with the workshop's url.
        tap(main, fragment, marker, wrapper, window.findViewById(R.id.infoicon));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("43.263,-2.935"));
        tap(main, fragment, marker, wrapper, window.findViewById(R.id.moreinfo));
        assertEquals("https://web.example/talleres/T0012", Screens.shown(main).getArguments().getString("url"));
    }

    /** The search for a place, away from the main thread, and my location move the camera; an empty search is refused. */
    @Test
    @Config(shadows = Places.class)
    public void searchesAPlaceAndMyLocation() {
        EuroMaster main = Screens.logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        Fragment fragment = openMap(main);
        GoogleMap map = Screens.map(fragment, R.id.map);
        // An empty search shows the nozipcode toast at once, with no wait.
        search(fragment, "");
        assertEquals(main.getString(R.string.nozipcode), ShadowToast.getTextOfLatestToast());
        search(fragment, "Bilbao");
        // Polled because the lookup runs off the main thread: the camera must reach the Places
        // point, 43.26 and -2.93, at zoom 10.
        Screens.waitFor(() -> "43.26,-2.93,10.0".equals(camera(map)));
        // False means getFromLocationName was called from a thread other than the main looper's.
        assertFalse(Places.sOnMainThread);

        // Permission, provider and last-known location are all set before the click, which moves
        // the camera synchronously to 40.42, -3.7 at zoom 12.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager gps = shadowOf(main.getSystemService(LocationManager.class));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.42);
        here.setLongitude(-3.7);
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        fragment.getView().findViewById(R.id.closetome).performClick();
        assertEquals("40.42,-3.7,12.0", camera(map));
    }

    /** The platform geocoder's name search, which ShadowGeocoder leaves to the (absent) service. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Written on each geocoder call and read after the camera has moved; static because
         * Robolectric creates the shadow instance, not the test.
         */
        static boolean sOnMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            sOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            Address place = new Address(Locale.getDefault());
            place.setLatitude(43.26);
            place.setLongitude(-2.93);
            // Any name and limit get the same single address.
            return Collections.singletonList(place);
        }
    }

    /**
     * Joins latitude, longitude and zoom with commas in Java's default number format, e.g.
     * 40.42,-3.7,12.0; zoom is a float, so 12 prints as 12.0.
     */
    private static String camera(GoogleMap map) {
        LatLng target = map.getCameraPosition().target;
        return target.latitude + "," + target.longitude + "," + map.getCameraPosition().zoom;
    }

    private static void search(Fragment fragment, String place) {
        ((EditText) fragment.getView().findViewById(R.id.localization)).setText(place);
        fragment.getView().findViewById(R.id.search).performClick();
    }

    /** Presses and releases through the wrapper where the map draws the button: its window centred above the marker, 53dp higher. */
    private static void tap(EuroMaster main, Fragment fragment, Marker marker, View wrapper, View button) {
        // The window is centred horizontally on the marker's screen point, with its bottom 53dp
        // above it. With the marker at (540, 800), a 300x200 window, density 2 and a 40x40 button
        // at left 20, top 150, x = 540 - 150 + 20 + 20 = 430 and y = 800 - 200 - 106 + 20 + 150 =
        // 664, the button's centre.
        Point point = Screens.map(fragment, R.id.map).getProjection().toScreenLocation(marker.getPosition());
        View window = button.getRootView();
        float x = point.x - window.getWidth() / 2f + button.getWidth() / 2f;
        float y = point.y - window.getHeight() - 53 * main.getResources().getDisplayMetrics().density + button.getHeight() / 2f;
        // Adds the left and top of the button and each ancestor below the root view, giving the
        // button's offset inside the window.
        for (View v = button; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // Down then up at the same point go to the wrapper rather than to the button, so the
        // wrapper must turn them into the button's click.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            wrapper.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        Screens.settle();
    }

    private static ListView openMenu(EuroMaster main) {
        ListView menu = main.getSupportFragmentManager().findFragmentById(R.id.slidingmenu_fragment).getView().findViewById(R.id.listViewSlidingMenu);
        // Taps only when the list is hidden, so this can be called whether or not the menu is
        // already open.
        if (!menu.isShown()) Screens.tap(main, R.id.imageButton);
        return menu;
    }

    private static void choose(EuroMaster main, int position) {
        ListView menu = openMenu(main);
        // getChildAt counts visible rows, so it matches the adapter position only while the list
        // is scrolled to its top.
        menu.performItemClick(menu.getChildAt(position), position, position);
        Screens.settle();
    }

    private static Fragment openMap(EuroMaster main) {
        // Position 0 is the map entry.
        choose(main, 0);
        assertTrue(Screens.shown(main) instanceof LocalizationFragment);
        return Screens.shown(main);
    }
}
