/*
 * Looks up parking areas around a coordinate by posting latitude, longitude and a fixed search
 * radius with the stored token. On status "0", each element of the reply's parkingList array is
 * turned into a ParkingInfo by parseParking and collected into the result list.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.api.model.NearbyParkingResult;
import com.belleto.youcab.api.model.ParkingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyParkingRequest extends BaseRequest<NearbyParkingResult> {
    private final double lat;
    private final double lng;
    /**
     * Sent as the distance field. 100 * 1000 evaluates to 100000, and the value is the same for
     * every request.
     */
    private final int searchRadius = 100 * 1000;

    public NearbyParkingRequest(double lat, double lng, ResponseCallback<NearbyParkingResult> responseCallback) {
        super(responseCallback);
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Maps one parking JSON object to a ParkingInfo. Missing numbers default to -1, except
     * distance, which defaults to 0.0; missing strings default to empty.
     */
    private ParkingInfo parseParking(JSONObject jsonObject) {
        ParkingInfo parkingInfo = new ParkingInfo();
        parkingInfo.setAddress(optString(jsonObject, "address", ""));
        parkingInfo.setDistance(optDouble(jsonObject, "distance", 0.0));
        parkingInfo.setId(optInt(jsonObject, "id", -1));
        parkingInfo.setLat(optDouble(jsonObject, "lat", -1.0));
        parkingInfo.setLng(optDouble(jsonObject, "lng", -1.0));
        parkingInfo.setName(optString(jsonObject, "name", ""));
        parkingInfo.setRadius(optInt(jsonObject, "radius", -1));
        return parkingInfo;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        NearbyParkingResult result = new NearbyParkingResult();
        String status = optString(json, "status", "");
        result.setStatus(status);

        if (status.equals("0")) {
            JSONArray parkingArray = optJsonArray(json, "parkingList", null);
            // The list is created before the array is checked. A successful reply with no
            // parkingList, or an empty one, therefore still yields an empty list rather than none.
            ArrayList<ParkingInfo> parkingList = new ArrayList<ParkingInfo>();
            if (parkingArray != null && parkingArray.length() > 0) {
                for (int i = 0; i < parkingArray.length(); i++) {
                    try {
                        JSONObject parkingObject = parkingArray.getJSONObject(i);
                        parkingList.add(parseParking(parkingObject));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            result.setParkingList(parkingList);
        }

        this.result = result;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", AppPrefs.getInstance().getToken());
        return headers;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/nearbyParking";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lng", lng);
        json.put("lat", lat);
        json.put("distance", searchRadius);
        return json;
    }
}
