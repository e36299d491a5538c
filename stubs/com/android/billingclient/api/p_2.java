// Stand-in for Play Billing's internal timeout runnable: tells the listener the request timed out.
package com.android.billingclient.api;

import java.util.Collections;

public class p_2 implements Runnable {
    private final Object listener;

    public p_2(b_2 listener, int kind) {
        this.listener = listener;
    }

    public p_2(k_2 listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener instanceof k_2) {
            ((k_2) listener).a(w_2.timeout, Collections.<j_2>emptyList());
        } else {
            ((b_2) listener).a(w_2.timeout);
        }
    }
}
