/*
 * View holder for one offence row that looks up its four text views once, when the row is created,
 * so each bind can reuse them.
 */
package com.belleto.youcab.record.peccancy;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belleto.youcab.R;

class RecordViewHolder extends RecyclerView.ViewHolder {
    TextView orderId;
    TextView bookTime;
    TextView endTime;
    TextView detail;

    public RecordViewHolder(View recordView) {
        super(recordView);
        orderId = (TextView) recordView.findViewById(R.id.order_id);
        bookTime = (TextView) recordView.findViewById(R.id.book_time);
        endTime = (TextView) recordView.findViewById(R.id.end_time);
        detail = (TextView) recordView.findViewById(R.id.detail);
    }
}
