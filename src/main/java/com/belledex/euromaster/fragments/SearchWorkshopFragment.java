/*
 * Lets the user type a postal code, sorts a copy of the loaded Pois.sPois by closeness to it, and
 * shows the result as list rows and as map pins. The adapter rows and mWorkshops are kept in the
 * same order, so a row's position selects its workshop. The map arrives asynchronously;
 * showMarkers does nothing until onMapReady has stored it, and after that it redraws from
 * mWorkshops. Choosing a row saves the workshop locally and on the user, sends it to the user's
 * back end and shows a dialog.
 */
package com.belledex.euromaster.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.adapters.MapPopupAdapter;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Finds the workshops nearest to a postal code, in a list and on the map, and makes the one the
 * user chooses the favourite.
 */
public class SearchWorkshopFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback,
        AdapterView.OnItemClickListener {

    private EuroMaster mEuroMaster;
    private EditText mZipCode;
    private Button mSearch;
    private ListView mListView;
    private ArrayAdapter<String> mAdapter;
    private GoogleMap mGoogleMap;
    /**
     * Starts empty, so the map shows no pins until a search runs. Each search replaces the list
     * instead of changing it.
     */
    private ArrayList<Pois.Poi> mWorkshops = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_workshop, container, false);
        // The cast requires the host activity to be EuroMaster, whose bar, title and swipe methods
        // and static views this fragment uses.
        mEuroMaster = (EuroMaster) getActivity();
        initializeview(view);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_search)).getMapAsync(this);
        mEuroMaster.hideBottomBar(false);
        // A clickable root consumes touches, so they do not pass through to views beneath the
        // fragment.
        view.setClickable(true);
        return view;
    }

    private void initializeview(View view) {
        mZipCode = (EditText) view.findViewById(R.id.zipcode);
        mSearch = (Button) view.findViewById(R.id.search);
        mListView = (ListView) view.findViewById(R.id.workshops);
        // The adapter holds its own list of row texts, which searchWorkshops clears and refills in
        // step with mWorkshops.
        mAdapter = new ArrayAdapter<>(mEuroMaster, android.R.layout.simple_list_item_1, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSearch.setOnClickListener(this);

        FontManager.getInstance(getActivity()).setTextFont((TextView) view.findViewById(R.id.search_text), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mZipCode, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        FontManager.getInstance(getActivity()).setTextFont(mSearch, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Marker info windows are drawn by MapPopupAdapter.
        mGoogleMap.setInfoWindowAdapter(new MapPopupAdapter(mEuroMaster.getLayoutInflater(), mEuroMaster));
        showMarkers();
    }

    @Override
    public void onClick(View v) {
        if (v == mSearch) {
            Utils.getInstance().hideKeyboard(mEuroMaster, mZipCode);
            searchWorkshops();
        }
    }

    /**
     * Orders the workshops by their postal code's distance to the typed one, nearest first.
     */
    private void searchWorkshops() {
        String zipCode = mZipCode.getText().toString();
        // Only an empty field is refused; a code made of spaces or letters is still used for
        // sorting.
        if (zipCode.equals("")) {
            Toast.makeText(mEuroMaster, getString(R.string.nozipcode), Toast.LENGTH_LONG).show();
            return;
        }
        // Sorting a copy leaves the shared Pois.sPois order untouched. If sPois has not been
        // filled yet, the list and the map stay empty.
        mWorkshops = new ArrayList<>(Pois.sPois);
        // The comparator is set statically on Poi, so the typed code governs every Poi comparison
        // until the next call, and it must be set before the sort.
        Pois.Poi.setComparator(zipCode);
        Collections.sort(mWorkshops);
        mAdapter.clear();
        for (Pois.Poi poi : mWorkshops) {
            // Each row reads as the name followed by the postal code in brackets, e.g. "Workshop
            // (28001)".
            mAdapter.add(poi.getName() + " (" + poi.getPostal_code() + ")");
        }
        showMarkers();
    }

    private void showMarkers() {
        if (mGoogleMap == null) {
            return;
        }
        // Clearing first removes the previous search's pins before the new ones are added.
        mGoogleMap.clear();
        for (Pois.Poi poi : mWorkshops) {
            mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLng()))
                    .title(poi.getName()).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
        }
        // After the sort, the first workshop is the nearest, so the camera zooms to it at level
        // 12. With no workshops, the camera stays where it is.
        if (!mWorkshops.isEmpty()) {
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mWorkshops.get(0).getLat(), mWorkshops.get(0).getLng()), 12));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mWorkshops directly, which works because the rows were added in
        // that list's order.
        chooseWorkshop(mWorkshops.get(position));
    }

    /**
     * Makes the workshop the favourite, here and in the customer's back end, then tells the user;
     * the dialog's OK opens MyWorkshopFragment.
     */
    private void chooseWorkshop(Pois.Poi poi) {
        // Order matters here: the user takes the shop's custom id before editUser saves it and
        // before storeFavorite reads getFavoriteShop. The dialog opens at once, without waiting
        // for the network.
        EuroMaster.sPreference.editfavWorkshop(poi);
        EuroMaster.sUser.setFavoriteShop(poi.getCustom_id());
        EuroMaster.sPreference.editUser(EuroMaster.sUser);
        storeFavorite(EuroMaster.sUser);
        new DialogFrag().show(mEuroMaster.getSupportFragmentManager(), "");
    }

    /**
     * Sends the favourite to the Eloqua contact's field 100244 (ws 0), or with the user's fields to
     * Ceinor, as EuroMaster sends the token.
     */
    private void storeFavorite(User user) {
        Call<ResponseBody> call;
        // A ws of 0 sends the update through EloquaApi; any other value goes through CeinorApi.
        if (user.getWs() == 0) {
            JsonObject favWorkshop = new JsonObject();
            favWorkshop.addProperty("type", "FieldValue");
            favWorkshop.addProperty("id", "100244");
            favWorkshop.addProperty("value", user.getFavoriteShop());
            JsonArray fieldValues = new JsonArray();
            fieldValues.add(favWorkshop);
            JsonObject contact = new JsonObject();
            // The contact id appears both in the address path and in the body.
            contact.addProperty("id", user.getId());
            contact.addProperty("emailAddress", user.getEmailAddress());
            contact.add("fieldValues", fieldValues);
            call = EloquaApi.getApiClient().putUser("https://secure.p06.eloqua.com/API/rest/1.0/data/contact/" + user.getId(), contact);
        } else {
            // "0" is the version sent when the package info lookup fails.
            String version = "0";
            try {
                version = mEuroMaster.getPackageManager().getPackageInfo(mEuroMaster.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            call = CeinorApi.getApiClient().editUser(Constants.URL_CEINOR_USER, user.getEnrollement(), user.getDNI(),
                    user.getFirstName(), user.getLastName(), user.getEmailAddress(), user.getBusinessPhone(),
                    user.getMobilePhone(), "android", version, user.getFavoriteShop(), user.getToken());
        }
        // Runs asynchronously. Retrofit calls onResponse for any HTTP reply, including error
        // statuses, so the toast appears only when the request itself fails.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(mEuroMaster, mEuroMaster.getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResume() {
        // Sets up the shell for this screen: logo shown, swipe off, edit and close hidden, menu
        // shown. Only the fourth of setBottomBarLayout's five flags is true, and the title comes
        // from btn4.
        mEuroMaster.hideLogo(false);
        mEuroMaster.enableSwipe(false);
        EuroMaster.sEdit.setVisibility(View.GONE);
        EuroMaster.sClose.setVisibility(View.GONE);
        EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
        mEuroMaster.setBottomBarLayout(false, false, false, true, false);
        mEuroMaster.setTitle(getResources().getString(R.string.btn4));
        super.onResume();
    }

    @Override
    public void onPause() {
        mEuroMaster.hideBottomBar(false);
        super.onPause();
    }
}
