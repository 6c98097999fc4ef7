/*
 * Shows the points held in Pois.sPois on a Google map and lets the user open a web page or a route
 * for any one of them. onAttach keeps the activity, and onCreateView binds the search widgets and
 * asks for the map asynchronously. onMapReady then builds the custom info window and starts the
 * clusterer, which checks location permission, adds one item per point and moves the camera. Each
 * marker title is written as "id-name" by the renderer and split again by the info window adapter
 * into the static mPoi, which the info window's two buttons read. A typed search is geocoded on a
 * background thread, and both onDestroyView and onDetach remove the nested map fragment.
 */
package com.belledex.euromaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.ApiMap;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.model.MyItem;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.GPSTracker;
import com.belledex.euromaster.utils.MapWrapperLayout;
import com.belledex.euromaster.utils.OnInfoWindowElemTouchListener;
import com.belledex.euromaster.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Map screen that clusters the points in Pois.sPois, shows a custom info window per marker and
 * geocodes a typed search. The layout view is kept in a static field, so it outlives each fragment
 * instance and is reused when a new one is created.
 */
public class LocalizationFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnInfoWindowClickListener {

    ///////////////////////////////////////////////////
    ////////////////// VARIABLES /////////////////////
    /////////////////////////////////////////////////
    static View view;
    /**
     * Set in onAttach by casting the activity, so the host must be a FragmentActivity; it is null
     * until then, and initializeMap and setUpClusterer do nothing while it is null.
     */
    private FragmentActivity mActivity;
    private GoogleMap mGoogleMap;
    private ProgressDialog mProgressDialog;
    private String mTitle;
    /**
     * Passed as the request code to requestPermissions in setUpClusterer.
     */
    private int MY_PERMISSIONS_REQUEST_READ_LOCATION = 1;
    /**
     * Created only in setUpClusterer, so it stays null when Pois.sPois is empty at map-ready time.
     */
    private ClusterManager<MyItem> mClusterManager;
    /**
     * One inflated popup shared by every marker; getInfoWindow refills its title and returns this
     * same view each time.
     */
    private ViewGroup mInfoWindow;
    private Button mInfo;
    private ImageView mRoute;
    private TextView mInfoTitle;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private OnInfoWindowElemTouchListener routeButtonListener;
    /**
     * Static, so every instance of this fragment shares it; getInfoWindow overwrites it with the
     * marker shown last, and both info window buttons act on that value.
     */
    private static Pois.Poi mPoi;
    private EuroMaster mEuroMaster;

    ///////////////////////////////////////////////////
    ////////////////// UI FIELDS /////////////////////
    /////////////////////////////////////////////////
    private TextView mCloseToMeText;
    private TextView mSearchText;
    private EditText mSearchArea;
    private ImageView mSearch;
    private RelativeLayout mMyLocation;


    /**
     * onActivityCreated
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = (FragmentActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout from an earlier instance may still be attached to the old container, so it is
        // detached before a new inflation.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
        // If inflation throws, the assignment is skipped and view keeps the layout from an earlier
        // instance, which the rest of this method then binds.
        try {
            view = inflater.inflate(R.layout.fragment_localization, container, false);
        } catch (InflateException e) {
        }
        // The fragment must be created with arguments that hold a "title" entry; it is shown by
        // onResume.
        mTitle = getArguments().getString("title");
        mEuroMaster = (EuroMaster) getActivity();
        initializeView(view);
        initializeMap();

        //we need this to not touch anything else on the Fragment Layout
        view.setClickable(true);

        // Enter starts the same search as the search icon; only ACTION_DOWN is handled and
        // consumed, so the key-up event passes on.
        mSearchArea.setOnKeyListener(new View.OnKeyListener() {
             public boolean onKey(View v, int keyCode, KeyEvent event) {
                 if (event.getAction() == KeyEvent.ACTION_DOWN) {
                     switch (keyCode) {
                         case KeyEvent.KEYCODE_ENTER:
                             searchForALocation();
                             return true;
                         default:
                             break;
                     }
                 }
                 return false;
             }
        });
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Whatever the request code, my-location is turned on once the coarse permission is
        // present after the dialog closes.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(true);

        }
    }

    /**
     * Initialize view
     *
     * @param view
     */
    private void initializeView(View view) {
        // Binds the search bar widgets and routes both clickable ones to onClick, then sets fonts
        // and a progress dialog.
        mCloseToMeText = (TextView) view.findViewById(R.id.closeToMeText);
        mSearchText = (TextView) view.findViewById(R.id.localization_text);
        mSearchArea = (EditText) view.findViewById(R.id.localization);
        mSearch = (ImageView) view.findViewById(R.id.search);
        mMyLocation = (RelativeLayout) view.findViewById(R.id.closetome);
        mSearch.setOnClickListener(this);
        mMyLocation.setOnClickListener(this);

        //font
        FontManager.getInstance(getActivity()).setTextFont(mCloseToMeText, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mSearchText, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mSearchArea, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        mProgressDialog = Utils.createDialog(getActivity());
    }

    /**
     * Initialize the map
     */
    private void initializeMap() {
        // The map is requested only once per instance and only after onAttach has set mActivity;
        // onMapReady receives it.
        if (mGoogleMap == null) {
            if (mActivity != null) {
                ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
            }
        }
    }

   /*
    * This method is responsible for setting up the CLusterManager and render
    * it on the map.
    * */

    private void setUpClusterer() {
        if (mGoogleMap != null && mActivity != null) {

            // The renderer is set before items are added so each marker gets the pin icon and the
            // "id-name" title that getInfoWindow parses.
            mClusterManager = new ClusterManager<>(mActivity, mGoogleMap);
            mClusterManager.setRenderer(new MyClusterRenderer(mActivity, mGoogleMap, mClusterManager));

            // The cluster manager takes camera changes so it re-clusters on zoom, and marker
            // clicks so it can handle cluster taps.
            mGoogleMap.setOnCameraChangeListener(mClusterManager);
            mGoogleMap.setOnMarkerClickListener(mClusterManager);

            // Permission is asked only when neither fine nor coarse is granted; if either is
            // granted, my-location is enabled at once.
            if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_READ_LOCATION);
            } else {
                mGoogleMap.setMyLocationEnabled(true);
            }
            // Items are added whether or not permission was granted, since the markers do not need
            // the device location.
            addItems();
        }
    }

    private void addItems() {
        // Each point becomes one cluster item holding its position, name and id.
        for (Pois.Poi poi : Pois.sPois) {
            MyItem item = new MyItem(new LatLng(poi.getLat(), poi.getLng()), poi.getName(), poi.getId());
            mClusterManager.addItem(item);
        }
        // cluster() draws the added items; without it the markers would not appear until the next
        // camera change.
        mClusterManager.cluster();

        // The same fixed point and zoom level 4 are the fallback view in zoomToMyLocation.
        zoomToSpecificLocation(40.530250549316406, 4.820809364318848,4);

    }

    @Override
    public void onInfoWindowClick(final Marker marker) {
        // Builds a route to the clicked marker's position through Utils, only while the fragment
        // is attached.
        if (getActivity() != null) {
            Utils.getInstance().createRoute(marker.getPosition().latitude, marker.getPosition().longitude, getActivity());
        }
    }

    /**
     * Map ready
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The wrapper is given the map and 53 dp in pixels, and later the marker and popup through
        // setMarkerWithInfoWindow.
        MapWrapperLayout mapWrapperLayout = (MapWrapperLayout)  view.findViewById(R.id.map_relative_layout);
        mapWrapperLayout.init(mGoogleMap, MyWorkshopFragment.getPixelsFromDp(mEuroMaster, 53));
        mInfoWindow = (ViewGroup) mEuroMaster.getLayoutInflater().inflate(
                R.layout.map_popup, null);
        mInfoTitle = (TextView) mInfoWindow.findViewById(R.id.shopName);
        mRoute = (ImageView) mInfoWindow
                .findViewById(R.id.infoicon);
        mInfo = (Button) mInfoWindow.findViewById(R.id.moreinfo);
        // The More-info button opens the page of whichever point mPoi holds when the tap is
        // confirmed.
        infoButtonListener = new OnInfoWindowElemTouchListener(mInfo) {
            @Override
            protected void onClickConfirmed(View v, Marker marker) {
                requestUrl(mPoi);
            }
        };
        // The route button builds a route to mPoi's coordinates, and only when both mPoi and the
        // host activity are set.
        routeButtonListener = new OnInfoWindowElemTouchListener(mRoute) {
            @Override
            protected void onClickConfirmed(View v, final Marker marker) {
                if (mPoi != null && mEuroMaster != null) {
                    Utils.getInstance().createRoute(mPoi.getLat(), mPoi.getLng(), mEuroMaster);
                }
            }
        };
        // Touch listeners are used instead of click listeners, since these views are inside an
        // info window and are passed to the wrapper layout.
        mRoute.setOnTouchListener(routeButtonListener);
        mInfo.setOnTouchListener(infoButtonListener);
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {

                if (marker.getTitle() != null){
                    // The point is rebuilt only when the title splits at its first "-" into two
                    // parts, so a name may hold "-" too. In "12-Paris", "12" becomes the id and
                    // "Paris" the shown name.
                    String[] titleSplit = marker.getTitle().split("-", 2);
                    if (titleSplit.length == 2) {
                        mInfoTitle.setText(titleSplit[1]);
                        FontManager.getInstance(mEuroMaster).setTextFont(mInfoTitle, FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);
                        mPoi = new Pois.Poi(marker.getPosition().latitude, marker.getPosition().longitude,titleSplit[0]);
                    }
                }
                // The marker and popup are passed to the wrapper each time so the touch listeners
                // act on the window now shown; titles that do not split still show the popup with
                // its old text.
                mapWrapperLayout.setMarkerWithInfoWindow(marker, mInfoWindow);
                return mInfoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null is fine here because getInfoWindow already returns the whole
                // window.
                return null;
            }
        });

        // With no points, the clusterer is not built, so there are no markers, no permission
        // request and no camera move.
        if (Pois.sPois != null && Pois.sPois.size() > 0) {
            setUpClusterer();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map fragment is looked up by its layout id and removed through the activity's
        // support manager, so it is not left registered once this view is gone.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The keyboard is hidden here so it does not stay open over the next screen.
        Utils.getInstance().hideKeyboard(mActivity, mSearchArea);
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The same removal runs again on detach; a null lookup means it was already removed, and
        // nothing is committed.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
            ft.commit();
        }
    }

    /**
     * Zoom to a location
     */
    private void zoomToSpecificLocation(double lat, double lng,int displayZoom) {
        // Moves the camera with animation to the point at the given zoom, then sets a map-tap
        // listener that hides the keyboard; each call replaces that listener.
        LatLng target = new LatLng(lat, lng);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, displayZoom));
        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                Utils.getInstance().hideKeyboard(mActivity, mSearchArea);
            }
        });
    }

    /**
     * onCLick
     */
    @Override
    public void onClick(View aView) {
        if (aView == mSearch) {
            Utils.getInstance().hideKeyboard(mActivity, mSearchArea);
            searchForALocation();
        } else if (aView == mMyLocation) {
            zoomToMyLocation();
        }
    }

    /**
     * Zoom to the current location of the device
     */
    private void zoomToMyLocation() {
        // With a location available the camera goes to the device at zoom 12, and errors there are
        // only logged; without one it falls back to the fixed point at zoom 4.
        GPSTracker gps = new GPSTracker(mActivity);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            try {
            LatLng target = new LatLng(gps.getLatitude(), gps.getLongitude());
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 12));
            } catch (Exception e)
            {e.printStackTrace();
            }
        } else {
            LatLng target = new LatLng(40.530250549316406,4.820809364318848);
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 4));
        }
    }

    @Override
    public void onResume() {
        // Add fragment Title


        if (mEuroMaster != null) {
            // Runs before super.onResume and only when the host activity is set: shows this
            // screen's title, turns off swipe, shows the menu button and hides close, edit and the
            // bottom bar.
            mEuroMaster.setTitle(mTitle);
            mEuroMaster.enableSwipe(false);
            EuroMaster.sClose.setVisibility(View.GONE);
            EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
            EuroMaster.sEdit.setVisibility(View.GONE);
            EuroMaster.hideBottomBar(true);
        }
        super.onResume();
    }


    /**
     * request Url
     *
     */
    private void requestUrl(Pois.Poi poi) {
        // Points with getWs() equal to 0 have their page looked up by custom id from the web
        // service; other points open their stored URL directly, if they have one.
        if (poi == null) {
            return;
        }
        if (poi.getWs() == 0) {
            if (poi != null && poi.getId() != null) {
                String url = "https://api.leadformance.com/point_of_sales/by_custom_id/" + poi.getId() + ".json";
                Call<JsonObject> call = ApiMap.getApiClient().getUrlPoi(url);

                // The dialog is shown only when the host activity is set, and it is dismissed in
                // both onResponse and onFailure.
                final ProgressDialog progressDialog = Utils.createDialog(mEuroMaster);
                if (mEuroMaster != null) {
                    progressDialog.show();
                }
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        Utils.dismissDialog(progressDialog);
                        if (response.body() != null) {
                            try {
                                JsonArray array = response.body().getAsJsonArray("urls");
                                if (array != null && array.size() > 0) {
                                    // The last entry of "urls" is used; toString gives the JSON
                                    // form of a string, wrapped in double quotes, so the replace
                                    // below strips them before the URL is passed on.
                                    JsonElement element = array.get(array.size() - 1);
                                    String cUrl = element.toString();
                                    // isAdded guards getString and the fragment change, because
                                    // the reply may arrive after the user has left this screen.
                                    if (cUrl != null && LocalizationFragment.this.isAdded()) {
                                        cUrl = cUrl.replace("\"", "");

                                        Fragment fragment = new WebViewFragment();
                                        Bundle args = new Bundle();
                                        args.putString("title", getString(R.string.name_1));
                                        args.putString("url", cUrl);
                                        fragment.setArguments(args);
                                        mEuroMaster.addFragment(fragment);
                                    }
                                }
                            } catch (JsonIOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // The error toast needs the fragment attached; the dialog is dismissed
                        // either way.
                        if (LocalizationFragment.this.isAdded() && mActivity != null) {
                            Toast.makeText(mActivity, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                        }
                        Utils.dismissDialog(progressDialog);
                    }
                });
            }
        } else {
            if (poi.getUrl() != null){
                Fragment fragment = new WebViewFragment();
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.name_1));
                args.putString("url", poi.getUrl());
                fragment.setArguments(args);
                mEuroMaster.addFragment(fragment);
            }
        }
    }

    /**
     * Empty input shows the no-zip-code message; otherwise the text plus the country string is
     * geocoded and the camera moves to the first match at zoom 10.
     */
    private void searchForALocation() {
        // if the is no zip code Toast a message and do nothing
        if (mSearchArea.getText().toString() == null || mSearchArea.getText().toString().equals("")) {
            Toast.makeText(mActivity, getString(R.string.nozipcode), Toast.LENGTH_LONG).show();
        } else {
            // The country string is appended to narrow the geocoder to one country.
            final String place = mSearchArea.getText().toString() + ", " + getString(R.string.country);
            // The geocoder may ask a server, so it runs away from the main thread; the camera and
            // the messages are set back on it.
            new Thread(() -> {
                try {
                    Geocoder coder = new Geocoder(mActivity, Locale.getDefault());
                    // Up to 15 results are asked for, but only the first is used.
                    List<Address> address = coder.getFromLocationName(place, 15);
                    if (address != null && address.size() > 0 && address.get(0) != null) {
                        //TODO look through the returns of geoloc as of right now will only try and display the first
                        mActivity.runOnUiThread(() -> zoomToSpecificLocation(address.get(0).getLatitude(), address.get(0).getLongitude(),10));
                    } else {
                        // An empty result or an IOException both show the same no-zip-code message
                        // on the UI thread.
                        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, mActivity.getString(R.string.nozipcode), Toast.LENGTH_LONG).show());
                    }
                } catch (IOException e) {
                    mActivity.runOnUiThread(() -> Toast.makeText(mActivity, mActivity.getString(R.string.nozipcode), Toast.LENGTH_LONG).show());
                    e.printStackTrace();
                }
            }).start();
        }
    }


    /**
     * Inner class so it is tied to this fragment; it only changes how single items are drawn.
     */
    class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {
        Context context;

        public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
            this.context = context;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            try {
                super.onBeforeClusterItemRendered(item, markerOptions);
                // Writes the marker title as id, "-", then name, e.g. id 12 and name Paris give
                // "12-Paris", which getInfoWindow splits back into its two parts.
                markerOptions.title(item.getId() + "-" + item.getName());
                // Any exception while preparing the marker is logged and the marker keeps whatever
                // options were set before it.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
