/*
 * Lists a car's last revision values. The "position" and "values" arguments select the car and its
 * values. Each entry of the next_revision_icons and next_revision_items arrays becomes a Revision
 * holding a title, the value at the same index and a drawable id looked up by name. Fewer than ten
 * values shows the no-data layout instead of the list. onResume and onPause set the shared
 * EuroMaster controls and title for this screen.
 */
package com.belledex.euromaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.adapters.LastRevisionAdapter;
import com.belledex.euromaster.model.Revision;
import com.belledex.euromaster.utils.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LastRevisionFragment extends Fragment {

	private EuroMaster mEuroMaster;
	private ListView mListView;
	private String[] mValues;
	private List<String> mIcons, mTitles;
	private int mPosition;
	private LinearLayout mHeader;
	private ArrayList<Revision> mList;
	private LastRevisionAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_last_revision, container, false);
		mEuroMaster = (EuroMaster) getActivity();
		// Both arguments are needed: getArguments() must not be null, and a missing "values" key
		// leaves mValues null, which then fails at the length check.
		mPosition = getArguments().getInt("position");
		mValues = getArguments().getStringArray("values");
		EuroMaster.hideBottomBar(false);
		initializeView(view);
		view.setClickable(true);
		return view;
	}

	private void initializeView(View view) {
		mList = new ArrayList<Revision>();
		mIcons = Arrays.asList(getResources().getStringArray(R.array.next_revision_icons));
		mTitles = Arrays.asList(getResources().getStringArray(R.array.next_revision_items));
		mHeader = (LinearLayout) view.findViewById(R.id.nodatalayout);
		FontManager.getInstance(getActivity()).setTextFont((TextView) view.findViewById(R.id.text), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
		// Fewer than ten values counts as no data. For example, a 5-element array shows the
		// nodatalayout header, and the list view gets no adapter.
		if (mValues.length < 10) {
			mHeader.setVisibility(View.VISIBLE);
		} else {
			// The loop runs over the icon count and reads titles and values at the same index, so
			// both of those arrays must be at least as long as the icons array.
			for (int i = 0; i < mIcons.size(); i++) {
				if (mEuroMaster != null) {
					// getIdentifier resolves the drawable from its resource name and returns 0
					// when no drawable has that name.
					int resId = mEuroMaster.getResources().getIdentifier(mIcons.get(i), "drawable",
							getActivity().getPackageName());
					// A value is shown only when the shared car list has an entry at mPosition and
					// the value itself is not null. Otherwise the row keeps its title and icon
					// with an empty value.
					if (EuroMaster.sCars != null && EuroMaster.sCars.get(mPosition) != null && mValues[i] != null) {
						mList.add(new Revision(mTitles.get(i), mValues[i], resId));
					} else {
						mList.add(new Revision(mTitles.get(i), "", resId));
					}
				}
			}
			mListView = (ListView) view.findViewById(R.id.listview);
			// The adapter gets the full values array as well as the built rows.
			mAdapter = new LastRevisionAdapter(mList, mEuroMaster, mValues);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onResume() {
		EuroMaster.hideLogo(false);
		EuroMaster.sEdit.setVisibility(View.GONE);
		EuroMaster.sClose.setVisibility(View.GONE);
		EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
		// Swipe, the bottom-bar flags and the title are applied only when the activity reference
		// exists. Here only the second bottom-bar flag is true, and the title comes from
		// R.string.btn2.
		if (mEuroMaster != null) {
			mEuroMaster.enableSwipe(true);
			mEuroMaster.setBottomBarLayout(false, true, false, false, false);
			mEuroMaster.setTitle(getResources().getString(R.string.btn2));
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		EuroMaster.hideBottomBar(false);
		super.onPause();
	}

}
