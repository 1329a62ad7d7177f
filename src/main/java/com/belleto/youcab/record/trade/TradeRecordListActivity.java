/*
 * Shows the user's trade records in the list screen from RecordListActivity; this class supplies
 * the title, the adapter and page loading. loadPage sends one TradeRecordsQuery for pageNum
 * through RequestDispatcher. Its callback appends the rows to records, moves pageNum on, and
 * passes the hasMore answer to showRecords. The adapter reads the same records list, so rows stay
 * in arrival order across pages. onDestroy cancels a query that has not yet answered.
 */
package com.belleto.youcab.record.trade;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belleto.youcab.R;
import com.belleto.youcab.api.model.TradeRecord;
import com.belleto.youcab.api.model.TradeRecordsResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.record.RecordListActivity;
import com.belleto.youcab.request.RequestDispatcher;
import com.belleto.youcab.request.TradeRecordsQuery;
import com.belleto.youcab.util.CommonUtils;

import java.util.ArrayList;

/**
 * The user's trade records, one row each, loaded a page at a time. "Load more" asks for the next
 * page while the server's hasMore flag is 1.
 */
public class TradeRecordListActivity extends RecordListActivity {

    /**
     * Holds every row of every page loaded so far, in server order; it only grows by appending and
     * is never cleared here.
     */
    private final ArrayList<TradeRecord> records = new ArrayList<>();
    private final TradeAdapter adapter = new TradeAdapter();
    /**
     * The page asked for next. It starts at 0, and each success sets it to the returned page
     * number plus one, so a reply for page 2 makes it 3.
     */
    private int pageNum = 0;
    /**
     * The pending page request; only one runs at a time.
     */
    private TradeRecordsQuery request;

    @Override
    protected int getTitleRes() {
        return R.string.personal_center_transaction_record;
    }

    @Override
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // request is non-null only between submit and its callback, so this cancels only a query
        // that is still pending.
        if (request != null) {
            RequestDispatcher.cancel(request);
        }
    }

    /**
     * Asks for page pageNum; the next page follows the number the server returns.
     */
    @Override
    protected void loadPage() {
        // A call made while a query is pending is dropped rather than queued, so repeated
        // load-more taps cannot ask for the same page twice.
        if (request != null) {
            return;
        }
        showWaitingDialog();
        request = new TradeRecordsQuery(pageNum, new ResponseCallback<TradeRecordsResult>() {
            @Override
            public void onResponse(ApiRequest apiRequest, TradeRecordsResult result, ApiError error) {
                // Cleared before anything else so that any outcome, success or failure, lets the
                // next loadPage call through.
                request = null;
                dismissWaitingDialog();
                // A transport failure is reported with the fixed code "666"; a server answer whose
                // status is not "0" passes that status to showFailed instead.
                if (error.getResultCode() != ResultCode.SUCCESS) {
                    showFailed("666");
                } else if (!"0".equals(result.getStatus())) {
                    showFailed(result.getStatus());
                } else {
                    records.addAll(result.getTradeRecords());
                    // Based on the page number the server echoes rather than the local counter, so
                    // the two cannot drift apart.
                    pageNum = result.getPageNum() + 1;
                    showRecords(result.getHasMore() == 1);
                }
            }
        });
        // Submitted only after the field is assigned, so the guard at the top of loadPage already
        // sees it.
        RequestDispatcher.submit(request);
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
            // A recycled row is reused, and all four texts are set on every call so nothing from
            // an earlier record is left behind.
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
