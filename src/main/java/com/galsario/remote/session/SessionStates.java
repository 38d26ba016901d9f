/*
 * Defines a listener that receives an int named remoteVolume, and SessionStateHolder, a snapshot
 * that pairs LOADING or IDLE with an optional flag, count and session info node. Holders come only
 * from idleState, which can carry info, and loadingState, which always leaves info null. equals
 * and hashCode use state, flag and count but ignore info.
 */
package com.galsario.remote.session;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.Nullable;

import com.galsario.remote.bean.SessionMessage.SessionsInfoBean.SessionInfoNode;

public interface SessionStates {

    interface SessionStateListener {
        void onStateChanged(int remoteVolume);
    }

    enum SessionState {
        LOADING,
        IDLE
    }

    class SessionStateHolder {
        public final SessionState state;
        @Nullable
        public final Boolean flag;
        @Nullable
        public final Integer count;
        /**
         * Not part of equals or hashCode.
         */
        @Nullable
        public final SessionInfoNode info;

        private SessionStateHolder(SessionState state,
                                   @Nullable Boolean flag,
                                   @Nullable Integer count,
                                   @Nullable SessionInfoNode info) {
            this.state = state;
            this.count = count;
            this.flag = flag;
            this.info = info;
        }

        public static SessionStateHolder idleState(@Nullable Boolean flag,
                                                   @Nullable Integer count,
                                                   @Nullable SessionInfoNode info) {
            return new SessionStateHolder(SessionState.IDLE, flag, count, info);
        }

        /**
         * The primitive flag means a loading holder never has a null flag, and its info is always
         * null.
         */
        public static SessionStateHolder loadingState(boolean flag,
                                                      @Nullable Integer count) {
            return new SessionStateHolder(SessionState.LOADING, flag, count, null);
        }

        /**
         * False for every loading holder.
         */
        public boolean isIdle() {
            return SessionState.IDLE == state;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionStateHolder that = (SessionStateHolder) o;
            // Info is excluded; for example, idleState(true, 3, a) equals idleState(true, 3, b)
            // for any nodes a and b.
            return state == that.state && nullSafeEquals(flag, that.flag) && nullSafeEquals(count, that.count);
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, so equal holders hash alike.
            return deepHashCodeOf(state, count, flag);
        }
    }
}
