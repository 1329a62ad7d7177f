/*
 * Tests the app's web screens without a browser engine. load plays the engine for the URL a screen
 * last loaded: it fetches the page over HttpURLConnection with the screen's headers and calls the
 * screen's clients as a page load would, or reports a connection error when offline. failed builds
 * that error for any URL, for the main frame or for a subresource. Each test checks the first URL,
 * the failure layout after an offline load, and the success layout and title after retrying
 * online.
 */
package com.belleto.youcab;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belleto.youcab.user.AgreementActivity;
import com.belleto.youcab.user.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.solvavan.app.ui.activity.AgreeMentActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTestBase {

    /**
     * The device's part: the web view's engine runs the screen's last load. It fetches the page with the
     * load's headers from the local server and reports its title, or, with the device offline, the
     * connection error; then the page finishes. Returns the page.
     */
    private static String load(WebView view, boolean online) throws Exception {
        ShadowWebView web = shadowOf(view);
        String url = web.getLastLoadedUrl(), page = "";
        // A view without its own client gets a plain WebViewClient, so the start and finish
        // callbacks still have a receiver.
        WebViewClient client = web.getWebViewClient() != null ? web.getWebViewClient() : new WebViewClient();
        client.onPageStarted(view, url, null);
        if (online) {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            Map<String, String> headers = web.getLastAdditionalHttpHeaders();
            if (headers != null) {
                // The screen's extra headers are replayed on the connection, so a server that
                // checks Authorization sees the token the screen sent.
                headers.forEach(http::setRequestProperty);
            }
            try (InputStream in = http.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // The title is cut out with a DOTALL regex; a page without a title element passes the
            // whole page as the title. The screen must have set a WebChromeClient, since it is
            // called without a null check.
            web.getWebChromeClient().onReceivedTitle(view, page.replaceAll("(?s).*<title>(.*)</title>.*", "$1"));
            web.getWebChromeClient().onProgressChanged(view, 100);
        } else {
            // Offline, the error is reported for the main frame, as a failed page.
            failed(view, url, true);
        }
        // onPageFinished follows even after an error, so a screen must keep its failure layout
        // through this call.
        client.onPageFinished(view, url);
        return page;
    }

    /** The engine's report that the url, the page itself or a part of it, could not be loaded (the device is offline). */
    private static void failed(WebView view, String url, boolean page) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it. getUrl returns the
        // parsed URL and isForMainFrame returns the page flag. Every other boolean method returns
        // false, and everything else returns null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebPageTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl")
                        ? Uri.parse(url) : method.getReturnType() == boolean.class ? page && method.getName().equals("isForMainFrame") : null);
        // The view must have a WebViewClient, because the error is sent straight to it with a
        // connect-error code.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "net::ERR_INTERNET_DISCONNECTED"; }
        });
    }

    private static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Flips the availability of the active network info the app reads; Robolectric must report
        // an active network, or the shadowOf call has nothing to act on.
        shadowOf(connectivity.getActiveNetworkInfo()).setAvailableStatus(online);
    }

    @Test
    public void webViewLoadsTheServersPageWithTheTokenAndRetriesAfterAFailedLoad() throws Exception {
        MapTest.signedInAt("13800000001", 39.9087, 116.3975);
        // Going offline before setup makes the first load fail.
        setOnline(false);
        // Extra webView 2 selects the user-usage page, as the URL assert below shows.
        WebViewActivity guide = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("webView", 2)).setup().get();
        WebView view = guide.findViewById(R.id.web_view);
        assertEquals(server.url() + "/user_usage.html", shadowOf(view).getLastLoadedUrl());
        // The whole Authorization value is the stored token.
        assertEquals(AppPrefs.getInstance().getToken(), shadowOf(view).getLastAdditionalHttpHeaders().get("Authorization"));
        load(view, false);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.failed_layout).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.web_success_layout).getVisibility());
        assertEquals("Network error", ((TextView) guide.findViewById(R.id.failed_title)).getText().toString());

        setOnline(true);
        // Retry must reload the same URL, which load then runs again.
        guide.findViewById(R.id.btn_retry).performClick();
        assertTrue(load(view, true).contains("Reserve a car, unlock it"));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.web_success_layout).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.failed_layout).getVisibility());
        assertEquals("User guide", ((TextView) guide.findViewById(R.id.action_title)).getText().toString());
    }

    @Test
    public void agreementLoadsTheServersPageAndRetriesAfterAFailedLoad() throws Exception {
        // This screen is built without signing in, and extra agreement 3 selects the agreement
        // page.
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, new Intent().putExtra("agreement", 3)).setup().get();
        WebView view = agreement.findViewById(R.id.web_view);
        assertEquals(server.url() + "/youcab_agreement.html", shadowOf(view).getLastLoadedUrl());
        load(view, false);
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.agreement_failed_layout).getVisibility());
        agreement.findViewById(R.id.agreement_retry_btn).performClick();
        assertTrue(load(view, true).contains("The terms of using the car-sharing service."));
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.agreement_success_layout).getVisibility());
        assertEquals(View.GONE, agreement.findViewById(R.id.agreement_failed_layout).getVisibility());
        assertEquals("Service Agreement", ((TextView) agreement.findViewById(R.id.action_title)).getText().toString());

        // A picture of the page that fails to load leaves the page shown.
        failed(view, server.url() + "/logo.png", false);
        // An error that is not for the main frame must not switch to the failure layout.
        assertEquals(View.VISIBLE, agreement.findViewById(R.id.agreement_success_layout).getVisibility());
        assertEquals(View.GONE, agreement.findViewById(R.id.agreement_failed_layout).getVisibility());
    }

    @Test
    public void solvavanAgreementLoadsItsPageFromTheServer() throws Exception {
        AgreeMentActivity agreement = Robolectric.buildActivity(AgreeMentActivity.class).setup().get();
        WebView view = agreement.findViewById(R.id.webView);
        // This screen builds its URL from rootUrl, not url, so its page sits under a different
        // base path.
        assertEquals(server.rootUrl() + "/rentsvc/jsp/common/protocol.jsp", shadowOf(view).getLastLoadedUrl());
        // The page comes over plain HTTP, so it runs no script.
        assertFalse(view.getSettings().getJavaScriptEnabled());
        assertTrue(load(view, true).contains("The terms of hourly car rental."));
        // The progress view is gone once the load reported progress 100.
        assertEquals(View.GONE, agreement.findViewById(R.id.progress).getVisibility());
    }
}
