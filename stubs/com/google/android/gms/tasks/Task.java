// Stand-in for Google Play services Tasks: a result that completes once; listeners hear it on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    /** Completes the task with a result; its listeners ask only whether it succeeded. */
    public void setResult(T value) {
        // The value is dropped, unlike the Play services Task, whose getResult hands it back.
        finish(null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception e) {
        finish(e);
    }

    private void finish(Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) main.post(r);
    }

    /** Whether the task completed without a failure. */
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Calls the listener on the main thread once the task is complete, unless the activity is gone by then. */
    public Task<T> addOnCompleteListener(final Activity activity, final OnCompleteListener<T> listener) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isDestroyed()) return;
                listener.onComplete(Task.this);
            }
        };
        synchronized (this) {
            if (!complete) {
                pending.add(call);
                return this;
            }
        }
        main.post(call);
        return this;
    }
}
