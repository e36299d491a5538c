package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's asynchronous task: onPreExecute on the calling thread, doInBackground on a small
 * shared pool, onProgressUpdate and onPostExecute on the main thread. Cancellation is cooperative:
 * callers set {@link #cancelled}, the work polls it, and onPostExecute is still delivered so it
 * can drop its result. onCancelled is only a hook for subclasses.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    public static final int PENDING = 1;
    public static final int RUNNING = 2;
    public static final int FINISHED = 3;

    private static final ExecutorService EXECUTOR;

    static {
        // Four threads and an unbounded queue: a fifth task waits rather than adding a thread, and
        // idle threads end after 30 s.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "BackgroundTask");
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        EXECUTOR = pool;
    }

    /** PENDING, RUNNING or FINISHED. */
    public volatile int status = PENDING;
    public volatile boolean cancelled;

    public BackgroundTask() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPreExecute() {
    }

    public void onPostExecute(Result result) {
    }

    public void onProgressUpdate(Progress... values) {
    }

    public void onCancelled() {
    }

    protected final void publishProgress(final Progress... values) {
        // Posted to the main thread in call order; meant to be called from doInBackground.
        new Handler(Looper.getMainLooper()).post(() -> onProgressUpdate(values));
    }

    /** Runs the task once; the params array reaches doInBackground as given. */
    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        // Only a PENDING task runs; a second execute throws, even after FINISHED.
        if (status != PENDING) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        status = RUNNING;
        // Runs on the calling thread before the work is queued.
        onPreExecute();
        EXECUTOR.execute(() -> {
            final Handler main = new Handler(Looper.getMainLooper());
            try {
                final Result result = doInBackground(params);
                main.post(() -> {
                    try {
                        onPostExecute(result);
                    } finally {
                        // Set even when onPostExecute throws.
                        status = FINISHED;
                    }
                });
            } catch (final Throwable t) {
                // A failure skips onPostExecute and is rethrown on the main thread, so it crashes
                // there rather than ending quietly on the pool thread.
                status = FINISHED;
                main.post(() -> {
                    throw new RuntimeException("An error occurred while executing doInBackground()", t);
                });
            }
        });
        return this;
    }
}
