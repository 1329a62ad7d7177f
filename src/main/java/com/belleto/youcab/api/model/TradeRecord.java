/*
 * Stores one trade entry as received.
 */
package com.belleto.youcab.api.model;

/** One entry of the trade record list. */
public class TradeRecord {
    private int payType;
    private int tradeType;
    /**
     * tradeAmount is a double, while the other amounts in these models are floats.
     */
    private double tradeAmount;
    /**
     * tradeDate is a long; this class fixes neither its unit nor its epoch.
     */
    private long tradeDate;

    public void setPayType(int payType) {
        this.payType = payType;
    }

    /**
     * payType and tradeType are raw codes; their meanings are not mapped here.
     */
    public int getPayType() {
        return payType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeAmount(double tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public double getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeDate(long tradeDate) {
        this.tradeDate = tradeDate;
    }

    public long getTradeDate() {
        return tradeDate;
    }
}
