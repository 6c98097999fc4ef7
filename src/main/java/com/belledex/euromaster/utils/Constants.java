package com.belledex.euromaster.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Addresses of the back ends and the connection check.
 */
public class Constants {

	/** Ceinor service: the user (GET by plate and DNI, POST to edit). */
	public static final String URL_CEINOR_USER = "https://ws.ceinor.example/api/usuario";
	/** Ceinor service: the MasterCheck of a car. */
	public static final String URL_CEINOR_MASTERCHECK = "https://ws.ceinor.example/api/mastercheck";
	/** Ceinor service: the kilometre edit. */
	public static final String URL_CEINOR_KMS = "https://ws.ceinor.example/api/kilometros";
	/** Ceinor service: the shop list; one shop is this address, "/" and its ID. */
	public static final String URL_CEINOR_SHOPS = "https://ws.ceinor.example/api/establecimientos";
	/** Eloqua contacts, extended with login_url_1..3. */
	public static final String USER = "https://secure.p06.eloqua.com/API/rest/1.0/data/contacts";

	/**
	 * Looks only at the active network; being connected doesn't mean a back end answers. No
	 * ConnectivityManager counts as offline.
	 */
	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
