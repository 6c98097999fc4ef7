/*
 * Drives the login screen with typed or stored data and checks the result: which activity opens,
 * which user Preferences holds, and which back end's record (ws 0 for Eloqua, 1 for Ceinor) is
 * kept when a customer is found in both back ends, in one, or in neither. Form errors are read
 * from the latest toast and must start no activity. Tests that need a clean start store an empty
 * User first, so that no earlier login is reused.
 */
package com.belledex.euromaster;

import android.content.Context;
import android.content.Intent;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.activities.LoginActivity;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Preferences;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import static com.belledex.euromaster.Screens.settle;
import static com.belledex.euromaster.Screens.tap;
import static com.belledex.euromaster.Screens.typeLogin;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Backend mBackend;
    private Context mContext;

    @Before
    public void setUp() {
        mBackend = Screens.backend();
        mContext = RuntimeEnvironment.getApplication();
    }

    /** A typed login of an Eloqua customer opens the main screen and stores the user with the car, whose fields may lack a value. */
    @Test
    public void loginOpensMainScreenAndStoresUser() {
        synchronized (mBackend.data()) {
            for (JsonElement vehicle : mBackend.data().getAsJsonObject("eloqua").getAsJsonArray("vehicles")) {
                // Removes the "value" member of the fourth field of every Eloqua vehicle, so the
                // login must cope with fields that carry no value.
                vehicle.getAsJsonObject().getAsJsonArray("fieldValues").get(3).getAsJsonObject().remove("value");
            }
        }
        // opened gives the class name of the activity the typed login starts, and the fourth
        // argument of typeLogin ticks the privacy box.
        assertEquals(EuroMaster.class.getName(), Screens.opened(typeLogin("laura.garcia@example.com", "12345678Z", "1234ABC", true)));
        User user = stored();
        assertEquals("12345678Z", user.getDNI());
        assertEquals("laura.garcia@example.com", user.getEmailAddress());
        assertEquals(0, user.getWs());
        assertEquals("1234ABC", user.getCar().getEnrollment());
    }

    /** An empty field, a bad email or an unticked privacy box each warn and send nothing; the privacy link opens the policy. */
    @Test
    public void formChecksAndPrivacyLink() {
        // An empty email gets login_error_2, and an email without a domain gets login_error; a
        // valid login with the box unticked gets privacy_warning.
        refused(typeLogin("", "87654321X", "5678DEF", true), R.string.login_error_2);
        refused(typeLogin("jon.etxeberria", "87654321X", "5678DEF", true), R.string.login_error);
        LoginActivity login = typeLogin("jon.etxeberria@example.com", "87654321X", "5678DEF", false);
        refused(login, R.string.privacy_warning);

        tap(login, R.id.privacy);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The privacy link is an ACTION_VIEW intent whose data is the url_pricacy string.
        assertEquals(login.getString(R.string.url_pricacy), page.getDataString());
    }

    /** The record kept: the newer last revision of both back ends, else the one found, whatever the Eloqua contacts; nobody found is an error. */
    @Test
    public void choiceOfTheRecord() {
        LoginActivity nobody = typeLogin("nadie@example.com", "00000000T", "0000XXX", true);
        // A customer found in neither back end ends with the login_error toast, no started
        // activity, and a stored user without a DNI.
        waitFor(() -> nobody.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertNull(shadowOf(nobody).getNextStartedActivity());
        assertNull(stored().getDNI());

        assertEquals(1, wsAfterLogin("ana.lopez@example.com", "11223344B", "9012GHJ"));
        for (JsonElement vehicle : mBackend.data().getAsJsonObject("eloqua").getAsJsonArray("vehicles")) {
            if (vehicle.getAsJsonObject().get("id").getAsString().equals("6")) {
                // Sets field 586 of Eloqua vehicle 6 to a larger value; after that, the same login
                // keeps the Eloqua record (0), where before it kept Ceinor's (1).
                setField(vehicle.getAsJsonObject(), "586", "1800000000");
            }
        }
        assertEquals(0, wsAfterLogin("ana.lopez@example.com", "11223344B", "9012GHJ"));
        assertEquals(1, wsAfterLogin("jon.etxeberria@example.com", "87654321X", "5678DEF"));
        // Two Eloqua contacts, the car on the second; a Ceinor customer whose Eloqua contact has no id.
        assertEquals(0, wsAfterLogin("marta.sanz@example.com", "99887766D", "7890LMN"));
        assertEquals(1, wsAfterLogin("iker.mendez@example.com", "44556677E", "2468PQR"));
    }

    /** A stored user is logged in without typing and reaches the main screen. */
    @Test
    public void storedUserLogsInByItself() {
        User user = new User();
        user.setEmailAddress("laura.garcia@example.com");
        user.setDNI("12345678Z");
        user.setEnrollement("1234ABC");
        new Preferences(mContext).editUser(user);
        assertEquals(EuroMaster.class.getName(), Screens.opened(Robolectric.buildActivity(LoginActivity.class).setup().get()));
        // The stored user held only email, DNI and plate, so a car read back with its plate shows
        // that the login fetched it.
        assertEquals("1234ABC", stored().getCar().getEnrollment());
    }

    private User stored() {
        return new Preferences(mContext).getUser(mContext);
    }

    private int wsAfterLogin(String email, String dni, String plate) {
        // Clears the stored user first, because a stored user logs in by itself and would skip the
        // typed login.
        new Preferences(mContext).editUser(new User());
        assertEquals(EuroMaster.class.getName(), Screens.opened(typeLogin(email, dni, plate, true)));
        return stored().getWs();
    }

    private static void refused(LoginActivity login, int warning) {
        // Only the latest toast is checked, so each call must come right after the login it
        // judges.
        assertEquals(login.getString(warning), ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void setField(JsonObject record, String id, String value) {
        // Sets the value on every field with this id and adds it where it is missing; with no such
        // id, the record is left unchanged.
        for (JsonElement field : record.getAsJsonArray("fieldValues")) {
            if (field.getAsJsonObject().get("id").getAsString().equals(id)) {
                field.getAsJsonObject().addProperty("value", value);
            }
        }
    }
}
