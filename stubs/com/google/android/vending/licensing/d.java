package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's checker and the licence server behind it. The server cannot
 * be reached from here, so every check is refused as not licensed. The code is not the "retry"
 * code 291, so the app treats the answer as final.
 */
public class d {
    public static final int NOT_LICENSED = 561;

    private final Context context;
    private final l policy;
    private final String publicKey;

    public d(Context context, l policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public void a(e callback) {
        callback.b(NOT_LICENSED);
    }
}
