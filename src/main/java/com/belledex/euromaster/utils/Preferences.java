package com.belledex.euromaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app keeps on the phone: the user with its car, the favourite workshop, the revision
 * items that notifications pointed at, and whether the token is to be removed from the other
 * back end.
 */
public class Preferences {

	private static final String NAME = "euromaster";
	private static final String USER = "user";
	private static final String POI = "poi";
	private static final String NOTIFICATIONS = "notifications";
	private static final String REMOVE_TOKEN = "remove_token";

	private final SharedPreferences mPreferences;
	private final Gson mGson = new Gson();

	public Preferences(Context context) {
		mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The stored user, or an empty one when none is stored.
	 */
	public User getUser(Context context) {
		// Gson returns null for a null string, so with nothing stored a new User comes back.
		User user = mGson.fromJson(mPreferences.getString(USER, null), User.class);
		return user != null ? user : new User();
	}

	public void editUser(User user) {
		// apply writes to disk in the background; a read right after, through any Preferences,
		// sees the new value, since they share one SharedPreferences.
		mPreferences.edit().putString(USER, mGson.toJson(user)).apply();
	}

	/**
	 * The favourite workshop, or null.
	 */
	public Pois.Poi getPoi(Context context) {
		return mGson.fromJson(mPreferences.getString(POI, null), Pois.Poi.class);
	}

	public void editfavWorkshop(Pois.Poi poi) {
		if (poi == null) {
			// null removes the favourite, so getPoi returns null again.
			mPreferences.edit().remove(POI).apply();
		} else {
			mPreferences.edit().putString(POI, mGson.toJson(poi)).apply();
		}
	}

	public List<Integer> getNotifications(Context context) {
		List<Integer> notifications = mGson.fromJson(mPreferences.getString(NOTIFICATIONS, null),
				new TypeToken<List<Integer>>() {
				}.getType());
		// A fresh list when none is stored; callers add to it and store it back with
		// setNotifications.
		return notifications != null ? notifications : new ArrayList<Integer>();
	}

	public void setNotifications(List<Integer> notifications) {
		mPreferences.edit().putString(NOTIFICATIONS, mGson.toJson(notifications)).apply();
	}

	/**
	 * False until setRemoveToken(true) is stored.
	 */
	public boolean removeToken() {
		return mPreferences.getBoolean(REMOVE_TOKEN, false);
	}

	public void setRemoveToken(boolean removeToken) {
		mPreferences.edit().putBoolean(REMOVE_TOKEN, removeToken).apply();
	}
}
