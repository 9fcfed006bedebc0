package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's checker callback: a = allowed, b = not allowed, c = error.
 * Each receives the server's reason code.
 */
public interface e {
    void a(int reason);

    void b(int reason);

    void c(int errorCode);
}
