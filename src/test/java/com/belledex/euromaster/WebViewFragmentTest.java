/*
 * Checks the page fragment's WebView: the URL it loads, and how its WebViewClient answers SSL
 * errors and HTTP auth requests. The tests call the client's callbacks directly, passing handlers
 * that append proceed, cancel or user:password to mHandled. The string therefore shows which
 * answers came and in which order.
 */
package com.belledex.euromaster;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.belledex.euromaster.activities.EuroMaster;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

    private Backend mBackend;
    /**
     * Each test gets its own instance, so the log starts empty; it is cleared mid-test before the
     * auth checks.
     */
    private final StringBuilder mHandled = new StringBuilder();

    @Before
    public void setUp() {
        mBackend = Screens.backend();
    }

    /** The page is loaded; an SSL error is told and refused, whatever the button; the page's own host gets the credentials. */
    @Test
    public void loadsThePageAndAnswersItsServer() {
        EuroMaster main = Screens.logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        Screens.tap(main, R.id.imageButton);
        ListView menu = main.findViewById(R.id.listViewSlidingMenu);
        // Position 1 is the shop page, whose link must be the loaded URL.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        Screens.settle();
        WebView web = main.findViewById(R.id.webview);
        assertEquals(main.getString(R.string.tienda_link), shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // An expired certificate's message is ssl_expired followed by ssl_continue.
        AlertDialog dialog = sslError(client, web, SslError.SSL_EXPIRED);
        assertEquals(main.getString(R.string.ssl_expired) + main.getString(R.string.ssl_continue),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The untrusted error is dismissed with the negative button, the expired one above with
        // the positive.
        sslError(client, web, SslError.SSL_UNTRUSTED).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        // Both buttons cancel, giving two cancel entries and no proceed.
        assertEquals("cancel cancel ", mHandled.toString());

        mHandled.setLength(0);
        // The page's own host, web.example, gets username and pass; the other host is cancelled,
        // so the log reads username:pass then cancel.
        client.onReceivedHttpAuthRequest(web, authHandler(), "web.example", "realm");
        client.onReceivedHttpAuthRequest(web, authHandler(), "other.example", "realm");
        assertEquals(main.getString(R.string.username) + ":" + main.getString(R.string.pass) + " cancel ", mHandled.toString());
    }

    /** An address without a scheme is loaded over http, where no credentials are sent. */
    @Test
    public void addsTheMissingScheme() {
        synchronized (mBackend.data()) {
            JsonObject workshop = mBackend.data().getAsJsonArray("leadformance").get(0).getAsJsonObject();
            // Gives the first workshop a url without a scheme; pidecita then opens it.
            workshop.addProperty("url", "web.example/talleres/T0012");
        }
        EuroMaster main = Screens.logIn("laura.garcia@example.com", "12345678Z", "1234ABC");
        // The workshop must be stored before its image is tapped.
        Screens.waitFor(() -> EuroMaster.sPreference.getPoi(main) != null);
        Screens.tap(main, R.id.imageWorkshop);
        Screens.tap(main, R.id.pidecita);
        WebView web = main.findViewById(R.id.webview);
        assertEquals("http://web.example/talleres/T0012", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, authHandler(), "web.example", "realm");
        // Over http even the page's own host is cancelled, so no credentials are sent.
        assertEquals("cancel ", mHandled.toString());
    }

    private AlertDialog sslError(WebViewClient client, WebView web, int error) {
        // The certificate's dates are the epoch; the error carries the page's current URL.
        SslCertificate certificate = new SslCertificate("web.example", "issuer", new Date(0), new Date(0));
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                mHandled.append("proceed ");
            }

            @Override
            public void cancel() {
                mHandled.append("cancel ");
            }
        }, new SslError(error, certificate, web.getUrl()));
        // Takes the latest dialog to be the one this error raised.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private HttpAuthHandler authHandler() {
        return new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                // Logs username, colon, password and a space, the form the assertions expect.
                mHandled.append(username).append(':').append(password).append(' ');
            }

            @Override
            public void cancel() {
                mHandled.append("cancel ");
            }
        };
    }
}
