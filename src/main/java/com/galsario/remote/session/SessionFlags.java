/*
 * Defines session flag codes and a state snapshot type. The FLAG values skip 1: they are 0, then 2
 * to 5. SessionFlagState pairs a LOADING or IDLE type with two nullable Booleans and an int level,
 * and it is created only through its idle and loading factories. The level is its one mutable
 * field: withLevel changes it in place and returns the same object. The listener receives a
 * boolean and returns an int.
 */
package com.galsario.remote.session;

import static com.galsario.remote.utils.ObjectsExt.deepHashCodeOf;
import static com.galsario.remote.utils.ObjectsExt.nullSafeEquals;

import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SessionFlags {

    @Retention(RetentionPolicy.SOURCE)
    @interface SessionFlagAnnotation {
    }

    int FLAG_NONE = 0;

    int FLAG_TWO = 2;

    int FLAG_THREE = 3;

    int FLAG_FOUR = 4;

    int FLAG_FIVE = 5;

    interface SessionFlagListener {
        int onFlagChanged(boolean policy);
    }

    enum SessionFlagType {
        LOADING,
        IDLE
    }

    class SessionFlagState {
        public final SessionFlagType type;
        @Nullable
        public final Boolean first;
        @Nullable
        public final Boolean second;
        private int level;

        /**
         * Takes second before first, and so do all the factories; swapping them at a call site
         * still compiles.
         */
        private SessionFlagState(SessionFlagType type,
                                 @Nullable Boolean second,
                                 @Nullable Boolean first,
                                 int level) {
            this.type = type;
            this.first = first;
            this.second = second;
            this.level = level;
        }

        public static SessionFlagState idle(@Nullable Boolean second,
                                            @Nullable Boolean first,
                                            int level) {
            return new SessionFlagState(SessionFlagType.IDLE, second, first, level);
        }

        /**
         * Same as the three-argument idle factory, with level fixed at 0.
         */
        public static SessionFlagState idle(@Nullable Boolean second,
                                            @Nullable Boolean first) {
            return new SessionFlagState(SessionFlagType.IDLE, second, first, 0);
        }


        /**
         * The primitive boolean means second is never null in a loading state; level starts at 0.
         */
        public static SessionFlagState loading(boolean second, @Nullable Boolean first) {
            return new SessionFlagState(SessionFlagType.LOADING, second, first, 0);
        }

        public int getLevel() {
            return level;
        }

        /**
         * Not a copy: any holder of this object sees the new level, and its hashCode changes with
         * it.
         */
        public SessionFlagState withLevel(int level) {
            this.level = level;
            return this;
        }

        @Override
        public int hashCode() {
            // Includes the mutable level, so stored hash positions go stale after withLevel.
            return deepHashCodeOf(type, first, second, level);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SessionFlagState state = (SessionFlagState) o;

            // All four fields take part, including level.
            return level == state.level &&
                    type == state.type &&
                    nullSafeEquals(second, state.second) &&
                    nullSafeEquals(first, state.first);
        }
    }


}
