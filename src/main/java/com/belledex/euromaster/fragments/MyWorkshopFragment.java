/*
 * Shows the workshop saved in preferences, with its name, address, phone, image and a map marker,
 * and offers actions that act on it. onCreateView reads the workshop into mPoi, fills the views
 * through initializeview and loadData, and then asks for the map without waiting for it. When
 * onMapReady delivers the map, setUpClusterer builds a cluster manager, asks for location
 * permission if needed, and addItem places the single marker and zooms to it. mPoi is the shared
 * state that loadData, onClick and addItem all read, and each of them does nothing useful when it
 * is null.
 */
package com.belledex.euromaster.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.model.MyItem;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.OnInfoWindowElemTouchListener;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.squareup.picasso.Picasso;

public class MyWorkshopFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private TextView mPhone, mAddress, mWorkshopName, mInfoTitle;
    private Button mChangeWorkshop, mCreateRoute, mWebPage, mInfo;
    /**
     * Holds the saved workshop, or null when none is stored; every method that reads it checks for
     * null first.
     */
    private Pois.Poi mPoi;
    View rootview;
    private EuroMaster mEuroMaster;
    private Preferences mPreferences;
    private ImageView mWorkshopImage, mRoute;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare
     * against it.
     */
    private int MY_PERMISSIONS_REQUEST_READ_LOCATION = 1;
    /**
     * Stays null until onMapReady runs, and initializeMap asks for a map only while it is null.
     */
    private GoogleMap mGoogleMap;
    private ViewGroup mInfoWindow;
    private OnInfoWindowElemTouchListener infoButtonListener;
    /**
     * Created in setUpClusterer once the map exists, so it is null before the map is ready.
     */
    private ClusterManager<MyItem> mClusterManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is held in a field and reused when this fragment's view is made
        // again, so it must be detached from any earlier parent first or adding it again would fail.
        if (rootview != null) {
            ViewGroup parent = (ViewGroup) rootview.getParent();
            if (parent != null)
                parent.removeView(rootview);
        }
        // An InflateException is swallowed here, which leaves rootview as this fragment's earlier
        // view.
        try {
            rootview = inflater.inflate(R.layout.fragment_myworkshop, container, false);
        } catch (InflateException e) {
        }
        // The cast requires the host activity to be EuroMaster.
        mEuroMaster = (EuroMaster) getActivity();
        mPreferences = new Preferences(mEuroMaster);
        // The workshop is read again each time the view is created, so the screen shows whatever
        // is saved at that moment.
        mPoi = mPreferences.getPoi(mEuroMaster);
        initializeview(rootview);
        initializeMap();

        mEuroMaster.hideBottomBar(false);
        rootview.setClickable(true);
        return rootview;
    }

    private void initializeMap() {
        if (mGoogleMap == null) {
            // Returns quietly when the fragment is detached; the map is then requested on the next
            // view creation.
            if (!isAdded() || mEuroMaster == null) return;
            SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map_shop);
            // The map library later calls onMapReady on this fragment with the ready map.
            mapFragment.getMapAsync(this);
        }
    }

    private void initializeview(View view) {
        mPhone = (TextView) view.findViewById(R.id.phone);
        mAddress = (TextView) view.findViewById(R.id.address);
        mChangeWorkshop = (Button) view.findViewById(R.id.change);
        mCreateRoute = (Button) view.findViewById(R.id.calculate);
        mWorkshopName = (TextView) view.findViewById(R.id.WorkshopName);
        mWorkshopImage = (ImageView) view.findViewById(R.id.image);
        mWebPage = (Button) view.findViewById(R.id.pidecita);

        mWebPage.setOnClickListener(this);


        mCreateRoute.setOnClickListener(this);
        mChangeWorkshop.setOnClickListener(this);
        mPhone.setOnClickListener(this);


        // OR-ing in the underline flag keeps the font flags that are already set.
        mPhone.setPaintFlags(mPhone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        FontManager.getInstance(getActivity()).setTextFont(mPhone, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        FontManager.getInstance(getActivity()).setTextFont(mAddress, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mChangeWorkshop, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mCreateRoute, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(getActivity()).setTextFont(mWorkshopName, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);


        // With no saved workshop, the layout's default texts and image stay as they are.
        if (mPoi != null) {
            mWorkshopName.setText(mPoi.getName());
            loadData();
        }
    }

    private void loadData() {
        if (mPoi != null) {
            // getWs() selects the data source: 0 takes the address field and an image URL loaded
            // by Picasso, and any other value builds the address from street and poblacion and
            // decodes the image from Base64 text.
            if (mPoi.getWs() == 0) {
                if (mPoi.getAdress() != null) mAddress.setText(mPoi.getAdress());
            } else {
                if (mPoi.getPoblacion() != null && mPoi.getCity() != null)
                    mAddress.setText(mPoi.getStreet() + " " + mPoi.getPoblacion());
            }
            if (mPoi.getPhone() != null) {
                mPhone.setText(mPoi.getPhone());
            }
            // An empty image string is skipped the same way as null, which keeps the layout's
            // image.
            if (mPoi.getImage() != null && !mPoi.getImage().equals("")) {
                if (mPoi.getWs() == 0)
                    Picasso.with(mEuroMaster).load(mPoi.getImage()).placeholder(R.drawable.image).fit().into(mWorkshopImage);
                else {
                    // BitmapFactory returns null for bytes it cannot decode, and setting a null
                    // bitmap leaves the view with no image.
                    byte[] imageAsBytes = Base64.decode(mPoi.getImage(), Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    mWorkshopImage.setImageBitmap(bmp);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Other fragments use the same activity widgets, so their state is set again each time
        // this fragment comes to the front.
        mEuroMaster.hideLogo(false);
        mEuroMaster.enableSwipe(false);
        mEuroMaster.sEdit.setVisibility(View.GONE);
        mEuroMaster.sClose.setVisibility(View.GONE);
        mEuroMaster.sShowMenu.setVisibility(View.VISIBLE);
        mEuroMaster.setBottomBarLayout(false, false, false, true, false);
        mEuroMaster.setTitle(getResources().getString(R.string.btn4));
        super.onResume();
    }

    @Override
    public void onPause() {
        mEuroMaster.hideBottomBar(false);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in initializeview.
        if (v == mChangeWorkshop) {
            SearchWorkshopFragment fragment = new SearchWorkshopFragment();
            mEuroMaster.addFragment(fragment);
        } else if (v == mCreateRoute) {
            // With no saved workshop, the route button does nothing.
            if (mPoi != null)
                Utils.getInstance().createRoute(mPoi.getLat(), mPoi.getLng(), mEuroMaster);
        } else if (v == mWebPage) {
            // With no saved workshop there is no stored url, so the appointment link is used.
            String urlEuromaster = mPoi != null ? mPoi.getUrl() : null;

            // A null, empty or literal "null" url falls back to the cita_link resource, and any
            // other value has its double quotes removed, so a stored \"abc\" becomes abc.
            if(urlEuromaster == null || urlEuromaster.isEmpty() || urlEuromaster.equals("null")) urlEuromaster = getResources().getString(R.string.cita_link);
            else urlEuromaster = urlEuromaster.replace("\"","");

            Fragment fragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("title", getString(R.string.btn4));
            bundle.putString("url",urlEuromaster);
            fragment.setArguments(bundle);
            mEuroMaster.addFragment(fragment);
        }else if(v == mPhone && mPoi != null && mPoi.getPhone() != null){
            Bundle bundle = new Bundle();
            bundle.putString("phone", mPoi.getPhone());
            DialogPhone dialogPhone = new DialogPhone();
            dialogPhone.setArguments(bundle);
            dialogPhone.show(mEuroMaster.getSupportFragmentManager(), "");
        }
    }

    /**
     * Draws each workshop marker with its name as the title and the pin icon.
     */
    class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {
        Context context;

        public MyClusterRenderer(Context context, GoogleMap map,
                                 ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
            this.context = context;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem markerItem, MarkerOptions markerOptions) {
            // Every workshop marker gets its name as title and the pin icon
            try {
                super.onBeforeClusterItemRendered(markerItem, markerOptions);
                markerOptions.title(markerItem.getName());

                markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs from onMapReady; if the map or the activity is missing, it asks for the map again
     * instead of building anything.
     */
    private void setUpClusterer() {
        if (mGoogleMap == null || mEuroMaster == null) {
            initializeMap();
            return;
        }
        // A new manager is built on each call and replaces the one used by the map listeners
        // below.
        mClusterManager = new ClusterManager<>(mEuroMaster, mGoogleMap);

        mClusterManager.setRenderer(new MyClusterRenderer(mEuroMaster, mGoogleMap, mClusterManager));
        // Point the map's listeners at the listeners implemented by the cluster manager
        mGoogleMap.setOnCameraChangeListener(mClusterManager);
        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        // The location layer is turned on only when a location permission is held; otherwise both
        // are requested and onRequestPermissionsResult turns it on after a grant.
        if (ActivityCompat.checkSelfPermission(mEuroMaster, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mEuroMaster, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            requestPermissions(permissions, MY_PERMISSIONS_REQUEST_READ_LOCATION);
        } else {
            mGoogleMap.setMyLocationEnabled(true);
        }
        // The marker is added whatever the permission result is.
        addItem();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission state is read again here instead of taken from grantResults.
        if (ContextCompat.checkSelfPermission(mEuroMaster, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mEuroMaster, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mGoogleMap.setMyLocationEnabled(true);
    }


    /**
     * Clears the earlier items first, so repeated calls never leave two markers behind. A marker
     * is added only when lat and lng are both non-zero and the name is set, so a workshop at lat 0
     * gets no marker and no zoom.
     */
    private void addItem() {
        if (mClusterManager != null)
            mClusterManager.clearItems();

        if (mPoi != null && mPoi.getLat() != 0 && mPoi.getLng() != 0 && mPoi.getName() != null) {
            MyItem item = new MyItem(new LatLng(mPoi.getLat(), mPoi.getLng()),
                    mPoi.getName());

            // Animates the camera to zoom level 12 centred on the workshop.
            zoomToSpecificLocation(mPoi.getLat(), mPoi.getLng(), 12);

            mClusterManager.addItem(item);

        }
        // cluster() redraws even when nothing was added, so a marker that was cleared disappears.
        mClusterManager.cluster();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is stored before setUpClusterer, which checks it.
        mGoogleMap = googleMap;
        setUpClusterer();
    }

    private void zoomToSpecificLocation(double lat, double lon, int zoom) {

        LatLng latLng = new LatLng(lat, lon);
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
    }

    /**
     * Converts dp to pixels with the screen density and rounds half up; for example, 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
