/*
 * Opens a web page chosen by the int extra "webView". Values 1 to 3 load fixed pages under
 * ServerConfig's API base URL, 4 and 6 load the URL passed in the "webViewUrl" extra, and 5 loads
 * the questionnaire URL held by CarControlManager. Each case also sets a matching title before
 * setUrl receives the address. Any other value, including a missing extra read as -1, finishes the
 * screen.
 */
package com.belleto.youcab.user;

import android.content.Intent;
import android.os.Bundle;

import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.WebBaseActivity;
import com.belleto.youcab.callback.CarControlManager;

public class WebViewActivity extends WebBaseActivity {

    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int webViewNumber = intent.getIntExtra("webView",-1);
        switch (webViewNumber){
            case 1:
                // The base from ServerConfig.getApiUrl() is joined directly to a path starting
                // with a slash, so the base must not end in a slash or the address gets a double
                // slash.
                mUrl = ServerConfig.getApiUrl()+"/user_recharge_agreement.html";
                setTitle(getString(R.string.user_recharge_agreement_title));
                break;
            case 2:
                mUrl = ServerConfig.getApiUrl()+"/user_usage.html";
                setTitle(getString(R.string.user_usage_agreement_title));
                break;
            case 3:
                mUrl = ServerConfig.getApiUrl()+"/youcab_agreement.html";
                setTitle(getString(R.string.agreement_title));
                break;
            case 4:
                mUrl = intent.getStringExtra("webViewUrl");
                setTitle(getString(R.string.evaluate_examine_title));
                break;
            case 5:
                // Shows the questionnaire URL held by CarControlManager. It is cleared
                // when the screen closes.
                mUrl = CarControlManager.getInstance().getQuestionnaireUrl();
                setTitle(getString(R.string.evaluate_examine_title));
                break;
            case 6:
                mUrl = intent.getStringExtra("webViewUrl");
                setTitle(getString(R.string.returning_deposit_title));
                break;
            default:
                finish();
                break;
        }
        setUrl(mUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the questionnaire URL when the screen closes, whichever page was shown; a screen
        // recreated after a configuration change still reads it.
        if (isFinishing()) {
            CarControlManager.getInstance().setQuestionnaireUrl("");
        }
    }
}
