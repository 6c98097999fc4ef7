/*
 * Shows the revision entries of one car from EuroMaster.sCars in an expandable list, with the car
 * chosen by the "position" argument. initializeView builds one Revision for each icon and title
 * resource pair, using a blank value where the car has no data, and shows a notice header if any
 * value is blank. checkNotifications then uses the notification positions stored in preferences:
 * it marks them in the adapter, expands the last one, and empties the store so each one is handled
 * once. A group-expand listener keeps only one group open at a time.
 */
package com.belledex.euromaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belledex.euromaster.Firebase.MyFirebaseMessagingService;
import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.adapters.RevisionAdapter;
import com.belledex.euromaster.model.Revision;
import com.belledex.euromaster.utils.FontManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NextRevisionFragment extends Fragment {

    private EuroMaster mEuroMaster;
    /**
     * Parallel resource arrays read by the same index; titles must have at least as many entries
     * as icons.
     */
    private List<String> mTitles, mIcons;

    private ExpandableListView mListView;
    private RevisionAdapter mAdapter;
    private ArrayList<Revision> mList;
    /**
     * Index into EuroMaster.sCars for the car being shown.
     */
    private int mPosition;
    /**
     * Position of the open group, or -1 when no group has been recorded.
     */
    private int lastExpandedPosition = -1;
    private LinearLayout mHeader;
    /**
     * Set to true once any revision value is missing, which makes the notice header visible.
     */
    private Boolean mEmptyFields = false;

    private int mId = 0;
    private int mLoginType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_revision, container, false);
        mEuroMaster = (EuroMaster) getActivity();
        // Arguments must be set; a missing key reads as 0.
        mPosition = getArguments().getInt("position");
        mId = getArguments().getInt("id");
        mLoginType = getArguments().getInt("login_type");
        initializeView(rootView);
        rootView.setClickable(true);
        mEuroMaster.hideBottomBar(false);
        return rootView;
    }

    private void initializeView(View view) {
        mList = new ArrayList<>();
        mIcons = Arrays.asList(getResources().getStringArray(R.array.next_revision_icons));
        mTitles = Arrays.asList(getResources().getStringArray(R.array.next_revision_items));
        mHeader = (LinearLayout) view.findViewById(R.id.nodatalayout);
        FontManager.getInstance(getActivity()).setTextFont((TextView)view.findViewById(R.id.text), FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);
        for (int i = 0; i < mIcons.size(); i++) {
            if (mEuroMaster != null) {

                // Turns the icon name into a drawable id; getIdentifier gives 0 when no such
                // drawable exists.
                int icon = mEuroMaster.getResources().getIdentifier(mIcons.get(i), "drawable", getActivity().getPackageName());
                // A value is used only when the car list, the car and the entry exist and the
                // entry is not empty; an entry of "" gives a blank revision and sets mEmptyFields.
                if (EuroMaster.sCars != null && EuroMaster.sCars.get(mPosition) != null && EuroMaster.sCars.get(mPosition).getRevisionList().get(i) != null && !EuroMaster.sCars.get(mPosition).getRevisionList().get(i).equals(""))
                    mList.add(new Revision(mTitles.get(i), EuroMaster.sCars.get(mPosition).getRevisionList().get(i), icon));
                else {
                    mList.add(new Revision(mTitles.get(i), "", icon));
                    mEmptyFields = true;
                }
            }
            // These steps run on every pass, so the adapter set on the last pass holds the full
            // list.
            mListView = (ExpandableListView) view.findViewById(R.id.listview);
            if (mEmptyFields) mHeader.setVisibility(View.VISIBLE);
            mAdapter = new RevisionAdapter(mEuroMaster, mList, mLoginType);
            mListView.setAdapter(mAdapter);
        }
        // Must run after the adapter exists, because it marks items on mAdapter.
        checkNotifications();


        // Keep only one group expanded at a time
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // For example, with group 2 open, expanding group 5 collapses 2 and records 5.
                if (lastExpandedPosition != -1
                        && groupPosition != lastExpandedPosition) {
                    mListView.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

    }

    private void checkNotifications() {

        // A message for no item skips the stored notifications and only refreshes the activity's
        // notification state.
        if (mId == MyFirebaseMessagingService.NO_ITEM) {
            mEuroMaster.checkNotifications(true);
        } else {
            // The stored values are list positions; the last one is expanded, and the store is
            // cleared afterwards.
            List<Integer> notifications = EuroMaster.sPreference.getNotifications(mEuroMaster);
            if (notifications != null && notifications.size() > 0) {
                mEuroMaster.NotificationReceived = false;
                mEuroMaster.checkNotifications(false);
                // The adapter receives every stored position, not only the one that is expanded.
                mAdapter.setmSelectedItem(notifications);
                mAdapter.notifyDataSetChanged();
                updateView(notifications.get(notifications.size() - 1));
                EuroMaster.sPreference.setNotifications(new ArrayList<Integer>());
            }
        }
    }

    private void updateView(int selectedPosition) {

        // If no view is found for the position, the group is left collapsed.
        View v = getViewByPosition(selectedPosition, mListView);
        if (v == null)
            return;
        mListView.expandGroup(selectedPosition);
        // Expanded before the listener is set, so it is recorded here to be collapsed later.
        lastExpandedPosition = selectedPosition;
    }

    @Override
    public void onResume() {
        mEuroMaster.hideLogo(false);
        // Unlike the workshop screen, swiping stays enabled here.
        mEuroMaster.enableSwipe(true);
        mEuroMaster.sEdit.setVisibility(View.GONE);
        mEuroMaster.sClose.setVisibility(View.GONE);
        mEuroMaster.sShowMenu.setVisibility(View.VISIBLE);
        mEuroMaster.setBottomBarLayout(false, false, true, false, false);
        mEuroMaster.setTitle(getResources().getString(R.string.btn3));
        super.onResume();
    }

    /**
     * Returns the on-screen child when the position is visible, and otherwise a new row built by
     * the adapter. For example, with the first visible position at 3 and 4 children, the last is
     * 6: pos 5 maps to child 2, and pos 8 gets a new view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onPause() {
        // Leaves the bottom bar in the same state that onCreateView set.
        mEuroMaster.hideBottomBar(false);
        super.onPause();
    }
}
