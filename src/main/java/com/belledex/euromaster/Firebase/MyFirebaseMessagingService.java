/*
 * Turns each incoming push message into a stored revision-item id and a notification that reopens
 * EuroMaster when tapped. onMessageReceived reads the data payload's "id" and merges it into the
 * Preferences notifications list unless it is NO_ITEM. It then builds a PendingIntent and a
 * notification, both keyed by that same id.
 */
package com.belledex.euromaster.Firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.Preferences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

/**
 * A message's "id" names a revision item (its position in the next revisions) or 1000, a message
 * for no item. The item is kept in Preferences' notifications, and a notification opens
 * EuroMaster with that id.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String CHANNEL = "notifications";
	public static final int NO_ITEM = 1000;

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		// The id must be present and numeric: parseInt throws on a missing or non-numeric value,
		// before anything is stored or shown.
		int id = Integer.parseInt(remoteMessage.getData().get("id"));
		if (id != NO_ITEM) {
			Preferences preferences = new Preferences(this);
			List<Integer> notifications = preferences.getNotifications(this);
			// Keeps the list free of duplicates, so a repeated message for item 3 leaves [3]
			// rather than [3, 3].
			if (!notifications.contains(id)) {
				notifications.add(id);
			}
			preferences.setNotifications(notifications);
		}

		Intent intent = new Intent(this, EuroMaster.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("id", id);
		// Using the id as the request code gives one PendingIntent per item, and
		// FLAG_UPDATE_CURRENT refreshes its extras when the same id arrives again.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only from Android O on, so older versions skip this step.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The notification id equals the message id, so a new message for the same item replaces
		// the earlier notification, and each NO_ITEM message replaces the previous NO_ITEM one.
		manager.notify(id, new NotificationCompat.Builder(this, CHANNEL)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(remoteMessage.getData().get("body"))
				.setAutoCancel(true)
				.setContentIntent(pendingIntent)
				.build());
	}
}
