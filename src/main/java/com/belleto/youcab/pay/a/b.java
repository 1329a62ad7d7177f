package com.belleto.youcab.pay.a;

/**
 * Receives the Alipay order string from a_2; errorCode is a server status, "param error" or
 * "net error".
 */
public interface b {
    void a(String orderInfo);

    void b(String errorCode);
}
