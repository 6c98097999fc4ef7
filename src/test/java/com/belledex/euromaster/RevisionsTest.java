/*
 * Opens the last and next revision lists from the main screen for seeded customers and checks the
 * rows, the date warnings and the links. nextRevisions taps the entry and returns the list. expand
 * clicks the first group and returns the row just below it, which is that group's expanded child
 * holding the links. shownUrl runs the looper, then reads the last URL loaded into the WebView of
 * the fragment then shown. text goes through Screens.row, so rows that are not on screen are drawn
 * by the adapter.
 */
package com.belledex.euromaster;

import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.fragments.LastRevisionFragment;
import com.belledex.euromaster.fragments.MyCarsFragment;
import com.belledex.euromaster.fragments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.belledex.euromaster.Screens.logIn;
import static com.belledex.euromaster.Screens.settle;
import static com.belledex.euromaster.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RevisionsTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** Last revision: the MasterCheck's bad tyres show MAL, the items in order PTE. */
    @Test
    public void lastRevisionShowsTheMasterCheckFlags() {
        EuroMaster euroMaster = logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        // This customer's MasterCheck data drives the flags; MAL marks a bad tyre and PTE. marks a
        // pending item.
        tap(euroMaster, R.id.imageLastRevision);

        MyCarsFragment myCars = (MyCarsFragment) euroMaster.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        assertTrue(myCars.getChildFragmentManager().getFragments().get(0) instanceof LastRevisionFragment);
        AbsListView list = euroMaster.findViewById(R.id.listview);
        // Nine rows: the tyre flag at position 0 and eight pending items after it.
        assertEquals(9, list.getCount());
        assertEquals("MAL", text(list, 0, R.id.date));
        for (int i = 1; i < 9; i++) {
            // The expected text includes the trailing period.
            assertEquals("PTE.", text(list, i, R.id.date));
        }
    }

    /** Next revisions: dates, the warning on a past date, and the shop link opening its page. */
    @Test
    public void nextRevisionsShowTheDatesWarnAndOpenTheLinks() {
        EuroMaster euroMaster = logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        ExpandableListView list = nextRevisions(euroMaster);

        assertEquals(9, list.getCount());
        // A future date is shown as dd/MM/yyyy with its warning icon hidden rather than removed.
        assertEquals("20/05/2030", text(list, 0, R.id.date));
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.image2).getVisibility());
        TextView oil = list.getChildAt(2).findViewById(R.id.date);
        assertEquals("15/09/2024", oil.getText().toString());
        // The past date is drawn in the red colour resource and its warning icon is visible.
        assertEquals(euroMaster.getResources().getColor(R.color.red), oil.getCurrentTextColor());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.image2).getVisibility());

        View links = expand(list);
        assertEquals(View.VISIBLE, links.findViewById(R.id.pidepresupuesto).getVisibility());
        // The shop link replaces the main container with a WebViewFragment.
        links.findViewById(R.id.tienda).performClick();
        assertEquals(euroMaster.getString(R.string.tienda_link), shownUrl(euroMaster));
    }

    /** A Ceinor customer gets no shop link; the appointment link opens its page. */
    @Test
    public void ceinorCustomerHasNoShopLink() {
        EuroMaster euroMaster = logIn("jon.etxeberria@example.com", "87654321X", "5678DEF");
        View links = expand(nextRevisions(euroMaster));

        // For this customer the shop link is GONE, so it takes no space, not just hidden.
        assertEquals(View.GONE, links.findViewById(R.id.tienda).getVisibility());
        links.findViewById(R.id.pidecita).performClick();
        assertEquals(euroMaster.getString(R.string.cita_link), shownUrl(euroMaster));
    }

    private static ExpandableListView nextRevisions(EuroMaster euroMaster) {
        tap(euroMaster, R.id.imagenextRevision);
        return euroMaster.findViewById(R.id.listview);
    }

    /** Taps the first item and returns its links. */
    private static View expand(ExpandableListView list) {
        // Clicking position 0 with its own view and id toggles group 0 open.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        settle();
        assertTrue(list.isGroupExpanded(0));
        // Once group 0 is expanded, its child row is at position 1.
        return list.getChildAt(1);
    }

    private static String shownUrl(EuroMaster euroMaster) {
        // The click's fragment transaction has to run before the container holds the
        // WebViewFragment.
        settle();
        WebViewFragment web = (WebViewFragment) euroMaster.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        return shadowOf((WebView) web.getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String text(AbsListView list, int position, int id) {
        return ((TextView) Screens.row(list, position).findViewById(id)).getText().toString();
    }
}
