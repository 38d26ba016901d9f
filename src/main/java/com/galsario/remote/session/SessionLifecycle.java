/*
 * Declares start, stop and two reset callbacks for a session, plus ResultBuilder. ResultBuilder
 * turns either a connection type or a numeric mode, together with two optional flags, into an
 * integer result code.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;

import com.galsario.remote.session.builder.Session;

public interface SessionLifecycle {

    void onStart();

    void resetRequest();

    void resetSession();

    void onStop();

    class ResultBuilder {

        @Nullable
        private Integer mode;

        @Nullable
        private Session.ConnectionType connType;

        @Nullable
        private Boolean featureFlag;

        @Nullable
        private Boolean enabled;

        /**
         * Result code from the connection type if known, else from the mode.
         */
        @Nullable
        public Integer getConnectionType() {
            if (connType != null) {
                int code = connType.getCode();
                // Only code 201 is changed, and only when enabled is exactly TRUE; every other
                // code is returned unchanged.
                if (201 == code && Boolean.TRUE.equals(enabled)) {
                    code = 202;
                }
                return code;
            }
            if (mode != null) {
                // The mode is used only when there is no connection type. Mode 1 gives 102. Mode 2
                // gives 203 when featureFlag is TRUE, otherwise 202 when enabled is TRUE,
                // otherwise 201. Any other mode gives 0. For example, mode 2 with featureFlag
                // false and enabled true gives 202. A null flag counts as false. When both inputs
                // are null, the method returns null.
                switch (mode) {
                    case 1:
                        return 102;
                    case 2:
                        return Boolean.TRUE.equals(featureFlag) ? 203 : Boolean.TRUE.equals(enabled) ?
                                202 :
                                201;
                    default:
                        return 0;
                }
            }
            return null;
        }

        public ResultBuilder setEnabled(@Nullable Boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ResultBuilder setConnType(@Nullable Session.ConnectionType connType) {
            this.connType = connType;
            return this;
        }

        public ResultBuilder setMode(@Nullable Integer mode) {
            this.mode = mode;
            return this;
        }

        public ResultBuilder setFeatureFlag(@Nullable Boolean featureFlag) {
            this.featureFlag = featureFlag;
            return this;
        }
    }

}
