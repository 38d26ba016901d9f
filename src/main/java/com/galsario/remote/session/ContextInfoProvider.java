/*
 * Implementations build a non-null SessionConfig from a given Android Context.
 */
package com.galsario.remote.session;

import android.content.Context;

import androidx.annotation.NonNull;

import com.galsario.remote.bean.SessionConfig;

public interface ContextInfoProvider {

    @NonNull
    SessionConfig provideInfo(@NonNull Context context);
}
