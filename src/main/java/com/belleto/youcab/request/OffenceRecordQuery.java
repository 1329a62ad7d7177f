/*
 * Fetches offence records for the token held in AppPrefs and builds an OffenceRecordResult. The
 * body is empty and the token goes in the Authorization header. parseResponse always sets the
 * status, and only when it is "0" does it turn each peccancyList entry into an OffenceRecord
 * through parseOffenceRecord.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.OffenceRecord;
import com.belleto.youcab.api.model.OffenceRecordResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//违章记录查询
public class OffenceRecordQuery extends BaseRequest<OffenceRecordResult> {

    public OffenceRecordQuery(ResponseCallback<OffenceRecordResult> callback) {
        super(callback);
    }

    /**
     * A null object yields a record whose fields are left unset, not set to empty strings.
     */
    private OffenceRecord parseOffenceRecord(JSONObject recordObject) {
        OffenceRecord record = new OffenceRecord();
        if (recordObject != null) {
            record.setBookTime(optString(recordObject, "bookTime", ""));
            record.setEndTime(optString(recordObject, "endTime", ""));
            record.setOrderId(optString(recordObject, "orderId", ""));
            record.setDetailInfo(optString(recordObject, "detailInfo", ""));
        }
        return record;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        OffenceRecordResult ret = new OffenceRecordResult();
        String status = optString(json, "status", "");
        ret.setStatus(status);
        // Any other status, including a missing one read as "", leaves the record list unset on
        // the result.
        if (status.equals("0")) {
            JSONArray recordArray = optJsonArray(json, "peccancyList", null);
            ArrayList<OffenceRecord> records = new ArrayList<>();
            if (recordArray != null) {
                for (int i = 0; i < recordArray.length(); ++i) {
                    // Each entry has its own try, so an unreadable entry is skipped and later
                    // entries are still parsed.
                    try {
                        JSONObject recordJson = recordArray.getJSONObject(i);
                        OffenceRecord record = parseOffenceRecord(recordJson);
                        records.add(record);
                    } catch (Exception e) {
                    }
                }
            }
            ret.setOffenceRecords(records);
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
        return super.getUrl() + "/queryOffenceRecord";
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }
}
