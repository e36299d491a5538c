// Stand-in for Play Billing's internal logger: its log level.
package com.google.android.gms.internal.play_billing;

public final class zzb {
    /** Log level of the billing library (5 = warnings). */
    public static int a = 5;

    private zzb() {
    }
}
