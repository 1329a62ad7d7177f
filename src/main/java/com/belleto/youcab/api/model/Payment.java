/*
 * Describes one top-up choice: an id, two amounts and a description.
 */
package com.belleto.youcab.api.model;

/** A top-up option of the payment list. */
public class Payment {
    private int paymentId;
    private float amount;
    private float paymentAmount;
    private String desc;

    public void setPaymentId(int paymentId) {
        this.paymentId = paymentId;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * amount and paymentAmount are separate fields: amount has only a setter, and getMoney returns
     * paymentAmount. An option with amount 100 and paymentAmount 95 therefore reports 95.
     */
    public void setPaymentAmount(float paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public float getMoney() {
        return paymentAmount;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
