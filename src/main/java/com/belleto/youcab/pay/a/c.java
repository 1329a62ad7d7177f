package com.belleto.youcab.pay.a;

/**
 * Receives the server's verdict on an Alipay trade from a_2. a() means paid; a(status) carries
 * the server status ("1" still pending, "-1", "2" or "3" failed), "param error" or "net error".
 */
public interface c {
    void a();

    void a(String status);
}
