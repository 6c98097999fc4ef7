/*
 * Splash screen that decides where the app goes first. With a connection, and after a 3000 ms
 * delay, it asks FirebaseDatabaseRepository for service-down content and opens ServiceDownActivity
 * if any exists. Otherwise it runs the force-update request and shows the spinner. The reply leads
 * to ForceUpdateScreen, to a retry dialog, or to startActivity, which picks sign-up or login from
 * the stored user. With no connection, a dialog lets the user retry the whole sequence.
 */
package com.belledex.euromaster.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.repository.FirebaseDatabaseRepository;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before the service-down check runs; 3000 gives three seconds of
	 * splash.
	 */
	private static final int SPLASH_TIME_OUT = 3000;
	private Preferences mPreference;

	private ProgressBar mSpinner;
	/** Runs the delayed start; what it still holds is dropped when the screen is left. */
	private final Handler mHandler = new Handler();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/** Initiate Crashlytics */
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);
		mPreference = new Preferences(this);
		showProgress();
	}

	private void showProgress() {
		// The no-connection dialog is built only while the activity is not finishing. Its button
		// calls this method again, so the user can retry any number of times.
		if (!Constants.isConnected(this) && !isFinishing()) {
			buildDialog(this, getString(R.string.warningTitle), getString(R.string.noInternetConnectionDesc), getString(R.string.tryAgain)).show();
		} else {
			mHandler.postDelayed(() -> FirebaseDatabaseRepository.getServiceDownContentIfNeeded(serviceDownContent -> {
				if (serviceDownContent != null) {
					ServiceDownActivity.startActivity(this, serviceDownContent);
				} else {
					checkForceUpdateStatus();
					// The spinner is only looked up and shown on the branch that goes on to the
					// update check.
					mSpinner = (ProgressBar) findViewById(R.id.progressBar1);
					mSpinner.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
					mSpinner.setVisibility(ProgressBar.VISIBLE);
				}
				// The callback has to return a value, and null is returned after either branch.
				return null;
			}), SPLASH_TIME_OUT);
		}
	}

	@Override
	protected void onDestroy() {
		// A null token matches everything, so the pending delayed check is removed along with any
		// other queued message.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Goes to SignUpActivity when no user is stored or its DNI is null or empty, and to
	 * LoginActivity otherwise. Both branches finish the splash.
	 */
	private void startActivity() {  
		if (mPreference.getUser(this) == null
				|| mPreference.getUser(this).getDNI() == null
				|| mPreference.getUser(this).getDNI().equals("")) {
			startActivity(new Intent(this, SignUpActivity.class));
			finish();
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}

	private void startForceUpdate() {
		startActivity(new Intent(this, ForceUpdateScreen.class));
		finish();
	}

	private AlertDialog.Builder buildDialog(Context c, String title, String message, String buttonTitle) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgress();
			}
		});
		return builder;
	}

	private void checkForceUpdateStatus() {
		// The body is read as JSON with a boolean forceUpdate field.
		CeinorApi.getApiClient().getForceUpdate("http://version-check.example/app/checkVersion", "android", 20).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				String result = Utils.getInstance().getStringfromResult(response);
				try {
					JSONObject json = new JSONObject(result);
					// Success with forceUpdate true leads to the update screen, an unsuccessful
					// response leads to the retry dialog, and success with false continues
					// normally.
					if (response.isSuccess() && json.getBoolean("forceUpdate")) {
						startForceUpdate();
					} else if (!response.isSuccess()) {
						showForceUpdateRequestFailedDialog();
					} else {
						startActivity();
					}
				} catch (Exception e) {
					// A body that cannot be parsed or lacks forceUpdate still continues on a
					// successful response, and offers the retry dialog otherwise.
					if (response.isSuccess())
						startActivity();
					else
						showForceUpdateRequestFailedDialog();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// A transport failure does not block the user: the app continues as if no update
				// were required.
				startActivity();
			}
		});
	}

	private void showForceUpdateRequestFailedDialog() {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(getString(R.string.dialog_title_force_update_request_failed));
		alert.setMessage(getString(R.string.dialog_content_force_update_request_failed));
		// OK reruns the whole request, so this dialog can appear again until a response succeeds
		// or the transport fails.
		alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", (dialog, which) -> {
			dialog.dismiss();
			checkForceUpdateStatus();
		});
		alert.show();
	}
}
