/*
 * Builds the side menu from two parallel string arrays, one of item names and one of drawable
 * names, and turns taps into screens stacked over the main layout or into logging out. createMenu
 * filters the list by the login type from Utils: type 0 keeps every entry, type 1 drops the name_2
 * entry, and any other value leaves the menu empty. onItemClick maps positions to fragments with
 * one switch per login type, so both switches must stay aligned with the lists createMenu
 * produces. Logging out sends a contact update to the back end and clears local user data only
 * once a response arrives.
 */
package com.belledex.euromaster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.activities.SignUpActivity;
import com.belledex.euromaster.adapters.SlidingMenuAdapter;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.model.SlidingMenuItem;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SlidingMenuFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Names and icon names are paired by index; the icons array needs at least as many entries as
     * the names array, or createMenu throws IndexOutOfBoundsException.
     */
    private List<String> mName;
    private List<String> mIcons;
    /**
     * Holds the items actually shown after filtering; positions in onItemClick index into this
     * list, not into mName.
     */
    private ArrayList<SlidingMenuItem> mList;
    private SlidingMenuAdapter mAdapter;
    private ListView mSectionListView;
    private EuroMaster mActivity;
    private TextView mTitle;
    private Preferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.slidingmenu_fragment, container, false);

        mActivity = (EuroMaster) getActivity();

        mList = new ArrayList<SlidingMenuItem>();

        mPreferences = new Preferences(mActivity);

        mName = Arrays.asList(getResources().getStringArray(R.array.slidingmenu_items));

        mIcons = Arrays.asList(getResources().getStringArray(R.array.slidingmenu_icons));


        // Must run before the adapter is built: createMenu replaces mList with a new list, so an
        // adapter created earlier would keep the old empty one.
        createMenu();


        mSectionListView = (ListView) view.findViewById(R.id.listViewSlidingMenu);


        mAdapter = new SlidingMenuAdapter(mActivity, mList);
        mSectionListView.setAdapter(mAdapter);

        mSectionListView.setOnItemClickListener(this);


        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        view.setSelected(true);
        Fragment fragment = null;
        Bundle bundle = new Bundle();
        // Every fragment built below gets the tapped item's title, and addFragment also uses that
        // title as the back stack name.
        bundle.putString("title", mList.get(position).getTitle());

        // L'opcio de sortir no canvia el titol
        if ((Utils.getLoginType() == 0 && position != 6)|| (Utils.getLoginType() == 1 && position != 5)) {
            mActivity.setTitle(mList.get(position).getTitle());
            mActivity.sTitle = mList.get(position).getTitle();
        }
        // hideNotification runs for every tap, the log-out entry included.
        mActivity.hideNotification();

        // Type 0 shows the full list, while the other list lacks one entry. From the second case
        // on, each target therefore sits one position earlier below: the pide link is position 2
        // here and 1 there, and log-out moves from 6 to 5.
        if (Utils.getLoginType() == 0) {
            switch (position) {

                case 0:
                    // Tapping the first entry while LocalizationFragment already fills mainLayout
                    // leaves fragment null, so nothing new is added, though the title is still
                    // updated above.
                    if (!(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof LocalizationFragment)) {
                        fragment = new LocalizationFragment();
                        fragment.setArguments(bundle);
                    }
                    break;
                case 1:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.tienda_link));
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.pide_link));
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.cita_link));
                    fragment.setArguments(bundle);
                    break;

                case 4:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.ofertas_link));
                    fragment.setArguments(bundle);
                    break;

                case 5:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.consejos_link));
                    fragment.setArguments(bundle);
                    break;

                case 6:
                    // Log-out leaves fragment null, so no screen is added; leaving the activity
                    // happens later in the response callback.
                    logOut();
                    break;

            }

        } else {

            switch (position) {
                case 0:
                    if (!(mActivity.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof LocalizationFragment)) {
                        fragment = new LocalizationFragment();
                        fragment.setArguments(bundle);
                    }
                    break;
                case 1:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.pide_link));
                    fragment.setArguments(bundle);
                    break;
                case 2:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.cita_link));
                    fragment.setArguments(bundle);
                    break;
                case 3:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.ofertas_link));
                    fragment.setArguments(bundle);
                    break;

                case 4:
                    fragment = new WebViewFragment();
                    bundle.putString("url", getString(R.string.consejos_link));
                    fragment.setArguments(bundle);
                    break;

                case 5:
                    logOut();
                    break;

            }

        }

        // Positions that match no case also leave fragment null and are ignored.
        if (fragment != null) addFragment(fragment, mList.get(position).getTitle());
    }

    /**
     * Reads mName and mIcons, so onCreateView must set both before calling this.
     */
    public void createMenu() {

        ArrayList<SlidingMenuItem> list = new ArrayList<SlidingMenuItem>();
        for (int i = 0; i < mName.size(); i++) {

            if (Utils.getLoginType() == 0 || (Utils.getLoginType() == 1 && !mName.get(i).equals(getResources().getString(R.string.name_2)))) {
                // getIdentifier returns 0 when no drawable has the given name, and the item is
                // still added with that id.
                int resId = getActivity().getResources().getIdentifier(mIcons.get(i), "drawable", getActivity().getPackageName());
                SlidingMenuItem item = new SlidingMenuItem(mName.get(i), resId);
                list.add(item);
            }
        }

        // Assigns a fresh list instead of filling the existing one, which is why the adapter must
        // be created afterwards.
        mList = list;
    }

    /**
     * Before every menu screen is shown, hides the bottom bar and logo, resets the bottom bar
     * buttons and sets PagerFragment.closed.
     */
    private void addFragment(Fragment fragment, String name) {

        EuroMaster.hideBottomBar(true);
        EuroMaster.hideLogo(true);
        PagerFragment.closed = true;
        mActivity.setBottomBarLayout(false, false, false, false, false);

        FragmentManager fm = mActivity.getSupportFragmentManager();


        /*
        * name - name of the transaction to look for on the backstack
        *
        * flags - 0 or POP_BACK_STACK_INCLUSIVE: the entry goes with everything above it
        * */
        fm.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // Because of the pop above, opening an item already on the stack first removes its old
        // entry and everything above it, so repeated taps on one item don't pile up copies. When
        // no entry has that name, the pop does nothing.
        FragmentTransaction trans = fm.beginTransaction();
        // Using add rather than replace keeps the fragment already in mainLayout beneath the new
        // one; back pops the new one off.
        trans.add(R.id.mainLayout, fragment);
        trans.addToBackStack(name);
        trans.commit();
    }

    /**
     * Sends a PUT for the current user's contact carrying its id, email address and two field
     * values, the second set to "android". EuroMaster.sUser must be set, since its id is read for
     * both the URL and the body.
     */
    public void logOut() {

        String url = "https://secure.p06.eloqua.com/API/rest/1.0/data/contact/" + EuroMaster.sUser.getId();

        JsonObject contact = new JsonObject();
        contact.addProperty("id", EuroMaster.sUser.getId());
        contact.addProperty("emailAddress", EuroMaster.sUser.getEmailAddress());

        JsonArray fieldValues = new JsonArray();
        JsonObject fieldToken = new JsonObject();
        fieldToken.addProperty("type", "FieldValue");
        fieldToken.addProperty("id", "100234");
        fieldToken.addProperty("value", "");
        JsonObject fieldPlatform = new JsonObject();
        fieldPlatform.addProperty("type", "FieldValue");
        fieldPlatform.addProperty("id", "100236");

        fieldPlatform.addProperty("value", "android");

        fieldValues.add(fieldToken);
        fieldValues.add(fieldPlatform);

        contact.add("fieldValues", fieldValues);


        // Retrofit runs the call asynchronously and delivers these callbacks on the main thread.
        EloquaApi.getApiClient().putUser(url, contact).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                //eliminem totes les referencies a l'usuario

                User user = new User();
                // Retrofit calls onResponse for any HTTP reply, error codes included, so the
                // session is cleared whenever the server answers. A blank User and a null
                // favourite workshop overwrite the saved ones, and the shared POI list is emptied
                // before SignUpActivity starts.
                mPreferences.editUser(user);
                mPreferences.editfavWorkshop(null);
                Pois.sPois.clear();
                Intent i = new Intent(mActivity, SignUpActivity.class);
                startActivity(i);
                // Finishing removes this activity from the task, so going back from the sign-up
                // screen does not return here.
                mActivity.finish();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The user stays logged in and is told that the back end was not reached.
                Toast.makeText(mActivity, mActivity.getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
