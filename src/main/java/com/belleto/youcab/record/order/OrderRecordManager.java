/*
 * Keeps one shared, paged list of order records and loads it from the server one page at a time.
 * reset cancels any in-flight request, empties the list and fetches page 0; loadMore then fetches
 * the next page. The request field lets only one request run at a time, and the response callback
 * clears it. Each successful page is appended to records, which getRecord reads by position, and
 * is reported to the listener along with the server's more flag.
 */
package com.belleto.youcab.record.order;

import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.Order;
import com.belleto.youcab.api.model.OrderListResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.Request;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.OrderListQuery;
import com.belleto.youcab.request.RequestDispatcher;

import java.util.ArrayList;

public class OrderRecordManager {
    private final String tag = "OrderRecordManager";

    private Request request;
    private ArrayList<Order> records;
    private int pageNum;
    private OrderRecordListener listener;

    /**
     * The fallback only rewrites the value when a listener is set, so the log shows the
     * substituted page only in that case.
     */
    private void notifyQueryFail(int pageNum, String code){
        if(listener != null){
            // a negative page number falls back to the current page
            if(pageNum < 0){
                pageNum = this.pageNum;
            }
            listener.onQueryOrderRecordFail(pageNum, code);

        }
        Logger.logError(tag, "QueryFail pageNum = " + pageNum + " errorCode = " + code);
    }

    /**
     * Only moreFlag 0 or 1 reach the listener, as false or true; any other value is logged but not
     * reported.
     */
    private void notifyQuerySuccess(int pageNum, ArrayList<Order> infos, int moreFlag){
        if(listener != null){
            if(moreFlag == 0){
                listener.onQueryOrderRecordSuccess(pageNum, infos, false);
            }else if(moreFlag == 1){
                listener.onQueryOrderRecordSuccess(pageNum, infos, true);
            }
        }
        Logger.logError(tag, "QuerySuccess pageNum = " + pageNum + " infos.size = " + infos.size());
    }


    private static volatile OrderRecordManager instance = null;

    private OrderRecordManager(){}

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance; volatile makes the finished instance visible to other threads.
     */
    public static OrderRecordManager getInstance() {
        if (instance == null) {
            synchronized (OrderRecordManager.class) {
                if (instance == null) {
                    instance = new OrderRecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a negative or out-of-range position, or before reset has created the list.
     */
    public Order getRecord(int position){
        if(position >= 0 && records != null && records.size() > position){
            return records.get(position);
        }
        return null;
    }

    public void setListener(OrderRecordListener listener){
        this.listener = listener;
    }

    public void reset(){
        if(request != null){
            RequestDispatcher.cancel(request);
            request = null;
        }
        pageNum = 0;
        records = new ArrayList<>();

        loadMore();
    }

    public void loadMore() {
        if(request != null) {
            Logger.logError(tag, "getMoreRecords fail , last request not end!");
        }else{
            Logger.logError(tag, "getMoreRecords start : pageNum = " + pageNum);
            request = new OrderListQuery(pageNum, new ResponseCallback<OrderListResult>() {
                @Override
                public void onResponse(ApiRequest request, OrderListResult result, ApiError error) {
                    if(error.getResultCode().equals(ResultCode.SUCCESS)) {
                        String code = result.getCode();
                        if(code.equals("0")) {
                            records.addAll(result.getOrders());
                            notifyQuerySuccess(result.getPageNum(), result.getOrders(), result.getMoreFlag());
                            // The next page is the server's page plus one, e.g. page 3 returned
                            // means the next call asks for 4; on a non-"0" code pageNum is left as
                            // is, so another call asks for the same page again.
                            pageNum = result.getPageNum() + 1;
                        }else{
                            notifyQueryFail(result.getPageNum(), code);
                        }
                    }else {
                        // "666" marks a network failure
                        notifyQueryFail(pageNum, "666");
                    }
                    OrderRecordManager.this.request = null;
                }
            });
            RequestDispatcher.submit(request);
        }

    }

    public void release(){
        this.listener = null;
        if(request != null) {
            request.cancel();
            request = null;
        }
    }

}
