/*
 * Shows one of three agreement pages in a WebView, picked by an integer "agreement" extra on the
 * launching intent, with a title to match. onCreate chooses the URL and title and wires the
 * buttons, initWebView starts each load, and the inner client switches the progress bar and the
 * success and failure layouts. The loadError flag links them: onReceivedError sets it when the
 * page itself fails, and onPageFinished reads it to choose which layout stays shown.
 */
package com.belleto.youcab.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;

public class AgreementActivity extends BaseActivity {
    private WebView mWebView;
    private String mUrl;
    private ImageView actionBack;
    private TextView actionTitle;
    private LinearLayout agreementSuccessLayout, agreementFailedLayout;
    /**
     * Set only for main-frame errors and read once the page finishes; initWebView resets it to
     * false so a retry starts clean.
     */
    private boolean loadError = false;
    private ProgressBar loadingProgressbar;
    private Button agreementRetryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        actionBack = findViewById(R.id.action_back);
        actionTitle = findViewById(R.id.action_title);
        agreementSuccessLayout = findViewById(R.id.agreement_success_layout);
        loadingProgressbar = findViewById(R.id.loading_progressbar);
        mWebView = findViewById(R.id.web_view);
        agreementFailedLayout = findViewById(R.id.agreement_failed_layout);
        agreementRetryBtn = findViewById(R.id.agreement_retry_btn);
        // getIntExtra yields -1 when the extra is absent, which falls to the default branch and
        // calls finish(). For example, agreement=2 builds ServerConfig.getApiUrl() plus
        // "/user_usage.html" and shows the usage title.
        switch (getIntent().getIntExtra("agreement", -1)) {
            case 1:
                mUrl = ServerConfig.getApiUrl() + "/user_recharge_agreement.html";
                actionTitle.setText(R.string.user_recharge_agreement_title);
                break;
            case 2:
                mUrl = ServerConfig.getApiUrl() + "/user_usage.html";
                actionTitle.setText(R.string.user_usage_agreement_title);
                break;
            case 3:
                mUrl = ServerConfig.getApiUrl() + "/youcab_agreement.html";
                actionTitle.setText(R.string.agreement_title);
                break;
            default:
                finish();
                break;
        }
        initWebView();
        // Feeds the 0–100 load progress into the bar; showing and hiding the bar is left to
        // MyWebViewClient.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                loadingProgressbar.setProgress(newProgress);
            }
        });
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back through pages opened inside the WebView first, so after following a
                // link the back button returns to the agreement page instead of closing the
                // screen.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        agreementRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads through initWebView, which clears loadError first, so a load that now
                // works ends with the success layout visible.
                initWebView();
            }
        });
    }
    private void initWebView(){
        loadError = false;
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mUrl);
        // Each call installs a fresh MyWebViewClient instance.
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loadingProgressbar.setVisibility(View.GONE);
            // onPageFinished also runs after a failed load, so the flag rather than this callback
            // decides which layout to show.
            if (!loadError) {
                agreementSuccessLayout.setVisibility(View.VISIBLE);
                agreementFailedLayout.setVisibility(View.GONE);
            } else {
                agreementFailedLayout.setVisibility(View.VISIBLE);
                agreementSuccessLayout.setVisibility(View.GONE);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            loadingProgressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only the page itself failing counts; a failed image or script leaves it shown.
            if (request.isForMainFrame()) {
                loadError = true;
                agreementSuccessLayout.setVisibility(View.GONE);
                agreementFailedLayout.setVisibility(View.VISIBLE);
            }
        }

        // Keep navigation inside this WebView
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to handle the URL itself, because the load has
            // already been started on this same view.
            view.loadUrl(url);
            return true;
        }

    }
}
