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
    private T result;
    private Exception exception;

    /** Completes the task with a result. */
    public void setResult(T value) {
        finish(value, null);
    }

    /** Completes the task with a failure. */
    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) main.post(r);
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    /** Whether the task completed without a failure (isSuccessful). */
    public synchronized boolean p() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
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
