/*
 * Renders the sliding menu entries, each row showing the item's title in the regular font and its
 * icon. Rows are recycled through a Holder stored as the view tag, so the view lookups run only
 * when a row is first inflated.
 */
package com.belledex.euromaster.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.model.SlidingMenuItem;
import com.belledex.euromaster.utils.FontManager;

import java.util.ArrayList;

public class SlidingMenuAdapter extends ArrayAdapter<SlidingMenuItem> {

	private Activity mContext;
	private ArrayList<SlidingMenuItem> mList;

	public SlidingMenuAdapter(Activity context, ArrayList<SlidingMenuItem> list) {
		super(context, R.layout.slidingmenu_item, list);
		mContext = context;
		mList = list;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SlidingMenuItem item;
		View row = convertView;
		Holder holder;
		if (row == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = inflater.inflate(R.layout.slidingmenu_item, null, true);
			holder = new Holder();
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.icon = (ImageView) row.findViewById(R.id.imageViewItem);
			row.setTag(holder);
		} else {
			// A recycled row must have been created by this method; otherwise its tag is not a
			// Holder and the cast fails.
			holder = (Holder) row.getTag();
		}
		item = mList.get(position);
		holder.title.setText(item.getTitle());
		FontManager.getInstance(mContext).setTextFont(holder.title, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		holder.icon.setImageResource(item.getIcon());
		return row;
	}

	@Override
	public int getCount() {
		// The count is read from the list given at construction, the same list getView indexes
		// into.
		return mList.size();
	}

	static class Holder {
		TextView title;
		ImageView icon;
	}
}
