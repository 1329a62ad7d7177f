/*
 * Loads the areas where cars may be returned, each as an id and a list of map points.
 * parseResponse reads returnAreas only when the status is "0" and hands each entry to
 * parseReturnArea. That method turns the entry's coordinates into AMap LatLng objects.
 */
package com.belleto.youcab.request;

import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.api.model.ReturnAreaInfo;
import com.belleto.youcab.api.model.ReturnAreasResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//还车区域查询
public class ReturnAreasQuery extends BaseRequest<ReturnAreasResult> {

    public ReturnAreasQuery(ResponseCallback<ReturnAreasResult> callback) {
        super(callback);
    }

    /**
     * A missing areaId becomes -1, and a missing or empty coordinates array gives an empty point
     * list rather than null.
     */
    private ReturnAreaInfo parseReturnArea(JSONObject areaObject) {
        ReturnAreaInfo returnAreaInfo = new ReturnAreaInfo();
        returnAreaInfo.setAreaId(optInt(areaObject, "areaId", -1));
        JSONArray coordinates = optJsonArray(areaObject, "coordinates", null);
        ArrayList<LatLng> coordinateList = new ArrayList<>();
        if (coordinates != null && coordinates.length() > 0) {
            // Each point has its own try, so an unreadable point is logged and skipped, and the
            // list can hold fewer points than the array.
            for (int i = 0; i < coordinates.length(); ++i) {
                try {
                    JSONObject point = coordinates.getJSONObject(i);
                    // A point that lacks lat or lng gets 0 for it instead of being skipped.
                    double lat = optDouble(point, "lat", 0);
                    double lng = optDouble(point, "lng", 0);
                    LatLng latLng = new LatLng(lat, lng);
                    coordinateList.add(latLng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        returnAreaInfo.setCoordinates(coordinateList);
        return returnAreaInfo;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        ReturnAreasResult ret = new ReturnAreasResult();
        String status = optString(json, "status", "");
        ret.setStatus(status);
        // The list is created before the status check so the result always gets one, empty when
        // the status is not "0".
        ArrayList<ReturnAreaInfo> returnAreas = new ArrayList<>();
        if (status.equals("0")) {
            JSONArray returnAreasJson = optJsonArray(json, "returnAreas", new JSONArray());
            for (int i = 0; i < returnAreasJson.length(); ++i) {
                try {
                    JSONObject areaJson = returnAreasJson.getJSONObject(i);
                    returnAreas.add(parseReturnArea(areaJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ret.setReturnAreas(returnAreas);
        result = ret;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/queryReturnAreas";
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }
}
