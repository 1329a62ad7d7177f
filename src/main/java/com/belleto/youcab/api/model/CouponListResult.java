/*
 * Immutable holder for the coupon reply. The three references are fixed in the constructor.
 */
package com.belleto.youcab.api.model;

import java.util.ArrayList;

/**
 * The coupon list reply: the status ("0" on success), the cash coupons and the special coupons.
 */
public class CouponListResult {

    private final String status;
    private final ArrayList<Coupon> cashCoupons;
    private final ArrayList<Coupon> specialCoupons;

    public CouponListResult(String status, ArrayList<Coupon> cashCoupons, ArrayList<Coupon> specialCoupons) {
        this.status = status;
        this.cashCoupons = cashCoupons;
        this.specialCoupons = specialCoupons;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Returns the list as held, so changes made by a caller show in this result. It may be null if
     * the constructor was given null.
     */
    public ArrayList<Coupon> getSpecialCoupons() {
        return specialCoupons;
    }

    public ArrayList<Coupon> getCashCoupons() {
        return cashCoupons;
    }
}
