/*
 * Supplies one inflated page per background image for the intro ViewPager, taking the title and
 * description at the same index. The title and description arrays must therefore be at least as
 * long as the background array. Only the last page shows a start button, which records guide
 * version 1 and opens MainActivity.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class StartPagerAdapter extends PagerAdapter {
    private int[] backgroundResources;
    private String[] titleResources;
    private String[] descResources;
    private Activity context;

    public StartPagerAdapter(Activity context, int[] backgroundResources, String[] titleResources, String[] descResources) {
        this.context = context;
        this.backgroundResources = backgroundResources;
        this.titleResources = titleResources;
        this.descResources = descResources;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return backgroundResources.length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed and recreate it when the
        // data set changes.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so comparing identities is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, then added to the container just before returning.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.page_adapter, null);
        TextView titleView = (TextView) view.findViewById(R.id.page_title);
        TextView descView = (TextView) view.findViewById(R.id.page_desc);
        ImageView backgroundView = (ImageView) view.findViewById(R.id.background);
        Button startButton = (Button) view.findViewById(R.id.btn_start);
        // Empty or null descriptions hide the view so it takes no space on the page.
        if (TextUtils.isEmpty(descResources[position])) {
            descView.setVisibility(View.GONE);
        } else {
            descView.setVisibility(View.VISIBLE);
        }
        // Example: with four backgrounds, only position 3 shows the start button.
        if (position == backgroundResources.length - 1) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
        }
        backgroundView.setImageResource(backgroundResources[position]);
        titleView.setText(titleResources[position]);
        descView.setText(descResources[position]);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 1 makes StartActivity skip the guide next time, and finishing the host
                // keeps it off the back stack.
                AppPrefs.getInstance().setShowGuidePageVersion(1);
                context.startActivity(new Intent(context, MainActivity.class));
                context.finish();
            }
        });
        container.addView(view); // 返回前需先把页面加入ViewPager
        return view;
    }
}
