/*
 * Builds the home screen and sets up the shared EuroMaster controls for it. It applies fonts to
 * the two titles, calls hideLogo(false), hides the edit and close buttons, shows the menu button,
 * turns swipe on and clears every bottom-bar flag. On pause it calls hideBottomBar(false).
 */
package com.belledex.euromaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.FontManager;

public class HomeFragment extends Fragment {

	private EuroMaster mEuroMaster;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// onResume and onPause use this reference, so they depend on onCreateView having run
		// first.
		mEuroMaster = (EuroMaster) getActivity();
		FontManager.getInstance(getActivity()).setTextFont((TextView) view.findViewById(R.id.title1),
				FontManager.FONT_STYLES.Neo_Sans_Pro_LIGHT);
		FontManager.getInstance(getActivity()).setTextFont((TextView) view.findViewById(R.id.title2),
				FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
		// A clickable root consumes touches, so they do not fall through to views beneath this
		// fragment.
		view.setClickable(true);
		mEuroMaster.hideLogo(false);
		return view;
	}

	@Override
	public void onResume() {
		// The controls are reset on every resume, not only at creation, because another screen may
		// have changed the shared EuroMaster views.
		mEuroMaster.hideLogo(false);
		EuroMaster.sEdit.setVisibility(View.GONE);
		EuroMaster.sClose.setVisibility(View.GONE);
		mEuroMaster.setBottomBarLayout(false, false, false, false, false);
		EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
		mEuroMaster.enableSwipe(true);
		super.onResume();
	}

	@Override
	public void onPause() {
		mEuroMaster.hideBottomBar(false);
		super.onPause();

	}
}
