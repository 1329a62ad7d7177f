/*
 * Adapter that shows each offence record in a RecordViewHolder, filling its order id, book time,
 * end time and detail texts from the list passed to the constructor, which it keeps by reference.
 */
package com.belleto.youcab.record.peccancy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belleto.youcab.R;
import com.belleto.youcab.api.model.OffenceRecord;

import java.util.ArrayList;

public class PeccancyListAdapter extends RecyclerView.Adapter<RecordViewHolder> {

    private ArrayList<OffenceRecord> peccancyInfos;

    public PeccancyListAdapter(ArrayList<OffenceRecord> infos) {
        peccancyInfos = infos;
    }

    @Override
    public int getItemCount() {
        return peccancyInfos.size();
    }

    @Override
    public void onBindViewHolder(RecordViewHolder viewHolder, int position) {
        // Out-of-range positions and null entries are skipped, leaving whatever text the recycled
        // holder last showed.
        if(peccancyInfos != null && peccancyInfos.size() > position) {
            OffenceRecord info = peccancyInfos.get(position);
            if(info != null){
                viewHolder.orderId.setText(info.getOrderId());
                viewHolder.bookTime.setText(info.getBookTime());
                viewHolder.endTime.setText(info.getEndTime());
                viewHolder.detail.setText(info.getDetail());
            }
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates each row from peccancy_list_item without attaching it to a parent; RecyclerView
        // adds the row itself.
        View recordView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.peccancy_list_item, null);
        return new RecordViewHolder(recordView);
    }
}
