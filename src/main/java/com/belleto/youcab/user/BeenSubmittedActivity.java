/*
 * A static confirmation screen: it sets the title and lets both the back icon and the OK button
 * close it, with no data returned to the caller.
 */
package com.belleto.youcab.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;

/**
 * Tells the user that the verification photos were submitted and are waiting for review. Opened
 * after an accepted submit and from the personal centre while the review runs.
 */
public class BeenSubmittedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_been_submitted);
        ImageView actionBack = (ImageView) findViewById(R.id.action_back);
        TextView actionTitle = (TextView) findViewById(R.id.action_title);
        actionTitle.setText(R.string.been_submitted_title);
        Button okButton = (Button) findViewById(R.id.been_submitted_ok_btn);
        // Both controls share one listener so they behave the same; finish returns to whichever
        // screen opened this one.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        actionBack.setOnClickListener(close);
        okButton.setOnClickListener(close);
    }
}
