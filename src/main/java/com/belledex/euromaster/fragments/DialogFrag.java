/*
 * Shows a centred pop-up with no title bar, one line of text and an OK button. Pressing OK asks
 * the hosting EuroMaster activity to add a new MyWorkshopFragment and then closes the pop-up.
 */
package com.belledex.euromaster.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.FontManager;

public class DialogFrag extends DialogFragment implements OnClickListener {

	private Button mButton;
	private TextView mText;
	private EuroMaster mEuroMaster;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		// The no-title feature is requested before setContentView, because Android rejects window
		// feature requests once content has been set.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.getWindow().setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.dialog);
		// The cast assumes the host activity is EuroMaster; onClick relies on this reference to
		// add the next screen.
		mEuroMaster = (EuroMaster) getActivity();
		mText = (TextView) dialog.findViewById(R.id.text);
		FontManager.getInstance(getActivity()).setTextFont(mText,
				FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
		mButton = (Button) dialog.findViewById(R.id.ok);
		mButton.setOnClickListener(this);
		dialog.show();
		return dialog;

	}

	// Load New Fragment
	@Override
	public void onClick(View view) {
		MyWorkshopFragment myWorkshopFragment = new MyWorkshopFragment();
		mEuroMaster.addFragment(myWorkshopFragment);
		// Dismissing after adding the fragment keeps the pop-up from staying on top of the
		// workshop screen.
		dismiss();

	}

}
