package com.belleto.youcab.record.order;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.Order;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

/**
 * The user's trips, one row each, paged through OrderRecordManager. "Load more" asks for the next
 * page while the manager reports more.
 */
public class OrderRecordListActivity extends BaseActivity implements OrderRecordListener {

    private ListView recordList;
    private View loadMore;
    private View failedLayout;
    private TextView failedTitle;
    private TextView failedMessage;
    private View emptyLayout;

    private final OrderAdapter adapter = new OrderAdapter();
    /**
     * Number of records the manager holds since the reset; the rows read them by position.
     */
    private int recordCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_list);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.action_title)).setText(R.string.personal_center_order_record);
        recordList = (ListView) findViewById(R.id.record_list);
        recordList.setAdapter(adapter);
        failedLayout = findViewById(R.id.failed_layout);
        failedTitle = (TextView) findViewById(R.id.failed_title);
        failedMessage = (TextView) findViewById(R.id.failed_message);
        emptyLayout = findViewById(R.id.empty_layout);
        loadMore = findViewById(R.id.load_more);
        View.OnClickListener load = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitingDialog();
                OrderRecordManager.getInstance().loadMore();
            }
        };
        loadMore.setOnClickListener(load);
        findViewById(R.id.btn_retry).setOnClickListener(load);

        showWaitingDialog();
        OrderRecordManager.getInstance().setListener(this);
        OrderRecordManager.getInstance().reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OrderRecordManager.getInstance().release();
    }

    @Override
    public void onQueryOrderRecordSuccess(int pageNum, ArrayList<Order> infos, boolean hasMore) {
        dismissWaitingDialog();
        recordCount += infos.size();
        adapter.notifyDataSetChanged();
        failedLayout.setVisibility(View.GONE);
        recordList.setVisibility(recordCount == 0 ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(recordCount == 0 ? View.VISIBLE : View.GONE);
        loadMore.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the list; retry asks for the same page again.
     */
    @Override
    public void onQueryOrderRecordFail(int pageNum, String errorCode) {
        dismissWaitingDialog();
        recordList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadMore.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        // "666" marks a network failure, anything else a server error
        boolean netError = "666".equals(errorCode);
        failedTitle.setText(netError ? R.string.net_failed_title : R.string.server_failed_title);
        failedMessage.setText(netError ? R.string.net_failed_desc_text : R.string.server_failed_desc_text);
    }

    private class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
