/*
 * Expandable list of revisions with one group row per Revision. Each group has a single child row
 * of action links for an appointment, a quote and, for one login type, the shop. Each link opens a
 * WebViewFragment in EuroMaster with a title and a URL taken from string resources. Group
 * positions in the selected list get a red icon background, and on the group row also the
 * new-message badge. The list can be replaced through setmSelectedItem, and the next redraw picks
 * it up.
 */
package com.belledex.euromaster.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.fragments.WebViewFragment;
import com.belledex.euromaster.model.Revision;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RevisionAdapter extends BaseExpandableListAdapter {
	private ArrayList<Revision> mList;
	private EuroMaster mActivity;
	/**
	 * Positions to highlight. It starts empty and can be replaced, including by null, which turns
	 * highlighting off.
	 */
	private List<Integer> mSelectedItem;
	/**
	 * Value 1 hides the shop link and its separator, and 0 wires a click handler to the link. With
	 * any other value the link keeps its layout visibility and gets no handler.
	 */
	private int mLoginType;

	public RevisionAdapter(EuroMaster activity, ArrayList<Revision> list,
			int loginType) {
		mActivity = activity;
		mList = list;
		mLoginType = loginType;
		mSelectedItem = new ArrayList<>();

	}

	public void setmSelectedItem(List<Integer> selectedItems) {
		mSelectedItem = selectedItems;
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the row of action links.
		return 1;
	}

	@Override
	public Object getGroup(int position) {
		// The group object is just its position, boxed as an Integer.
		return position;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		// A new row is inflated on every call and convertView is ignored, so no colour or badge
		// from an earlier row carries over.
		View row = layoutInflater.inflate(R.layout.revision_item, null, true);

		TextView date = (TextView) row.findViewById(R.id.date);
		TextView name = (TextView) row.findViewById(R.id.name);
		ImageView icon = (ImageView) row.findViewById(R.id.image1);
		ImageView warning = (ImageView) row.findViewById(R.id.image2);
		RelativeLayout newMessage = (RelativeLayout) row.findViewById(R.id.newmessage);

		FontManager.getInstance(mActivity).setTextFont(date, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
		FontManager.getInstance(mActivity).setTextFont(name, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);

		String dateString = mList.get(groupPosition).getDate();
		// An empty date shows no text and the warning icon with the image the layout gives it.
		if (dateString.equals("")) {
			date.setText("");
			warning.setVisibility(View.VISIBLE);
		} else {
			// Only the text before the first space is shown, for example the date part of a date
			// followed by a time. The full string is still passed to checkdate.
			dateString = dateString.split(" ")[0];
			date.setText(dateString);
			// When checkdate returns false, the date turns red and the warning shows the small
			// yellow icon.
			if (!Utils.getInstance().checkdate(mList.get(groupPosition).getDate())) {
				date.setTextColor(mActivity.getResources().getColor(R.color.red));
				warning.setVisibility(View.VISIBLE);
				warning.setImageResource(R.drawable.atention_small_icon_yellow);
			}

		}

		try {
			icon.setImageResource(mList.get(groupPosition).getIcon());
		} catch (Exception e) {
			e.printStackTrace();
		}
		name.setText(mList.get(groupPosition).getName());

		// A group is highlighted when its position is in the list; duplicate entries just repeat
		// the same settings.
		if (mSelectedItem != null) {
			for (Integer integer : mSelectedItem) {
				if (integer.equals(groupPosition)) {
					icon.setBackgroundColor(mActivity.getResources().getColor(
							R.color.red));
					newMessage.setVisibility(View.VISIBLE);
				}
			}
		}

		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		// Child rows, unlike group rows, reuse convertView when one is given.
		if (convertView == null)
			convertView = layoutInflater.inflate(R.layout.child_revision_item,
					null);

		final TextView cita = (TextView) convertView.findViewById(R.id.pidecita);
		final TextView presupuesto = (TextView) convertView
				.findViewById(R.id.pidepresupuesto);
		final TextView tienda = (TextView) convertView.findViewById(R.id.tienda);
		final TextView last_separator = (TextView) convertView
				.findViewById(R.id.last_separator);

		if (mLoginType == 1) {
			tienda.setVisibility(View.GONE);
			last_separator.setVisibility(View.GONE);

		}

		ImageView icon = (ImageView) convertView.findViewById(R.id.image);
		// One fragment and one bundle are shared by the links of this child. Each click overwrites
		// title and url, attaches the bundle and passes the fragment to the activity.
		final Fragment fragment = new WebViewFragment();
		final Bundle bundle = new Bundle();

		cita.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bundle.putString("title", mActivity.getString(R.string.name_4));
				bundle.putString("url", mActivity.getString(R.string.cita_link));
				fragment.setArguments(bundle);
				mActivity.addFragment(fragment);
			}
		});

		presupuesto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bundle.putString("title", mActivity.getString(R.string.name_3));
				bundle.putString("url", mActivity.getString(R.string.pide_link));
				fragment.setArguments(bundle);
				mActivity.addFragment(fragment);
			}
		});

		if (mLoginType == 0) {
			tienda.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bundle.putString("title", mActivity.getString(R.string.name_2));
					bundle.putString("url", mActivity.getString(R.string.tienda_link));
					fragment.setArguments(bundle);
					mActivity.addFragment(fragment);
				}
			});
		}

		// A recycled child may hold the red background of an earlier selected group, so it is
		// cleared first.
		icon.setBackgroundResource(0);
		// The child icon gets the same red highlight as its group, but no badge.
		if (mSelectedItem != null) {
			for (Integer integer : mSelectedItem) {
				if (integer.equals(groupPosition)) {
					icon.setBackgroundColor(mActivity.getResources().getColor(
							R.color.red));
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable as list items; only their link views react to taps.
		return false;
	}

}
