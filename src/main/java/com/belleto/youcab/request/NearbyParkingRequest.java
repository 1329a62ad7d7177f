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

/**
 * Lists parking areas around a point, within a fixed search distance.
 */
public class NearbyParkingRequest extends BaseRequest<NearbyParkingResult> {
    private final double lat;
    private final double lng;
    /**
     * 100 * 1000 = 100000, sent as "distance". It cannot be changed per request.
     */
    private final int searchRadius = 100 * 1000;

    public NearbyParkingRequest(double lat, double lng, ResponseCallback<NearbyParkingResult> responseCallback) {
        super(responseCallback);
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * A missing distance defaults to 0.0, while id, coordinates and radius default to -1.
     */
    private ParkingInfo parseParking(JSONObject jsonObject) {
        ParkingInfo carInfo = new ParkingInfo();
        carInfo.setAddress(optString(jsonObject, "address", ""));
        carInfo.setDistance(optDouble(jsonObject, "distance", 0.0));
        carInfo.setId(optInt(jsonObject, "id", -1));
        carInfo.setLat(optDouble(jsonObject, "lat", -1.0));
        carInfo.setLng(optDouble(jsonObject, "lng", -1.0));
        carInfo.setName(optString(jsonObject, "name", ""));
        carInfo.setRadius(optInt(jsonObject, "radius", -1));
        return carInfo;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        NearbyParkingResult result = new NearbyParkingResult();
        String status = optString(json, "status", "");
        result.setStatus(status);

        if (status.equals("0")) {
            // For status "0", a missing or empty parkingList still yields an empty list. For other
            // statuses the list is never set.
            JSONArray carListArray = optJsonArray(json, "parkingList", null);
            ArrayList<ParkingInfo> carInfoList = new ArrayList<ParkingInfo>();
            if (carListArray != null && carListArray.length() > 0) {
                for (int i = 0; i < carListArray.length(); i++) {
                    // An element that is not a JSON object is logged and skipped, so the remaining
                    // entries are still returned.
                    try {
                        JSONObject carObj = carListArray.getJSONObject(i);
                        carInfoList.add(parseParking(carObj));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            result.setParkingList(carInfoList);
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
        // Coordinates are sent as given, with no range check.
        JSONObject json = new JSONObject();
        json.put("lng", lng);
        json.put("lat", lat);
        json.put("distance", searchRadius);
        return json;
    }
}
