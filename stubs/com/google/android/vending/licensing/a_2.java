package com.google.android.vending.licensing;

/**
 * Stand-in for the licence library's obfuscator, built from a salt, the package name and the
 * device id. The licence server is not reachable here, so nothing is ever obfuscated with it.
 */
public class a_2 {
    private final byte[] salt;
    private final String packageName;
    private final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
