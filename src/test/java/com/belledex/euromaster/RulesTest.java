/*
 * Checks helpers without any screen or back end: the DispatchGroup used by login, the Utils date
 * rules, the Pois.Poi ordering by postal code, EloquaFieldExtractor lookups, and the Preferences
 * round trip of a user with a car. Robolectric supplies the application context that Preferences
 * needs.
 */
package com.belledex.euromaster;

import android.content.Context;

import com.belledex.euromaster.model.Car;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.DispatchGroup;
import com.belledex.euromaster.utils.EloquaFieldExtractor;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** The login's join: the block runs when the last open entry leaves, and an extra leave is ignored. */
    @Test
    public void dispatchGroupRunsWhenTheLastEntryLeaves() {
        // A one-element array lets the lambda change the count.
        int[] runs = new int[1];
        DispatchGroup group = new DispatchGroup();
        group.notify(() -> runs[0]++);
        // A block registered while nothing has entered does not run until a leave brings the count
        // back to zero.
        assertEquals(0, runs[0]);
        group.enter();
        group.enter();
        group.leave();
        assertEquals(0, runs[0]);
        group.leave();
        assertEquals(1, runs[0]);
        // A leave with nothing open does not run the block again and does not let the count go
        // negative, so one later enter is enough to open it.
        group.leave();
        assertEquals(1, runs[0]);
        group.enter();
        group.leave();
        // The group can be used again: the same block runs a second time.
        assertEquals(2, runs[0]);
    }

    /** The date rules behind the choice of the record, the merged dates and the past-date warnings. */
    @Test
    public void dates() throws ParseException {
        Utils utils = Utils.getInstance();
        // The argument is in epoch seconds and formats as dd/MM/yyyy.
        assertEquals("01/03/2025", utils.getDate(1740830400L));
        // The earlier of the two dates wins, and the time part is dropped.
        assertEquals("01/03/2025", utils.getMinDate("15/06/2026 10:30:00", "01/03/2025"));
        assertEquals("15/06/2026", utils.getMinDate(null, "15/06/2026"));
        // A null or empty side is ignored and the other date is returned.
        assertEquals("15/06/2026", utils.getMinDate("15/06/2026", ""));
        // The later date wins, also without its time.
        assertEquals("15/06/2026", utils.getLatestDate("15/06/2026 10:30:00", "01/03/2025"));
        assertEquals("02/03/2025", utils.getLatestDate("01/03/2025", "02/03/2025"));
        try {
            // A text that is not a date throws ParseException instead of being skipped.
            utils.getLatestDate("pronto", "01/03/2025");
            fail("no ParseException");
        } catch (ParseException expected) {
        }
        assertFalse(utils.checkdate("01/01/2020"));
        // checkdate is false for a past date and true for a future one.
        assertTrue(utils.checkdate("01/01/2999"));
    }

    /** Workshops sort by the edit distance of their postal code to the searched one. */
    @Test
    public void workshopsSortByPostalCode() {
        // A mutable copy is needed because Collections.sort reorders in place.
        List<Pois.Poi> pois = new ArrayList<>(Arrays.asList(poi("28001"), poi("48001"), poi("48003"), poi("48013")));
        // The reference code is set statically, for every Poi. Distances from 48003: itself 0,
        // 48001 1, 48013 1, 28001 2 (first and last digits differ), so 28001 sorts last.
        Pois.Poi.setComparator("48003");
        Collections.sort(pois);
        assertEquals("48003", pois.get(0).getPostal_code());
        assertEquals("28001", pois.get(3).getPostal_code());
    }

    /** An Eloqua object's field by id, null when absent. */
    @Test
    public void eloquaFieldById() throws Exception {
        JSONObject contact = new JSONObject("{\"fieldValues\":[{\"id\":\"100201\",\"value\":\"12345678Z\"},"
                + "{\"id\":\"100313\",\"value\":\"1001\"}]}");
        // The long id is matched against the string "100313".
        assertEquals("1001", EloquaFieldExtractor.fromObject(contact).getValueForId(100313L));
        assertNull(EloquaFieldExtractor.fromObject(contact).getValueForId(100244L));
        // An object without fieldValues gives null rather than an exception.
        assertNull(EloquaFieldExtractor.fromObject(new JSONObject()).getValueForId(100313L));
    }

    /** The stored user keeps its car; with nothing stored an empty user without DNI comes back. */
    @Test
    public void preferencesKeepTheUserWithTheCar() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing stored, getUser returns a User whose DNI is null, not a null user.
        assertNull(new Preferences(context).getUser(context).getDNI());
        Car car = new Car();
        car.setEnrollment("1234ABC");
        car.setKilometers("120.000");
        User user = new User();
        user.setDNI("12345678Z");
        user.setCar(car);
        new Preferences(context).editUser(user);
        // A new Preferences instance reads back what editUser stored, car included.
        User stored = new Preferences(context).getUser(context);
        assertEquals("12345678Z", stored.getDNI());
        assertEquals("1234ABC", stored.getCar().getEnrollment());
        // The kilometres stay as the string "120.000".
        assertEquals("120.000", stored.getCar().getKilometers());
    }

    private static Pois.Poi poi(String postalCode) {
        // Only the postal code varies; it is also part of the name, so a failing sort shows which
        // workshop is where.
        return new Pois.Poi("Taller " + postalCode, postalCode, 0, 0, "1", postalCode);
    }
}
