/*
 * Wraps a Provider so its value is created once and then reused. The first get() calls the
 * delegate under a lock, stores the result and drops the delegate; later calls read the volatile
 * field without locking.
 */
package app.inject;

import dagger.Lazy;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T>, Lazy<T> {
    /**
     * Sentinel for a value not yet created, so a null from the delegate is stored and cached like
     * any other value.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Provider<T> delegate;
    public volatile Object instance = UNINITIALIZED;

    public ScopedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Passes when nothing was stored yet or the same object was stored. A re-entrant get() on the
     * same thread can store a value during delegate.get(); if that value differs from the outer
     * result, this throws.
     */
    public static Object checkRecursion(Object expected, Object actual) {
        if (expected != UNINITIALIZED && expected != actual) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
                + "different results: " + expected + " & " + actual + ". This is likely "
                + "due to a circular dependency.");
        }
        return actual;
    }

    // Double-checked lazy initialization; the delegate is released after the first value is stored.
    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    checkRecursion(instance, result);
                    instance = result;
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
