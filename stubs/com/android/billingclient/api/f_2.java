// Stand-in for the Play Billing client implementation: always connected, always unpaid; there is no purchase screen.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class f_2 extends e_2 {

    /**
     * Purchases this user owns. Nothing here ever adds one: only a test's own call may put a
     * purchase in it.
     */
    public static final List<j_2> ownedPurchases = new ArrayList<>();

    /** True once connected: acknowledging purchases is supported. */
    public boolean k;

    public final Context context;
    public final l_2 purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    public f_2(boolean enablePendingPurchases, Context context, l_2 listener, Object unused) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** Whether the client is connected. */
    public boolean c() {
        return connected;
    }

    /** The handler that listeners are called on. */
    public Handler d() {
        return handler;
    }

    /** The result reported when a request could not be sent. */
    public i_2 f() {
        return connected ? w_2.n : w_2.l;
    }

    /**
     * Runs a request on the handler; the timeout runnable runs instead when it has not finished
     * in time. Returns null when the request could not be sent.
     */
    public Future<?> h(Callable<?> request, long timeoutMs, final Runnable onTimeout, Handler resultHandler) {
        final FutureTask<?> task = new FutureTask<>(request);
        if (!handler.post(task)) {
            return null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!task.isDone()) {
                    task.cancel(true);
                    if (onTimeout != null) resultHandler.post(onTimeout);
                }
            }
        }, timeoutMs);
        return task;
    }

    @Override
    public void startConnection(final g_2 listener) {
        // Always connects at once and reports OK, unlike Play Billing, which can report the
        // service as unavailable.
        connected = true;
        k = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(new i_2(0, ""));
            }
        });
    }

    @Override
    public void endConnection() {
        connected = false;
    }

    @Override
    public void querySkuDetailsAsync(final String skuType, final List<String> skus, final o_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connected) {
                    listener.a(w_2.l, null);
                    return;
                }
                // Gives one detail per requested id whether or not such a product exists, unlike
                // Play Billing, which returns only products it knows.
                List<m_2> details = new ArrayList<>();
                for (String sku : skus) {
                    details.add(new m_2(sku, skuType));
                }
                listener.a(new i_2(0, ""), details);
            }
        });
    }

    /** There is no purchase screen here: every flow ends as if the user backed out, and nothing is bought. */
    @Override
    public i_2 launchBillingFlow(Activity activity, h_2 params) {
        if (!connected) {
            return w_2.l;
        }
        final i_2 cancelled = new i_2(1, "The purchase was not completed");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) purchasesUpdatedListener.a(cancelled, null);
            }
        });
        return cancelled;
    }

    /** Purchases of the given type this user owns. */
    List<j_2> queryOwned(String skuType) {
        List<j_2> owned = new ArrayList<>();
        synchronized (ownedPurchases) {
            for (j_2 purchase : ownedPurchases) {
                if (skuType.equals(purchase.c.optString("type", "inapp"))) owned.add(purchase);
            }
        }
        return owned;
    }
}
