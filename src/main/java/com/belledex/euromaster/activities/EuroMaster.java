/*
 * Main screen of the app: it holds one fragment container with a back stack, a header toolbar, a
 * bottom bar and a sliding menu. onCreate loads the stored user and seeds the static car list with
 * the user's car. It then fires asynchronous requests for the last revision's content type, the
 * car's kilometres, the workshop points of interest, the favorite workshop details and the push
 * token sync. Fragments read the static views and data here (sUser, sCars, sPreference, header
 * views), so initializeToolBar and initializeBottomBar must run before hideLogo, hideBottomBar,
 * setTitle or hideNotification are used. Intents carrying an "id" extra open MyCarsFragment once,
 * and a local "tokenReceiver" broadcast reruns the token sync.
 */
package com.belledex.euromaster.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.Firebase.MyFirebaseMessagingService;
import com.belledex.euromaster.Firebase.RegisterTask;
import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.ApiMap;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.fragments.HomeFragment;
import com.belledex.euromaster.fragments.MyCarsFragment;
import com.belledex.euromaster.fragments.MyProfileFragment;
import com.belledex.euromaster.fragments.MyWorkshopFragment;
import com.belledex.euromaster.fragments.SearchWorkshopFragment;
import com.belledex.euromaster.model.Car;
import com.belledex.euromaster.model.Pois;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.EloquaFieldExtractor;
import com.belledex.euromaster.utils.FieldExtractor;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for the menu button, the home button and the five bottom bar icons,
 * and onClick tells them apart by comparing view identity.
 */
public class EuroMaster extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static header views shared with fragments; they are null until initializeToolBar finds them
     * in the layout.
     */
    public static ImageView sEdit;
    public static ImageView sClose;
    public static ImageView sShowMenu;
    private ImageView mProfile;
    private ImageView mMyCars;
    private ImageView mWorkshop;
    private TextView mNumberOfNotifications;
    private ImageView mNextRevisions;
    private LinearLayout mLastRevisionLayout;
    private LinearLayout mMyCarsLayout;
    private LinearLayout mMyProfileLayout;
    private RelativeLayout mNewNotification;
    private LinearLayout mWorkshopLayout;
    private  RelativeLayout mNextRevisionsLayout;
    private ImageView mLastRevision;
    /**
     * Static so the static helpers hideLogo and hideBottomBar can reach these views without an
     * activity instance; each is assigned in initializeToolBar or initializeBottomBar.
     */
    private static TextView sTextHeader;
    private SlidingMenu mSlidingMenu;
    private static ViewGroup sBottomBar;
    /**
     * Holds the last string passed to setTitle.
     */
    public static String sTitle;
    /**
     * Rebuilt in onCreate with exactly one entry, the user's car; getKm and getContentType later
     * fill in fields of its elements from network callbacks.
     */
    public static ArrayList<Car> sCars;
    /**
     * Index of the only car in sCars, used both to build the content type request and to pick the
     * car its callback updates.
     */
    private final int mPos = 0;
    private static RelativeLayout sHeader;
    private static ImageView sRightImage;
    private static ImageView sLogo;
    private Toolbar mToolbar;
    /**
     * Loaded from preferences in onCreate; the token sync changes its token and possibly its
     * favorite shop, and the callbacks save it back with editUser.
     */
    public static User sUser;
    public static ImageView sHome;
    public static Preferences sPreference;
    private ProgressDialog progressDialog;
    private int mId = 5000;  //5000 means no notification id has been received.
    /**
     * Only openFragment sets this, and nothing in this class sets it back to false, so each
     * activity instance opens the notification screen at most once.
     */
    public boolean NotificationReceived = false;
    /**
     * Built once at construction so the same instance can be removed and re-added on every back
     * navigation, which keeps it registered at most once.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackListener = getListener();

    /**
     * Hide the logo and show the title on the Header Bar when true, otherwise the reverse
     */

    public static void hideLogo(boolean hide)
    {
        // Switches the header between logo mode (white background, logo and right image) and title
        // mode (header drawable, title text, home button, white hamburger icon); it needs the
        // views found by initializeToolBar.
        if (hide)
        {
            sLogo.setVisibility(View.GONE);
            sHeader.setBackgroundResource(R.drawable.header);
            sRightImage.setVisibility(View.GONE);
            sTextHeader.setVisibility(View.VISIBLE);
            sHome.setVisibility(View.VISIBLE);
            sShowMenu.setImageResource(R.drawable.hamburger_icon_white);
        }
        else
        {
            sLogo.setVisibility(View.VISIBLE);
            sHeader.setBackgroundColor(Color.WHITE);
            sRightImage.setVisibility(View.VISIBLE);
            sTextHeader.setVisibility(View.GONE);
            sHome.setVisibility(View.GONE);
            sShowMenu.setImageResource(R.drawable.hamburger_icon);
        }
    }

    /**
     * Show or hidden Bottom Bar
     */

    public static void hideBottomBar(boolean hidden)
    {
        // Needs sBottomBar from initializeBottomBar; GONE also frees the bar's layout space,
        // unlike INVISIBLE.
        if (hidden)
            sBottomBar.setVisibility(View.GONE);
        else
            sBottomBar.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sPreference = new Preferences(this);
        // The user must be loaded first because getKm, checkFavoriteWorkshop and the token sync
        // all read sUser.
        sUser = sPreference.getUser(this);
        //Create a list of cars with a car which stored in user object.
        sCars = new ArrayList<>();
        sCars.add(sUser.getCar());
        // Requests the last revision document for the car at mPos; the callback stores the
        // response content type on that same car, so the car must be in sCars before this call.
        getContentType("http://revisions.example/euromaster/last_master_pdf.php?matricula=" + sCars.get(mPos).getEnrollment(), mPos);

        // Issues a request only when the user's ws is 0; otherwise the cars keep their stored
        // kilometres.
        getKm();
        requestPois();
        checkFavoriteWorkshop();
        //Sliding View
        initializeSlidingMenu();

        //Tool Bar
        initializeToolBar();

        //Load Bottom Bar
        initializeBottomBar();

        // setup can throw for a missing package or bad JSON; the error is printed and the screen
        // still finishes building.
        try {
            setup();
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Paired with the unregister in onDestroy; any broadcast with this action and a "token"
        // extra reruns the token sync.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver,  new IntentFilter("tokenReceiver"));
        // Added through addFragment so Home becomes the first back stack entry; with only that
        // entry, Back finishes the activity.
        addFragment(new HomeFragment());
    }

    /**
     * Check if there are new notifications to notify the user.
     */

    public void checkNotifications(Boolean hasNewNotification)
    {
        // The badge stays as it is while mId holds the 5000 marker. With a false flag the count of
        // stored notifications is shown, e.g. 3 stored gives "3", and with none stored the badge
        // is left unchanged; a true flag always shows "1".
        if(mId != 5000)
        {
            if(!hasNewNotification) //We have not received new notification at this moment, but we may have phone preferences notification.
            {
                if(sPreference.getNotifications(this).size() > 0)
                {
                    mNewNotification.setVisibility(View.VISIBLE);
                    mNumberOfNotifications.setText(sPreference.getNotifications(this).size()+"");
                }
            }
            else //We have new notification.
            {
                mNewNotification.setVisibility(View.VISIBLE);
                mNumberOfNotifications.setText("1");
            }
        }
    }

    /**
     * Initializes all Tool Bar Elements
    */

    public void initializeToolBar()
    {
        // Must run before initializeBottomBar, which sets the font of sTextHeader found here, and
        // before any use of the static header helpers.
        sTextHeader = (TextView) findViewById(R.id.textViewHeader);
        mToolbar =(Toolbar) findViewById(R.id.tool_bar);
        sShowMenu= (ImageView) findViewById(R.id.imageButton);
        sLogo=(ImageView) findViewById(R.id.logo);
        sHeader=(RelativeLayout) findViewById(R.id.layoutHeader);
        sRightImage=(ImageView)findViewById(R.id.image);
        sHome=(ImageView)findViewById(R.id.home);
        sEdit = (ImageView)findViewById(R.id.edit);
        sClose = (ImageView)findViewById(R.id.closeButton);
        mMyCarsLayout      =(LinearLayout)findViewById(R.id.mycarslayout);
        mLastRevisionLayout =(LinearLayout) findViewById(R.id.lastrevisionLayout);
        mNextRevisionsLayout  = (RelativeLayout) findViewById(R.id.nextrevisionlayout);
        mNewNotification = (RelativeLayout) findViewById(R.id.newmessage);
        mWorkshopLayout = (LinearLayout) findViewById(R.id.myworkshoplayout);
        mNumberOfNotifications = (TextView) findViewById(R.id.notifications);
        mMyProfileLayout = (LinearLayout) findViewById(R.id.myProfileLayout);
        sShowMenu.setOnClickListener(this);
        sHome.setOnClickListener(this);
        // After setSupportActionBar, getSupportActionBar returns this toolbar's action bar, so the
        // two calls below act on it.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Raises the toolbar above its sibling views so the content drawn in the same parent does
        // not cover it.
        mToolbar.bringToFront();
        checkNotifications(mId == MyFirebaseMessagingService.NO_ITEM);
    }

    /**
     * Set background colors on Bottom Bar
     */

    public void setBottomBarLayout(boolean myCars,boolean lastRevision,boolean nextRevisions,boolean workshop,boolean profile)
    {
        // Each flag highlights one bottom item with bottom_color_home and clears the rest to
        // transparent; for example (true,false,false,false,false) highlights only My Cars, and
        // addFragment and backHome pass all false to clear every highlight.
        if(myCars)
            mMyCarsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_color_home));
        else
            mMyCarsLayout.setBackgroundColor(Color.TRANSPARENT);

        if(lastRevision)
            mLastRevisionLayout.setBackgroundColor(getResources().getColor(R.color.bottom_color_home));
        else
            mLastRevisionLayout.setBackgroundColor(Color.TRANSPARENT);

        if(nextRevisions)
            mNextRevisionsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_color_home));
        else
            mNextRevisionsLayout.setBackgroundColor(Color.TRANSPARENT);

        if(workshop)
            mWorkshopLayout.setBackgroundColor(getResources().getColor(R.color.bottom_color_home));
        else
            mWorkshopLayout.setBackgroundColor(Color.TRANSPARENT);

        if(profile)
            mMyProfileLayout.setBackgroundColor(getResources().getColor(R.color.bottom_color_home));
        else
            mMyProfileLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     *  Initializes all Bottom Bar elements
     */

    private void initializeBottomBar()
    {
        // Finds the bottom bar and wires each icon to onClick; the font calls rely on the matching
        // text views existing in activity_main.
        sBottomBar=(ViewGroup)findViewById(R.id.bottom_home);
        mNextRevisions=(ImageView)findViewById(R.id.imagenextRevision);
        mNextRevisions.setOnClickListener(this);
        mMyCars=(ImageView)findViewById(R.id.imageMyCars);
        mMyCars.setOnClickListener(this);
        mWorkshop=(ImageView)findViewById(R.id.imageWorkshop);
        mWorkshop.setOnClickListener(this);
        mProfile=(ImageView)findViewById(R.id.imageProfile);
        mProfile.setOnClickListener(this);
        mLastRevision=(ImageView)findViewById(R.id.imageLastRevision);
        mLastRevision.setOnClickListener(this);
        FontManager.getInstance(this).setTextFont(sTextHeader, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.mycars), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.nextRevision), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.Workshop), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.Profile), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont((TextView) findViewById(R.id.LastRevision), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
    }

    /**
     * Initializes every option of the Sliding Menu
     */

    public void initializeSlidingMenu()
    {
        // Left-side menu that can be dragged open from anywhere on the screen; the shadow width
        // and the visible offset of the content come from dimension resources, and the content
        // fades by 0.35 as the menu opens.
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        mSlidingMenu.setMenu(R.layout.slidingmenu);
    }

    @Override
    public void onClick(View v)
    {
        Bundle bundle;
        // Branches compare the clicked view against the stored fields, so each of these fields
        // must be the exact view that has this listener.
        if(v==sShowMenu)
        {
            // Each tap opens the menu, or closes it when it is showing.
            if (mSlidingMenu.isMenuShowing()) {
                mSlidingMenu.toggle();
            } else {
                mSlidingMenu.showMenu();
            }
        }
        else if(v == mProfile)
        {
            //Only open the profile if it is not already showing.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
            // Tapping Profile while it is already on top does nothing, so no duplicate entry is
            // pushed.
            if(!(currentFragment instanceof MyProfileFragment))
            {
                hideNotification();
                addFragment(new MyProfileFragment());
            }
        }
        else if(v==sHome)
        {
            backHome();
        }
        else if(v==mWorkshop)
        {
            // The badge is hidden even when no workshops are loaded yet and nothing opens.
            hideNotification();
            //If we have pois, open WorkshopFragment, otherwise do nothing.
            if(Pois.sPois != null && Pois.sPois.size() > 0)
            {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.mainLayout);
                //Check if user has a workshop.
                String favWorkshop = sPreference.getPoi(this) != null? sPreference.getPoi(this).getName():null;
                if(favWorkshop != null)
                {
                    //If WorkShop Fragment is not showing, MyWorkshopFragment has to be shown.
                    if(!(currentFragment instanceof MyWorkshopFragment))
                    {
                        addFragment(new MyWorkshopFragment());
                    }
                }
                else //There is no workshop, show SearchWorkShop Fragment
                {
                    //If Search Workshop Fragment is not showing, it has to be shown.
                    if(!(currentFragment instanceof SearchWorkshopFragment))
                    {
                        addFragment(new SearchWorkshopFragment());
                    }
                }
            }
        }
        else if(v==mMyCars)
        {
            hideNotification();
            // All three bottom buttons open MyCarsFragment and differ only in bottom_id: 1 for My
            // Cars, 2 for Last Revision and 3 for Next Revisions.
            MyCarsFragment fragMyCars = new MyCarsFragment();
            bundle = new Bundle();
            bundle.putInt("bottom_id",1);
            fragMyCars.setArguments(bundle);
            addFragment(fragMyCars);
        }
        else if(v==mNextRevisions)
        {
            // Unlike the other two MyCarsFragment buttons, this one leaves the notification badge
            // as it is.
            MyCarsFragment fragMyCars = new MyCarsFragment();
            bundle = new Bundle();
            bundle.putInt("bottom_id",3);
            fragMyCars.setArguments(bundle);
            addFragment(fragMyCars);
        }
        else if(v==mLastRevision)
        {
            hideNotification();
            MyCarsFragment fragMyCars = new MyCarsFragment();
            bundle = new Bundle();
            bundle.putInt("bottom_id",2);
            fragMyCars.setArguments(bundle);
            addFragment(fragMyCars);
        }
    }

    /**
     * Sets a title of the header bar
     */

    public void setTitle(String str)
    {
        // This takes a String, so it is a separate overload from Activity.setTitle(CharSequence),
        // and String arguments resolve here. It stores the title in sTitle, switches the header to
        // title mode and closes the sliding menu if it is open.
        sTextHeader.setText(str);
        sTitle=str;
        hideLogo(true);
        if(mSlidingMenu.isMenuShowing()){
            mSlidingMenu.toggle();
        }
    }

    /**
     * Add a Fragment to EuroMaster, reusing it if it is already in the back stack
     */

    public void addFragment(Fragment f)
    {
        try
        {
            // All bottom highlights are cleared before every navigation.
            setBottomBarLayout(false,false,false,false,false);

            // The class name is both the back stack entry name and the key for popping, so at most
            // one entry per fragment class stays on the stack.
            String tag  = f.getClass().getName();
            if(getSupportFragmentManager() != null ) {
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                //Create an Instance Fragment Manager class
                // An entry of the same class is popped with everything above it, so the new one
                // goes back on top of the screens that were below it.
                supportFragmentManager.popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Example: with stack [Home, MyCars, Profile], adding a MyCarsFragment pops MyCars
                // and Profile, leaving [Home], and then pushes the new one, giving [Home, MyCars].
                FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();

                // add rather than replace keeps the views of lower fragments in the container
                // under the new one.
                fragmentTransaction.add(R.id.mainLayout, f);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commit();
            }
        }catch(Exception e){
            // Any failure, such as an exception thrown by the transaction, is printed and
            // swallowed, and the caller gets no signal.
            e.printStackTrace();
        }
    }

    /**
     * Go back to the previous Fragment, or exit when only one is left
     */

    @Override
    public void onBackPressed()
    {
        if(getSupportFragmentManager()!=null)
        {
            try {
                int stackCount = getSupportFragmentManager().getBackStackEntryCount();
                hideNotification();
                // With zero or one entry (only Home), Back closes the activity instead of leaving
                // an empty container.
                if (stackCount <= 1) {
                    finish();
                } else if (stackCount > 0) {
                    try {
                        // popBackStack is asynchronous, so the listener added below runs once the
                        // pop has taken effect.
                        getSupportFragmentManager().popBackStack();
                        // One listener is added at the first Back press and kept; it restarts
                        // the visible fragment after a stack change.
                        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
                        getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){}
        }
        else
            finish();
    }

    /**
     * Go back to the Home Fragment
     */

    public void backHome()
    {
        // Pops synchronously and re-reads the count each pass until one entry, normally Home,
        // remains; e.g. a count of 4 runs three pops.
        int stackCount = getSupportFragmentManager().getBackStackEntryCount();
        hideNotification();
        while(stackCount>1)
        {
            try{
                if(getSupportFragmentManager()!=null)
                {
                    getSupportFragmentManager().popBackStackImmediate();
                    getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackListener);
                    getSupportFragmentManager().addOnBackStackChangedListener(mBackStackListener);
                    stackCount = getSupportFragmentManager().getBackStackEntryCount();
                }
            }catch (Exception e) {
                e.printStackTrace();
            }

        }

        // If the remaining screen is not Home, the container is replaced with a new HomeFragment;
        // this transaction is not added to the back stack.
        if(!(getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof HomeFragment))
        {
            HomeFragment fragment= new HomeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment).commit();
        }
        // Restores the home chrome: no bottom highlight, logo header and a visible bottom bar.
        setBottomBarLayout(false,false,false,false,false);
        hideLogo(false);
        hideBottomBar(false);
    }

    /**
     * Listener that exits when the back stack is empty, otherwise recreates the current Fragment
     */

    private FragmentManager.OnBackStackChangedListener getListener()
    {
        // The returned listener finishes the activity when the stack is empty; otherwise it
        // detaches and re-attaches the top fragment, which rebuilds its view, and then calls its
        // onResume directly.
        try {
            return new FragmentManager.OnBackStackChangedListener()
            {
                @Override
                public void onBackStackChanged()
                {
                    FragmentManager manager = getSupportFragmentManager();
                    if (manager != null)
                    {
                        if (manager.getBackStackEntryCount() == 0)
                        {
                            finish();
                        }
                        else
                        {
                            //Create again the last Fragment
                            Fragment fragment = manager.findFragmentById(R.id.mainLayout);
                            manager.beginTransaction().detach(fragment).attach(fragment).commit();
                            fragment.onResume();
                        }
                    }
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Enable the swipe of the Sliding Menu
     */

    public void enableSwipe(boolean show)
    {
        // Turns dragging the sliding menu on or off; the menu button in onClick still opens it.
        mSlidingMenu.setSlidingEnabled(show);
    }

    /**
     * Request Pois to add to the list
     */

    private void requestPois() {
        // Runs only while the shared static list is empty or null, so workshops are fetched once
        // and kept by later activities.
        if(Pois.sPois==null|| Pois.sPois.size()==0)
        {
            // Both requests run in parallel and append to the same list in whichever order they
            // answer; ws 0 marks entries from ApiMap and ws 1 entries from CeinorApi. Failures are
            // ignored and leave the list as it is.
            ApiMap.getApiClient().getPois().enqueue(new Callback<List<Pois.Poi>>(){
                @Override
                public void onResponse(Call<List<Pois.Poi>> call, Response<List<Pois.Poi>> response) {
                    if(response.body()!=null&&response.body().size()>0)
                    {
                        for(Pois.Poi poi: response.body())
                        {
                            // Only active entries from this source are kept, while every parsed
                            // entry from the second source is added.
                            if(poi.getActive())
                            {
                                poi.setWs(0);
                                Pois.sPois.add(poi);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Pois.Poi>> call, Throwable t) {

                }
            });
            CeinorApi.getApiClient().getPois(Constants.URL_CEINOR_SHOPS).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Each array element is converted separately, so if parsing fails partway
                    // through, the entries added before the failure stay in the list.
                    String jsonStr =  Utils.getInstance().getStringfromResult(response);

                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        Gson gson = new Gson();
                        JSONArray jsonPois = json.getJSONArray("Datos_Establecimientos");
                        for (int i = 0; i < jsonPois.length(); i++) {
                            Pois.Poi poi = gson.fromJson(jsonPois.getJSONObject(i).toString(), Pois.Poi.class);
                            poi.setWs(1);
                            Pois.sPois.add(poi);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                }
            });
        }

    }

    /**
     * Send the Firebase token to the user's web service when it has changed.
     */

    private void setupActions() throws JSONException, PackageManager.NameNotFoundException {
        // The token can be null before Firebase has issued one; then nothing is sent, and the
        // tokenReceiver broadcast runs this again later.
        String token = FirebaseInstanceId.getInstance().getToken();
        String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        // Sync only happens when the token differs from the one stored on the user; the user's ws
        // picks the service, 0 for the EloquaApi contact update and any other value for CeinorApi.
        if(token != null && !token.equals(sUser.getToken())){
            sUser.setToken(token);
            if(sUser.getWs()==0)setUpToken(token,version);
            else setUpTokenCeinor(token,version);
        }
    }

    private void setUpTokenCeinor(final String token, final String version)
    {
        // Sends the whole profile with the platform "android", the app version name, the favorite
        // shop and the token; onResponse runs for any HTTP reply, including error codes.
        CeinorApi.getApiClient().editUser(Constants.URL_CEINOR_USER,sUser.getEnrollement(),sUser.getDNI(),sUser.getFirstName(),sUser.getLastName(),sUser.getEmailAddress(),sUser.getBusinessPhone(),
                sUser.getMobilePhone(), "android",version,sUser.getFavoriteShop(),token).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                sPreference.editUser(sUser);
                // Breaks the back and forth with setUpToken. Example: setUpToken(T) succeeds and,
                // if removeToken returns true, calls this with "%20". Its reply then sees that
                // token and does not call setUpToken again.
                if(sPreference.removeToken()&&!token.equals("%20")){
                    setUpToken("",version);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(EuroMaster.this,getString(R.string.server_error),Toast.LENGTH_LONG).show();
            }

        });
    }

    private void setUpToken(final String token, final String version)
    {
        //To Register a Notification we use Push in Firebase.
        RegisterTask registerTask = new RegisterTask(token);
        // RegisterTask is started with the same token, including the empty string passed from
        // setUpTokenCeinor.
        registerTask.execute();
        //Eloqua
        String url = "https://secure.p06.eloqua.com/API/rest/1.0/data/contact/"+sUser.getId();
        // Request body: the contact id, the email and a fieldValues array; each entry is a
        // FieldValue with a numeric field id and a value.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", sUser.getId());
        jsonObject.addProperty("emailAddress", sUser.getEmailAddress());
        JsonArray jsonArray = new JsonArray();
        JsonObject fieldToken = new JsonObject();
        fieldToken.addProperty("type", "FieldValue");
        fieldToken.addProperty("id", "100234");
        fieldToken.addProperty("value", token);
        JsonObject fieldPlatform = new JsonObject();
        fieldPlatform.addProperty("type", "FieldValue");
        fieldPlatform.addProperty("id", "100236");
        fieldPlatform.addProperty("value", "android");

        // The workshop is sent as favorite only while no favorite shop is set, and it is then
        // copied into the favorite shop, so later syncs skip this entry.
        if(sUser.getFavoriteShop()==null && sUser.getWorkshop()!=null){
            JsonObject favWorkshop = new JsonObject();
            favWorkshop.addProperty("type","FieldValue");
            favWorkshop.addProperty("id","100244");
            favWorkshop.addProperty("value",sUser.getWorkshop());
            jsonArray.add(favWorkshop);
            sUser.setFavoriteShop(sUser.getWorkshop());
        }
        JsonObject fieldApp= new JsonObject();
        fieldApp.addProperty("type","FieldValue");
        fieldApp.addProperty("id","100246");
        fieldApp.addProperty("value",version);
        // Array order is the optional workshop entry, then version, token and platform.
        jsonArray.add(fieldApp);
        jsonArray.add(fieldToken);
        jsonArray.add(fieldPlatform);
        jsonObject.add("fieldValues", jsonArray);

        EloquaApi.getApiClient().putUser(url, jsonObject)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        sPreference.editUser(sUser);
                        // The mirror of the guard in setUpTokenCeinor: a real token may trigger a
                        // "%20" update on the other service, while the empty token sent from there
                        // stops here.
                        if(sPreference.removeToken()&&!token.equals(""))
                            setUpTokenCeinor("%20",version);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(EuroMaster.this,getString(R.string.server_error),Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Run the token setup actions.
     */

    private void setup() throws JSONException, PackageManager.NameNotFoundException{
        // Wrapper that passes on the checked exceptions of setupActions to onCreate.
        setupActions();
    }


    /**
     * Get the total kilometers of a car
     */

    public void getKm()
    {
        // Only users with ws 0 get kilometre lookups; for each car the search is by its
        // enrollment, and each reply updates that car captured by the callback.
        for(final Car car: sCars)
        {
            if(sUser.getWs()==0){
                String url = "https://secure.p06.eloqua.com/API/rest/2.0/data/customObject/44/instances?search=Matricula1=" + car.getEnrollment();
                EloquaApi.getApiClient().getKm(url)
                        .enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // Replies that arrive after the activity starts finishing are
                                // ignored.
                                if (!isFinishing() && response.body() != null)
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body().string());
                                        // Only the first search result is used; an empty
                                        // "elements" array throws, the error is logged and the car
                                        // is left unchanged.
                                        jsonObject = jsonObject.getJSONArray("elements").getJSONObject(0);

                                        FieldExtractor fieldExtractor = EloquaFieldExtractor.fromObject(jsonObject);

                                        // The record id and two field values are read by their
                                        // field ids: 551 fills annual kilometres and 632 fills
                                        // kilometres.
                                        car.setId(jsonObject.getLong("id"));
                                        car.setAnnual_kilometers((String) fieldExtractor.getValueForId(551L));
                                        car.setKilometers((String) fieldExtractor.getValueForId(632L));

                                    } catch (Exception e) {
                                        Log.e(getClass().getName(), e.getMessage());
                                    }
                            }


                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                Log.e(getClass().getName(), t.getMessage());
                            }
                        });
            }
        }
    }

    /**
     * Get the information about the Favorite Workshop
     */

    private void getWorkshopInfo(String id)
    {
        if(id!=null){
            // The id's form picks the service: all digits, e.g. "1234", asks CeinorApi by path,
            // and anything else, e.g. "ABC12", asks the map service by custom id. Empty ids never
            // reach this, as checkFavoriteWorkshop filters them.
            if(!TextUtils.isDigitsOnly(id)){
                String url = "https://api.leadformance.com/point_of_sales/by_custom_id/" +id+".json";
                Call<ResponseBody> call = ApiMap.getApiClient().getInfoPoi(url);
                // Only this branch shows a progress dialog; it is kept in the field so both
                // callbacks can dismiss it.
                progressDialog=Utils.createDialog(this);
                if(!isFinishing())progressDialog.show();
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        if(response!=null)
                        {
                            try {
                                String result = Utils.getInstance().getStringfromResult(response);
                                if (result != null)
                                {
                                    Gson gson = new Gson();
                                    JSONObject jsonObject = new JSONObject(result);
                                    Pois.Poi workshop = gson.fromJson(jsonObject.toString(), Pois.Poi.class);

                                    // The first thumbnail, if any, becomes the workshop image
                                    // before the workshop is saved as favorite.
                                    JSONArray thumbnails = jsonObject.optJSONArray("first_thumbnails");
                                    if(thumbnails!=null && thumbnails.length()>0)
                                        workshop.setImage(thumbnails.get(0).toString());

                                    sPreference.editfavWorkshop(workshop);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        // The dialog is dismissed whether or not the body could be parsed.
                        Utils.dismissDialog(progressDialog);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.dismissDialog(progressDialog);
                    }
                });
            }else
            {
                String url = Constants.URL_CEINOR_SHOPS + "/" + id;
                CeinorApi.getApiClient().getPoi(url).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                    {
                        String resultStr =   Utils.getInstance().getStringfromResult(response);
                        try {
                            Gson gson = new Gson();
                            JSONObject controlObject = new JSONObject(resultStr);
                            // The reply wraps the single workshop in a "Datos_Establecimiento"
                            // array; element 0 gives both the workshop and its image, and ws 1
                            // marks it as coming from this source.
                            Pois.Poi workshop = gson.fromJson(controlObject.getJSONArray("Datos_Establecimiento").getJSONObject(0).toString(), Pois.Poi.class);
                            JSONArray jsonArray = controlObject.getJSONArray("Datos_Establecimiento");
                            String image = jsonArray.getJSONObject(0).getString("ImagenEstablecimiento");
                            workshop.setWs(1);
                            workshop.setImage(image);
                            sPreference.editfavWorkshop(workshop);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A failure only logs an empty warning, and the stored favorite stays as
                        // before.
                        Log.w("","");
                    }
                });
            }

        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(getIntent()!=null)
        {
            // Notification launches deliver the notification id as an "id" extra.
            final Bundle extras = getIntent().getExtras();
            if(extras!=null && extras.containsKey("id"))
            {
                // The id is assigned in a runnable posted to the main thread, so it is set after
                // this callback returns, not at once; then it opens the next revisions as
                // onNewIntent does. The id is taken from the intent, so a later resume keeps the
                // screen shown.
                getIntent().removeExtra("id");
                new Handler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        mId=extras.getInt("id");
                        openFragment(); //Opens MyCarsFragment
                    }
                });
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent. onResume follows onNewIntent, sees the
        // same "id" and posts a second openFragment, which the NotificationReceived flag turns
        // into a no-op.
        setIntent(intent);
        final Bundle extras = intent.getExtras();
        if(extras!=null && extras.containsKey("id"))
        {
            new Handler().post(new Runnable() {
                @Override
                public void run()
                {
                    mId=extras.getInt("id");
                    openFragment(); //Opens MyCarsFragment
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //State is intentionally not saved.
    }

    /**
     * Get the content type of the car's last revision (PDF)
     */

    public void getContentType(String url, final int pos)
    {
        // This local dialog hides the field of the same name, so each call owns and dismisses its
        // own dialog.
        final ProgressDialog progressDialog = Utils.createDialog(this);
        if (!isFinishing())
            progressDialog.show();
        EloquaApi.getApiClient().getType(url)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Utils.dismissDialog(progressDialog);
                        if(response.body()!=null)
                        {
                            // Stores the reply's media type on the car at pos, e.g. pos 0 updates
                            // sCars.get(0); later code can check it before opening the document.
                            sCars.get(pos).setContentType(response.body().contentType().toString());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Utils.dismissDialog(progressDialog);
                    }
                });
    }

    /**
     * Open MyCars Fragment
     */

    private void openFragment()
    {
        //Only opened once for a received notification
        if(!NotificationReceived)
        {
            // The flag is set before the transaction so a second posted call exits at once.
            NotificationReceived = true;
            Bundle bundle = new Bundle();
            // Opens the Next Revisions view (bottom_id 3) and also passes the notification id in
            // the "id" argument.
            MyCarsFragment fragMyCars = new MyCarsFragment();
            bundle.putInt("bottom_id",3);
            bundle.putInt("id",mId);
            fragMyCars.setArguments(bundle);
            // Committed directly rather than through addFragment, so existing MyCarsFragment
            // entries are not popped and the bottom highlights are not cleared. It uses the same
            // class name tag, so a later addFragment of MyCarsFragment pops this entry.
            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.add(R.id.mainLayout, fragMyCars);
            tr.addToBackStack(MyCarsFragment.class.getName());
            tr.commit();
        }
    }

    /**
     * Hide new notification if user has seen it opening the Fragment.
     */

    public void hideNotification(){
        // Needs mNewNotification from initializeToolBar; every bottom button except Next
        // Revisions, plus Back and Home, calls it.
        if(mNewNotification.getVisibility() == View.VISIBLE)
            mNewNotification.setVisibility(View.GONE);
    }

    public void checkFavoriteWorkshop()
    {
        // The favorite shop wins over the plain workshop; null and empty values are both skipped.
        // Example: favorite "" with workshop "77" calls getWorkshopInfo("77").
        if(sUser.getFavoriteShop()!=null && !sUser.getFavoriteShop().equals("")){
            getWorkshopInfo(sUser.getFavoriteShop());
        }else if(sUser.getWorkshop()!=null && !sUser.getWorkshop().equals("")){
            getWorkshopInfo(sUser.getWorkshop());
        }
    }

    /**
     * Triggers only on a non-null "token" extra, and the extra's value is not used: setupActions
     * reads the token from FirebaseInstanceId and compares it with the user's.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("token") != null) {
                try {
                    setupActions();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
