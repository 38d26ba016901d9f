package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.z0_2;

import com.galsario.remote.session.builder.SessionDesktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionBuilderViewModel extends z0_2 {
    private final Logger logger = LoggerFactory.getLogger("ST-Session");

    private final b0_2<SessionDesktop> builderLiveData = new b0_2<>();

    /**
     * Null is ignored; the builder reaches o() only when it is not the very instance f() already
     * holds.
     */
    public void setSessionBuilder(@Nullable SessionDesktop sessionBuilder) {
        if (sessionBuilder != null && builderLiveData.f() != sessionBuilder) {
            builderLiveData.o(sessionBuilder);
        }
    }

    public b0_2<SessionDesktop> getSessionBuilderLiveData() {
        return builderLiveData;
    }
}
