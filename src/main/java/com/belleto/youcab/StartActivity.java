/*
 * Shows a four-page introductory pager, or goes straight to MainActivity when a stored guide
 * version says it was already seen. The background, title and description arrays are built with
 * matching lengths and handed to StartPagerAdapter. The adapter's last-page button stores the
 * version value that this activity checks.
 */
package com.belleto.youcab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class StartActivity extends BaseActivity {
    private ViewPager vfBanner;
    private CirclePageIndicator dotLayout;
    private int[] backgroundResources;
    private String[] titleResources;
    private String[] descResources;

    private void initBanner() {
        vfBanner.setAdapter(new StartPagerAdapter(this, backgroundResources, titleResources, descResources));
        dotLayout.setViewPager(vfBanner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        backgroundResources = new int[]{R.mipmap.first_page, R.mipmap.second_page, R.mipmap.third_page, R.mipmap.fourth_page};
        titleResources = new String[]{getString(R.string.start_first_page_title), getString(R.string.start_second_page_title),
                getString(R.string.start_third_page_title), getString(R.string.start_fourth_page_title)};
        // The empty descriptions on the second and fourth pages make the adapter hide their
        // description text.
        descResources = new String[]{getString(R.string.start_first_page_desc), "", getString(R.string.start_third_page_desc), ""};
        // A stored value of 1 means the guide was finished before. finish() does not return from
        // onCreate, so the pager below is still built.
        if (AppPrefs.getInstance().getShowGuidePageVersion() == 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        vfBanner = (ViewPager) findViewById(R.id.vf_banner);
        dotLayout = (CirclePageIndicator) findViewById(R.id.dot_layout);
        initBanner();
    }

}
