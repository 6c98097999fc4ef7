/*
 * Shows the page given by the "url" argument in a WebView with JavaScript enabled, with a progress
 * bar that hides once a page finishes loading. A notice row appears above embedded document viewer
 * links when the "type" argument is absent or contains "text". The WebViewClient answers
 * certificate errors with a dialog and HTTP authentication with credentials taken from string
 * resources. onResume sets the activity title from the "title" argument each time the fragment
 * comes to the front.
 */
package com.belledex.euromaster.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belledex.euromaster.R;
import com.belledex.euromaster.activities.EuroMaster;
import com.belledex.euromaster.utils.FontManager;

public class WebViewFragment extends Fragment {


    private String mUrl;
    private WebView mWeb;
    private EuroMaster mEuroMaster;
    private LinearLayout mHeader;
    public ProgressBar mProgressBar;
    private String mTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);


        // nodatalayout holds the notice row; this method only ever makes it visible and never
        // hides it.
        mHeader = (LinearLayout) view.findViewById(R.id.nodatalayout);
        TextView txtNodata = (TextView) view.findViewById(R.id.text);
        FontManager.getInstance(getActivity()).setTextFont(txtNodata, FontManager.FONT_STYLES.Neo_Sans_Pro_MEDIUM);

        mUrl = getArguments().getString("url");
        mTitle = getArguments().getString("title");
        mEuroMaster = (EuroMaster) getActivity();

        //comprovem si ha de mostra l'advertencia de descarrega
        if (isAdded() && mUrl != null && mUrl.contains("https://drive.google.com/viewerng/viewer?embedded=true&url=")) {

            // A missing type counts as text, so the notice appears unless a type is given that
            // lacks "text".
            if (getArguments().getString("type") == null || getArguments().getString("type").contains("text")) {
                mHeader.setVisibility(View.VISIBLE);
            }
        }

        if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://"))
            mUrl = "http://" + mUrl;

        mWeb = (WebView) view.findViewById(R.id.webview);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        mProgressBar.setVisibility(View.VISIBLE);

        WebSettings webSettings = mWeb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWeb.loadUrl(mUrl);

        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // The bar is shown only once, before the first load, so it stays hidden for later
                // navigation inside the view.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message = getString(R.string.ssl_error);

                // Only the primary error picks the message: codes other than these four keep the
                // generic ssl_error text, and the continue text is appended in every case.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = getString(R.string.ssl_not_valid);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = getString(R.string.ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = getString(R.string.ssl_idmismatch);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = getString(R.string.ssl_untrasted);
                        break;
                }
                message += getString(R.string.ssl_continue);

                builder.setTitle(getString(R.string.ssl_error));
                builder.setMessage(message);
                // A page with a bad certificate is not loaded, whichever button is tapped.
                builder.setPositiveButton(getString(R.string.ssl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();


            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view,
                                                  HttpAuthHandler handler, String host, String realm) {

                // The credentials go only to the requested host, and only over https.
                if (!isRequestedHost(host) || !mUrl.startsWith("https://")) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm);
                    return;
                }
                // getResources needs the fragment attached to its activity, hence the isAdded
                // check.
                if (isAdded()) {
                    handler.proceed(getResources().getString(R.string.username), getResources().getString(R.string.pass));
                }
            }
        });

        return view;
    }

    /**
     * Compares the host of mUrl with the challenge host ignoring case, e.g. "Example.COM" matches
     * "example.com". A null on either side, or a URL with no host, gives false.
     */
    private boolean isRequestedHost(String host) {
        String expected = mUrl != null ? Uri.parse(mUrl).getHost() : null;
        return host != null && expected != null && expected.equalsIgnoreCase(host);
    }

    @Override
    public void onResume() {

        // No null check is needed here, because mEuroMaster is set in onCreateView, which runs
        // before the first onResume.
        mEuroMaster.setTitle(mTitle);
        EuroMaster.sEdit.setVisibility(View.GONE);
        EuroMaster.sClose.setVisibility(View.GONE);
        EuroMaster.sShowMenu.setVisibility(View.VISIBLE);
        mEuroMaster.enableSwipe(true);

        super.onResume();
    }
}
