package com.belledex.euromaster.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belledex.euromaster.activities.EuroMaster;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Helpers shared by the screens: dialogs, answers' text, the app's dates, and small checks.
 */
public class Utils {

	/** The app's date text; Ceinor's dates carry a time after it, which parsing ignores. */
	private static final String DATE_FORMAT = "dd/MM/yyyy";
	private static Utils sInstance;

	/**
	 * One shared instance, made on the first call and kept for the life of the process.
	 */
	public static Utils getInstance() {
		if (sInstance == null) {
			sInstance = new Utils();
		}
		return sInstance;
	}

	/**
	 * The dialog cannot be cancelled with Back, so the caller must close it, normally through
	 * dismissDialog.
	 */
	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("...");
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * A null or hidden dialog is ignored, so this can be called more than once for the same
	 * dialog.
	 */
	public static void dismissDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The text of the answer's body, or of its error body when it was not successful; null when
	 * there is none.
	 */
	public String getStringfromResult(Response<ResponseBody> response) {
		// When the answer is not successful, the error body is read instead, so callers still get
		// the back end's own text.
		ResponseBody body = response.isSuccess() ? response.body() : response.errorBody();
		try {
			// string() reads the whole body and consumes it, so each answer gives its text only
			// once.
			return body != null ? body.string() : null;
		} catch (IOException e) {
			// A failed read is reported as having no text.
			return null;
		}
	}

	/**
	 * An Eloqua date, in seconds since the epoch, as the app's date text.
	 */
	public String getDate(long seconds) {
		// The value is in seconds, e.g. 1800000000 becomes 1800000000000 ms, and the day is taken
		// in the phone's time zone.
		return format().format(new Date(TimeUnit.SECONDS.toMillis(seconds)));
	}

	/**
	 * The earlier of two date texts; when one is missing, the other.
	 */
	public String getMinDate(String first, String second) throws ParseException {
		// A null counts as empty; when both are empty, the second is returned.
		if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
			return TextUtils.isEmpty(first) ? second : first;
		}
		// Equal dates return the first. The formatter is lenient, so "31/02/2020" is read as
		// 02/03/2020.
		return format().parse(first).after(format().parse(second)) ? second : first;
	}

	/**
	 * The later of two date texts, as the app's date text.
	 */
	public String getLatestDate(String first, String second) throws ParseException {
		// Unlike getMinDate, both texts must hold a date; an empty one throws ParseException.
		Date firstDate = format().parse(first);
		Date secondDate = format().parse(second);
		// The result is formatted again, so any time after the date is dropped, e.g. "15/06/2020
		// 10:30:00" gives "15/06/2020".
		return format().format(firstDate.after(secondDate) ? firstDate : secondDate);
	}

	/**
	 * False once the date has passed; a text that is not a date is not checked.
	 */
	public boolean checkdate(String date) {
		try {
			// A parsed date is midnight of that day, which is already before now, so a date counts
			// as passed on its own day.
			return !format().parse(date).before(new Date());
		} catch (ParseException e) {
			return true;
		}
	}

	/**
	 * The number of single-character insertions, deletions and substitutions that turn one text
	 * into the other.
	 */
	public int levenshteinDistance(CharSequence first, CharSequence second) {
		// Only two rows of the table are kept, so memory grows with the second text alone. For
		// example, "kitten" and "sitting" give 3.
		int[] previous = new int[second.length() + 1];
		int[] current = new int[second.length() + 1];
		// The first row is the cost of building each prefix of the second text from nothing.
		for (int j = 0; j <= second.length(); j++) {
			previous[j] = j;
		}
		for (int i = 1; i <= first.length(); i++) {
			// Turning i characters into nothing takes i deletions.
			current[0] = i;
			for (int j = 1; j <= second.length(); j++) {
				int cost = first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1;
				// These are insertion, deletion, and keeping or substituting the character.
				current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
			}
			// After the swap, previous holds the row just filled, so the result is read from
			// previous. When the first text is empty, that is second.length().
			int[] swap = previous;
			previous = current;
			current = swap;
		}
		return previous[second.length()];
	}

	public static boolean isValidEmail(String email) {
		// Null or empty text is never a valid email.
		return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * The back end of the logged-in user: 0 Eloqua, 1 Ceinor.
	 */
	public static int getLoginType() {
		// EuroMaster.sUser must be set before this is called.
		return EuroMaster.sUser.getWs();
	}

	public void hideKeyboard(Activity activity, View view) {
		if (activity != null && view != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Opens the directions to the point in a maps app.
	 */
	public void createRoute(double lat, double lng, Activity activity) {
		// The doubles are written with Double.toString, so the decimal point does not depend on
		// the locale. If no app can handle the intent, startActivity throws
		// ActivityNotFoundException, and it is not caught here.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.google.com/maps/dir/?api=1&destination=" + lat + "," + lng));
		activity.startActivity(intent);
	}

	/**
	 * A new formatter is made on each call because SimpleDateFormat keeps state while it parses
	 * and formats.
	 */
	private static SimpleDateFormat format() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
	}
}
