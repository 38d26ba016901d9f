package com.galsario.remote.session.builder;

import android.content.Context;

/**
 * Implemented by objects that can hand out an Android Context.
 */
public interface ContextProvider {
    /**
     * get the {@link Context} for this provider
     *
     * @return the {@link Context}
     */
    Context getContext();
}
