/*
 * Builds one pager page per CarInfo and keeps a single distance string that every page shows.
 * setCarInfos and setCarDistance replace that state and call notifyDataSetChanged. Because
 * getItemPosition returns POSITION_NONE, the pager then discards each shown page and calls
 * instantiateItem again. instantiateItem inflates car_info_layout and fills it from application
 * string resources. The mileage and price figures are picked out with main_color spans. The
 * inflated page view is itself the key object returned to the pager, which is what
 * isViewFromObject and destroyItem rely on.
 */
package com.belleto.youcab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belleto.youcab.api.model.CarInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CarInfoPageAdapter extends PagerAdapter{
    private ArrayList<CarInfo> carInfos;
    /**
     * Shared by all pages rather than stored per car, so one call to setCarDistance changes the
     * distance line on every page. It starts as an empty string until that call.
     */
    private String carDistance="";
    public CarInfoPageAdapter(ArrayList<CarInfo> carInfos){
        this.carInfos = carInfos;
    }
    public void setCarInfos(ArrayList<CarInfo> carInfos){
        this.carInfos = carInfos;
        // The new list only reaches pages already on screen because getItemPosition forces each
        // page to be rebuilt.
        notifyDataSetChanged();
    }

    public void setCarDistance(String carDistance) {
        this.carDistance = carDistance;
        notifyDataSetChanged();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the inflated view itself as
        // the page key.
        return view == object;
    }
    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem is never asked for a position
        // before a list is set.
        return (carInfos == null) ? 0 : carInfos.size();
    }
    @Override
    public int getItemPosition(Object object) {
        // Declaring every page position unknown makes the pager destroy and re-instantiate all
        // pages on each notifyDataSetChanged. This is how a new list or distance shows up on
        // existing pages.
        return POSITION_NONE;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because the key object is always the view that instantiateItem added to
        // the container.
        container.removeView((View) object);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        CarInfo info = carInfos.get(position);
        // The layout is inflated without a parent. It is attached explicitly by container.addView
        // before being returned.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.car_info_layout, null);
        SimpleDraweeView carPic = (SimpleDraweeView) view.findViewById(R.id.car_pic);
        TextView carXkm = (TextView) view.findViewById(R.id.car_xkm);
        TextView carPrice = (TextView) view.findViewById(R.id.car_price);
        TextView carModel = (TextView) view.findViewById(R.id.car_model);
        TextView carPlate = (TextView) view.findViewById(R.id.car_plate);
        TextView carDistance = (TextView) view.findViewById(R.id.car_distance);
        TextView carAddress = (TextView) view.findViewById(R.id.car_address);
        carPic.setImageURI(info.getCarImageUrl());
        carXkm.setText(getXkmText(info.getRemainingMileage()));
        carPrice.setText(getPriceText(info));
        carModel.setText(YoucabApplication.getApp().getString(R.string.main_car_info_model, info.getBrand(), info.getModel(), info.getSeats()));
        carPlate.setText(YoucabApplication.getApp().getString(R.string.main_car_info_plate, info.getPlateNumber()));
        carDistance.setText(YoucabApplication.getApp().getString(R.string.main_car_info_distance, this.carDistance));
        carAddress.setText(info.getAddress());
        container.addView(view);
        return view;
    }

    /**
     * The first occurrence of the mileage value inside the formatted sentence is recolored and
     * enlarged 1.3 times. For example, with a sentence formatted as "Remaining 120 km" and xkm
     * "120", start is 10 and end is 13, so only "120" is styled.
     */
    private CharSequence getXkmText(String xkm) {
        Context context = YoucabApplication.getApp();
        String fullText = context.getString(R.string.main_car_info_xkm, xkm);
        SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
        int start = fullText.indexOf(xkm);
        int end = start + xkm.length();

        // When the value is not found, indexOf gives -1 and no span is added, so the sentence is
        // returned unstyled.
        if(start >=0 && end >=0){
            spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.3f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    private CharSequence getPriceText(CarInfo info) {
        // This placeholder is returned only when info is null. For any car, the styled builder
        // replaces it.
        CharSequence text = "unknow";
        if(info != null){
            Context context = YoucabApplication.getApp();
            String startPrice = context.getString(R.string.main_car_info_currency, info.getPerKm());
            String perMinute = context.getString(R.string.main_car_info_currency, info.getPerMin());
            String fullText = context.getString(R.string.main_car_info_price, startPrice, perMinute);
            SpannableStringBuilder spannable = new SpannableStringBuilder(fullText);
            text = spannable;
            // Each price is located inside the combined text by its first occurrence, the
            // per-minute price after the start price. The spans are applied to the builder
            // already held in text.
            int start = fullText.indexOf(startPrice);
            int end = start + startPrice.length();

            if(start >=0 && end >=0){
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)),
                        start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The search starts at end so that equal strings still land on separate spans. For
            // example, if both formatted prices read "1.5", the start price takes the first
            // occurrence and the per-minute price takes the second.
            int perMinuteStart = fullText.indexOf(perMinute, end);
            int perMinuteEnd = perMinuteStart + perMinute.length();

            if(perMinuteStart >=0 && perMinuteEnd >=0){
                spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main_color)),
                        perMinuteStart, perMinuteEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
