package com.belleto.youcab.a.c;

import com.belleto.youcab.a.a.aq;
import com.belleto.youcab.a.a.l;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.request.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's cash and special coupons. The name is the one CouponActivity uses. The
 * ticket (the session token) travels as the Authorization header, like the other requests.
 */
public class ad extends BaseRequest<aq> {

    private String ticket;

    public ad(String ticket, ResponseCallback<aq> callback) {
        super(callback);
        this.ticket = ticket;
    }

    @Override
    protected JSONObject buildRequestBody() {
        return new JSONObject();
    }

    @Override
    public String getUrl() {
        return super.getUrl() + "/getCouponList";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", ticket);
        return headers;
    }

    @Override
    protected void parseResponse(JSONObject root) {
        result = new aq(optString(root, "status", ""), parseCoupons(root, "cashCoupons"),
                parseCoupons(root, "specialCoupons"));
    }

    /**
     * A missing list gives an empty one; elements that are not objects are skipped.
     */
    private ArrayList<l> parseCoupons(JSONObject root, String key) {
        ArrayList<l> coupons = new ArrayList<>();
        JSONArray array = optJsonArray(root, key, new JSONArray());
        for (int i = 0; i < array.length(); ++i) {
            JSONObject coupon = array.optJSONObject(i);
            if (coupon != null) {
                coupons.add(new l(optString(coupon, "title", ""), optString(coupon, "condition", ""),
                        optString(coupon, "expiry", ""), optString(coupon, "amount", ""),
                        optString(coupon, "unit", "")));
            }
        }
        return coupons;
    }
}
