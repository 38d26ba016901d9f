/*
 * Declares a contract for per-mode resource state. Implementers switch modes with setState, reset
 * with clear, and expose a LiveData stream of Resource snapshots for each mode through observe.
 * Resource pairs a LOADING or IDLE state with a nullable request, a mode and an int error code.
 * Its factories fix the state, and after construction only the error can change, through
 * updateError.
 */
package com.galsario.remote.session;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ResourceUtils {

    @Retention(RetentionPolicy.SOURCE)
    @interface Marker {
    }

    public static final int VALUE_A = 0;
    public static final int VALUE_B = 1;
    public static final int VALUE_C = 2;


    public interface IntMapper {
        int map(int errorResCode);
    }

    public static class Resource {
        public final ResourceState state;
        @Nullable
        public final Integer request;
        public final Integer mode;
        /**
         * error is the only mutable field and is left out of hashCode. Changing it therefore keeps
         * a Resource's hash stable, while equals still compares it.
         */
        private int error;

        public Resource(ResourceState state, Integer request, Integer mode, int error) {
            this.state = state;
            this.request = request;
            this.mode = mode;
            this.error = error;
        }

        static public Resource idleWithError(Integer request, Integer mode, int error) {
            return new Resource(ResourceState.IDLE, request, mode, error);
        }

        /**
         * idleWithMode and loading both start with error 0. Only idleWithError or the constructor
         * set another value.
         */
        static public Resource idleWithMode(Integer request, int mode) {
            return new Resource(ResourceState.IDLE, request, mode, 0x00);
        }

        /**
         * request is an int here, so a loading Resource never holds a null request, unlike
         * idleWithError, which passes a possibly null Integer through.
         */
        static public Resource loading(int request, Integer mode) {
            return new Resource(ResourceState.LOADING, request, mode, 0x00);
        }

        public int getError() {
            return error;
        }

        // Returns true only when the stored error actually changed
        public boolean updateError(int error) {
            boolean updated = false;
            // With error 3, updateError(3) leaves the value alone and returns false, while
            // updateError(5) stores 5 and returns true.
            if (this.error != error) {
                this.error = error;
                updated = true;
            }
            return updated;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            Resource other = (Resource) obj;
            return state == other.state &&
                    error == other.error &&
                    ObjectsExt.nullSafeEquals(request, other.request) &&
                    ObjectsExt.nullSafeEquals(mode, other.mode);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(
                    state,
                    request,
                    mode);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", mode=" + mode +
                    ", error=" + error +
                    '}';
        }
    }

    public enum ResourceState {
        LOADING,
        IDLE
    }

    void setState(int mode);

    void clear();

    /**
     * Takes a mode, so each mode has its own stream of Resource values.
     */
    LiveData<Resource> observe(int mode);
}
