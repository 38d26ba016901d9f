/*
 * Picks a value by asking an ordered list of providers in turn and returning the first value a
 * matcher accepts, or null when none does. Providers are kept in insertion order, and selection
 * can walk the list forward or backward. A provider or matcher that throws is logged and skipped,
 * so one failing source does not end the search. TransformingProvider wraps another provider and
 * rewrites its value, or produces one from scratch when it has no delegate.
 */
package com.galsario.media.video;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides a value from an ordered list of providers.
 * Returns the first provided value that the matcher accepts.
 */
public class ChannelInfoProvider<T> {
    private final static Logger logger = LoggerFactory.getLogger("ST-Media");

    private final LinkedList<Provider<T>> providers = new LinkedList<>();

    public interface Provider<T> {
        T provide();

        abstract class TransformingProvider<T> implements Provider<T> {
            private final Provider<T> delegate;

            public TransformingProvider() {
                this(null);
            }

            public TransformingProvider(Provider<T> delegate) {
                this.delegate = delegate;
            }

            @Override
            public T provide() {
                // With no delegate, transform receives null, so a subclass must accept a null
                // input and can then act as a source on its own.
                return transform(delegate != null ? delegate.provide() : null);
            }

            public abstract T transform(@Nullable T info);
        }
    }

    public interface Matcher2<T> {
        boolean matches(T info) throws Exception;
    }

    public ChannelInfoProvider<T> addProvider(@NonNull Provider<T> provider) {
        providers.add(provider);
        return this;
    }

    public Provider<T> getFirstProvider() {
        // LinkedList.getFirst and getLast throw NoSuchElementException while no provider has been
        // added.
        return providers.getFirst();
    }

    public Provider<T> getLastProvider() {
        return providers.getLast();
    }

    public ChannelInfoProvider<T> removeProvider(@NonNull Provider<T> provider) {
        // LinkedList.remove drops only the first equal entry, so a provider added twice stays in
        // the list once.
        providers.remove(provider);
        return this;
    }

    public T select(@NonNull Matcher2<T> matcher) {
        return selectOrdered(matcher, false);
    }

    public T selectOrdered(@NonNull Matcher2<T> matcher, boolean reverseOrder) {
        for (Iterator<Provider<T>> iter = reverseOrder ? providers.descendingIterator() : providers.iterator(); iter.hasNext(); ) {
            Provider<T> provider = iter.next();
            try {
                T info = provider.provide();
                // A null value reaches the matcher like any other; if accepted, the caller cannot
                // tell it apart from the null returned for no match.
                if (matcher.matches(info)) {
                    return info;
                }
            } catch (Exception e) {
                logger.warn("failed to setup - {}", e.getMessage());
            }
        }
        return null;
    }
}
