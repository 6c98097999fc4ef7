/*
 * Asks the user to confirm a phone call to the number passed in the "phone" argument.
 * onCreateDialog sets the text to the call string followed by the number and a question mark, and
 * fonts both buttons. OK starts an ACTION_CALL intent through the EuroMaster activity, while
 * Cancel only closes the pop-up. Both handlers rely on the button references kept in
 * onCreateDialog to tell which button was pressed.
 */
package com.belledex.euromaster.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.FontManager;

public class DialogPhone extends DialogFragment implements
		View.OnClickListener {

	private TextView mText;
	private Button mOk, mCancel;
	private String mPhone;

	private EuroMaster mEuroMaster;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.dialog_phone);
		mEuroMaster = (EuroMaster) getActivity();
		mText = (TextView) dialog.findViewById(R.id.text);
		FontManager.getInstance(getActivity()).setTextFont(mText,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		mOk = (Button) dialog.findViewById(R.id.ok);

		// Arguments must be set before the dialog is created, or getArguments() returns null and
		// this throws. A missing "phone" key yields null, which leaves the layout's own text in
		// place.
		mPhone = getArguments().getString("phone");
		if (mPhone != null) {
			// The text is built as the call string, a space, the number and "?".
			mText.setText(getResources().getString(R.string.call) + " "
					+ mPhone + "?");
		}
		mOk.setOnClickListener(this);
		mCancel = (Button) dialog.findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		FontManager.getInstance(getActivity()).setTextFont(mOk,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		FontManager.getInstance(getActivity()).setTextFont(mCancel,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);

		dialog.show();
		return dialog;

	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener, so they are told apart by reference.
		if (view == mOk) {
			// When there is no number or the fragment is no longer attached, OK does nothing and
			// the pop-up stays open.
			if (mPhone != null && isAdded() && mEuroMaster != null) {
				// ACTION_CALL places the call directly instead of opening the dialer, and it needs
				// the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + mPhone));
				mEuroMaster.startActivity(callIntent);
				dismiss();

			}
		} else if (view == mCancel) {
			dismiss();
		}

	}
}
