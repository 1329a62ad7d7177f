/*
 * Requests parked cars near a point and turns the reply into a CarParkingResult. The constructor
 * fixes the coordinates and search distance, and buildRequestBody sends them as lng, lat and
 * distance. getUrl appends the carParking path to the base URL. parseResponse walks the carParking
 * array, turns each entry into a CarInfo through parseCarParking, and stores the list with the
 * status in the inherited result field.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.api.model.CarParkingResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarParkingQuery extends BaseRequest<CarParkingResult> {

    /**
     * These are final, so every body this instance builds carries the same point and radius.
     */
    private final double latitude;
    private final double longitude;
    private final int distance;

    public CarParkingQuery(double latitude, double longitude, int distance, ResponseCallback<CarParkingResult> callback) {
        super(callback);
        this.latitude = latitude;
        this.longitude = longitude;
        this.distance = distance;
    }

    /**
     * Copies one car entry field by field, using the default passed to each opt helper, so a
     * missing carId becomes -1 and missing coordinates become 0.
     */
    private CarInfo parseCarParking(JSONObject carParking) {
        CarInfo carInfo = new CarInfo();
        carInfo.setAddress(optString(carParking, "address", ""));
        carInfo.setBrand(optString(carParking, "brand", ""));
        carInfo.setCarId(optInt(carParking, "carId", -1));
        carInfo.setDistance(optString(carParking, "distance", ""));
        carInfo.setLat(optDouble(carParking, "lat", 0));
        carInfo.setLng(optDouble(carParking, "lng", 0));
        carInfo.setModel(optString(carParking, "model", ""));
        carInfo.setPicture(optString(carParking, "picture", ""));
        carInfo.setPlateNumber(optString(carParking, "plateNumber", ""));
        carInfo.setSeatNumber(optString(carParking, "seatNumber", ""));
        carInfo.setSn(optString(carParking, "sn", ""));
        carInfo.setXkm(optString(carParking, "xkm", ""));
        // Prices are read as doubles and concatenated into text, so a permin of 0.5 becomes "0.5"
        // and a missing one becomes "-1.0", not "-1".
        carInfo.setPerMin("" + optDouble(carParking, "permin", -1));
        carInfo.setPerKm("" + optDouble(carParking, "perkm", -1));
        return carInfo;
    }

    @Override
    protected void parseResponse(JSONObject json) {

        // A missing status reads as "-1", and the car list is built whatever the status is.
        String status = optString(json, "status", "-1");
        JSONArray carParkings = optJsonArray(json, "carParking", new JSONArray());
        ArrayList<CarInfo> carParkingList = new ArrayList<>();
        // One try wraps the whole loop, so a non-object entry ends parsing there and keeps the
        // cars read before it.
        try {
            for ( int i = 0; i < carParkings.length(); ++i ) {
                JSONObject carParking = carParkings.getJSONObject(i);
                carParkingList.add(parseCarParking(carParking));
            }
        } catch (JSONException e) {
        }
        CarParkingResult ret = new CarParkingResult();
        ret.setCarParkings(carParkingList);
        ret.setStatus(status);
        result = ret;
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/carParking";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("lng", longitude);
        json.put("lat", latitude);
        json.put("distance", distance);
        return json;
    }
}
