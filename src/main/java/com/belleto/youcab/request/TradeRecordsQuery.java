/*
 * Loads one page of the user's trade records. The page number is the only body field, and the
 * AppPrefs token is sent as Authorization. parseResponse records the status and paging data, then
 * on status "0" turns each tradeRecords entry into a TradeRecord via parseTradeRecord.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.TradeRecord;
import com.belleto.youcab.api.model.TradeRecordsResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//交易记录查询
public class TradeRecordsQuery extends BaseRequest<TradeRecordsResult> {

    private int pageNum;

    public TradeRecordsQuery(int pageNum, ResponseCallback<TradeRecordsResult> callback) {
        super(callback);
        this.pageNum = pageNum;
    }

    /**
     * Every absent field becomes 0, so a record with tradeDate 0 came from an entry without a
     * date.
     */
    private TradeRecord parseTradeRecord(JSONObject tradeRecordObject) {
        TradeRecord tradeRecord = new TradeRecord();
        tradeRecord.setPayType(optInt(tradeRecordObject, "payType", 0));
        tradeRecord.setTradeType(optInt(tradeRecordObject, "tradeType", 0));
        tradeRecord.setTradeAmount(optDouble(tradeRecordObject, "tradeAmount", 0));
        tradeRecord.setTradeDate(optLong(tradeRecordObject, "tradeDate", 0));
        return tradeRecord;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        TradeRecordsResult ret = new TradeRecordsResult();
        String status = optString(json, "status", "-1");
        ret.setStatus(status);
        ret.setPageNum(optInt(json, "pageNum", -1));
        // Here a missing hasMore reads as 0, while OrderListQuery reads a missing hasMore as 1.
        ret.setHasMore(optInt(json, "hasMore", 0));
        if (status.equals("0")) {
            ArrayList<TradeRecord> tradeRecords = new ArrayList<>();
            JSONArray tradeRecordArray = optJsonArray(json, "tradeRecords", null);
            if (tradeRecordArray != null) {
                for (int i = 0; i < tradeRecordArray.length(); ++i) {
                    // Each entry has its own try, so a bad entry is dropped and the rest are still
                    // read.
                    try {
                        tradeRecords.add(parseTradeRecord(tradeRecordArray.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            }
            ret.setTradeRecords(tradeRecords);
        }
        result = ret;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", AppPrefs.getInstance().getToken());
        return header;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/queryTradeRecords";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pageNum", pageNum);
        return json;
    }
}
