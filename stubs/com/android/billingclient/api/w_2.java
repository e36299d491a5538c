// Stand-in for Play Billing's fixed results.
package com.android.billingclient.api;

public final class w_2 {
    public static final i_2 b = new i_2(-2, "Client does not support this feature");
    public static final i_2 g = new i_2(5, "Please provide a valid product type");
    public static final i_2 i = new i_2(5, "Invalid purchase token");
    public static final i_2 l = new i_2(-1, "Service disconnected");
    public static final i_2 n = new i_2(6, "The request could not be sent");
    public static final i_2 timeout = new i_2(-3, "Timeout communicating with service");
    public static final i_2 ok = new i_2(0, "");

    private w_2() {
    }
}
