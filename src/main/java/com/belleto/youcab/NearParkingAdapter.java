/*
 * Backs the nearby-parking list. Each row shows a ParkingInfo's name, address and formatted
 * distance. Rows reuse recycled views, with their TextViews cached in a ViewHolder stored as the
 * view tag.
 */
package com.belleto.youcab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleto.youcab.api.model.ParkingInfo;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

public class NearParkingAdapter extends BaseAdapter {

    /**
     * The empty list is always replaced by the constructor argument. A null argument therefore
     * leaves the field null, which getCount reports as zero rows.
     */
    private ArrayList<ParkingInfo> parkingInfos = new ArrayList<>();
    public NearParkingAdapter(ArrayList<ParkingInfo> parkingInfos) {
        this.parkingInfos = parkingInfos;
    }

    @Override
    public int getCount() {
        return (parkingInfos == null) ? 0 : parkingInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return parkingInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when the list has no recycled view to hand back. The holder
        // tag lets later calls skip the findViewById lookups.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_info, null);
            holder.title = (TextView) convertView.findViewById(R.id.parking_title);
            holder.address = (TextView) convertView.findViewById(R.id.parking_address);
            holder.distance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ParkingInfo info = parkingInfos.get(position);
        holder.title.setText(info.getName());
        holder.address.setText(info.getAddress());
        // The raw distance is turned into display text by CommonUtils.formatDistance.
        holder.distance.setText(CommonUtils.formatDistance(info.getDistance()));
        return convertView;
    }

    static class ViewHolder{
        public TextView title;
        public TextView address;
        public TextView distance;
    }
}
