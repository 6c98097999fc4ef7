package com.belledex.euromaster.repository;

import com.belledex.euromaster.model.ServiceDownContent;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.function.Function;

/**
 * Reads the service-down notice from the Firebase Realtime Database.
 */
public class FirebaseDatabaseRepository {

	private static final String SERVICE_DOWN = "serviceDown";

	/**
	 * Reads the service-down node once and hands the callback its notice when it says the service
	 * is down, else null (also on error).
	 */
	public static void getServiceDownContentIfNeeded(final Function<ServiceDownContent, Void> callback) {
		FirebaseDatabase.getInstance().getReference(SERVICE_DOWN).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				// A missing "down" reads as null, which counts as the service being up.
				Boolean down = snapshot.child("down").getValue(Boolean.class);
				if (down != null && down) {
					// Titles and contents are maps by language code; a missing node gives an empty
					// map.
					callback.apply(new ServiceDownContent(getTexts(snapshot.child("titles")), getTexts(snapshot.child("contents"))));
				} else {
					callback.apply(null);
				}
			}

			@Override
			public void onCancelled(DatabaseError error) {
				// A cancelled read counts as up, so the callback is called once either way.
				callback.apply(null);
			}
		});
	}

	/**
	 * The node's texts by language code.
	 */
	private static HashMap<String, String> getTexts(DataSnapshot snapshot) {
		HashMap<String, String> texts = new HashMap<>();
		for (DataSnapshot child : snapshot.getChildren()) {
			texts.put(child.getKey(), child.getValue(String.class));
		}
		return texts;
	}
}
