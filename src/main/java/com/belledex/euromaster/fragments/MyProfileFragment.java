/*
 * Shows the user's profile as a list of icon, label and value rows, built from two resource arrays
 * and the values in EuroMaster.sUser.getList(), matched by index. The shared EuroMaster.sEdit
 * button switches between read-only and editable rows; a second tap checks the edits, copies them
 * into EuroMaster.sUser and sends them to one of two web services, chosen by the user's getWs()
 * value. EuroMaster.sClose drops the edits by rebuilding the rows from the unchanged user. Every
 * change clears mList, which the adapter shows, refills it through setFields and then notifies the
 * adapter, while mEmptyfield decides whether the welcome header is shown.
 */
package com.belledex.euromaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.adapters.UserInfoAdapter;
import com.belledex.euromaster.model.UserInfo;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment implements View.OnClickListener {
  private ListView mListView;
  private boolean mEditable;
  private ArrayList<UserInfo> mList;
  private UserInfoAdapter mUserInfoAdapter;
  private EuroMaster mEuroMaster;
  private ViewGroup mHeader;
  private List<String> mIcons;
  private List<String> mFields;
  private TextView mWelcome;
  /**
   * Set by setFields when any row value is null or empty; only the close and save paths clear it.
   */
  private boolean mEmptyfield = false;
  private Preferences mPreferences;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_myprofile, container, false);
    mEuroMaster = (EuroMaster) getActivity();
    mPreferences = new Preferences(mEuroMaster);

    // Registering this fragment on the activity's shared sEdit and sClose buttons replaces any
    // listener set on them earlier, so their taps reach onClick while this view exists.
    EuroMaster.sEdit.setVisibility(View.VISIBLE);
    initializeview(view);
    EuroMaster.hideBottomBar(false);
    EuroMaster.sEdit.setOnClickListener(this);
    EuroMaster.sClose.setOnClickListener(this);
    return view;
  }

  private void initializeview(View view) {
    mList = new ArrayList<UserInfo>();
    // Both arrays must match the user's value list in length and order, because setFields reads
    // all three at index i and loops over the size of the icon array.
    mIcons = Arrays.asList(getResources().getStringArray(R.array.myprofile_icons));
    mFields = Arrays.asList(getResources().getStringArray(R.array.myprofile_items));
    mListView = (ListView) view.findViewById(R.id.data);
    // Filling the rows first sets mEmptyfield, which decides below whether the welcome header is
    // attached.
    setFields(false);
    mHeader = (ViewGroup) mEuroMaster.getLayoutInflater().inflate(R.layout.header_profile,
        mListView, false);
    mWelcome = (TextView) mHeader.findViewById(R.id.Welcome);
    if (EuroMaster.sUser != null && EuroMaster.sUser.getFirstName() != null) {
      mWelcome.setText(getString(R.string.welcome) + " " + EuroMaster.sUser.getFirstName() + "!");
    }
    FontManager.getInstance(getActivity()).
        setTextFont(mWelcome, FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
    FontManager.getInstance(getActivity()).
        setTextFont((TextView) mHeader.findViewById(R.id.text),
            FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
    if (mEmptyfield) {
      // The header is added as a non-selectable item only when some profile value is missing or
      // empty.
      mListView.addHeaderView(mHeader, null, false);
    }

    EuroMaster.sEdit.setImageResource(R.drawable.edit_btn);
    mUserInfoAdapter = new UserInfoAdapter(getActivity(), mList);
    mListView.setAdapter(mUserInfoAdapter);
    mUserInfoAdapter.notifyDataSetChanged();
    view.setClickable(true);
  }

  @Override
  public void onClick(View v) {
    if (v == EuroMaster.sClose) {
      // Cancelling discards the edited rows: the user object changes only on save, so rebuilding
      // the rows from it restores the last saved values.
      mList.clear();
      mEmptyfield = false;
      mEditable = false;
      EuroMaster.sClose.setVisibility(View.GONE);
      EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
      EuroMaster.sHome.setVisibility(View.VISIBLE);
      EuroMaster.sEdit.setImageResource(R.drawable.edit_btn);
      setFields(false);
      mUserInfoAdapter.notifyDataSetChanged();

      // The soft keyboard is hidden only when some view in the activity has focus, since its
      // window token is needed to close the keyboard.
      View view = mEuroMaster.getCurrentFocus();
      if (view != null) {
        InputMethodManager manager= (InputMethodManager)
            mEuroMaster.getSystemService(mEuroMaster.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
    } else if (v == EuroMaster.sEdit) {
      // The header is removed at the start of either step and is added back only after a
      // successful save that still leaves an empty value.
      mListView.removeHeaderView(mHeader);
      if (!mEditable) {
        EuroMaster.sEdit.setImageResource(R.drawable.ic_action_name);
        EuroMaster.sClose.setVisibility(View.VISIBLE);
        EuroMaster.sShowMenu.setVisibility(View.GONE);
        EuroMaster.sHome.setVisibility(View.GONE);
        // The rows are rebuilt rather than switched in place, so each row is created again as
        // editable, except index 3, which setFields always creates read-only.
        mList.clear();
        setFields(true);
        mEditable = !mEditable;
        mUserInfoAdapter.notifyDataSetChanged();
      } else {
        View view = mEuroMaster.getCurrentFocus();
        if (view != null) {
          InputMethodManager manager = (InputMethodManager)
              mEuroMaster.getSystemService(mEuroMaster.INPUT_METHOD_SERVICE);
          manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Rows 0 and 1 must be non-empty and row 2 must pass Utils.isValidEmail; if either check
        // fails, only a toast is shown, and edit mode, mEditable and the typed values stay as they
        // are.
        if (mUserInfoAdapter.getList().get(0).getField().equals("") ||
            mUserInfoAdapter.getList().get(1).getField().equals("")) {
          Toast.makeText(mEuroMaster, getString(R.string.wrong_data), Toast.LENGTH_LONG).show();
        } else if (!Utils.isValidEmail(mUserInfoAdapter.getList().get(2).getField())) {
          Toast.makeText(mEuroMaster, getString(R.string.wrong_email), Toast.LENGTH_LONG).show();
        } else {
          EuroMaster.sClose.setVisibility(View.GONE);
          EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
          EuroMaster.sHome.setVisibility(View.VISIBLE);
          // Cleared before setFields runs again, so it reflects only the values just saved.
          mEmptyfield = false;
          EuroMaster.sEdit.setImageResource(R.drawable.edit_btn);
          mHeader.setVisibility(View.VISIBLE);
          // Rows are copied by fixed index: 0 is the first name, 1 the last name, 2 the email, and
          // 4 and 5 the two phones; row 3 is read-only and is not copied back.
          EuroMaster.sUser.setFirstName(mUserInfoAdapter.getList().get(0).getField());
          EuroMaster.sUser.setLastName(mUserInfoAdapter.getList().get(1).getField());
          EuroMaster.sUser.setEmailAddress(mUserInfoAdapter.getList().get(2).getField());
          EuroMaster.sUser.setBusinessPhone(mUserInfoAdapter.getList().get(4).getField());
          EuroMaster.sUser.setMobilePhone(mUserInfoAdapter.getList().get(5).getField());
          mList.clear();
          mEditable = !mEditable;
          setFields(false);
          mUserInfoAdapter.notifyDataSetChanged();
          // The request runs asynchronously; the user object and the rows already hold the new
          // values whatever its outcome, and its callbacks only show a toast and save preferences.
          updateUserData();
          if (mEmptyfield && mHeader != null) {
            mListView.addHeaderView(mHeader);
          }
        }
      }
    }
  }

  @Override
  public void onResume() {
    // Each resume puts the shared toolbar buttons back in the view-mode layout and sets only the
    // last of the five bottom-bar flags.
    EuroMaster.hideLogo(true);
    mEuroMaster.setTitle(getString(R.string.profile));
    mEuroMaster.enableSwipe(true);
    EuroMaster.sEdit.setVisibility(View.VISIBLE);
    EuroMaster.sClose.setVisibility(View.GONE);
    EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
    mEuroMaster.setBottomBarLayout(false, false, false, false, true);
    super.onResume();
  }

  private void updateUserData() {
    // A getWs() of 0 passes the whole user object to EloquaApi's putUser, with a URL ending in the
    // user's id; any other value sends the separate fields to Constants.URL_CEINOR_USER through
    // CeinorApi.
    if (EuroMaster.sUser.getWs() == 0) {
      String url = "https://secure.p06.eloqua.com/API/rest/1.0/data/contact/" + EuroMaster.sUser.getId();
      EloquaApi.getApiClient().putUser(url, EuroMaster.sUser).enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          // A non-success HTTP status is routed to onFailure with a null Throwable, so it shows
          // the same server error toast as a network failure.
          if (!response.isSuccess()) {
            onFailure(call, null);
            return;
          }
          if (isAdded() && mEuroMaster != null) {
            // Preferences are written only while attached and only on a successful response.
            mPreferences.editUser(EuroMaster.sUser);
            Toast.makeText(mEuroMaster, getString(R.string.success_message), Toast.LENGTH_SHORT).show();
          }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
          if (isAdded() && mEuroMaster != null) {
            Toast.makeText(mEuroMaster, getString(R.string.server_error), Toast.LENGTH_LONG).show();
          }
        }
      });
    } else {
      CeinorApi.getApiClient().editUser(Constants.URL_CEINOR_USER,
          EuroMaster.sUser.getEnrollement(), EuroMaster.sUser.getDNI(),
          EuroMaster.sUser.getFirstName(), EuroMaster.sUser.getLastName(),
          EuroMaster.sUser.getEmailAddress(), EuroMaster.sUser.getBusinessPhone(),
          EuroMaster.sUser.getMobilePhone(), "0", "0", "0", "0")
          .enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
              // Same routing as the Eloqua branch: an unsuccessful status ends in the server error
              // toast.
              if (!response.isSuccess()) {
                onFailure(call, null);
                return;
              }
              if (isAdded() && mEuroMaster != null) {
                Toast.makeText(mEuroMaster, getString(R.string.success_message), Toast.LENGTH_SHORT).show();
              }
              // Unlike the Eloqua branch, this saves a successful answer to preferences even when
              // the fragment is no longer added.
              mPreferences.editUser(EuroMaster.sUser);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
              if (isAdded() && mEuroMaster != null) {
                Toast.makeText(mEuroMaster, getString(R.string.server_error) , Toast.LENGTH_LONG).show();
              }
            }
          });
    }

  }


  private void setFields(Boolean editable) {
    // Appends one row per icon to mList without clearing it, so callers clear mList first; no rows
    // are added while mEuroMaster is null.
    int icon;
    for (int i = 0; i < mIcons.size(); i++) {
      if (mEuroMaster != null) {
        // getIdentifier turns the icon name from the resource array into a drawable id, and
        // returns 0 when no drawable has that name.
        icon = mEuroMaster.getResources().getIdentifier(mIcons.get(i),
            "drawable", mEuroMaster.getPackageName());
        // Index 3 is built differently: its row is always read-only and shows a null value as an
        // empty string, while the other indices keep a null value as it is.
        if (i != 3) {
          if (EuroMaster.sUser != null && EuroMaster.sUser.getList().get(i) != null) {
            if (EuroMaster.sUser.getList().get(i).equals("")) {
              // A null or empty value marks the list as having an empty field; this method only
              // ever sets the flag and never clears it.
              mEmptyfield = true;
            }
            mList.add(new UserInfo(icon, mFields.get(i), EuroMaster.sUser.getList().get(i)
                , editable));
          } else {
            mList.add(new UserInfo(icon, mFields.get(i), EuroMaster.sUser.getList().get(i)
                , editable));
            mEmptyfield = true;
          }
        } else {
          // This field is never editable
          if (EuroMaster.sUser != null && EuroMaster.sUser.getList().get(i) != null) {
            if (EuroMaster.sUser.getList().get(i).equals("")) {
              mEmptyfield = true;
            }
            mList.add(new UserInfo(icon, mFields.get(i), EuroMaster.sUser.getList().get(i)
                , false));
          } else {
            mList.add(new UserInfo(icon, mFields.get(i),
                "" , false));
            mEmptyfield = true;
          }
        }
      }
    }
  }

  @Override
  public void onPause() {
    EuroMaster.hideBottomBar(false);
    super.onPause();
  }
}
