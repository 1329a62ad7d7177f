/*
 * Builds the coupon-list call: an empty JSON body sent to the base URL plus "/getCouponList", with
 * the ticket as the only header. parseResponse turns the reply into a CouponListResult that holds
 * the status and two coupon lists, cash and special, each read by parseCoupons. Missing fields
 * become empty strings and missing lists become empty lists, so parsing never puts null strings or
 * lists into the result.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.api.model.Coupon;
import com.belleto.youcab.api.model.CouponListResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's cash and special coupons. The ticket (the session token) travels as the
 * Authorization header, like the other requests.
 */
public class CouponListRequest extends BaseRequest<CouponListResult> {

    /**
     * Stored as given and read only by getHeaders.
     */
    private String ticket;

    public CouponListRequest(String ticket, ResponseCallback<CouponListResult> callback) {
        super(callback);
        this.ticket = ticket;
    }

    @Override
    protected JSONObject buildRequestBody() {
        // No body fields are sent; the user is identified only through the Authorization header.
        return new JSONObject();
    }

    @Override
    public String getUrl() {
        // Appended to the base request's URL, e.g. a base of ".../api" gives
        // ".../api/getCouponList".
        return super.getUrl() + "/getCouponList";
    }

    @Override
    public Map<String, String> getHeaders() {
        // A fresh map on each call holding only this header; super.getHeaders is not called, so
        // nothing the base class might add is merged in.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", ticket);
        return headers;
    }

    @Override
    protected void parseResponse(JSONObject root) {
        // A missing status becomes "" rather than null, so callers comparing it with "0" see a
        // failure and not a crash.
        result = new CouponListResult(optString(root, "status", ""), parseCoupons(root, "cashCoupons"),
                parseCoupons(root, "specialCoupons"));
    }

    /**
     * A missing list gives an empty one; elements that are not objects are skipped.
     */
    private ArrayList<Coupon> parseCoupons(JSONObject root, String key) {
        ArrayList<Coupon> coupons = new ArrayList<>();
        JSONArray array = optJsonArray(root, key, new JSONArray());
        for (int i = 0; i < array.length(); ++i) {
            JSONObject coupon = array.optJSONObject(i);
            if (coupon != null) {
                // Every field defaults to "", and amount is kept as text, apart from its unit.
                coupons.add(new Coupon(optString(coupon, "title", ""), optString(coupon, "condition", ""),
                        optString(coupon, "expiry", ""), optString(coupon, "amount", ""),
                        optString(coupon, "unit", "")));
            }
        }
        return coupons;
    }
}
