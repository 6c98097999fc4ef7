/*
 * Activity holding a single update button that opens the store listing for this package. onCreate
 * sets the layout, then gives the title, the text and the button one Neo Sans Pro weight each.
 */
package com.belledex.euromaster.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.utils.FontManager;

/**
 * Shown when the version check forces an update; its button opens the app's store page.
 */
public class ForceUpdateScreen extends Activity implements View.OnClickListener {

	private Button mUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_force_update);
		mUpdate = (Button) findViewById(R.id.update);
		mUpdate.setOnClickListener(this);
		FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.title),
				FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
		FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.text),
				FontManager.FONT_STYLES.Neo_Sans_Pro_LIGHT);
		FontManager.getInstance(this).setTextFont(mUpdate, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
	}

	@Override
	public void onClick(View v) {
		// The address is built from getPackageName, so it always points at the package id the
		// build runs under.
		if (v == mUpdate) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		}
	}
}
