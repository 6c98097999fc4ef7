package com.belledex.euromaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.activities.LoginActivity;
import com.belledex.euromaster.model.Pois;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the back-end replacement, waiting for the app's answers, and reaching the screens
 * as a user does.
 */
public final class Screens {

    private Screens() {
    }

    /** The back-end replacement with its seed data, the app pointed at it, and no workshops loaded. */
    public static Backend backend() {
        // The seed data is restored for each test so records changed by one test do not leak into
        // the next.
        Backend backend = Backend.start();
        backend.reset();
        // Pois.sPois is static and logIn waits for it to be non-empty, so without clearing, that
        // wait would pass at once on the last test's workshops.
        Pois.sPois.clear();
        return backend;
    }

    /**
     * Runs the app's main looper, 100 ms of its time a round, until the condition holds; the rounds
     * also give the back end real time to answer.
     */
    public static void waitFor(BooleanSupplier condition) {
        // Checked before the first round, so a condition that already holds costs nothing.
        boolean done = condition.getAsBoolean();
        // At most 500 rounds: 50 s of looper time and about 12.5 s of real sleep before failing.
        for (int round = 0; round < 500 && !done; round++) {
            // Advances the main looper's clock, running the posted and delayed tasks that fall
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Real time for work off the main looper, such as the back end's answers, which
                // looper time does not move.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupted wait fails the test instead of going on.
                throw new AssertionError(e);
            }
            done = condition.getAsBoolean();
        }
        assertTrue("the app did not get there", done);
    }

    /** Lets the app answer what is pending, with no condition to wait for. */
    public static void settle() {
        // A fixed 10 rounds: 1 s of looper time and 250 ms of real sleep.
        for (int round = 0; round < 10; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent of the next activity that this one starts, once it has started it. */
    public static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // The assignment keeps the intent, since getNextStartedActivity removes it from the queue.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The class of the next activity that this one starts, without starting it. */
    public static String opened(Activity from) {
        // Consumes the intent like started, so a later started call sees the one after it.
        return started(from).getComponent().getClassName();
    }

    /** Starts, as Android would, the next activity that this one started. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent next = started(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with the intent the app built.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The screen shown in the main screen's fragment container. */
    public static Fragment shown(EuroMaster euroMaster) {
        return euroMaster.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    public static View view(EuroMaster euroMaster, int id) {
        // Ids are looked up in the shown fragment only, not in the whole activity.
        return shown(euroMaster).getView().findViewById(id);
    }

    public static String text(EuroMaster euroMaster, int id) {
        return ((TextView) view(euroMaster, id)).getText().toString();
    }

    /** The map that a screen's map fragment hands out. */
    public static GoogleMap map(Fragment screen, int mapId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getChildFragmentManager().findFragmentById(mapId)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Fills the login form and taps Login. */
    public static LoginActivity typeLogin(String email, String dni, String plate, boolean privacy) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editemail)).setText(email);
        ((EditText) login.findViewById(R.id.editdni)).setText(dni);
        ((EditText) login.findViewById(R.id.editmatricul)).setText(plate);
        ((CheckBox) login.findViewById(R.id.privacyCheckbox)).setChecked(privacy);
        // The login's requests are not awaited here; callers wait through started or next.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in through the form and opens the main screen, with its start-up requests answered. */
    public static EuroMaster logIn(String email, String dni, String plate) {
        EuroMaster euroMaster = next(typeLogin(email, dni, plate, true), EuroMaster.class);
        // The main screen counts as ready once the workshops are loaded; the settle lets the other
        // start-up answers land.
        waitFor(() -> !Pois.sPois.isEmpty());
        settle();
        return euroMaster;
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        settle();
    }

    /** A copy of the back end's record in data()[group][list] whose key holds the value. */
    public static JsonObject record(String group, String list, String key, String value) {
        Backend backend = Backend.start();
        // Reads under the data object's lock and returns a copy, so the caller works outside the
        // lock.
        synchronized (backend.data()) {
            for (JsonElement item : backend.data().getAsJsonObject(group).getAsJsonArray(list)) {
                if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                    return item.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no " + list + " with " + key + " " + value);
    }

    /** Takes the back end's record in data()[group][list] whose key holds the value out of its store. */
    public static void remove(String group, String list, String key, String value) {
        Backend backend = Backend.start();
        synchronized (backend.data()) {
            // JsonArray.remove matches by equals, so the deep copy from record finds the stored
            // element; the nested lock on the same object is reentrant.
            backend.data().getAsJsonObject(group).getAsJsonArray(list).remove(record(group, list, key, value));
        }
    }

    /** The row at a position of a list, drawn by its adapter when it is not on screen. */
    public static View row(AbsListView list, int position) {
        // Comparing with the child count assumes the list is scrolled to the top, where child
        // index equals position.
        return position < list.getChildCount() ? list.getChildAt(position) : list.getAdapter().getView(position, null, list);
    }

    /** The value of an Eloqua record's field. */
    public static String field(JsonObject record, String id) {
        for (JsonElement field : record.getAsJsonArray("fieldValues")) {
            if (field.getAsJsonObject().get("id").getAsString().equals(id)) {
                return field.getAsJsonObject().get("value").getAsString();
            }
        }
        // Null when the field is absent, so waiting conditions compare with the expected value on
        // the left.
        return null;
    }
}
