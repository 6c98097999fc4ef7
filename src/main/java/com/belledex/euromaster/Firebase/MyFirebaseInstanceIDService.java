package com.belledex.euromaster.Firebase;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Broadcasts a refreshed push token as "tokenReceiver", so that EuroMaster syncs it.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		// Local broadcasts stay inside this process, so the token arrives only if a receiver for
		// "tokenReceiver" is registered when this runs.
		Intent intent = new Intent("tokenReceiver");
		intent.putExtra("token", FirebaseInstanceId.getInstance().getToken());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
