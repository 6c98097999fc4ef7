/*
 * FragmentPagerAdapter over two parallel lists: page i shows fragments[i] with the title
 * titles[i]. The page count comes from the fragment list alone.
 */
package com.belledex.euromaster.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment, with the titles as page titles.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<String> mTitles;
	private ArrayList<Fragment> mFragments;

	public ViewPagerAdapter(FragmentManager manager, ArrayList<String> titles, ArrayList<Fragment> fragments) {
		super(manager);
		mTitles = titles;
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title list must be at least as long as the fragment list; otherwise this throws
		// IndexOutOfBoundsException for the pages without a title.
		return mTitles.get(position);
	}
}
