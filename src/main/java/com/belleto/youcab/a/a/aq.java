package com.belleto.youcab.a.a;

import java.util.ArrayList;

/**
 * The coupon list reply. The name and the getters are the ones CouponActivity uses: a() is the
 * status ("0" on success), b() the special coupons, c() the cash coupons.
 */
public class aq {

    private final String status;
    private final ArrayList<l> cashCoupons;
    private final ArrayList<l> specialCoupons;

    public aq(String status, ArrayList<l> cashCoupons, ArrayList<l> specialCoupons) {
        this.status = status;
        this.cashCoupons = cashCoupons;
        this.specialCoupons = specialCoupons;
    }

    public String a() {
        return status;
    }

    public ArrayList<l> b() {
        return specialCoupons;
    }

    public ArrayList<l> c() {
        return cashCoupons;
    }
}
