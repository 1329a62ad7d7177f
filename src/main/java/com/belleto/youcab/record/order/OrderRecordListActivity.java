/*
 * Lists the user's orders; OrderRecordManager holds the records and this screen keeps only their
 * count. loadPage registers this screen as listener and resets the manager on the first load, or
 * asks for more otherwise. The manager answers through onQueryOrderRecordSuccess or
 * onQueryOrderRecordFail, which update the count and the base class's views. The adapter reads
 * each row from the manager by position, so the count must not exceed what the manager holds.
 */
package com.belleto.youcab.record.order;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleto.youcab.R;
import com.belleto.youcab.api.model.Order;
import com.belleto.youcab.record.RecordListActivity;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

/**
 * The user's trips, one row each, paged through OrderRecordManager. "Load more" asks for the next
 * page while the manager reports more.
 */
public class OrderRecordListActivity extends RecordListActivity implements OrderRecordListener {

    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * Number of records the manager holds since the reset; the rows read them by position.
     */
    private int recordCount = 0;

    @Override
    protected int getTitleRes() {
        return R.string.personal_center_order_record;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void loadPage() {
        showWaitingDialog();
        // A count of zero means nothing has loaded yet, so a retry after a failed first page goes
        // through reset again, while a failure on a later page retries with loadMore.
        if (recordCount == 0) {
            // The listener is registered only on the first load, before reset asks for records.
            OrderRecordManager.getInstance().setListener(this);
            OrderRecordManager.getInstance().reset();
        } else {
            OrderRecordManager.getInstance().loadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with setListener and reset in loadPage; the manager is released whenever this
        // screen is destroyed.
        OrderRecordManager.getInstance().release();
    }

    @Override
    public void onQueryOrderRecordSuccess(int pageNum, ArrayList<Order> infos, boolean hasMore) {
        dismissWaitingDialog();
        // The count grows by each page's size; pages of 10 then 4 give 14 rows, and the adapter
        // reads positions 0 to 13 from the manager.
        recordCount += infos.size();
        showRecords(hasMore);
    }

    @Override
    public void onQueryOrderRecordFail(int pageNum, String errorCode) {
        dismissWaitingDialog();
        // recordCount is unchanged, so the next loadPage takes the same branch as the one that
        // failed.
        showFailed(errorCode);
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows follow recordCount, not the manager, so new records appear only after the
            // success callback adds them and showRecords notifies the list.
            return recordCount;
        }

        @Override
        public Object getItem(int position) {
            return OrderRecordManager.getInstance().getRecord(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one otherwise;
            // every field is set below, so nothing from the old row remains.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.record_list_item, parent, false);
            }
            Order order = OrderRecordManager.getInstance().getRecord(position);
            ((TextView) convertView.findViewById(R.id.record_title)).setText(
                    order.getBrand() + " " + order.getModel() + " " + order.getPlateNumber());
            ((TextView) convertView.findViewById(R.id.record_detail)).setText(
                    CommonUtils.formatDuration(OrderRecordListActivity.this, order.getCostTime()));
            ((TextView) convertView.findViewById(R.id.record_time)).setText(CommonUtils.formatFullDateTime(order.getBeginTime()));
            ((TextView) convertView.findViewById(R.id.record_amount)).setText(getString(R.string.trade_item_pay,
                    CommonUtils.formatDoubleNoZero(order.getPrice())));
            return convertView;
        }
    }
}
