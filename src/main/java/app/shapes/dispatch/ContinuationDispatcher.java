/*
 * Collects static helpers: shared marker symbols and EmptyState tokens, two attribute-id arrays, a
 * media engine unwrapper and a resume path for continuations. dispatchResume takes one of three
 * paths for a DispatchingContinuation. It hands it to the dispatcher, or queues it on an active
 * unconfined loop, or resumes it inline on the current thread's loop while that loop's use count
 * is raised. unwrapState strips an IncompleteStateBox wrapper. The instance method d serves as a
 * supplier of fresh LinkedHashMaps.
 */
package app.shapes.dispatch;

import androidx.annotation.Nullable;

import com.android.media.video.player.abMediaPlayer;
import com.google.gson.internal.m_2;

import continuation.ContinuationHandle;
import continuation.ExecutionContext;

import coroutine.CancellableState;
import coroutine.CoroutineContexts;
import coroutine.EmptyState;
import coroutine.IncompleteState;
import coroutine.IncompleteStateBox;
import coroutine.JobHandle;
import coroutine.LocalLoopRunners;
import coroutine.LoopRunner;
import coroutine.UndispatchedCompletion;

import dispatching.DispatchingContinuation;
import dispatching.MarkerSymbol;
import dispatching.ThreadContexts;

import engine.MediaPlayerEngine;

import functions.UnaryFunction;

import holder.PlayerHolder;

import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;

import supply.ObjectSupplier;

import utils.ColorUtils;

import videoplayer.mediaplayer.hdplayer.R;

public class ContinuationDispatcher implements m_2, ObjectSupplier {

    /**
     * Lists five attribute ids, colorChoices at index 0 through viewSize at index 4, so any
     * positional lookup must keep this order.
     */
    public static final int[] chooserAttrs = {R.attr.colorChoices, R.attr.colorShape, R.attr.numColumns, R.attr.showDialog, R.attr.viewSize};

    public static final int[] chooserAttrsAlt = {R.attr.colorChoices, R.attr.colorShape, R.attr.numColumns, R.attr.showDialog, R.attr.viewSize};

    public static final MarkerSymbol removedTaskMarker = new MarkerSymbol("REMOVED_TASK");
    public static final MarkerSymbol closedEmptyMarker = new MarkerSymbol("CLOSED_EMPTY");

    public static final MarkerSymbol completingAlreadyMarker = new MarkerSymbol("COMPLETING_ALREADY");

    public static final MarkerSymbol completingWaitingMarker = new MarkerSymbol("COMPLETING_WAITING_CHILDREN");

    public static final MarkerSymbol completingRetryMarker = new MarkerSymbol("COMPLETING_RETRY");

    public static final MarkerSymbol tooLateToCancelMarker = new MarkerSymbol("TOO_LATE_TO_CANCEL");

    public static final MarkerSymbol sealedMarker = new MarkerSymbol("SEALED");

    public static final EmptyState nonCancellableToken = new EmptyState(false);

    public static final EmptyState cancellableToken = new EmptyState(true);

    public static final MarkerSymbol undefinedMarker = new MarkerSymbol("UNDEFINED");

    public static final MarkerSymbol reusableClaimedMarker = new MarkerSymbol("REUSABLE_CLAIMED");

    /**
     * Built with the no-argument constructor; instances carry no fields, so this one object can be
     * shared.
     */
    public static final ContinuationDispatcher instance = new ContinuationDispatcher();

    public ContinuationDispatcher() {

    }

    /**
     * Returns the engine itself when it is an abMediaPlayer, or looks one level into a
     * PlayerHolder's wrapped engine. Nested holders are not unwrapped further, and null input or
     * any other engine yields null.
     */
    @Nullable
    public static abMediaPlayer toMediaPlayer(@Nullable final MediaPlayerEngine engine) {
        if (engine == null) {
            return null;
        }

        if (engine instanceof abMediaPlayer) {
            return (abMediaPlayer) engine;
        }

        if (engine instanceof PlayerHolder) {
            final MediaPlayerEngine inner = ((PlayerHolder) engine).wrapped;
            if (inner instanceof abMediaPlayer) {
                return (abMediaPlayer) inner;
            }
        }

        return null;
     }

    public static final void dispatchResume(ContinuationHandle $this$dispatchResume, Object obj, UnaryFunction invokeOnCancellation) {
        if ($this$dispatchResume instanceof DispatchingContinuation) {
            DispatchingContinuation dispatchedContinuation = (DispatchingContinuation) $this$dispatchResume;
            Object state = ColorUtils.toState(obj, invokeOnCancellation);
            // When the dispatcher wants to run the continuation itself, it stores the state and
            // resume mode 1 on the continuation first, so they are set before it is handed off.
            if (dispatchedContinuation.dispatcher.isDispatchNeeded(dispatchedContinuation.getContext())) {
                dispatchedContinuation.state = state;
                dispatchedContinuation.resumeMode = 1;
                dispatchedContinuation.dispatcher.dispatch(dispatchedContinuation.getContext(), dispatchedContinuation);
            } else {
                LocalLoopRunners localLoops = LocalLoopRunners.INSTANCE;
                LoopRunner eventLoop$iv = LocalLoopRunners.current();
                // If an unconfined loop is already running on this thread, the continuation is
                // queued on it rather than resumed in a nested call on the current stack.
                if (eventLoop$iv.isUnconfinedLoopActive()) {
                    dispatchedContinuation.state = state;
                    dispatchedContinuation.resumeMode = 1;
                    eventLoop$iv.dispatchUnconfined(dispatchedContinuation);
                } else {
                    // Raises the loop's use count before resuming inline. Every exit lowers it
                    // again: after normal handling, after handleFatalException returns, or just
                    // before rethrowing a failure from it.
                    eventLoop$iv.incrementUseCount(true);
                    boolean resume = false;
                    try {
                        ExecutionContext context$iv = $this$dispatchResume.getContext();
                        JobHandle job = context$iv.get(JobHandle.Key.INSTANCE);
                        // A job that is no longer active turns the resume into a failure with the
                        // job's cancellation exception, after invoking the cancellation handler
                        // carried in the state.
                        if (job != null && !job.isActive()) {
                            CancellationException cancellationException = job.getCancellationException();
                            if (state instanceof CancellableState) {
                                ((CancellableState) state).onCancellation.invoke(cancellationException);
                            }
                            dispatchedContinuation.resumeWith(ColorUtils.createFailure(cancellationException));
                            resume = true;
                        }
                        if (!resume) {
                            ContinuationHandle continuation = dispatchedContinuation.continuation;
                            Object countOrElement = dispatchedContinuation.countOrElement;
                            ExecutionContext context = continuation.getContext();
                            // Installs the continuation's thread-context elements for the resume.
                            // The finally block restores them unless an UndispatchedCompletion
                            // exists and its clearThreadContext returns false.
                            Object updateThreadContext = ThreadContexts.update(context, countOrElement);
                            UndispatchedCompletion updateContext = updateThreadContext != ThreadContexts.NO_THREAD_ELEMENTS ? CoroutineContexts.updateUndispatchedCompletion(continuation, context, updateThreadContext) : null;
                            try {
                                dispatchedContinuation.continuation.resumeWith(obj);
                            } finally {
                                if (updateContext != null) {
                                    if (updateContext.clearThreadContext()) {
                                        ThreadContexts.restore(context, updateThreadContext);
                                    }
                                } else {
                                    ThreadContexts.restore(context, updateThreadContext);
                                }
                            }
                        }
                        // Drains any unconfined events queued during the resume before the use
                        // count is lowered.
                        while (eventLoop$iv.processUnconfinedEvent()) {
                        }
                    } catch (Throwable th) {
                        try {
                            dispatchedContinuation.handleFatalException(th, null);
                        } catch (Throwable th2) {
                            eventLoop$iv.decrementUseCount(true);
                            throw th2;
                        }
                    }
                    eventLoop$iv.decrementUseCount(true);
                }
            }
        } else {
            // Any other continuation is resumed directly on the calling thread, with no dispatch
            // or cancellation check.
            $this$dispatchResume.resumeWith(obj);
        }
    }

    /**
     * Ignores onCancellation and i, and always passes null as the cancellation handler.
     */
    public static void dispatchResumeSimple(ContinuationHandle d, Object obj, UnaryFunction onCancellation, int i) {
        dispatchResume(d, obj, null);
    }

    /**
     * Returns box.state when obj is an IncompleteStateBox whose state is non-null, and otherwise
     * obj itself; for example, a plain String passes through unchanged.
     */
    public static final Object unwrapState(Object obj) {
        IncompleteStateBox box;
        if (obj instanceof IncompleteStateBox) {
            box = (IncompleteStateBox) obj;
        } else {
            box = null;
        }
        IncompleteState inner;
        return (box == null || (inner = box.state) == null) ? obj : inner;
    }

    @Override
    public Object d() {
        return new LinkedHashMap();
    }

    /**
     * Ignores constructors, so the result behaves like the no-argument instance.
     */
    public ContinuationDispatcher(com.google.gson.internal.c_2 constructors) {}
}
