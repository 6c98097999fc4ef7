/*
 * Tests the Firebase path: a refreshed token reaching the Eloqua contact in the back-end
 * replacement, and data messages whose notifications open the main screen at a next-revision item.
 * receive calls the messaging service directly with a RemoteMessage carrying an "id", then fetches
 * the notification posted under that id as an integer. opened checks the state after a
 * notification is handled: the next revisions are on top at the item, the item is marked, the
 * bottom badge is shown and the stored notification list is empty. Pending notifications are read
 * through fresh Preferences instances, so the service and the activity share them only through
 * stored preferences.
 */
package com.belledex.euromaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belledex.euromaster.Firebase.MyFirebaseInstanceIDService;
import com.belledex.euromaster.Firebase.MyFirebaseMessagingService;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.activities.LoginActivity;
import com.belledex.euromaster.fragments.MyCarsFragment;
import com.belledex.euromaster.fragments.NextRevisionFragment;
import com.belledex.euromaster.utils.Preferences;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static com.belledex.euromaster.Screens.field;
import static com.belledex.euromaster.Screens.settle;
import static com.belledex.euromaster.Screens.typeLogin;
import static com.belledex.euromaster.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        Screens.backend();
    }

    /** A refreshed token is broadcast and sent to the Eloqua contact. */
    @Test
    public void refreshedTokenIsSent() {
        logIn();
        String old = FirebaseInstanceId.getInstance().getToken();
        // Deleting the instance id makes the token fetched after the refresh differ from the old
        // one.
        FirebaseInstanceId.getInstance().deleteInstanceId();

        // Robolectric builds and creates the service, and onTokenRefresh is called by hand rather
        // than by Firebase.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(old, token);
        // contactToken returns null until the field exists, so token.equals keeps the wait going
        // until the new token is stored in contact 1001.
        waitFor(() -> token.equals(contactToken()));
    }

    /** A message marks its item; its notification opens the next revisions at that item with the badge, once, with the app closed or open. */
    @Test
    public void notificationOpensTheMarkedRevision() {
        // Fully closing the main screen means the first notification is handled with the app
        // closed.
        logIn().pause().stop().destroy();
        Context context = RuntimeEnvironment.getApplication();

        Notification notification = receive("2");
        // The id "2" is stored as the integer 2, the only pending notification.
        assertEquals(Collections.singletonList(2), new Preferences(context).getNotifications(context));
        // The notification's PendingIntent keeps the intent it wraps; that intent starts a fresh
        // main screen, as tapping the notification would.
        ActivityController<EuroMaster> controller = Robolectric.buildActivity(EuroMaster.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        settle();
        // A pause and resume must not open the revisions again, so the count checked next stays 1.
        controller.pause().resume();
        settle();
        opened(controller.get(), 2, 1);

        notification = receive("3");
        // With the app open, the notification's intent arrives through newIntent on the same
        // activity, which opens a second MyCarsFragment, hence a count of 2.
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
        settle();
        opened(controller.get(), 3, 2);
    }

    /** The next revisions are on top at the item, marked, with the badge; the main screen has opened them that many times. */
    private static void opened(EuroMaster euroMaster, int item, long times) {
        Context context = RuntimeEnvironment.getApplication();
        MyCarsFragment myCars = (MyCarsFragment) euroMaster.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        // The next revisions are the first child fragment of the cars screen.
        assertTrue(myCars.getChildFragmentManager().getFragments().get(0) instanceof NextRevisionFragment);
        ExpandableListView list = myCars.getView().findViewById(R.id.listview);
        assertTrue(list.isGroupExpanded(item));
        assertEquals(View.VISIBLE, list.getChildAt(item).findViewById(R.id.newmessage).getVisibility());
        View bottomBar = euroMaster.findViewById(R.id.bottom_home);
        assertEquals(View.VISIBLE, bottomBar.findViewById(R.id.newmessage).getVisibility());
        // The badge reads "1" in both cases because each message adds a single pending
        // notification before it is opened.
        assertEquals("1", ((TextView) bottomBar.findViewById(R.id.notifications)).getText().toString());
        // Opening the item consumes the stored list.
        assertTrue(new Preferences(context).getNotifications(context).isEmpty());
        // count() returns a long, which is why times is a long.
        assertEquals(times, euroMaster.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyCarsFragment).count());
    }

    /** A message for no item is notified but stores nothing. */
    @Test
    public void messageForNoItemStoresNothing() {
        // An id with no matching item still has to post a notification, because receive asserts
        // one exists.
        receive("1000");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(new Preferences(context).getNotifications(context).isEmpty());
    }

    private static Notification receive(String id) {
        Bundle data = new Bundle();
        data.putString("id", id);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under the message id parsed as an int, for example "1000"
        // gives 1000, so the service must post under that id.
        Notification notification = shadowOf(manager).getNotification(Integer.parseInt(id));
        assertNotNull(notification);
        return notification;
    }

    /** Logs laura in through the form and opens the main screen, keeping its controller. */
    private ActivityController<EuroMaster> logIn() {
        // The privacy box is ticked, as the login form requires to go on.
        LoginActivity login = typeLogin("laura.garcia@example.com", "12345678Z", "1234ABC", true);
        // Screens.started waits for the login to start its next activity; that intent is then used
        // to build and set up the main screen.
        ActivityController<EuroMaster> controller = Robolectric.buildActivity(EuroMaster.class, Screens.started(login)).setup();
        // Waiting until the current token is on the contact means that, after login, the old token
        // has already been sent, which the refresh test relies on.
        waitFor(() -> FirebaseInstanceId.getInstance().getToken().equals(contactToken()));
        return controller;
    }

    private static String contactToken() {
        // Reads field 100234 of the contact whose id is 1001 from a copy of the back end's record.
        return field(Screens.record("eloqua", "contacts", "id", "1001"), "100234");
    }
}
