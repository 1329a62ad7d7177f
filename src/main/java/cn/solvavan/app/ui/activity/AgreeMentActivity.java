/*
 * Shows the service agreement page in a WebView with JavaScript turned off, while a ProgressBar
 * follows page loading through a custom chrome client.
 */
package cn.solvavan.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belleto.youcab.BaseActivity;

import com.belleto.youcab.R;

/**
 * Description: 服务协议
 */
public class AgreeMentActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.progress)
    ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        ButterKnife.bind(this);
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url != null && url.startsWith("http://")) {
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // The server base comes from the solvavan.server.url system property, falling back to a
        // built-in default address when the property is unset, and the protocol page path is
        // appended to it.
        webView.loadUrl(System.getProperty("solvavan.server.url", "http://203.0.113.10:8002") + "/rentsvc/jsp/common/protocol.jsp");

    }

    /**
     * A non-static inner class, so it can reach the bound progress field; it is installed after
     * ButterKnife.bind, since before that call progress would still be null.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value shows it again if hidden and sets its
            // position, so a reload brings the bar back.
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            } else {
                if (progress.getVisibility() == View.GONE)
                    progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }

    }
}
