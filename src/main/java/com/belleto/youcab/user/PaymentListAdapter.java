/*
 * Backs the recharge-amount list with a single-selection model: each row shows a formatted amount,
 * an optional description and a selected or unselected icon, depending on whether its position
 * equals selectPosition. The activity changes the selection with setSelectPosition plus
 * notifyDataSetChanged, and reads the chosen Payment through getRechargeInfo.
 */
package com.belleto.youcab.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleto.youcab.R;
import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.Payment;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

/**
 * 充值选项adapter
 */
public class PaymentListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Payment> payments;
    /**
     * Starts at 0, so the first item is selected on creation. getRechargeInfo indexes payments
     * with it, so it must lie in 0..size-1; an empty list has no valid position.
     */
    private int selectPosition = 0;

    public PaymentListAdapter(Context context, ArrayList<Payment> payments) {
        this.context = context;
        this.payments = payments;
    }

    @Override
    public int getCount() {
        return payments.size();
    }

    @Override
    public Object getItem(int position) {
        return payments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    public Payment getRechargeInfo() {
        return payments.get(selectPosition);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and have their child views looked up; recycled rows reuse the
        // ViewHolder stored in the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_payment_list, null);
            viewHolder = new ViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_payment_selected_icon);
            viewHolder.moneyText = (TextView) convertView.findViewById(R.id.item_payment_text);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.item_payment_desc);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon is set in both branches because a recycled row still carries its previous icon.
        if (position == selectPosition) {
            viewHolder.iconView.setImageResource(R.mipmap.finished_icon);
        } else {
            viewHolder.iconView.setImageResource(R.mipmap.unstart_icon);
        }
        viewHolder.moneyText.setText(context.getString(R.string.payment_list_item_money_text, CommonUtils.formatFloatNoZero(payments.get(position).getMoney())));
        String desc = payments.get(position).getDesc();
        Logger.logError("jsmith", "desc ==>" + desc);
        viewHolder.descText.setText(desc);
        // Visibility is set in both branches so a recycled row that had a description hides it
        // when the new desc is null or empty.
        if (!TextUtils.isEmpty(desc)) {
            viewHolder.descText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.descText.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView moneyText;
        TextView descText;
    }
}
