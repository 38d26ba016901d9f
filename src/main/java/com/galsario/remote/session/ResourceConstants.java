/*
 * Int constants for resource states, a source-only marker annotation for them, a mapper interface
 * over such states, and a load-state enum. ResourceState is a snapshot made up of a load state, a
 * requested value, a frame rate, two optional maximums, an optional background flag and an error
 * code. Instances come only from its three factories. Every field except error is final. equals
 * and hashCode both cover all seven fields, null-safely, so states built with equal values compare
 * and hash alike.
 */
package com.galsario.remote.session;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import androidx.annotation.Nullable;

public interface ResourceConstants {

    /**
     * Source retention means the annotation is dropped at compile time and does no checking at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StateMarker {
    }

    int STATE_DEFAULT = 0;
    int STATE_REQUESTED = 1;
    int STATE_FPS_LIMIT = 2;
    int STATE_MAX_LIMIT = 3;

    enum LoadState {
        LOADING,
        IDLE
    }

    interface StateMapper {
        int map(@StateMarker int state);
    }

    class ResourceState {
        public final LoadState state;
        public final Integer request;
        public final Integer fps;
        @Nullable
        public final Integer max;
        public final Integer featMax;
        @Nullable
        public final Boolean background;
        /**
         * The only field that can change. setError changes it in place, which also changes
         * hashCode for an object already stored in a hash-based collection.
         */
        private int error;

        private ResourceState(LoadState state, Integer request, Integer fps,
                              @Nullable Integer max,
                              @Nullable Integer maxByFeat,
                              Boolean background, int error) {
            this.state = state;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.featMax = maxByFeat;
            this.background = background;
            this.error = error;
        }

        /**
         * @see LoadState#IDLE
         */
        public static ResourceState createIdle(int request, Integer fps, @Nullable Integer maxByPack, @Nullable Integer maxByFeat, int error, boolean background) {
            // maxByPack is stored in max and maxByFeat in featMax. Here fps may be null, while
            // request is boxed from a plain int.
            return new ResourceState(LoadState.IDLE, request, fps, maxByPack, maxByFeat, background, error);
        }

        /**
         * background idle state
         */
        public static ResourceState createBackgroundIdle(Integer request, int fps, @Nullable Integer maxByPack, @Nullable Integer maxByFeat, Boolean background) {
            // The error is always 0, and both request and background may be null.
            return new ResourceState(LoadState.IDLE, request, fps, maxByPack, maxByFeat, background, 0);
        }

        /**
         * @see LoadState#LOADING
         */
        public static ResourceState createLoading(int request, Integer fps, @Nullable Integer maxByPack, @Nullable Integer maxByFeat, boolean background) {
            // A LOADING state always starts with error 0.
            return new ResourceState(LoadState.LOADING, request, fps, maxByPack, maxByFeat, background, 0);
        }

        public int getError() {
            return error;
        }

        public ResourceState setError(int error) {
            this.error = error;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            ResourceState that = (ResourceState) o;
            // Requires the exact same class, and compares the boxed fields with a null-safe
            // helper, so two nulls count as equal.
            return error == that.error && state == that.state && ObjectsExt.nullSafeEquals(fps, that.fps) && ObjectsExt.nullSafeEquals(request, that.request)
                    && ObjectsExt.nullSafeEquals(max, that.max) && ObjectsExt.nullSafeEquals(featMax, that.featMax) && ObjectsExt.nullSafeEquals(background, that.background);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(state, request, fps, max, featMax, background, error);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", fps=" + fps +
                    ", max=" + max +
                    ", featMax=" + featMax +
                    ", background=" + background +
                    ", error=" + error +
                    '}';
        }
    }
}
