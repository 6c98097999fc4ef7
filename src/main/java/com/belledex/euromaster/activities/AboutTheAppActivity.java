/*
 * Hosts a ViewPager whose adapter gets four background drawables, a row of dot indicators, and a
 * close button that finishes the activity. onCreate inflates the layout, looks up the views,
 * styles the button font and attaches the adapter, then wires the listeners. Each page selection
 * rebuilds the dots so only the dot at the selected index is filled.
 */
package com.belledex.euromaster.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belledex.euromaster.R;
import com.belledex.euromaster.adapters.MyViewPagerAdapter;
import com.belledex.euromaster.utils.FontManager;

public class AboutTheAppActivity extends Activity {

	private static final int PADDING = 3;
	/**
	 * Passed to the adapter and also sizes the dot row, one dot per entry, so adding a drawable
	 * here adds another dot too.
	 */
	private static final int[] BACKGROUNDS = new int[] { R.drawable.bkg_1,
			R.drawable.bkg_2, R.drawable.bkg_3, R.drawable.bkg_4 };

	private ViewPager mViewPager;
	private Button mClose;
	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_the_app);

		initializeview();

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				addBubbles(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initializeview() {
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mClose = (Button) findViewById(R.id.close);
		FontManager.getInstance(this).setTextFont(mClose,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);

		MyViewPagerAdapter adapter = new MyViewPagerAdapter(this, BACKGROUNDS);
		mLinearLayout = (LinearLayout) findViewById(R.id.layoutabouttheapp);

		// Draws the starting dots with the first one filled, because the page listener reacts only
		// to later page selections.
		addBubbles(0);

		mViewPager.setAdapter(adapter);
	}

	private void addBubbles(int position) {

		// Clearing first keeps one dot per background; without it each page change would append
		// another full row.
		mLinearLayout.removeAllViews();
		for (int i = 0; i < BACKGROUNDS.length; i++) {
			ImageView imageView = new ImageView(AboutTheAppActivity.this);
			imageView.setPadding(PADDING, PADDING, PADDING, PADDING);
			if (i == position) {
				imageView.setImageResource(R.drawable.full_dot);
			} else {
				imageView.setImageResource(R.drawable.empty_dot);
			}

			mLinearLayout.addView(imageView);
		}

	}

}
