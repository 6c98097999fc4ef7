/*
 * Signs a user in by looking up the typed DNI, enrollment and email against two backends,
 * CeinorApi and EloquaApi, in parallel, and keeps one resulting User with its Car. Both lookups
 * start from onClick, or from onCreate when Preferences already holds a user with a DNI. Each
 * lookup enters dispatchGroup once and leaves it when its chain of requests ends. The block given
 * to dispatchGroup.notify then reads the ceinorUser and eloquaUser fields to pick a winner. The
 * Ceinor chain is two requests, user then car; the Eloqua chain lists contacts and sends one car
 * request per contact, and those answers share mFound and mNumberofusers. The chosen user is saved
 * to Preferences and EuroMaster opens; otherwise an error toast shows.
 */
package com.belledex.euromaster.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.WebService.CeinorApi;
import com.belledex.euromaster.WebService.EloquaApi;
import com.belledex.euromaster.model.Car;
import com.belledex.euromaster.model.User;
import com.belledex.euromaster.utils.Constants;
import com.belledex.euromaster.utils.DispatchGroup;
import com.belledex.euromaster.utils.EloquaFieldExtractor;
import com.belledex.euromaster.utils.FontManager;
import com.belledex.euromaster.utils.Preferences;
import com.belledex.euromaster.utils.Utils;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mDNI, mEmail, mEnrollement;
    private TextView mTitle, mDNIText, mEmailText, mEnrollementText;
    private ImageView mClose;
    /**
     * Counts the car answers in the current Eloqua lookup, plus the contacts skipped for lack of
     * an id. logInEloqua resets it to zero, and getCar compares it with the contact total to
     * decide when to leave dispatchGroup.
     */
    private int mNumberofusers = 0;
    private Button mLogIn;
    /**
     * Turns true when a car record matches the typed enrollment, and is reset by logInEloqua. Once
     * it is true, later getCar answers skip parsing and do not leave the group again.
     */
    private Boolean mFound = false;
    private Car ceinorCar, eloquaCar;
    /**
     * Results of the two lookups, read only by the notify block; each failure path of a lookup
     * sets its own field to null.
     */
    private User ceinorUser, eloquaUser;
    Toolbar mToolbar;
    private Preferences mPreferences;
    /**
     * Joins the two lookups: callCeinorUsersWs and logInEloqua each call enter once, and the ends
     * of their request chains call leave.
     */
    private DispatchGroup dispatchGroup;
    private CheckBox privacyCheckbox;
    private TextView mPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            // Updates the security provider through Google Play services before any HTTPS request
            // goes out; if that fails, the error is only printed and sign-in still proceeds.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        mPreferences = new Preferences(this);
        dispatchGroup = new DispatchGroup();
        // Selection step for both lookups. It reads ceinorUser and eloquaUser, so it relies on
        // both chains having left the group before it runs.
        dispatchGroup.notify(() -> {
            User user = null;

            if (ceinorUser != null && eloquaUser != null) {
                // The flag is set whenever both lookups returned a user, whichever one is kept
                // afterwards, and even if neither ends up chosen.
                mPreferences.setRemoveToken(true);

                if (ceinorUser.getCar() != null && ceinorUser.getCar().getLastRevisionDate() != null &&
                        eloquaUser.getCar() != null && eloquaUser.getCar().getLastRevisionDate() != null
                        && !eloquaUser.getCar().getLastRevisionDate().equals("")
                        && !ceinorUser.getCar().getLastRevisionDate().equals("")) {
                    /* Both have valid values */
                    try {
                        // The user whose own revision date contains the later date wins. A
                        // ParseException from either date leaves user null, which ends in the
                        // error toast below.
                        String latestDate = Utils.getInstance().getLatestDate(ceinorUser.getCar().getLastRevisionDate(), eloquaUser.getCar().getLastRevisionDate());
                        if (ceinorUser.getCar().getLastRevisionDate().contains(latestDate)) {
                            user = ceinorUser;
                        } else {
                            user = eloquaUser;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else if (ceinorUser.getCar() != null &&
                        ceinorUser.getCar().getLastRevisionDate() != null &&
                        !ceinorUser.getCar().getLastRevisionDate().equals("")) {
                    user = ceinorUser;
                } else if (eloquaUser.getCar() != null && eloquaUser.getCar().getLastRevisionDate() != null
                        && !eloquaUser.getCar().getLastRevisionDate().equals("")) {
                    user = eloquaUser;
                }
            } else {
                // At most one lookup returned a user; it is kept only if it carries a car, with
                // Ceinor checked first.
                if (ceinorUser != null && ceinorUser.getCar() != null) {
                    user = ceinorUser;
                } else if (eloquaUser != null && eloquaUser.getCar() != null) {
                    user = eloquaUser;
                }
            }

            if (user != null) {
                // Storing the chosen user, car included, lets the next onCreate fill the form and
                // run both lookups again without a click.
                mPreferences.editUser(user);
                startActivity();
            } else {
                Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }
        });

        initializeView();

        /*If there is a preference for log in */
        if (mPreferences.getUser(this).getDNI() != null) {

            // The form is filled before the lookups start, because callCeinorUsersWs and getCar
            // read the email, DNI and enrollment from these fields rather than from their
            // arguments.
            User user = mPreferences.getUser(this);
            mEmail.setText(user.getEmailAddress());
            mDNI.setText(user.getDNI());
            mEnrollement.setText(user.getEnrollement());
            privacyCheckbox.setChecked(true);
            /* We launch ws Ceinor */
            callCeinorUsersWs(user.getEnrollement(), user.getDNI());

            logInEloqua(user.getDNI(), user.getEnrollement(), user.getEmailAddress());
        }
    }

    /**
     * Binds the views and makes this activity the click listener for close, login and the privacy
     * link. It then applies fonts and installs the toolbar as the action bar with its built-in
     * title hidden, so only mTitle shows. onCreate relies on it running before the stored user is
     * written into the fields.
     */
    private void initializeView() {
        //Toolbar
        mToolbar = findViewById(R.id.tool_bar);
        mTitle = findViewById(R.id.title);
        mClose = findViewById(R.id.close);

        //Iniciar Session Fields
        mDNIText = findViewById(R.id.dni);
        mDNI = findViewById(R.id.editdni);
        mLogIn = findViewById(R.id.login);
        mEmail = findViewById(R.id.editemail);
        mEmailText = findViewById(R.id.email);
        mEnrollement = findViewById(R.id.editmatricul);
        mEnrollementText = findViewById(R.id.matricula);

        privacyCheckbox = findViewById(R.id.privacyCheckbox);
        mPrivacy = findViewById(R.id.privacy);
        mPrivacy.setOnClickListener(this);

        //Listeners
        mClose.setOnClickListener(this);
        mLogIn.setOnClickListener(this);

        //FontsManager
        FontManager.getInstance(this).setTextFont(mTitle, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        FontManager.getInstance(this).setTextFont(mDNI, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mDNIText, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mEmailText, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mEmail, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mEnrollementText, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mEnrollement, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        FontManager.getInstance(this).setTextFont(mLogIn, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);

        //Titles
        mTitle.setText(getResources().getString(R.string.login));
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        mToolbar.bringToFront();

    }

    @Override
    public void onClick(View v) {
        if (v == mClose) {
            close();
        } else if (v == mLogIn) {
            if (!mEmail.getText().toString().equals("") &&
                    !mDNI.getText().toString().equals("") &&
                    !mEnrollement.getText().toString().equals("")) {
                if (Utils.isValidEmail(mEmail.getText().toString()))
                    if (privacyCheckbox.isChecked()) {
                        final String dni = mDNI.getText().toString();
                        final String matricula = mEnrollement.getText().toString();
                        final String email = mEmail.getText().toString();

                        callCeinorUsersWs(matricula, dni);

                        logInEloqua(dni, matricula, email);
                    } else
                        Toast.makeText(this, getString(R.string.privacy_warning), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(this, getString(R.string.login_error), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.login_error_2), Toast.LENGTH_LONG).show();
            }
        } else if (v == mPrivacy) {
            try {
                // A failure to open the privacy URL, for example when no app can view it, is only
                // printed.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_pricacy)));
                startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overloads Activity.startActivity with no arguments. The finish call removes the login
     * screen, so Back from EuroMaster does not return to it.
     */
    private void startActivity() {
        Utils.getInstance().hideKeyboard(this, mDNI);
        Intent intent = new Intent(this, EuroMaster.class);
        startActivity(intent);
        finish();
    }

    private void close() {
        finish();
    }

    /**
     * Fetches the car records for one Eloqua user and keeps the first record whose enrollment
     * matches the field, ignoring case. total is the number of contacts that logInEloqua found.
     * The group is left once: on the first match, or on the last answer when none matched.
     */
    private void getCar(final User user, final int total) {
        // The car query URL is built from three string resources placed around the contact id and
        // the enrollment of the user passed in.
        String url = getString(R.string.url_coche_1) + user.getId() + getString(R.string.url_coche_2) + user.getEnrollement() + getString(R.string.url_coche_3);
        EloquaApi.getApiClient().getCars(url).enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The counter is shared by every pending car request and is reset in logInEloqua.
                boolean left = mFound;
                mNumberofusers++;
                if (!mFound) {
                    //Creation of String to parse
                    StringBuilder responseBuilder = new StringBuilder();
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                        try {
                            String line;

                            while ((line = reader.readLine()) != null) {
                                responseBuilder.append(line);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // After a read error, the partial or empty text is still parsed. The resulting
                    // JSONException still reaches the leave check below, so this answer counts as
                    // one without a match.
                    String responseData = responseBuilder.toString();
                    try {
                        JSONArray elements = new JSONObject(responseData).getJSONArray(getString(R.string.elements));
                        String enrollment_1 = "";
                        for (int i = 0; i < elements.length(); i++) {
                            Car car = new Car();
                            // Each record's fieldValues is an array of id/value entries. Most ids
                            // map straight to a Car setter; paired ids are held in the date_*
                            // locals and merged after the loop.
                            JSONArray fieldValues = new JSONObject(responseData).getJSONArray(getString(R.string.elements)).getJSONObject(i).getJSONArray("fieldValues");
                            // Paired dates start at Long.MAX_VALUE so that Math.min below picks
                            // whichever of the pair is present. For example, if 641 is absent and
                            // 281 holds 1500, the tire date becomes getDate(1500).
                            long date_alignement_1 = Long.MAX_VALUE, date_tires_1 = Long.MAX_VALUE, date_tires_2 = Long.MAX_VALUE, date_brakes_1 = Long.MAX_VALUE, date_alignement_2 = Long.MAX_VALUE, date_brakes_2 = Long.MAX_VALUE;
                            for (int j = 0; j < fieldValues.length(); j++) {
                                JSONObject field = fieldValues.getJSONObject(j);
                                // Fields with an empty or absent value or id are skipped.
                                if (field.optString("value") != null && !field.optString("value").equals("") && field.optString("id") != null && !field.optString("id").equals("")) {
                                    int id = field.getInt("id");
                                    switch (id) {
                                        case 586: //Date last revision
                                            car.setLastRevisionDate(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 598: // Alineación
                                            date_alignement_1 = field.getLong("value");
                                            Log.w("date_alignement_1", "" + date_alignement_1);
                                            break;
                                        case 599: //Purga
                                            car.setBrakeFluid(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 590: //Model
                                            car.setModel(field.getString("value"));
                                            break;
                                        case 591: //Branch
                                            String branch = field.getString("value");
                                            // Only the first space-separated word is kept, so
                                            // "North Branch" gives "North". It is written onto
                                            // user even when this record's enrollment does not
                                            // match.
                                            String[] partsBranch = branch.split(" ");
                                            user.setWorkshop(partsBranch[0]);
                                            break;
                                        case 594: // Luces
                                            car.setLights(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 281: //Neumáticos trasero
                                            date_tires_2 = field.getLong("value");
                                            break;
                                        case 290://Frenos delantero
                                            date_brakes_1 = field.getLong("value");
                                            break;
                                        case 603: //Amortiguadores
                                            car.setChamberOfShockAbsorbers(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 589: // Brand
                                            car.setBrand(field.getString("value"));
                                            break;
                                        case 600: //Batteries
                                            car.setBatteries(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 604://Oil change
                                            car.setOilChange(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 283: // Alineamiento
                                            date_alignement_2 = field.getLong("value");
                                            Log.w("date_alignement_2", "" + date_alignement_2);
                                            break;
                                        case 587: //Enrollment
                                            if (field.getString("value") != null) {
                                                enrollment_1 = field.getString("value");
                                                car.setEnrollment(enrollment_1);
                                            }
                                            break;
                                        case 595: //Official Review
                                            car.setOfficialReview(Utils.getInstance().getDate(field.getLong("value")));
                                            break;
                                        case 641: //Tires
                                            date_tires_1 = field.getLong("value");
                                            break;
                                        case 642: //BrakesPads
                                            date_brakes_2 = field.getLong("value");
                                            break;
                                    }
                                }
                            }
                            /*Searching through the user's array */
                            if (enrollment_1.toLowerCase().equals(mEnrollement.getText().toString().toLowerCase())) {
                                // The contact object itself becomes eloquaUser, with the form's
                                // email, DNI and enrollment copied onto it.
                                eloquaUser = user;
                                eloquaUser.setEmailAddress(mEmail.getText().toString());
                                eloquaUser.setEnrollement(enrollment_1);
                                eloquaUser.setDNI(mDNI.getText().toString());
                                // If both dates of a pair were absent, getDate receives
                                // Long.MAX_VALUE.
                                car.setBrakePads(Utils.getInstance().getDate(Math.min(date_brakes_2, date_brakes_1)));
                                car.setTire(Utils.getInstance().getDate(Math.min(date_tires_1, date_tires_2)));
                                car.setAlignment(Utils.getInstance().getDate(Math.min(date_alignement_1, date_alignement_2)));
                                eloquaUser.setCar(car);
                                mFound = true;
                            }
                        }
                    } catch (JSONException e) {
                        eloquaCar = null;
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        eloquaCar = null;
                        e.printStackTrace();
                    }
                }
                // left is true when an earlier answer had already matched, so only one answer
                // leaves the group. For example, with total 3 and a match in the first answer, the
                // other two answers neither parse nor leave.
                if (!left && (mFound || mNumberofusers == total)) {
                    dispatchGroup.leave();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mNumberofusers++;
                // A failed car request counts as an answer without a match.
                if (!mFound && mNumberofusers == total) {
                    eloquaUser = null;
                    dispatchGroup.leave();
                }
                // The toast shows on every failed car request, even when another record has
                // already matched.
                Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Scans a contact's fieldValues for the entry whose id is the string 100244 and returns its
     * value. It returns null when no entry has that id. It also returns null when the JSON has no
     * fieldValues, or when an entry before the match has no id, since getString throws and the
     * catch handles it.
     */
    public String getFavoriteShop(String responseData) {
        try {
            JSONArray fieldValues = new JSONObject(responseData).getJSONArray("fieldValues");
            for (int j = 0; j < fieldValues.length(); j++) {
                JSONObject field = fieldValues.getJSONObject(j);
                if (field.getString("id").equals("100244")) {
                    if (field.getString("value") != null) {
                        return field.getString("value");
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    /**
     * Enters the group once for the whole Ceinor chain. On success, getCarCeinor does the leave,
     * so this method leaves only on its own failures.
     */
    public void callCeinorUsersWs(final String matricula, final String dni) {
        dispatchGroup.enter();
        CeinorApi.getApiClient().getUser(Constants.URL_CEINOR_USER, matricula, dni).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responsedata = Utils.getInstance().getStringfromResult(response);

                try {
                    JSONObject json = new JSONObject(responsedata);
                    Gson gson = new Gson();
                    // Only the first entry of Datos_Usuario is used. A missing or empty array, or
                    // bad JSON, lands in the catch, which nulls ceinorUser and leaves.
                    JSONObject userObject = json.getJSONArray("Datos_Usuario").getJSONObject(0);
                    ceinorUser = gson.fromJson(userObject.toString(), User.class);

                    ceinorUser.setDNI(dni);
                    ceinorUser.setEnrollement(matricula);
                    // The email comes from the form field when the answer arrives, not from an
                    // argument.
                    ceinorUser.setEmailAddress(mEmail.getText().toString()); // Insert email 

                    ceinorUser.setWs(1);


                    // getCarCeinor reads ceinorUser for model and brand, so it must run only after
                    // ceinorUser has been set here.
                    getCarCeinor(dni, matricula);

                } catch (Exception e) {
                    ceinorUser = null;
                    dispatchGroup.leave();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ceinorUser = null;
                dispatchGroup.leave();
            }
        });
    }

    private void getCarCeinor(final String dni, final String matricula) {
        CeinorApi.getApiClient().getCar(Constants.URL_CEINOR_MASTERCHECK, matricula, dni).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String responsedata = Utils.getInstance().getStringfromResult(response);
                try {
                    JSONObject json = new JSONObject(responsedata);

                    Gson gson = new Gson();
                    JSONObject carObject = json.getJSONArray("MasterCheck").getJSONObject(0);
                    Car car = gson.fromJson(carObject.toString(), Car.class);
                    // The tire and brake-pad dates each merge their front and back values through
                    // getMinDate before the car is stored.
                    car.setTire(Utils.getInstance().getMinDate(car.getTire(), car.getTireBack()));
                    car.setBrakePads(Utils.getInstance().getMinDate(car.getBrakePads(), car.getBrakePadsBack()));
                    car.setModel(ceinorUser.getModel());
                    car.setBrand(ceinorUser.getMarca());

                    // Kilometre strings are reformatted with Spanish (Colombia) digit grouping, so
                    // "15000" becomes "15.000". A non-integer value throws NumberFormatException,
                    // and the catch below then discards the whole Ceinor user.
                    NumberFormat df = NumberFormat.getInstance(new Locale("es", "CO"));
                    if (car.getAnnual_kilometers() != null) {
                        car.setAnnual_kilometers(df.format(Integer.parseInt(car.getAnnual_kilometers())));
                    }
                    if (car.getKilometers() != null) {
                        car.setKilometers(df.format(Integer.parseInt(car.getKilometers())));
                    }

                    ceinorUser.setCar(car);
                    // Normal end of the Ceinor chain; the notify block can run only after this
                    // leave.
                    dispatchGroup.leave();
                } catch (Exception e) {
                    ceinorUser = null;
                    dispatchGroup.leave();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ceinorUser = null;
                dispatchGroup.leave();
            }
        });
    }

    /**
     * Enters the group once for the contact search and clears mFound from any earlier attempt. The
     * group is left here when the search fails or yields no contact that can be asked; otherwise
     * getCar leaves it.
     */
    private void logInEloqua(final String dni, final String matricula, final String email) {
        dispatchGroup.enter();
        mFound = false;

        // The search URL places the email and the DNI between three string resources.
        String urlUsers = Constants.USER + getString(R.string.login_url_1)
                + getString(R.string.login_url_2) + email
                + getString(R.string.login_url_3) + dni;

        EloquaApi.getApiClient().getUsers(urlUsers).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                StringBuilder responseBuilder = new StringBuilder();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                    try {
                        String line;

                        while ((line = reader.readLine()) != null) {
                            responseBuilder.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String responseData = responseBuilder.toString();
                try {
                    JSONArray elements = new JSONObject(responseData).getJSONArray(getString(R.string.elements));
                    // Counts the contacts answered, or not asked for want of an id; the answers
                    // come on this thread after this loop.
                    mNumberofusers = 0;
                    if (elements.length() > 0) {
                        for (int i = 0; i < elements.length(); i++) {
                            Gson gson = new Gson();
                            JSONObject userJson = elements.getJSONObject(i);
                            // The contact id is the value of the field with id 100313, read
                            // through EloquaFieldExtractor.
                            String id = (String) EloquaFieldExtractor.fromObject(userJson).getValueForId(100313L);
                            /* We set data from elements(i) to pojo user */
                            User user = gson.fromJson(userJson.toString(), User.class);
                            user.setId(id);
                            user.setDNI(dni);
                            user.setEnrollement(matricula);
                            // Contacts without an id send no car request.
                            if ((user != null) && (user.getId() != null) && (!user.getId().equals(""))) {
                                String fav = getFavoriteShop(userJson.toString());
                                user.setFavoriteShop(fav);
                                // total is the full contact count, skipped contacts included,
                                // which is why each skip also increments mNumberofusers.
                                getCar(user, elements.length());
                            } else {
                                mNumberofusers++;
                            }
                        }
                    }
                    // Leaves at once when there is no contact, or none could be asked.
                    if (mNumberofusers == elements.length()) {
                        // For example, with two contacts that both lack an id, the counter reaches
                        // 2, which equals the contact count, so the group is left here and getCar
                        // never runs.
                        dispatchGroup.leave();
                    }
                } catch (JSONException e) {
                    // Bad search JSON, including an empty body after a read error, ends the Eloqua
                    // side with no user.
                    eloquaUser = null;
                    dispatchGroup.leave();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                eloquaUser = null;
                // A network failure ends the Eloqua side with no user and shows a server error.
                dispatchGroup.leave();
                Toast.makeText(LoginActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
