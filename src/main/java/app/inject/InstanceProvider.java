/*
 * Provider and Lazy that hand back the one fixed instance given at construction, so a ready object
 * can stand where an injected provider is expected.
 */
package app.inject;

import dagger.Lazy;

import javax.inject.Provider;

public final class InstanceProvider<T> implements Provider, Lazy<T> {
    public final T instance;

    public InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
