/*
 * Shows the details of one car from EuroMaster.sCars, chosen by the static sPosition, as a list of
 * icon, label and value rows, and lets the user change its two kilometre figures. setFields builds
 * UserInfo rows from two resource arrays and the car's value list, and CustomUserInfoAdapter draws
 * them, copying typed text back into the same UserInfo objects. Focusing a kilometre field calls
 * beginEditing, which shows the activity's shared edit and close buttons. Edit sends the figures
 * through editKm, and close drops the changes. The static closed flag and those activity-wide
 * buttons are the state these steps share.
 */
package com.belledex.euromaster.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.WebService.VehicleUpdateBody;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.model.Car;
import com.belledex.euromaster.model.UserInfo;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the click listener of the activity's close button in onResume and of its edit
 * button in beginEditing, so onClick tells the two apart by identity.
 */
public class PagerFragment extends Fragment implements View.OnClickListener {

	private boolean mEditable,first =true;
	/**
	 * Parallel lists in which index i gives the drawable name and the label of row i. setFields
	 * indexes the car's value list by the same i, so that list must have at least as many entries
	 * as mIcons.
	 */
	private List<String> mFields,mIcons;
	private ListView mListView;
	/**
	 * Backing list of the adapter. The adapter keeps this same object, so clearing or refilling it
	 * here changes what the list shows once the adapter is notified.
	 */
	private ArrayList<UserInfo> mList;
	private CustomUserInfoAdapter mAdapter;
	private EuroMaster mEuroMaster;
	private LinearLayout mHeader;
	/**
	 * Index into EuroMaster.sCars of the car shown; being static, every instance reads the same
	 * value.
	 */
	public static  int sPosition ;
	/**
	 * Set by onClick after edit or close. The next beginEditing call then only clears it instead
	 * of showing the buttons, and onPause clears it too.
	 */
	public static boolean closed ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_mycars, container,false);
		mEuroMaster =(EuroMaster) getActivity();

		// Makes the root consume touches so they do not reach views behind it.
		view.setClickable(true);
		initializeview(view);
		EuroMaster.hideBottomBar(false);
		 
		return view;

	}

	private void initializeview(View view) 
	{
		mListView =(ListView)view.findViewById(R.id.listofcars);
		mList = new ArrayList<UserInfo>();
		mIcons =  Arrays.asList(getResources().getStringArray(R.array.mycar_icons));
		mFields = Arrays.asList(getResources().getStringArray(R.array.mycar_items));
		mAdapter = new CustomUserInfoAdapter(getActivity(),mList);
		mListView.setAdapter(mAdapter);

		mHeader = (LinearLayout)view.findViewById(R.id.nodatalayout);
		FontManager fontManager= FontManager.getInstance(getActivity());
		fontManager.setTextFont((TextView)view.findViewById(R.id.text),FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);

		// The no-data header appears only for a car whose enrollment is exactly "-"; otherwise it
		// keeps the layout's own visibility.
		if( EuroMaster.sCars != null && EuroMaster.sCars.get(sPosition)!=null &&
				EuroMaster.sCars.get(sPosition).getEnrollment().equals("-") ){
			mHeader.setVisibility(View.VISIBLE);
		}

		EuroMaster.sEdit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v)  
	{
		if(v==EuroMaster.sClose)
		{
			// Discards typed values: the rows are rebuilt from the stored car, so the entered
			// kilometres are lost.
			mList.clear();
			mEditable=false;
			cancel();
			closed=true;
			EuroMaster.sHome.setVisibility(View.VISIBLE);
			setFields(false);
			mAdapter.notifyDataSetChanged();

			// Hides the soft keyboard only if some view holds focus, since its window token is
			// needed.
			View focusedView =mEuroMaster.getCurrentFocus();		
			if (focusedView != null)
				((InputMethodManager) mEuroMaster.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);

		}		
		else if(v==EuroMaster.sEdit)
		{
			cancel();
			closed=true;
			EuroMaster.sHome.setVisibility(View.VISIBLE);

			View focusedView =mEuroMaster.getCurrentFocus();		
			if (focusedView != null)
				((InputMethodManager) mEuroMaster.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
			// The typed figures are read from row 2 (annual) and row 1 (current) before setFields
			// rebuilds the rows. In the other order the rebuild would replace them with the stored
			// values.
			editKm(mAdapter.getList().get(2).getField(),mAdapter.getList().get(1).getField() );
			mAdapter.notifyDataSetChanged();
			setFields(false);
		}
	}

	// Rows 1 and 2 are the kilometre fields; only they take the given editable flag.
	private void setFields(Boolean editable) {	
		mList.clear();
		for(int i=0;i<mIcons.size();i++)
		{	
			// With no activity, no rows are added and the list stays empty.
			if(mEuroMaster!=null)
			{
				int id =mEuroMaster.getResources().getIdentifier(mIcons.get(i),"drawable",getActivity().getPackageName());
				// For the kilometre rows a stored "" or "0" shows as a blank field, matching how
				// editKm stores a zero as "".
				if(i==1 || i==2)
				{
					if(EuroMaster.sCars != null && EuroMaster.sCars.get(sPosition)!=null && EuroMaster.sCars.get(sPosition).getList().get(i)!=null &&
					!EuroMaster.sCars.get(sPosition).getList().get(i).equals("") && !EuroMaster.sCars.get(sPosition).getList().get(i).equals("0") )
						mList.add(new UserInfo(id,mFields.get(i),EuroMaster.sCars.get(sPosition).getList().get(i),editable));
					else
						mList.add(new UserInfo(id,mFields.get(i),"",editable));
				}	
				else
				{
					// Other rows show the stored value as it is, including "" or "0", and
					// setFields never marks them editable.
					if(EuroMaster.sCars !=null && EuroMaster.sCars.get(sPosition)!=null && EuroMaster.sCars.get(sPosition).getList().get(i)!=null )
						mList.add(new UserInfo(id,mFields.get(i),EuroMaster.sCars.get(sPosition).getList().get(i),false));
					else
						mList.add(new UserInfo(id,mFields.get(i),"",false));
				}
			}	
		}
	}

	/**
	 * Runs on every focus change of a kilometre field, gained or lost. It shows the buttons only
	 * while the fragment is attached. When closed is set it clears that flag once and shows
	 * nothing.
	 */
	public void beginEditing( )
	{
		if(!closed) {
			if(mEuroMaster!= null &&isAdded() ) {
			EuroMaster.sEdit.setVisibility(View.VISIBLE);
			EuroMaster.sClose.setVisibility(View.VISIBLE);
			EuroMaster.sHome.setVisibility(View.VISIBLE);
			EuroMaster.sShowMenu.setVisibility(View.GONE);
			EuroMaster.sEdit.setOnClickListener(this);
		}
		}else
			closed=false;
	}

	/**
	 * Returns the toolbar to browsing: the menu is shown, and edit and close become invisible but
	 * keep their space.
	 */
	public void cancel() {
		EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
		EuroMaster.sEdit.setVisibility(View.INVISIBLE);
		EuroMaster.sClose.setVisibility(View.INVISIBLE);

	}

	/**
	 * Takes the displayed strings, which may hold '.' grouping. The request is asynchronous, so
	 * the dialog stays up until the callback or a parse failure closes it.
	 */
	public void editKm(String annualKm,String currentKm ) {
		if(isAdded()) {
			if (mEuroMaster != null) {
				ProgressDialog dialog = Utils.createDialog(mEuroMaster);
				dialog.show();
				// es-CO formatting groups with '.', so 12500 comes back as "12.500", the same form
				// the dots are stripped from below.
				NumberFormat nf = NumberFormat.getInstance(new Locale("es", "CO"));

				final int newKm, newCurrentKm;

                // Example: "12.500" becomes "12500" and parses to 12500.
                annualKm = annualKm.replace(".","");
                currentKm = currentKm.replace(".","");

				// An empty field is sent as 0, and a 0 result is stored back as "" so the row
				// shows blank instead of "0". A figure that is no int is not sent: the dialog
				// closes and the rows show the stored values again.
				try {
					if (annualKm.equals(""))
						newKm = 0;
					else
						newKm = Integer.parseInt(annualKm);

					if (currentKm.equals(""))
						newCurrentKm = 0;
					else
						newCurrentKm = Integer.parseInt(currentKm);
				} catch (NumberFormatException e) {
					Utils.dismissDialog(dialog);
					cancel();
					return;
				}

				// Both back ends answer the edit alike.
				Callback<ResponseBody> callback = new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (!response.isSuccess()) {
							onFailure(call, null);
							return;
						}
						// The dialog is dismissed only while the activity still exists.
						if (!mEuroMaster.isDestroyed())
							Utils.dismissDialog(dialog);
						// Stored values change only while the fragment is attached. Otherwise the
						// server gets the new figures, but sCars keeps the old ones and no toast
						// shows.
						if (isAdded() && mEuroMaster != null) {
							if (newKm != 0)
								EuroMaster.sCars.get(sPosition).setAnnual_kilometers(nf.format(newKm));
							else
								EuroMaster.sCars.get(sPosition).setAnnual_kilometers("");
							if (newCurrentKm != 0)
								EuroMaster.sCars.get(sPosition).setKilometers(nf.format(newCurrentKm));
							else
								EuroMaster.sCars.get(sPosition).setKilometers("");

							// Rebuilding from sCars, not from the typed rows, makes the rows show
							// the formatted figures, so a typed "12500" reappears as "12.500".
							mList.clear();
							setFields(false);
							mAdapter.notifyDataSetChanged();
							cancel();
							Toast.makeText(mEuroMaster, getString(R.string.update_ok), Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// An unsuccessful answer comes here too. The dialog is closed and
						// the error shown even when the fragment is no longer added.
						if (!mEuroMaster.isDestroyed())
							Utils.dismissDialog(dialog);
						cancel();
						Toast.makeText(mEuroMaster, mEuroMaster.getString(R.string.server_error), Toast.LENGTH_SHORT).show();

					}
				};

				// getWs() picks the back end. With 0, EloquaApi gets the dot-stripped strings, so
				// an empty field goes out as "" rather than 0. Any other value sends the parsed
				// ints to CeinorApi, current before annual, keyed by the user's enrollment and DNI
				// instead of the car's id.
				if (EuroMaster.sUser.getWs() == 0) {
					try {
						final Car car = EuroMaster.sCars.get(sPosition);
						// The car's id ends the request path and also goes into the body.
						String url = "https://secure.p06.eloqua.com/API/rest/2.0/data/customObject/44/instance/" + car.getId();
						VehicleUpdateBody vehicleUpdateBody = new VehicleUpdateBody(car.getId());
						vehicleUpdateBody.addField(551L, annualKm);
						vehicleUpdateBody.addField(632L, currentKm);

						EloquaApi.getApiClient().editKm(url, vehicleUpdateBody).enqueue(callback);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				} else {
					CeinorApi.getApiClient().editKm(Constants.URL_CEINOR_KMS, EuroMaster.sUser.getEnrollement(), EuroMaster.sUser.getDNI(), newCurrentKm, newKm).enqueue(callback);
				}
			}

		}
	}




	/**
	 * Wires the close button to this fragment, resets the toolbar to browsing and rebuilds the
	 * rows read-only from sCars each time the fragment comes back.
	 */
	@Override
	public void onResume() {
		EuroMaster.sClose.setOnClickListener(this);
		EuroMaster.sClose.setVisibility(View.GONE);
		EuroMaster.sEdit.setVisibility(View.GONE);
		EuroMaster.sEdit.setImageResource(R.drawable.ic_action_name);
		EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
		EuroMaster.sEdit.setImageResource(R.drawable.ic_action_name);
		setFields(false);
		super.onResume();

	}
	/**
	 * Clearing closed lets the next focus on a kilometre field show the edit buttons again.
	 */
	@Override
	public void onPause() {

		super.onPause();
		closed = false;
		EuroMaster.hideBottomBar(false);
		mEditable=false;
	}

	/**
	 * Inflates a fresh row for every position and ignores the recycled view, so each call attaches
	 * new listeners to a new EditText.
	 */
	private class CustomUserInfoAdapter extends ArrayAdapter<UserInfo>{

		private Activity mActivity;
		private ArrayList<UserInfo> mList;


		public CustomUserInfoAdapter(Activity activity,
				ArrayList<UserInfo> list) {

			super(activity, R.layout.user_info_item,list);
			mActivity = activity;
			mList = list;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View  rowView = mActivity.getLayoutInflater().inflate(R.layout.user_info_item, null,true);
			TextView name = (TextView) rowView.findViewById(R.id.name);
			ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
			EditText editName = (EditText)rowView.findViewById(R.id.editName);

			FontManager fontManager =FontManager.getInstance(mActivity);
			fontManager.setTextFont(name,FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
			fontManager.setTextFont(editName,FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
			final	UserInfo u = mList.get(position);
			name.setText(u.getName());
			icon.setImageResource(u.getIcon());

			editName.setText(mList.get(position).getField());

			// Rows are matched by their label text against string resources, not by position.
			if((u.getName().equals(mActivity.getString(R.string.phone))) || 
					(u.getName().equals(mActivity.getString(R.string.info_car_3))) || 
					(u.getName().equals(mActivity.getString(R.string.mobile_phone))) ||
					(u.getName().equals(mActivity.getString(R.string.info_car_2)))) {
				editName.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			
			// The two kilometre labels make the row editable here whatever flag setFields gave, so
			// getEditable() below is true for them.
			if((u.getName().equals(mActivity.getString(R.string.info_car_3))) ||
					(u.getName().equals(mActivity.getString(R.string.info_car_2)))) {
				fontManager.setTextFont(editName,FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
				u.setEditable(true);

				// Fires both when focus is gained and when it is lost; beginEditing treats both
				// the same.
				editName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						beginEditing();
					}
				});

				editName.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Copies the text into the row's UserInfo on each change, which is where
						// onClick reads it through getList.
						mList.get(position).setField(editName.getText().toString());

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {}
				});
			}
			
			if((u.getName().equals(mActivity.getString(R.string.dni))) ||
					(u.getName().equals(mActivity.getString(R.string.info_car_1))) ||
					(u.getName().equals(mActivity.getString(R.string.info_car_4))) ||
					(u.getName().equals(mActivity.getString(R.string.info_car_5)))) {
				fontManager.setTextFont(editName,FontManager.FONT_STYLES.Neo_Sans_Pro_ITALIC);
			}


			// Read-only rows cannot be focused, tapped or long-pressed, so no keyboard opens for
			// them.
			if(!u.getEditable()){
				editName.setClickable(false);
				editName.setFocusable(false);
				editName.setFocusableInTouchMode(false);
				editName.setLongClickable(false);
			}
			else{
				editName.setClickable(true);
				editName.setFocusable(true);
				editName.setFocusableInTouchMode(true);
				editName.setLongClickable(true);
				editName.setSelection(0);
			}
			return rowView;
		}
		/**
		 * Returns the same list object the fragment owns, not a copy.
		 */
		public ArrayList<UserInfo> getList (){
			return mList;
		}
	}

}
