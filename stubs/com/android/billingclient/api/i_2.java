// Stand-in for Play Billing's BillingResult: a response code and a message.
package com.android.billingclient.api;

public class i_2 {
    /** Response code: 0 OK, 1 user cancelled, 5 developer error, -1 disconnected, -2 not supported, -3 timeout, 6 error. */
    public int a;
    public String b;

    public i_2(int responseCode, String debugMessage) {
        a = responseCode;
        b = debugMessage;
    }
}
