/*
 * Holds the fields a client needs to start a payment, each set one by one from the server reply.
 * Some are read back through getters, with getSign reading paySign.
 */
package com.belleto.youcab.api.model;

/** WeChat payment parameters of a server payment order. */
public class PayInfo {
    /**
     * appId, packageData and type have setters but no getter, so code using this class cannot read
     * them back through it.
     */
    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * timeStamp is a long, unlike nonceStr and the other fields, which are strings; a caller that
     * needs it as text must convert it.
     */
    private long timeStamp;
    private String packageData;
    private String paySign;
    private String signType;
    private int type;
    private String outTradeNo;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setPackageData(String packageData) {
        this.packageData = packageData;
    }

    public void setPaySign(String paySign) {
        this.paySign = paySign;
    }

    /**
     * Returns paySign; signType is read separately through getSignType, and the two are not
     * checked against each other here.
     */
    public String getSign() {
        return paySign;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSignType() {
        return signType;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }
}
