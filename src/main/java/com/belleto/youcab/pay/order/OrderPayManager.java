/*
 * Routes order pay queries by type and passes their results to a single PayStatusListener.
 * queryByType sends type 1 to UnpayOrderManager and type 2 to OrderPayInfoQuery. Both report back
 * through notifySuccess or notifyFail, which call the listener if one is set and always log.
 * startPayByType starts payment only for type 1. queryOrderInfo is a separate path that looks up
 * the stored order's details through CarControlManager.
 */
package com.belleto.youcab.pay.order;

import android.text.TextUtils;

import com.belleto.youcab.AppPrefs;
import com.belleto.youcab.Logger;
import com.belleto.youcab.api.model.OrderDetail;
import com.belleto.youcab.callback.CarControlManager;

public class OrderPayManager {
    private static volatile OrderPayManager instance;
    public static String noUnpayOrderText = "no unpay order";
    /**
     * Holds at most one listener; a later setListener replaces the earlier one, and null means
     * results are only logged.
     */
    private PayStatusListener listener;
    private String logTag = "Order";

    private OrderPayManager() {

    }

    public static OrderPayManager getInstance() {
        if (instance == null) {
            synchronized (OrderPayManager.class) {
                if (instance == null) {
                    instance = new OrderPayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any type other than 1 or 2 is ignored without a callback.
     */
    public void queryByType(int type) {
        if (type == 1) {
            UnpayOrderManager.getInstance().queryUnpayOrder();
        } else if (type == 2) {
            OrderPayInfoQuery.getInstance().queryPayInfo();
        }
    }

    public void queryOrderInfo(final OrderInfoCallback listener) {
        Logger.logError("UCar", "queryOrderInfo start!");
        // With no stored phone number nothing is requested, and the callback is never called.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getPhoneNumber())) {
            String orderId = AppPrefs.getInstance().getOrderId();
            // Fully qualified because this package has its own OrderInfoCallback with different
            // method names; the anonymous class adapts one to the other.
            CarControlManager.getInstance().queryCarInfo(orderId, new com.belleto.youcab.callback.OrderInfoCallback() {

                @Override
                public void onQueryInfoSuccess(OrderDetail order) {
                    listener.onOrderInfo(order);
                }

                @Override
                public void onQueryInfoFail(String error) {
                    listener.onFail(error);
                }
            });
        }
    }

    public void setListener(PayStatusListener listener) {
        this.listener = listener;
    }

    /**
     * The failure is logged whether or not a listener is set.
     */
    public void notifyFail(String errorCode) {
        if (listener != null) {
            listener.onFail(errorCode);
        }
        Logger.logError(logTag, "sendQueryOrderPayInfoFail :" + errorCode);
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Only type 1 has a payment path here; any other type does nothing.
     */
    public void startPayByType(int type){
        if(type == 1){
            UnpayOrderManager.getInstance().startPay();
        }
    }

    public void notifySuccess() {
        if (listener != null) {
            listener.onSuccess();
        }
        Logger.logError(logTag, "sendQueryOrderPayInfoSuccess ");
    }

}
