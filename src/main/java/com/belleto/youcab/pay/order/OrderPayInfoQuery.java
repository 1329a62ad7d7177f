/*
 * Asks the server for the pay status of the order whose id is stored in AppPrefs, as order type 2,
 * and reports the result through OrderPayManager. A reply with code "1012" counts as success. Its
 * order detail is stored in CarControlManager's checkout info before notifySuccess. Any other code
 * goes to notifyFail unchanged, and a result code other than SUCCESS is reported as "net error".
 */
package com.belleto.youcab.pay.order;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.api.model.PayInfoResponse;
import com.belleto.youcab.net.http.ApiError;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.net.http.ResultCode;
import com.belleto.youcab.callback.CarControlManager;
import com.belleto.youcab.request.PayOrderQuery;
import com.belleto.youcab.request.RequestDispatcher;

public class OrderPayInfoQuery {
    private static volatile OrderPayInfoQuery instance;

    private OrderPayInfoQuery() {

    }

    /**
     * Double-checked locking on the volatile field gives one instance per process even if several
     * threads call this first.
     */
    public static OrderPayInfoQuery getInstance() {
        if (instance == null) {
            synchronized (OrderPayInfoQuery.class) {
                if (instance == null) {
                    instance = new OrderPayInfoQuery();
                }
            }
        }
        return instance;
    }

    public void queryPayInfo() {
        String outTradeNo = AppPrefs.getInstance().getOrderId();
        // Type 2 is the value OrderPayManager.queryByType routes to this class.
        RequestDispatcher.submit(new PayOrderQuery(outTradeNo, 2, new ResponseCallback<PayInfoResponse>() {
            @Override
            public void onResponse(ApiRequest request, PayInfoResponse response, ApiError error) {
                // Only the result code decides whether the body is read; on any other result code
                // the response is not touched.
                if (error.getResultCode() == ResultCode.SUCCESS) {
                    String code = response.getCode();
                    // Here "1012" means success, whereas UnpayOrderManager treats "0" as success.
                    if ("1012".equals(code)) {
                        // Stored before notifying, so a listener's onSuccess can already read the
                        // new order detail.
                        CarControlManager.getInstance().getCheckOutInfo().setOrderDetail(response.getOrderDetail());
                        OrderPayManager.getInstance().notifySuccess();
                    } else {
                        OrderPayManager.getInstance().notifyFail(code);
                    }
                } else {
                    //网络错误
                    OrderPayManager.getInstance().notifyFail("net error");
                }
            }
        }));
    }
}
