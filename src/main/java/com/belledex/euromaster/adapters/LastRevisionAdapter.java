/*
 * Binds each Revision in the list to a revision_item row, reusing a recycled row when one is
 * passed in. A row's status label comes from the string array given alongside the list, read at
 * the same index. That array therefore needs at least as many entries as the list.
 */
package com.belledex.euromaster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.model.Revision;
import com.belledex.euromaster.utils.FontManager;

import java.util.ArrayList;

public class LastRevisionAdapter extends ArrayAdapter<Revision> {

	private ArrayList<Revision> mList;
	private Context mContext;
	private String[] mValues;

	public LastRevisionAdapter(ArrayList<Revision> list, Context context,
			String[] value) {
		super(context, R.layout.revision_item, list);
		mList = list;
		mContext = context;
		mValues = value;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View item = convertView;
		if (item == null) {
			LayoutInflater vi = LayoutInflater.from(getContext());
			item = vi.inflate(R.layout.revision_item, null);
		}

		Revision revision = getItem(position);

		// A null item leaves a recycled row showing whatever it displayed before.
		if (revision != null) {
			TextView date = (TextView) item.findViewById(R.id.date);
			TextView name = (TextView) item.findViewById(R.id.name);
			ImageView icon = (ImageView) item.findViewById(R.id.image1);
			FontManager.getInstance(mContext).setTextFont(date,
					FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
			FontManager.getInstance(mContext).setTextFont(name,
					FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);

			// Only the exact string "0" gives the green "PTE." label. Null or any other value,
			// such as "1", gives the red "MAL".
			if (mValues[position] != null && mValues[position].equals("0")) {
				date.setText("PTE.");
				date.setTextColor(mContext.getResources().getColor(
						R.color.green));
			} else {
				date.setText("MAL");
				date.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			name.setText(mList.get(position).getName());
			// If setting the icon fails, the error is printed and the row keeps its previous
			// image.
			try {
				icon.setImageResource(mList.get(position).getIcon());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return item;
	}
}
