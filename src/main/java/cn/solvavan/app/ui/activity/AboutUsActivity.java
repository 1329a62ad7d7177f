/*
 * Shows the activity_about_us layout when created, with no bindings, listeners or saved state of
 * its own.
 */
package cn.solvavan.app.ui.activity;

import android.os.Bundle;

import com.belleto.youcab.BaseActivity;

import com.belleto.youcab.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
