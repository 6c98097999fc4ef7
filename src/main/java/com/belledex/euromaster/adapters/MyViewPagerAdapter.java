/*
 * Feeds the about-the-app ViewPager with one page per background resource. Each page shows the
 * title and text at the same index from two string arrays. instantiateItem inflates a fresh page,
 * fills it and adds it to the container, and destroyItem removes it. isViewFromObject works
 * because the page view itself serves as the key object.
 */
package com.belledex.euromaster.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.utils.FontManager;

public class MyViewPagerAdapter extends PagerAdapter {

	private String[] mTitles;
	private String[] mTexts;

	private Activity mActivity;
	private int[] mBackgrounds;
	/**
	 * Opacity given to every page background; 0.75 means 75 percent opaque.
	 */
	private static final float ALPHA = 0.75f;

	public MyViewPagerAdapter(Activity activity, int[] resources) {
		super();
		mActivity = activity;
		mBackgrounds = resources;
		mTitles = mActivity.getResources().getStringArray(
				R.array.array_abouttheapp_titles);
		mTexts = mActivity.getResources().getStringArray(
				R.array.array_abouttheapp_texts);
	}

	@Override
	public int getCount() {
		// Page count follows only the background array. Both string arrays need at least as many
		// entries, or instantiateItem throws an index error.
		return mBackgrounds.length;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == obj;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout = mActivity.getLayoutInflater().inflate(
				R.layout.about_the_app, null, true);

		TextView text = (TextView) viewLayout.findViewById(R.id.abouttheapptext);
		TextView title = (TextView) viewLayout.findViewById(R.id.abouttheapptitle);
		ImageView background = (ImageView) viewLayout
				.findViewById(R.id.background);
		
		FontManager.getInstance(mActivity).setTextFont(text,
				FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
		FontManager.getInstance(mActivity).setTextFont(title,
				FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);

		text.setText(mTexts[position]);
		title.setText(mTitles[position]);
		background.setBackgroundResource(mBackgrounds[position]);
		background.setAlpha(ALPHA);

		// These calls run after the first pair, so the title ends up in the medium style rather
		// than bold.
		FontManager.getInstance(mActivity).setTextFont(text,
				FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
		FontManager.getInstance(mActivity).setTextFont(title,
				FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);

		// Under the PagerAdapter contract, the page has to be added to the container here before
		// it is returned.
		container.addView(viewLayout);

		return viewLayout;
	}

}
