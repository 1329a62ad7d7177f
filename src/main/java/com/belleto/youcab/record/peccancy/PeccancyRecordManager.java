/*
 * Shared singleton that fetches the user's offence records in one request and passes the result to
 * a single listener. Each queryPeccancyList call submits a new request and nothing tracks earlier
 * ones, so overlapping calls can each report back. A result code of "0" delivers the records; any
 * other server code, or the network marker, goes to the fail callback.
 */
package com.belleto.youcab.record.peccancy;

import com.belleto.youcab.api.model.OffenceRecord;
import com.belleto.youcab.api.model.OffenceRecordResult;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.request.OffenceRecordQuery;
import com.belleto.youcab.request.RequestDispatcher;

import java.util.ArrayList;

public class PeccancyRecordManager {
    private PeccancyRecordListener listener;

    private void notifyQueryFail(String errorCode){
        if(listener != null){
            listener.onQueryPeccancyFail(errorCode);
        }
    }

    private void notifyQuerySuccess(ArrayList<OffenceRecord> records){
        if(listener != null){
            listener.onQueryPeccancySuccess(records);
        }
    }

    private static volatile PeccancyRecordManager instance = null;

    private PeccancyRecordManager(){}

    /**
     * The inner null check under the lock keeps racing threads from creating two instances.
     */
    public static PeccancyRecordManager getInstance() {
        if (instance == null) {
            synchronized (PeccancyRecordManager.class) {
                if (instance == null) {
                    instance = new PeccancyRecordManager();
                }
            }
        }
        return instance;
    }

    public void setListener(PeccancyRecordListener listener){
        this.listener = listener;
    }


    public void queryPeccancyList() {
        RequestDispatcher.submit(new OffenceRecordQuery(new ResponseCallback<OffenceRecordResult>() {
            @Override
            public void onResponse(ApiRequest request, OffenceRecordResult result, ApiError error) {
                if(error.getResultCode().equals(ResultCode.SUCCESS)) {
                    String code = result.getCode();
                    if(code.equals("0")) {
                        notifyQuerySuccess(result.getRecords());
                    }else{
                        notifyQueryFail(code);
                    }
                }else {
                    // "666" marks a network failure
                    notifyQueryFail("666");
                }
            }
        }));
    }

    /**
     * Only the listener is dropped; a request already submitted still completes, and its result is
     * then ignored by the null checks in the notify methods.
     */
    public void release(){
        this.listener = null;
    }


}
