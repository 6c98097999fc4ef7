/*
 * Builds a tabbed pager with one tab per car in the shared EuroMaster.sCars list, and picks the
 * page type from the "bottom_id" argument: 1 makes PagerFragment pages, 3 makes
 * NextRevisionFragment pages, and 2 makes LastRevisionFragment pages from a car's maintenance
 * flags. onCreateView reads the mode, and initializetabs then creates the tabs, the page list and
 * the adapter, and adds a listener that re-runs onResume on the page being shown. onResume sets
 * the host activity's title, bottom bar and shared toolbar buttons for that same mode.
 * RetrieveEloquaDataTask reads text from a URL and passes it to processValues, which builds the
 * same kind of LastRevisionFragment page from its ';'-separated fields.
 */
package com.belledex.euromaster.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.adapters.ViewPagerAdapter;
import com.belledex.euromaster.model.Car;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

public class MyCarsFragment extends Fragment {
  private TabLayout mTabLayout;
  private ViewPager mPager;
  private ArrayList<String> mTitle;
  private ViewPagerAdapter mAdapter;
  private ArrayList<Fragment> mFragments;
  /**
   * Guards a one-time resume of the first page on the first scroll event; it is never reset, so a
   * view re-created for the same fragment instance does not repeat it.
   */
  private boolean mFirstTime = true;
  private ProgressDialog progressDialog;
  private EuroMaster mEuroMaster;
  private RetrieveEloquaDataTask mTask;
  private FragmentActivity mActivity;
  /**
   * Page mode from the "bottom_id" argument; only 1, 2 and 3 are handled, and any other value
   * yields no pages and leaves onResume's set-up untouched.
   */
  private int mId = 1;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Used by the background task's error toast; the cast throws ClassCastException unless the
    // host is a FragmentActivity.
    mActivity = (FragmentActivity) activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.mycars_fragment, container, false);
    mEuroMaster = (EuroMaster) getActivity();
    Bundle bundle = getArguments();
    // Arguments must be set before the view is created: a null getArguments() makes this line
    // throw, and a missing key reads as 0, which matches no mode.
    mId = bundle.getInt("bottom_id");
    mTask = new RetrieveEloquaDataTask();
    view.setClickable(true);
    initializeview(view);
    // With no cars, no tabs, pages or page listener are created, so the pager stays empty.
    if (EuroMaster.sCars != null && EuroMaster.sCars.size() > 0) {
      initializetabs();
    }

    return view;
  }

  private void initializeview(View view) {
    mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
    mPager = (ViewPager) view.findViewById(R.id.view_pager);
  }

  private void initializetabs() {
    mTabLayout.setTabTextColors(Color.WHITE, getResources().getColor(R.color.orange));
    for (int i = 0; i < EuroMaster.sCars.size(); i++) {
      mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.car) + " " + (i + 1)));
    }
    mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    setupViewPager(mPager);
    // setupWithViewPager repopulates the tabs from the adapter's page titles, which setupViewPager
    // sets to the same "car N" labels, so the tabs added in the loop above are replaced.
    mTabLayout.setupWithViewPager(mPager);

    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The first scroll callback after set-up resumes page 0 once, because ViewPager does not
        // call onPageSelected for the page it shows at first.
        if (mFirstTime && mFragments != null && mFragments.size() > 0) {
          mFirstTime = false;
          PagerFragment.sPosition = 0;
          mFragments.get(0).onResume();
        }
      }

      @Override
      public void onPageSelected(int position) {
        // Only mode 1 publishes the selected index to PagerFragment; every mode re-runs onResume
        // on the newly selected page, which needs mFragments to have an entry at each pager
        // position.
        if (mId == 1) {
          PagerFragment.sPosition = position;
        }
        mFragments.get(position).onResume();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override
  public void onResume() {
    // mEuroMaster is set in onCreateView, so a resume before any view exists skips this; mode 3
    // changes only the bottom bar and the title and leaves the shared toolbar buttons as they
    // were.
    if (mEuroMaster != null) {
      switch (mId) {
        case 1:
          mEuroMaster.setBottomBarLayout(true, false, false, false, false);
          EuroMaster.sEdit.setVisibility(View.VISIBLE);
          EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
          EuroMaster.sClose.setVisibility(View.GONE);
          mEuroMaster.enableSwipe(true);
          mEuroMaster.setTitle(getString(R.string.btn1));
          break;
        case 2:
          mEuroMaster.setBottomBarLayout(false, true, false, false, false);
          EuroMaster.sEdit.setVisibility(View.GONE);
          EuroMaster.sClose.setVisibility(View.GONE);
          EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
          mEuroMaster.setTitle(getString(R.string.btn2));
          break;
        case 3:
          mEuroMaster.setBottomBarLayout(false, false, true, false, false);
          mEuroMaster.setTitle(getString(R.string.btn3));
          break;
      }
    }
    super.onResume();
  }

  private void setupViewPager(ViewPager viewPager) {
    mFragments = new ArrayList<Fragment>();
    mTitle = new ArrayList<String>();
    // Stays null in mode 2, so the check below adds nothing in that mode and its pages come from
    // modifyView instead.
    Fragment fragment = null;
    // Each page gets its own Bundle, so its "position" is its own car's index.
    for (int i = 0; i < EuroMaster.sCars.size(); i++) {
      Bundle bundle = new Bundle();
      bundle.putInt("position", i);
      bundle.putInt("login_type", EuroMaster.sUser.getWs());
      switch (mId) {
        case 1:
          fragment = new PagerFragment();
          break;
        case 2:
          if (EuroMaster.sCars.get(i).getEnrollment() != null) {
            getContentType("http://carcheck.example/api/API_pdf_vars.php?matricula="
                + EuroMaster.sCars.get(i).getEnrollment());
          }
          break;
        case 3:
          // Mode 3 forwards this fragment's own "id" argument to each page; a missing key reads as
          // 0.
          bundle.putInt("id", getArguments().getInt("id"));
          fragment = new NextRevisionFragment();
          break;
      }

      if (fragment != null) {
        fragment.setArguments(bundle);
        mFragments.add(fragment);
      }

      mTitle.add(getString(R.string.car) + " " + (i + 1));
    }
    // In mode 2, modifyView has already appended the LastRevisionFragment pages to mFragments
    // during the loop, before the adapter is built from that list.
    mAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTitle, mFragments);
    viewPager.setAdapter(mAdapter);
  }

  // The url is not fetched; the first car's stored values are used instead.
  public void getContentType(final String url) {
    Car car = EuroMaster.sCars.get(0);
    processCarValues(car);
  }

  public void processValues(String string) {
    // String.split drops trailing empty pieces and the loop skips the first piece, so "x;1;0;;"
    // gives ["1","0"], and a text with no ';' gives an empty array.
    String[] values = string.split(";");
    ArrayList<String> carValues = new ArrayList<String>();
    if (values.length > 1) {
      for (int i = 1; i < values.length; i++) {
        carValues.add(values[i]);
      }
    }

    modifyView(carValues.toArray(new String[carValues.size()]));
  }

  private void modifyView(String[] values) {
    Bundle bundle = new Bundle();
    // Each page built here reads position 0 and gets the values as its "values" argument; it is
    // appended to mFragments, so that list must already exist.
    bundle.putInt("position", 0);
    bundle.putStringArray("values", values);
    Fragment fragment = new LastRevisionFragment();
    fragment.setArguments(bundle);
    mFragments.add(fragment);
  }

  private void processCarValues(Car car) {
    // Ten slots: 0 to 8 are filled and slot 9 stays null. Slots 0 and 3 combine several flags, and
    // the others copy the car's string as it is, null included.
    String[] values = new String[10];
    if (car.getmNeumaticosDel() != null && car.getmNeumaticosTras() != null) {
      // Flag 0 is "1" when either value parses to 1 or when either is missing, and "0" otherwise;
      // for example, "0" and "1" give "1", and "0" and "0" give "0". A non-numeric value makes
      // parseInt throw NumberFormatException.
      if (Integer.parseInt(car.getmNeumaticosDel()) == 1 ||
          Integer.parseInt(car.getmNeumaticosTras()) == 1) {
        values[0] = "1";
      } else {
        values[0] = "0";
      }

    } else {
      values[0] = "1";
    }
    values[1] = car.getmAlineacion();
    values[2] = car.getmAceite();
    if (car.getmPastillasDel() != null && car.getmPastillasTras() != null &&
        car.getDiscosDel() != null && car.getDiscosTras() != null) {
      // The same rule over four values: any missing value or any value equal to 1 gives "1".
      if (Integer.parseInt(car.getmPastillasDel()) == 1 ||
          Integer.parseInt(car.getmPastillasTras()) == 1 ||
          Integer.parseInt(car.getDiscosDel()) == 1 ||
          Integer.parseInt(car.getDiscosTras()) == 1) {
        values[3] = "1";
      } else {
        values[3] = "0";
      }
    } else {
      values[3] = "1";
    }
    values[4] = car.getmLiquidoFrenos();
    values[5] = car.getmEscobillas();
    values[6] = car.getmBateria();
    values[7] = car.getmAmortiguadores();
    values[8] = car.getmLuces();
    modifyView(values);
  }

  private AlertDialog.Builder buildDialog(final Context c, String title,
                                          String message, String positive,
                                          final String url) {
    AlertDialog.Builder builder = new AlertDialog.Builder(c);
    builder.setTitle(title);
    builder.setMessage(message);
    // The builder is returned without being shown, so the caller must call show(); getContentType
    // runs on the main thread after the tap dismisses the dialog.
    builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        getContentType(url);
      }
    });
    return builder;
  }

  class RetrieveEloquaDataTask extends AsyncTask<String, Void, String> {

    /**
     * Runs off the main thread; any failure, including a malformed URL or a read error, is logged
     * and becomes a null result.
     */
    protected String doInBackground(String... urls) {
      BufferedReader bufferedReader = null;
      try {
        URL url = new URL(urls[0]);
        String res = "";
        String line;

        bufferedReader = new BufferedReader(new InputStreamReader(url.openStream()));
        // Every line is kept, joined without separators.
        while ((line = bufferedReader.readLine()) != null) {
          res += line;
        }
        return res;
      } catch (Exception e) {
        Log.e(getClass().getName(), e.getMessage());
      } finally {
        // Closing in finally releases the stream on both the success and the failure path; a
        // failure to close is only logged.
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
          }
        }
      }
      return null;
    }

    protected void onPostExecute(String result) {
      if (result != null) {
        processValues(result);
      } else {
        // The task can finish after the fragment is detached; the isAdded check stops getString,
        // which needs an attached fragment, from being called in that case.
        if (isAdded() && mActivity != null) {
          Toast.makeText(mActivity, getString(R.string.server_error), Toast.LENGTH_LONG).show();
        }
      }
    }
  }
}
