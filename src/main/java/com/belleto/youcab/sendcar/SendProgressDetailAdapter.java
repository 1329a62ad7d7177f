/*
 * Shows an order's progress steps as a vertical timeline, one row per g entry in list order. The
 * first row is highlighted with a yellow dot and dark text and has no line above it. Every other
 * row gets a grey dot and grey text, and the last row has no line below, so the line segments join
 * the dots without running past the ends. setData swaps the list and redraws.
 */
package com.belleto.youcab.sendcar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleto.youcab.R;
import com.belleto.youcab.util.h;

import java.util.ArrayList;

public class SendProgressDetailAdapter extends BaseAdapter {
    private ArrayList<g> sendOrderScheduleInfos;

    public SendProgressDetailAdapter(ArrayList<g> sendOrderScheduleInfoses) {
        this.sendOrderScheduleInfos = sendOrderScheduleInfoses;
    }

    @Override
    public int getCount() {
        return sendOrderScheduleInfos == null ? 0 : sendOrderScheduleInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return sendOrderScheduleInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so each row's
        // styling starts from the layout's defaults.
        View progressDetailItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_progress_item, null);
        TextView recentMessage = (TextView) progressDetailItemView.findViewById(R.id.recent_message);
        TextView recentTime = (TextView) progressDetailItemView.findViewById(R.id.recent_time);
        TextView recentTimeText = (TextView) progressDetailItemView.findViewById(R.id.recent_time_text);
        View topLine = progressDetailItemView.findViewById(R.id.top_line);
        View middleCircle = progressDetailItemView.findViewById(R.id.middle_circle);
        View bottomLine = progressDetailItemView.findViewById(R.id.bottom_line);

        if (position == 0) {
            topLine.setVisibility(View.GONE);
            middleCircle.setBackgroundResource(R.drawable.yellow_point);
            recentTime.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_black_color));
            recentTimeText.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_black_color));
            recentMessage.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_black_color));
        } else {
            topLine.setVisibility(View.VISIBLE);
            recentTime.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_grey_color));
            recentTimeText.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_grey_color));
            middleCircle.setBackgroundResource(R.drawable.grey_point);
            recentMessage.setTextColor(progressDetailItemView.getContext().getResources().getColor(R.color.auxiliary_grey_color));
        }

        // The size check leaves the texts at their layout defaults for any position past the end
        // of the list.
        if (sendOrderScheduleInfos != null && sendOrderScheduleInfos.size() > position) {
            g sendOrderScheduleInfo = sendOrderScheduleInfos.get(position);
            recentMessage.setText(sendOrderScheduleInfo.b());
            // Both time views are filled from the same a() value through two different h methods.
            recentTime.setText(h.h(sendOrderScheduleInfo.a()));
            recentTimeText.setText(h.i(sendOrderScheduleInfo.a()));
        }

        // With three entries, rows 0 and 1 show a bottom line and row 2 does not; with one entry,
        // row 0 is both first and last, so it has neither line.
        if (position == getCount() - 1) {
            bottomLine.setVisibility(View.GONE);
        } else {
            bottomLine.setVisibility(View.VISIBLE);
        }
        return progressDetailItemView;
    }

    /**
     * The adapter keeps the passed list itself, so later changes to that list show after the next
     * notifyDataSetChanged.
     */
    public void setData(ArrayList<g> sendOrderScheduleInfoses) {
        sendOrderScheduleInfos = sendOrderScheduleInfoses;
        notifyDataSetChanged();
    }
}
