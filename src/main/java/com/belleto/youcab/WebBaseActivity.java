/*
 * Shows a web page in a WebView under a title bar and switches between a content layout and a
 * failure layout that has a retry button. Subclasses call setTitle and setUrl after
 * super.onCreate, because both use views found in initView. setUrl stores the address and calls
 * loadWebView, which clears the WebView and requests the page with the stored token as an
 * Authorization header. The loadError flag is shared state: it is set by the empty-URL path and
 * updateFailView, and read by onPageFinished and onReceivedTitle to choose between the two layouts
 * and to decide whether to keep the page title. The activity stays in YoucabApplication's activity
 * list from onCreate to onDestroy.
 */
package com.belleto.youcab;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleto.youcab.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

public class WebBaseActivity extends AppCompatActivity {
    private TextView actionTitle;
    private ImageView back;
    private WebView webView;
    private LinearLayout webSuccessLayout;
    private LinearLayout webFailedLayout;
    private TextView failedTitle;
    private TextView failedMessage;
    private Button btnRetry;
    private ProgressBar loadingProgressbar;
    private String mUrl;
    private String titleText;

    /**
     * Cleared only at the start of a load with a non-empty URL; once set, it stays set until the
     * next such load.
     */
    private boolean loadError = false;

    private void initView() {
        actionTitle = (TextView) findViewById(R.id.action_title);
        back = (ImageView) findViewById(R.id.action_back);
        webSuccessLayout = (LinearLayout) findViewById(R.id.web_success_layout);
        loadingProgressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        webView = (WebView) findViewById(R.id.web_view);
        webFailedLayout = (LinearLayout) findViewById(R.id.failed_layout);
        failedTitle = (TextView) findViewById(R.id.failed_title);
        // These network texts are the defaults, so an empty URL shows the network failure message
        // unless an earlier failure changed the texts.
        failedTitle.setText(R.string.net_failed_title);
        failedMessage = (TextView) findViewById(R.id.failed_message);
        failedMessage.setText(R.string.net_failed_desc_text);
        btnRetry = (Button) findViewById(R.id.btn_retry);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retry uses the same mUrl again, so a retry after an empty URL fails the same way.
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWebView();
            }
        });

    }

    private void initWebView(){
        // Passing true also deletes the disk cache, so every load and every retry fetches the page
        // again.
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);

        Map<String, String> extraHeaders = new HashMap<String, String>();
        // With no token stored, the header is sent with an empty value.
        extraHeaders.put("Authorization", AppPrefs.getInstance().getToken());
        webView.loadUrl(mUrl, extraHeaders);

        webView.setWebViewClient(new MyWebViewClient());
    }

    private void updateFailView(final String title, final String message) {
        // runOnUiThread runs the block at once when called on the main thread and posts it
        // otherwise, so loadError may be set only after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadError = true;
                // Puts back the title given to setTitle, replacing any page title that
                // onReceivedTitle may have shown.
                actionTitle.setText(titleText);
                failedTitle.setText(title);
                failedMessage.setText(message);
                webSuccessLayout.setVisibility(View.GONE);
                webFailedLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    protected void loadWebView() {
        // A null or empty URL skips the WebView and shows the failure layout with whatever texts
        // it last held.
        if(TextUtils.isEmpty(mUrl)) {
            loadError = true;
            webFailedLayout.setVisibility(View.VISIBLE);
            webSuccessLayout.setVisibility(View.GONE);
            return;
        }

        // Reset before loading so a failure from an earlier attempt does not mark the new one as
        // failed.
        loadError = false;
        initWebView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        YoucabApplication.addActivity(this);
        setContentView(R.layout.activity_web_base);
        initView();

    }

    @Override
    protected void onDestroy() {
        YoucabApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * Stored so updateFailView can restore this title later.
     */
    protected void setTitle(String title) {
        this.titleText = title;
        actionTitle.setText(title);
    }

    protected void setUrl(String url) {
        this.mUrl = url;
        loadWebView();
        // Installed after loading has already started; later reloads reuse this client because it
        // stays on the WebView.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingProgressbar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                // Matches the page title text. For example, "404 Not Found" shows the server
                // failure texts. "500 Error" also gets the server texts, because this check runs
                // before the "Error" check.
                if(title.contains("404") || title.contains("500")) {
                    updateFailView(getString(R.string.server_failed_title), getString(R.string.server_failed_desc_text));
                    return;
                }

                if(title.contains("Error")) {
                    updateFailView(getString(R.string.net_failed_title), getString(R.string.net_failed_desc_text));
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A page title replaces the setTitle text only if it is non-empty and no
                        // failure has been recorded.
                        if(!TextUtils.isEmpty(title) && !loadError) {
                            actionTitle.setText(title);
                        }
                    }
                });
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden on every finish, whether or not the load succeeded.
            loadingProgressbar.setVisibility(View.GONE);
            // With no error callback, a finished page still shows the failure layout if the
            // connectivity check fails at that moment.
            if(loadError || !CommonUtils.isNetworkAvailable()) {
                updateFailView(getString(R.string.net_failed_title), getString(R.string.net_failed_desc_text));
            } else {
                webSuccessLayout.setVisibility(View.VISIBLE);
                webFailedLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Connection, timeout and host lookup failures count as network problems, all else as server problems
            if(errorCode == WebViewClient.ERROR_CONNECT
                    || errorCode == WebViewClient.ERROR_TIMEOUT
                    || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                updateFailView(getString(R.string.net_failed_title), getString(R.string.net_failed_desc_text));
                return;
            }

            updateFailView(getString(R.string.server_failed_title), getString(R.string.server_failed_desc_text));
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each followed link opens in this same WebView; returning true tells the WebView not
            // to handle the navigation itself.
            view.loadUrl(url);
            return true;
        }
    }

}
