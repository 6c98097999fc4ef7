/*
 * Checks the about screen under Robolectric: its pager holds four pages, a row of four dot images
 * marks the page shown with the full-dot drawable and every other page with the empty one, and the
 * Close view finishes the activity. fullDot reads each dot's drawable resource id through its
 * Robolectric shadow and fails on a second full dot or on any other drawable.
 */
package com.belledex.euromaster;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belledex.euromaster.activities.AboutTheAppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTheAppActivityTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** Four pages with a dot each, the full dot on the page shown, and Close. */
    @Test
    public void pagesDotsAndClose() {
        AboutTheAppActivity about = Robolectric.buildActivity(AboutTheAppActivity.class).setup().get();
        ViewPager pager = about.findViewById(R.id.view_pager);
        LinearLayout dots = about.findViewById(R.id.layoutabouttheapp);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertEquals(0, fullDot(dots));
        // Jumping from page 0 to page 2 skips page 1, so the full dot must follow the page shown
        // rather than step along one at a time.
        pager.setCurrentItem(2);
        assertEquals(2, fullDot(dots));
        pager.setCurrentItem(3);
        assertEquals(3, fullDot(dots));
        Screens.tap(about, R.id.close);
        assertTrue(about.isFinishing());
    }

    /** The index of the only full dot. */
    private static int fullDot(LinearLayout dots) {
        // Stays -1 when no dot is full, so a test expecting a page index fails.
        int full = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            int resource = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (resource == R.drawable.full_dot) {
                assertEquals("two full dots", -1, full);
                full = i;
            } else {
                assertEquals(R.drawable.empty_dot, resource);
            }
        }
        return full;
    }
}
