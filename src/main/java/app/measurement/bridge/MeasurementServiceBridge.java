/*
 * Adapts a zzef object to the zzhy interface by forwarding each interface call to one delegate
 * method and returning that method's result unchanged.
 */
package app.measurement.bridge;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.internal.zzhy;

import java.util.List;
import java.util.Map;

public final class MeasurementServiceBridge implements zzhy {
    /**
     * Set once in the constructor and read by every method; the bridge keeps no other state.
     */
    public final zzef delegate;

    @Override
    public final int a(String str) {
        return this.delegate.g(str);
    }

    @Override
    public final void b(String str, @Nullable String str2, @Nullable Bundle bundle) {
        this.delegate.r(str, str2, bundle);
    }

    @Override
    public final List c(@Nullable String str, @Nullable String str2) {
        return this.delegate.o(str, str2);
    }

    @Override
    public final Map d(@Nullable String str, @Nullable String str2, boolean z) {
        return this.delegate.p(str, str2, z);
    }

    @Override
    public final void e(Bundle bundle) {
        this.delegate.a(bundle);
    }

    @Override
    public final void f(String str, String str2, Bundle bundle) {
        this.delegate.t(str, str2, bundle);
    }

    @Override
    public final void m(String str) {
        this.delegate.q(str);
    }

    @Override
    public final long zzb() {
        return this.delegate.h();
    }

    @Override
    @Nullable
    public final String zzh() {
        return this.delegate.k();
    }

    @Override
    @Nullable
    public final String zzi() {
        return this.delegate.l();
    }

    @Override
    @Nullable
    public final String zzj() {
        return this.delegate.m();
    }

    @Override
    @Nullable
    public final String zzk() {
        return this.delegate.n();
    }

    /**
     * The delegate is stored as given, so a null delegate fails with a NullPointerException on the
     * first forwarded call.
     */
    public MeasurementServiceBridge(zzef delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void zzr(String str) {
        this.delegate.s(str);
    }
}
