/*
 * Callback interface that receives events of type T, each wrapped in an Event.
 */
package app.events;

public interface Subscriber<T> {
    void onEvent(Event<T> event);
}
