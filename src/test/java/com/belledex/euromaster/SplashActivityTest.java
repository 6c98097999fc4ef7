/*
 * Checks where the splash activity sends the user at start. Each test changes one input and then
 * builds a fresh activity with Robolectric: the back end's version-check data, a stored user, the
 * Firebase service-down flag or the active network. It then reads the activity that was opened or
 * the dialog that is shown. The dialog helper polls until a showing alert has the given title, and
 * node reads a Firebase value through a single-value listener. The service-down flag is set back
 * to false after each test, so a test that stops midway does not leave it set for the next.
 */
package com.belledex.euromaster;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.belledex.euromaster.activities.ForceUpdateScreen;
import com.belledex.euromaster.activities.LoginActivity;
import com.belledex.euromaster.activities.ServiceDownActivity;
import com.belledex.euromaster.activities.SignUpActivity;
import com.belledex.euromaster.activities.SplashActivity;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Preferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import backend.Backend;

import static com.belledex.euromaster.Screens.next;
import static com.belledex.euromaster.Screens.tap;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Kept so the version-check data can be edited in place between splash starts.
     */
    private Backend mBackend;

    @Before
    public void setUp() {
        mBackend = Screens.backend();
    }

    @After
    public void serviceUp() {
        // Runs after every test, failed ones included, and is also called mid-test once the notice
        // has been checked.
        FirebaseDatabase.getInstance().getReference("serviceDown/down").setValue(false);
    }

    /** With nothing stored, the splash passes its checks and opens the sign-up screen. */
    @Test
    public void startOpensSignUp() {
        // With no stored user the checks pass and sign-up opens.
        assertEquals(SignUpActivity.class.getName(), Screens.opened(splash()));
    }

    /** Leaving the splash screen within its delay opens nothing afterwards. */
    @Test
    public void leavingTheSplashOpensNothing() {
        // setup() takes the activity through create, start and resume, so the splash delay is
        // already counting.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Idles the main looper four seconds after destroy, so any delayed start would have run;
        // the two settles let work it posts finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Screens.settle();
        Screens.settle();
        // The destroyed activity must not have started anything.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The version check's routes (forced update, retry on an unsuccessful answer) and a stored user's route to login. */
    @Test
    public void versionCheckAndStoredUserRoutes() {
        JsonObject versionCheck = mBackend.data().getAsJsonObject("versionCheck");
        // A minimum of 21 forces the update screen; 20, set below, lets the start go on.
        versionCheck.getAsJsonObject("android").addProperty("minVersion", 21);
        ForceUpdateScreen update = next(splash(), ForceUpdateScreen.class);
        tap(update, R.id.update);
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store intent's data must end in = followed by this package name.
        assertTrue(store.getDataString(), store.getDataString().endsWith("=" + update.getPackageName()));

        versionCheck.getAsJsonObject("android").addProperty("minVersion", 20);
        // Without the android node the version check is unsuccessful, so the retry dialog appears.
        // The node is put back before retry is pressed, which is why the retry then reaches
        // sign-up.
        JsonElement android = versionCheck.remove("android");
        SplashActivity splash = splash();
        AlertDialog retry = dialog(splash.getString(R.string.dialog_title_force_update_request_failed));
        versionCheck.add("android", android);
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.opened(splash));

        User user = new User();
        user.setDNI("87654321X");
        // A stored user with a DNI sends the next splash to login instead of sign-up.
        new Preferences(RuntimeEnvironment.getApplication()).editUser(user);
        assertEquals(LoginActivity.class.getName(), Screens.opened(splash()));
    }

    /** The service-down notice and a missing connection stop the start; retrying once connected goes on. */
    @Test
    public void serviceDownAndNoConnectionStopTheStart() {
        FirebaseDatabase.getInstance().getReference("serviceDown/down").setValue(true);
        // With the flag true the splash opens the notice, whose title and content must equal the
        // Spanish texts under serviceDown.
        ServiceDownActivity notice = next(splash(), ServiceDownActivity.class);
        assertEquals(node("serviceDown/titles/es"), ((TextView) notice.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(node("serviceDown/contents/es"), ((TextView) notice.findViewById(R.id.tvContent)).getText().toString());
        // Cleared here as well, or the next splash would open the notice again.
        serviceUp();

        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored after the no-connection case.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network counts as no connection and brings up the warning dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        SplashActivity splash = splash();
        AlertDialog noConnection = dialog(splash.getString(R.string.warningTitle));
        // Connected again before the positive button is pressed, so the retried start reaches
        // sign-up.
        shadowOf(manager).setActiveNetworkInfo(network);
        noConnection.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(SignUpActivity.class.getName(), Screens.opened(splash));
    }

    private static SplashActivity splash() {
        // Builds a new activity on each call.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static AlertDialog dialog(String title) {
        // String.valueOf turns a null title into text that never equals a real one, so the wait
        // ends only on a showing dialog with this title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String node(String path) {
        // A one-element array lets the listener hand the value back; an absent node gives null,
        // which the wait does not accept.
        String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[0] != null);
        return value[0];
    }
}
