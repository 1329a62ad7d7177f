/*
 * Loads one page of the user's orders. The page number given to the constructor is the only body
 * field, and the token from AppPrefs goes in the Authorization header. parseResponse copies the
 * status and paging data from the reply, then on status "0" turns each orderList entry into an
 * Order via parseOrder.
 */
package com.belleto.youcab.request;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.Order;
import com.belleto.youcab.api.model.OrderListResult;
import com.belleto.youcab.net.http.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取订单列表
public class OrderListQuery extends BaseRequest<OrderListResult> {

    /**
     * This is the page requested. The reply's own pageNum is stored separately on the result.
     */
    private int pageNum;

    public OrderListQuery(int pageNum, ResponseCallback<OrderListResult> callback) {
        super(callback);
        this.pageNum = pageNum;
    }

    /**
     * Times and prices stay numeric here, unlike the text prices in CarParkingQuery. Any absent
     * key becomes 0, except status, which becomes -1, and the text fields, which become empty
     * strings.
     */
    private Order parseOrder(JSONObject orderObject) {
        Order order = new Order();
        order.setOrderId(optString(orderObject, "orderId", ""));
        order.setStatus(optInt(orderObject, "status", -1));
        order.setBookTime(optLong(orderObject, "bookTime", 0));
        order.setBeginTime(optLong(orderObject, "beginTime", 0));
        order.setEndTime(optLong(orderObject, "endTime", 0));
        order.setMileage(optInt(orderObject, "mileage", 0));
        order.setCostTime(optLong(orderObject, "costTime", 0));
        order.setMileagePrice(optDouble(orderObject, "mileagePrice", 0));
        order.setMinutesPrice(optDouble(orderObject, "minutesPrice", 0));
        order.setPrice(optDouble(orderObject, "price", 0));
        order.setPerKm(optDouble(orderObject, "perkm", 0));
        order.setPerMin(optDouble(orderObject, "permin", 0));
        order.setPayType(optInt(orderObject, "payType", 0));
        order.setBrand(optString(orderObject, "brand", ""));
        order.setModel(optString(orderObject, "model", ""));
        order.setPlateNumber(optString(orderObject, "plateNumber", ""));
        return order;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        OrderListResult ret = new OrderListResult();
        String status = optString(json, "status", "-1");
        ret.setStatus(status);
        // Paging fields are read for every status. A missing hasMore reads as 1, while a missing
        // pageNum reads as -1.
        ret.setPageNum(optInt(json, "pageNum", -1));
        ret.setHasMore(optInt(json, "hasMore", 1));
        // Only status "0" gets an order list. Any other status leaves the result with status and
        // paging alone.
        if (status.equals("0")) {
            ArrayList<Order> orders = new ArrayList<>();
            JSONArray orderList = optJsonArray(json, "orderList", null);
            if (orderList != null) {
                for (int i = 0; i < orderList.length(); ++i) {
                    // Each entry has its own try, so a bad entry is dropped and the loop moves on.
                    try {
                        orders.add(parseOrder(orderList.getJSONObject(i)));
                    } catch (Exception e) {
                    }
                }
            }
            ret.setOrders(orders);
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
        return super.getUrl() + "/queryOrderList";
    }

    @Override
    protected JSONObject buildRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("pageNum", pageNum);
        return json;
    }
}
