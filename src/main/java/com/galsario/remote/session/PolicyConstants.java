/*
 * Groups audio-policy types: two source-only marker annotations, a listener for background changes
 * and format requests, and a mutable AudioPolicy record. It also holds AudioResource, a snapshot
 * whose only mutable field is an error code, plus integer FEAT and POLICY constants. The
 * AudioPolicy setters report whether the value actually changed, so callers can skip work when it
 * did not. AudioResource is created only through its idle and loading factories, which fix its
 * state. Both classes compare and hash every one of their fields through the ObjectsExt helpers.
 */
package com.galsario.remote.session;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.audio.AudioFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface PolicyConstants {
    @Retention(RetentionPolicy.SOURCE)
    @interface AudioPolicyAnnotation {
    }

    @Retention(RetentionPolicy.SOURCE)
    @interface AudioResourceAnnotation {

    }

    interface AudioResourceListener {
        boolean onBackgroundChanged(boolean policy);

        /**
         * The error code may be null, while the requested format may not.
         */
        int onRequest(@NonNull AudioFormat policy, @Nullable Integer audioResourceErrCode);
    }

    public static class AudioPolicy {
        /**
         * Fixed at construction; every other AudioPolicy field changes through a setter.
         */
        public final boolean hasAudio2;

        /**
         * Null until set; setPolicyMax(null) clears it.
         */
        @Nullable
        private Integer policyMax;
        @Nullable
        private Integer featMax;
        private boolean concurrentLimited;
        private boolean muted;

        public AudioPolicy(boolean audio2) {
            hasAudio2 = audio2;
        }

        @Nullable
        public Integer getFeatMax() {
            return featMax;
        }

        @Nullable
        public Integer getPolicyMax() {
            return policyMax;
        }

        public boolean isConcurrentLimited() {
            return concurrentLimited;
        }

        public boolean isMuted() {
            return muted;
        }

        /**
         * Returns true only on a change. For example, false to true returns true, and setting true
         * again returns false.
         */
        public boolean setConcurrentLimited(boolean concurrentLimited) {
            if (this.concurrentLimited != concurrentLimited) {
                this.concurrentLimited = concurrentLimited;
                return true;
            }
            return false;
        }

        /**
         * Stores the value and returns true only when nullSafeEquals reports a difference; null is
         * allowed on either side.
         */
        public boolean setFeatMax(@Nullable Integer featMax) {
            if (!nullSafeEquals(this.featMax, featMax)) {
                this.featMax = featMax;
                return true;
            }
            return false;
        }

        public boolean setMuted(boolean muted) {
            if (this.muted != muted) {
                this.muted = muted;
                return true;
            }
            return false;
        }

        /**
         * Same change-reporting rule as setFeatMax.
         */
        public boolean setPolicyMax(@Nullable Integer policyMax) {
            if (!nullSafeEquals(this.policyMax, policyMax)) {
                this.policyMax = policyMax;
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            return "Policy{" +
                    "hasAudio2=" + hasAudio2 +
                    ", policyMax=" + policyMax +
                    ", featMax=" + featMax +
                    ", concurrentLimited=" + concurrentLimited +
                    ", muted=" + muted +
                    '}';
        }

        @Override
        public int hashCode() {
            // Covers mutable fields, so an AudioPolicy used as a map key or set member cannot be
            // found after any setter changes it.
            return deepHashCodeOf(hasAudio2, policyMax, featMax, concurrentLimited, muted);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Uses getClass, so an instance of a subclass never equals a plain AudioPolicy.
            if (o == null || getClass() != o.getClass()) return false;
            AudioPolicy policy = (AudioPolicy) o;
            return hasAudio2 == policy.hasAudio2 &&
                    concurrentLimited == policy.concurrentLimited &&
                    muted == policy.muted &&
                    nullSafeEquals(policyMax, policy.policyMax) &&
                    nullSafeEquals(featMax, policy.featMax);
        }
    }

    enum AudioResourceState {
        LOADING,
        IDLE
    }

    /**
     * The constructor is private, so instances come only from the idle and loading factories.
     */
    class AudioResource {
        public final AudioResourceState state;
        @Nullable
        public final AudioFormat request;
        @Nullable
        public final AudioFormat format;
        @Nullable
        public final Boolean background;
        /**
         * The only mutable field; 0 means no error, as hasError shows.
         */
        private int error;

        private AudioResource(AudioResourceState state,
                              AudioFormat request,
                              AudioFormat format,
                              int error,
                              Boolean background) {
            this.state = state;
            this.request = request;
            this.format = format;
            this.error = error;
            this.background = background;
        }

        /**
         * The only factory that sets a non-zero error.
         */
        public static AudioResource idle(AudioFormat request,
                                         AudioFormat format,
                                         int error,
                                         Boolean background) {
            return new AudioResource(AudioResourceState.IDLE, request, format, error, background);
        }

        /**
         * Same as the four-argument idle factory, with error fixed at 0.
         */
        public static AudioResource idle(AudioFormat request,
                                         AudioFormat format,
                                         Boolean background) {
            return new AudioResource(AudioResourceState.IDLE, request, format, 0, background);
        }


        /**
         * Takes a primitive boolean, so a loading resource never has a null background; error
         * starts at 0.
         */
        public static AudioResource loading(AudioFormat request,
                                            AudioFormat format,
                                            boolean background) {
            return new AudioResource(AudioResourceState.LOADING, request, format, 0, background);
        }

        public int getError() {
            return error;
        }

        public boolean hasError() {
            // Any non-zero code counts, including negative ones.
            return error != 0;
        }

        public boolean isLoading() {
            return state == AudioResourceState.LOADING;
        }

        /**
         * Mutates in place and returns true only on a change. Because equals and hashCode include
         * error, the same object compares and hashes differently afterward.
         */
        public boolean setError(int error) {
            if (this.error != error) {
                this.error = error;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return deepHashCodeOf(state, request, format, error, background);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AudioResource that = (AudioResource) o;
            // Error is compared together with the state and all three nullable fields.
            return error == that.error &&
                    state == that.state &&
                    nullSafeEquals(request, that.request) &&
                    nullSafeEquals(format, that.format) &&
                    nullSafeEquals(background, that.background);
        }

        @Override
        public String toString() {
            return "Resource{" +
                    "state=" + state +
                    ", request=" + request +
                    ", format=" + format +
                    ", background=" + background +
                    ", error=" + error +
                    '}';
        }
    }

    /**
     * The FEAT and POLICY ranges share values; for example, FEAT_ONE and POLICY_ONE are both 1, so
     * an int alone does not show which set it came from.
     */
    public static final int FEAT_NONE = 0;
    public static final int FEAT_ONE = 1;
    public static final int FEAT_TWO = 2;

    public static final int POLICY_NONE = 0;
    public static final int POLICY_ONE = 1;
    public static final int POLICY_TWO = 2;
    public static final int POLICY_THREE = 3;
    public static final int POLICY_FOUR = 4;

}
