/*
 * Builds one pager page per element of the given list. Each page is inflated from
 * advert_page_adapter and shows the image from the element's c() value. When the element's e()
 * value is non-empty, a tap logs and reports an event carrying its a() value, then opens
 * WebViewActivity with e() as webViewUrl. Pages are added to and removed from the container
 * directly. getItemPosition makes every page rebuild when the data set changes.
 */
package com.belleto.youcab;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belleto.youcab.a.a.b;
import com.belleto.youcab.user.WebViewActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvertPagerAdapter extends PagerAdapter {

    private Activity activity;

    /**
     * Kept by reference, not copied, and getCount reads its size on each call.
     */
    private ArrayList<b> advertInfos;

    public AdvertPagerAdapter(Activity activity, ArrayList<b> advertInfos) {
        this.activity = activity;
        this.advertInfos = advertInfos;
    }

    @Override
    public int getCount() {
        return advertInfos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final b advertInfo = advertInfos.get(position);

        // Inflated with a null parent, so the page is attached only by the addView below.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.advert_page_adapter, null);

        SimpleDraweeView advertPageView =
                (SimpleDraweeView) view.findViewById(R.id.advert_page_view);

        advertPageView.setImageURI(advertInfos.get(position).c());

        final String advertEventUrl = advertInfo.e();

        // Pages whose e() value is null or empty get no listener, so a tap on them does nothing.
        if (!TextUtils.isEmpty(advertEventUrl)) {

            advertPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Logger.logError("MainPage_PopUp_AD", "AD_Click ---- " + advertInfo.a());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("AD_Click", "" + advertInfo.a());
                    com.umeng.analytics.b.onEvent(activity, "MainPage_PopUp_AD", map);

                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("webView", 7);
                    intent.putExtra("webViewUrl", advertEventUrl);
                    activity.startActivity(intent);
                }
            });
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view instantiateItem returned, which is the key object isViewFromObject
        // compares by identity.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no page keeps its place, so notifyDataSetChanged
        // destroys and rebuilds all pages.
        return PagerAdapter.POSITION_NONE;
    }


}
