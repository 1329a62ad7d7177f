package com.belleto.youcab.record.trade;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belleto.youcab.BaseActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.api.model.TradeRecord;
import com.belleto.youcab.api.model.TradeRecordsResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.TradeRecordsQuery;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

/**
 * The user's trade records, one row each, loaded a page at a time. "Load more" asks for the next
 * page while the server's hasMore flag is 1.
 */
public class TradeRecordListActivity extends BaseActivity {

    private ListView recordList;
    private View loadMore;
    private View failedLayout;
    private TextView failedTitle;
    private TextView failedMessage;
    private View emptyLayout;

    private final ArrayList<TradeRecord> records = new ArrayList<>();
    private final TradeAdapter adapter = new TradeAdapter();
    private int pageNum = 0;
    /**
     * The pending page request; only one runs at a time.
     */
    private TradeRecordsQuery request;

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
        ((TextView) findViewById(R.id.action_title)).setText(R.string.personal_center_transaction_record);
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
                loadPage();
            }
        };
        loadMore.setOnClickListener(load);
        findViewById(R.id.btn_retry).setOnClickListener(load);
        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            RequestDispatcher.cancel(request);
        }
    }

    /**
     * Asks for page pageNum; the next page follows the number the server returns.
     */
    private void loadPage() {
        if (request != null) {
            return;
        }
        showWaitingDialog();
        request = new TradeRecordsQuery(pageNum, new ResponseCallback<TradeRecordsResult>() {
            @Override
            public void onResponse(ApiRequest apiRequest, TradeRecordsResult result, ApiError error) {
                request = null;
                dismissWaitingDialog();
                if (error.getResultCode() != ResultCode.SUCCESS) {
                    showFailed(R.string.net_failed_title, R.string.net_failed_desc_text);
                } else if (!"0".equals(result.getStatus())) {
                    showFailed(R.string.server_failed_title, R.string.server_failed_desc_text);
                } else {
                    records.addAll(result.getTradeRecords());
                    pageNum = result.getPageNum() + 1;
                    adapter.notifyDataSetChanged();
                    failedLayout.setVisibility(View.GONE);
                    recordList.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
                    emptyLayout.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
                    loadMore.setVisibility(result.getHasMore() == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
        RequestDispatcher.submit(request);
    }

    /**
     * Hides the list; retry asks for the same page again.
     */
    private void showFailed(int title, int message) {
        recordList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        loadMore.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
        failedTitle.setText(title);
        failedMessage.setText(message);
    }

    private class TradeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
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
            TradeRecord record = records.get(position);
            ((TextView) convertView.findViewById(R.id.record_title)).setText(CommonUtils.getTradeModeName(record.getTradeType()));
            ((TextView) convertView.findViewById(R.id.record_detail)).setText(CommonUtils.getPayMethodName(record.getPayType()));
            ((TextView) convertView.findViewById(R.id.record_time)).setText(CommonUtils.formatFullDateTime(record.getTradeDate()));
            ((TextView) convertView.findViewById(R.id.record_amount)).setText(getString(R.string.trade_item_pay,
                    CommonUtils.formatDoubleNoZero(record.getTradeAmount())));
            return convertView;
        }
    }
}
