// Stand-in for Play Billing's internal immutable list: only the empty list is used.
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;

public final class zzu extends AbstractList<Object> {
    private static final zzu EMPTY = new zzu();

    private zzu() {
    }

    /** The empty list. */
    public static zzu n() {
        return EMPTY;
    }

    @Override
    public Object get(int index) {
        throw new IndexOutOfBoundsException("Index: " + index);
    }

    @Override
    public int size() {
        return 0;
    }
}
