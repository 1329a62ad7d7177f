/*
 * Immutable value for one coupon row. All five texts are set once in the constructor and only read
 * afterwards.
 */
package com.belleto.youcab.api.model;

/**
 * One coupon as CouponActivity shows it: title, use condition, expiry text, amount text and unit text.
 */
public class Coupon {

    private final String title;
    private final String condition;
    private final String expiry;
    /**
     * The amount and unit are strings ready for display, so this class does no number formatting.
     */
    private final String amount;
    private final String unit;

    public Coupon(String title, String condition, String expiry, String amount, String unit) {
        this.title = title;
        this.condition = condition;
        this.expiry = expiry;
        this.amount = amount;
        this.unit = unit;
    }

    public String getTitle() {
        return title;
    }

    public String getCondition() {
        return condition;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }
}
