package app.events;

import java.util.concurrent.Executor;

/**
 * Routes published events to subscribers registered by event type.
 */
public interface EventBus {

    /**
     * Registers a subscriber for events of the given type.
     *
     * @param  eventType          type of event to subscribe to.
     * @param  eventHandler       executor passed along with the subscription.
     * @param  subscriber         subscriber which receives the events.
     */
    <T> void subscribe(
            final Class<T> eventType, final Executor eventHandler, final Subscriber<? super T> subscriber);
}
