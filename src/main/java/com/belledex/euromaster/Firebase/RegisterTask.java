package com.belledex.euromaster.Firebase;

import android.os.AsyncTask;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Registers the push token: pushes it as a new child of the tokens node of the Firebase Realtime
 * Database.
 */
public class RegisterTask extends AsyncTask<Void, Void, Void> {

	private static final String TOKENS = "tokens";
	private final String mToken;

	public RegisterTask(String token) {
		mToken = token;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// push() makes a new key each time, so registering the same token twice stores it twice.
		FirebaseDatabase.getInstance().getReference(TOKENS).push().setValue(mToken);
		return null;
	}
}
