/*
 * Shows the sign-up screen, whose two buttons open LoginActivity and AboutTheAppActivity. onCreate
 * sets the layout and then calls initializeView. That method finds the buttons and the two titles,
 * registers this activity as the click listener and applies the custom fonts. onClick passes the
 * chosen screen class to a private helper that starts it.
 */
package com.belledex.euromaster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.utils.FontManager;

public class SignUpActivity extends Activity implements View.OnClickListener  {
	
	private Button mLogin;
	private Button mAboutTheApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		initializeView();
	}
	
	private void initializeView() {
		mLogin = (Button) findViewById(R.id.login);
		mLogin.setOnClickListener(this);
		mAboutTheApp = (Button) findViewById(R.id.abouttheapp);
		mAboutTheApp.setOnClickListener(this);
		FontManager.getInstance(this).setTextFont(
				(TextView) findViewById(R.id.title1),
				FontManager.FONT_STYLES.Neo_Sans_Pro_LIGHT);
		FontManager.getInstance(this).setTextFont(
				(TextView) findViewById(R.id.title2),
				FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
		FontManager.getInstance(this).setTextFont(mLogin,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		FontManager.getInstance(this).setTextFont(mAboutTheApp,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
	}
	
	@Override
	public void onClick(View v) {
		// Views are compared by reference, so only the two stored buttons react and any other view
		// does nothing.
		if (v == mLogin) {
			startActivity(LoginActivity.class);
		} else if (v == mAboutTheApp) {
			startActivity(AboutTheAppActivity.class);
		}

	}
	
	/**
	 * An exception while starting the screen is printed and swallowed, which leaves the user on
	 * this screen.
	 */
	private void startActivity(Class activity) {
		try {
			startActivity(new Intent(this, activity));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
