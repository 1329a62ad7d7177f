package com.belleto.youcab.a.a;

/**
 * One coupon as CouponActivity shows it: a() title, b() use condition, c() expiry text,
 * d() amount text, e() unit text.
 */
public class l {

    private final String title;
    private final String condition;
    private final String expiry;
    private final String amount;
    private final String unit;

    public l(String title, String condition, String expiry, String amount, String unit) {
        this.title = title;
        this.condition = condition;
        this.expiry = expiry;
        this.amount = amount;
        this.unit = unit;
    }

    public String a() {
        return title;
    }

    public String b() {
        return condition;
    }

    public String c() {
        return expiry;
    }

    public String d() {
        return amount;
    }

    public String e() {
        return unit;
    }
}
