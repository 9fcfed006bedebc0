package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licence library's server-managed policy, which keeps the server's answers
 * through the given obfuscator. No answer ever arrives here, so it keeps nothing.
 */
public class l {
    private final Context context;
    private final a_2 obfuscator;

    public l(Context context, a_2 obfuscator) {
        this.context = context;
        this.obfuscator = obfuscator;
    }
}
