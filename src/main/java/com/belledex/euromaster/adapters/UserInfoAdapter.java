/*
 * Shows a form of user-info rows, each a label, an icon and a text field bound to a UserInfo
 * entry. Editable entries write every text change straight back into the list. getList returns
 * that same list, so the caller can read the edits after the user types. The keyboard type and the
 * field font are chosen by comparing the entry's label with string resources.
 */
package com.belledex.euromaster.adapters;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.model.UserInfo;
import com.belledex.euromaster.utils.FontManager;

import java.util.ArrayList;

public class UserInfoAdapter extends ArrayAdapter<UserInfo> {

	private Activity mActivity;
	private ArrayList<UserInfo> mList;
	public UserInfoAdapter(Activity context, ArrayList<UserInfo> list) {
		super(context, R.layout.user_info_item, list);
		mActivity = context;
		mList = list;

	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View item;
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// A new row is inflated on every call, so each text watcher sits on a fresh field and
		// writes only to its own position's entry.
		item = inflater.inflate(R.layout.user_info_item, null, true);
		TextView text = (TextView) item.findViewById(R.id.name);
		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		final EditText field = (EditText) item.findViewById(R.id.editName);
		FontManager.getInstance(mActivity).setTextFont(text, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
		FontManager.getInstance(mActivity).setTextFont(field, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		
		UserInfo info = mList.get(position);
		text.setText(info.getName());	
		icon.setImageResource(info.getIcon());
		field.setText(mList.get(position).getField());
		
		// Labels equal to the phone, mobile-phone and two of the car-info strings get a numeric
		// keyboard.
		if (info.getName().equals(mActivity.getString(R.string.phone))
				|| info.getName().equals(mActivity.getString(R.string.info_car_3))
				|| info.getName().equals(mActivity.getString(R.string.mobile_phone))
				|| info.getName().equals(mActivity.getString(R.string.info_car_2))) {
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		
		// Italic is applied after the regular font, so it replaces it for these four labels.
		if (info.getName().equals(mActivity.getString(R.string.dni))
				|| info.getName().equals(mActivity.getString(R.string.info_car_1))
				|| info.getName().equals(mActivity.getString(R.string.info_car_4))
				|| info.getName().equals(mActivity.getString(R.string.info_car_5))) {
			FontManager.getInstance(mActivity).setTextFont(field, FontManager.FONT_STYLES.Neo_Sans_Pro_ITALIC);
		}
		
		// A read-only entry cannot be focused, clicked or long-clicked, which blocks typing and
		// the text-selection menu.
		if(!info.getEditable()){
			field.setClickable(false);
			field.setFocusable(false);
			field.setFocusableInTouchMode(false);
			field.setLongClickable(false);
		}
		else{
			field.setClickable(true);
			field.setFocusable(true);
			field.setFocusableInTouchMode(true);
			field.setLongClickable(true);
			// Puts the cursor at the start of the text.
			field.setSelection(0);
			field.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The whole current text, not just the changed part, is stored into the entry
					// at this row's position.
					mList.get(position).setField(field.getText().toString());
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}
		return item;
	}

	/**
	 * Returns the adapter's own list, the one built from the constructor argument, including any
	 * edits made through the fields.
	 */
	public ArrayList<UserInfo> getList() {
		return mList;
	}

}
