/*
 * Shows one of three information screens, chosen by the "title" argument. The text, image, button
 * label and target link for each screen all come from string and drawable resources. onCreateView
 * wires the views and fonts first and then fills them, because filling reads the title and the
 * views stored in the first step. Tapping the button opens a WebViewFragment on the chosen link
 * with the same title, and onResume restores the toolbar each time the screen comes to the front.
 */
package com.belledex.euromaster.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.FontManager;

public class ShopFragment extends Fragment implements View.OnClickListener {

    /**
     * Only the third text row changes font from screen to screen; the first two get fixed fonts in
     * initializeview.
     */
    private TextView mText_1, mText_2, mText_3;
    /**
     * Both mEuroMaster and mActivity hold the host activity cast to EuroMaster; onResume uses the
     * first and onClick the second, each behind a null check.
     */
    private EuroMaster mEuroMaster;
    private ImageView mImageView;
    private EuroMaster mActivity;
    private Button mWeb;
    /**
     * mUrl is set only by loadData and is the link the button passes on.
     */
    private String mUrl, mTitle;
    private LinearLayout mLinearLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);

        mActivity = (EuroMaster) getActivity();
        initializeview(view);
        loadData();
        // A clickable root consumes taps on empty areas instead of letting them reach views drawn
        // beneath it.
        view.setClickable(true);

        return view;
    }

    private void initializeview(View view) {

        mEuroMaster = (EuroMaster) getActivity();
        mText_1 = (TextView) view.findViewById(R.id.text_1);
        mText_2 = (TextView) view.findViewById(R.id.text_2);
        mText_3 = (TextView) view.findViewById(R.id.text_3);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.shopslayout);
        mWeb = (Button) view.findViewById(R.id.gototheweb);
        mWeb.setOnClickListener(this);
        // The caller must supply a "title" string: loadData calls equals on it, so a missing title
        // throws there.
        mTitle = getArguments().getString("title");


        FontManager.getInstance(getActivity()).setTextFont(mWeb, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        FontManager.getInstance(getActivity()).setTextFont(mText_1, FontManager.FONT_STYLES.Neo_Sans_Pro_LIGHT);
        FontManager.getInstance(getActivity()).setTextFont(mText_2, FontManager.FONT_STYLES.Neo_Sans_Pro_BOLD);


    }

    // Canviem les dades del fragment segons el titol rebut per arguments.
    private void loadData() {

        // Titles are matched exactly against localized string resources, so any other title, even
        // one differing only in case, falls through to the last branch.
        if (mTitle.equals(getActivity().getString(R.string.name_2))) {
            mUrl = getString(R.string.tienda_link);
            mText_1.setText(getActivity().getString(R.string.tienda_text_1));
            mText_2.setText(getActivity().getString(R.string.tienda_text_2));
            mText_3.setText(getActivity().getString(R.string.tienda_text_3));
            mImageView.setImageResource(R.drawable.tienda_img);
            // Only this screen shows the shops layout; the other two set it to GONE so it takes no
            // space.
            mLinearLayout.setVisibility(View.VISIBLE);
            mWeb.setText(getActivity().getString(R.string.tienda_button));
            FontManager.getInstance(getActivity()).setTextFont(mText_3, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);
        } else if (mTitle.equals(getActivity().getString(R.string.name_3))) {
            mUrl = getString(R.string.pide_link);
            mImageView.setImageResource(R.drawable.presupuesto_img_big);
            mLinearLayout.setVisibility(View.GONE);
            mText_1.setText(getActivity().getString(R.string.pide_text_1));
            mText_2.setText(getActivity().getString(R.string.pide_text_2));
            mText_3.setText(getActivity().getString(R.string.pide_text_3));
            mWeb.setText(getActivity().getString(R.string.pide_button));
            FontManager.getInstance(getActivity()).setTextFont(mText_3, FontManager.FONT_STYLES.Neo_Sans_Pro_LIGHT);

        } else {
            mUrl = getString(R.string.cita_link);
            mImageView.setImageResource(R.drawable.cita_img_big);
            mLinearLayout.setVisibility(View.GONE);
            mText_1.setText(getActivity().getString(R.string.cita_text_1));
            mText_2.setText(getActivity().getString(R.string.cita_text_2));
            mText_3.setText(getActivity().getString(R.string.cita_text_3));
            mWeb.setText(getActivity().getString(R.string.cita_button));
            FontManager.getInstance(getActivity()).setTextFont(mText_3, FontManager.FONT_STYLES.Neo_Sans_Pro_REGULAR);

        }
    }

    @Override
    public void onResume() {
        // Running on every resume restores the title and toolbar buttons after the user comes back
        // from the web page opened by onClick.
        if (mEuroMaster != null) {
            mEuroMaster.setTitle(mTitle);
            EuroMaster.sEdit.setVisibility(View.GONE);
            EuroMaster.sClose.setVisibility(View.GONE);
            EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
            mEuroMaster.enableSwipe(true);
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {

        // Only the web button is wired to this listener; the title goes along so the web page
        // keeps the same heading.
        if (v == mWeb) {

            if (mActivity != null) {
                Fragment fragment = new WebViewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url", mUrl);
                bundle.putString("title", mTitle);
                fragment.setArguments(bundle);
                mActivity.addFragment(fragment);
            }
        }
    }
}
