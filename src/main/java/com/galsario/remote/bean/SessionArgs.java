/*
 * Carries the start-up options for one session. sessionId and the four media and display flags are
 * fixed when SessionArgsBuilder.build copies them, while title, deviceName, description and
 * priority stay public and can be written afterwards. writeToBundle and fromBundle move the whole
 * object through an Android Bundle as a Serializable under the class's canonical name, so both
 * sides must use these two methods to agree on the key.
 */
package com.galsario.remote.bean;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SessionArgs implements Serializable {
    public final int sessionId;

    /**
     * Source-only retention and no members, so it leaves no trace at run time and checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionType {
    }

    public final static int TYPE_DEFAULT = 1;
    public final static int TYPE_PRIVATE = 2;
    public final static int TYPE_PUBLIC = 3;

    public final boolean withVideo;
    public final boolean withAudio;
    public final boolean readOnly;
    public final boolean fullScreen;

    public String title;
    public String deviceName;
    public String description;
    public Integer priority;

    private SessionArgs(SessionArgsBuilder builder) {
        this.sessionId = builder.sessionId;
        this.withAudio = builder.withAudio;
        this.withVideo = builder.withVideo;
        this.fullScreen = builder.fullScreen;
        this.readOnly = builder.readOnly;

        this.title = builder.title;
        this.deviceName = builder.deviceName;
        this.description = builder.description;
        this.priority = builder.priority;
    }

    public static class SessionArgsBuilder {
        private int sessionId;
        private boolean withVideo;
        private boolean withAudio;
        private boolean readOnly;
        private boolean fullScreen;

        private String title;
        private String deviceName;
        private String description;
        private Integer priority;

        /**
         * Each call makes a new SessionArgs from the builder's current values; fields never set
         * stay at 0, false or null.
         */
        public SessionArgs build() {
            return new SessionArgs(this);
        }

        public SessionArgsBuilder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public SessionArgsBuilder setPriority(Integer priority) {
            this.priority = priority;
            return this;
        }

        public SessionArgsBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SessionArgsBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SessionArgsBuilder setSessionId(int connectionType) {
            this.sessionId = connectionType;
            return this;
        }

        public SessionArgsBuilder setWithVideo(boolean isWithVideo) {
            this.withVideo = isWithVideo;
            return this;
        }

        public SessionArgsBuilder setWithAudio(boolean isWithAudio) {
            this.withAudio = isWithAudio;
            return this;
        }

        public SessionArgsBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public SessionArgsBuilder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }
    }

    /**
     * Returns null when the bundle has no entry under the key; the cast throws ClassCastException
     * if another type was stored there.
     */
    public static SessionArgs fromBundle(@NonNull Bundle bundle) {
        return (SessionArgs) bundle.getSerializable(SessionArgs.class.getCanonicalName());
    }

    /**
     * Replaces any earlier SessionArgs in the same bundle, because the key is always the same.
     */
    public void writeToBundle(@NonNull Bundle bundle) {
        bundle.putSerializable(SessionArgs.class.getCanonicalName(), this);
    }

}
