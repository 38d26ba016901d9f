/*
 * Groups the value types the toolbar passes around for audio, frame rate, annotation, video, touch
 * mode, trial, quality and on/off settings. All of them except ObservableValue are plain holders
 * with public final fields set once in the constructor. It also holds two ways of delivering
 * changes. CachedToggleListener remembers the last toggle and replays it to a listener attached
 * later. ObservableValue keeps the latest value, fans each change out to a snapshot of its
 * observers, and gives a new observer the current value straight away.
 */
package com.galsario.remote.session.toolbar;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.session.PolicyConstants;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Resource state containers used by the toolbar.
 */
public interface ToolbarRequests {
    /**
     * A snapshot of audio state. The requested format and the format in effect are kept apart and
     * may differ, and either may be null. Only policy is marked non-null.
     */
    class AudioResource {
        public final boolean requesting;

        /**
         * requested format
         */
        @Nullable
        public final AudioFormat request;

        /**
         * effective audio format
         */
        @Nullable
        public final AudioFormat format;

        /**
         * policy
         */
        @NonNull
        public final PolicyConstants.AudioPolicy policy;

        /**
         * trial state
         */
        public final int trialStatus;

        public AudioResource(final boolean requesting, @Nullable final AudioFormat request, @Nullable final AudioFormat format, @NonNull final PolicyConstants.AudioPolicy policy, int trialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.format = format;
            this.policy = policy;
            this.trialStatus = trialStatus;
        }

        @Override
        public String toString() {
            return "AudioResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", format=" + format +
                    ", policy=" + policy +
                    ", trialStatus=" + trialStatus +
                    '}';
        }
    }

    /**
     * request, fps, max and minFps are boxed Integers, so code that reads them must allow for null
     * before unboxing.
     */
    class FpsResource {
        public final boolean requesting;

        @Nullable
        public final Integer request;

        /**
         * current fps
         */
        public final Integer fps;

        /**
         * maximum supported fps
         */
        @Nullable
        public final Integer max;

        /**
         * minimum supported fps
         */
        @Nullable
        public final Integer minFps;

        /**
         * frame rate trial status
         */
        public final int frameRateTrialStatus;

        public FpsResource(boolean requesting, Integer request, Integer fps, @Nullable Integer max, @Nullable Integer minFps, int frameRateTrialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.fps = fps;
            this.max = max;
            this.minFps = minFps;
            this.frameRateTrialStatus = frameRateTrialStatus;
        }

        @Override
        public String toString() {
            return "FpsResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", fps=" + fps +
                    ", max=" + max +
                    ", frameRateTrialStatus" + frameRateTrialStatus +
                    '}';
        }
    }

    /**
     * Every mode field is a boxed Integer and may be null. Use the helper methods below to test
     * annMode rather than unboxing it.
     */
    class AnnotationResource {
        public final boolean requesting;

        public final Integer request;

        public final Integer annMode;

        public final Integer viewonlyMode;

        public AnnotationResource(boolean requesting, Integer request, Integer annMode, Integer viewonlyMode) {
            this.requesting = requesting;
            this.request = request;
            this.annMode = annMode;
            this.viewonlyMode = viewonlyMode;
        }

        /**
         * Calling equals on a boxed constant keeps this null-safe: a null annMode gives false
         * instead of throwing on unboxing. An annMode of 1 is pen mode and 2 is highlight mode;
         * any other value or null matches neither.
         */
        public boolean isPenMode() {
            return Integer.valueOf(1).equals(annMode);
        }

        public boolean isHighlightMode() {
            return Integer.valueOf(2).equals(annMode);
        }

        @Override
        public String toString() {
            return "AnnotationResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", annMode=" + annMode +
                    ", viewonlyMode=" + viewonlyMode +
                    '}';
        }
    }

    class VideoResource {
        /**
         * user requesting state
         */
        public final boolean requesting;

        /**
         * user requested video mode
         */
        @Nullable
        public final Integer request;

        /**
         * video quality
         */
        @Nullable
        public final int quality;

        /**
         * display monitor/trial policy
         */
        public final boolean featTrueMonitor;
        public final int monitorTrialStatus;

        public final int videoTrialStatus;

        /**
         * The fifth argument, named trialStatus, is stored in monitorTrialStatus, and the sixth in
         * videoTrialStatus. Both are ints, so swapping them compiles without complaint.
         */
        public VideoResource(boolean requesting, Integer request, int quality, boolean featTrueMonitor, int trialStatus, int videoTrialStatus) {
            this.requesting = requesting;
            this.request = request;
            this.quality = quality;
            this.featTrueMonitor = featTrueMonitor;
            this.monitorTrialStatus = trialStatus;
            this.videoTrialStatus = videoTrialStatus;
        }

        @Override
        public String toString() {
            return "VideoResource{" +
                    "requesting=" + requesting +
                    ", request=" + request +
                    ", quality=" + quality +
                    ", monitorTrialStatus=" + monitorTrialStatus +
                    ", videoTrialStatus=" + videoTrialStatus +
                    ", featTrueMonitor=" + featTrueMonitor +
                    "}";
        }
    }

    /**
     * Holds a single touch mode that may be null. The constructor stores it without any check.
     */
    class TouchModeResource {
        /**
         * touch mode, may be `null`
         */
        @Nullable
        public final SessionEventHandler.TouchMode touchMode;

        public TouchModeResource(@Nullable SessionEventHandler.TouchMode touchMode) {
            this.touchMode = touchMode;
        }

        @Override
        public String toString() {
            return "TouchModeResource{" +
                    ", touchMode=" + touchMode +
                    "}";
        }
    }

    /**
     * Both flags have three states, and null is separate from FALSE. Test them with
     * Boolean.TRUE.equals rather than unboxing.
     */
    class TrialResource {
        /**
         * trial state
         */
        @Nullable
        public final Boolean enabled;

        @Nullable
        public final Boolean forced;

        public TrialResource(@Nullable Boolean enabled, @Nullable Boolean forced) {
            this.enabled = enabled;
            this.forced = forced;
        }
    }

    class ModeResource {
        /**
         * video mode
         */
        public final int mode;

        public ModeResource(int mode) {
            this.mode = mode;
        }
    }

    /**
     * Both fields are primitives, so unlike most of these holders neither can be null.
     */
    class QualityResource {
        /**
         * user requesting state
         */
        public final boolean requesting;

        /**
         * effective quality
         */
        public final int quality;

        public QualityResource(boolean requesting, int quality) {
            this.requesting = requesting;
            this.quality = quality;
        }
    }

    /**
     * FlagResource, ToggleResource and BooleanStateResource have the same three fields with the
     * same meaning. They are still separate types, and one cannot be passed where another is
     * expected.
     */
    class FlagResource {
        /**
         * user requesting state
         */
        public final boolean requesting;

        /**
         * effective state
         */
        @Nullable
        public final Boolean enabled;

        /**
         * forced state
         */
        @Nullable
        public final Boolean forced;

        public FlagResource(boolean requesting, @Nullable Boolean enabled, @Nullable Boolean forced) {
            this.requesting = requesting;
            this.enabled = enabled;
            this.forced = forced;
        }
    }

    class ToggleResource {
        /**
         * user requesting state
         */
        public final boolean requesting;

        @Nullable
        public final Boolean enabled;

        /**
         * forced state
         */
        @Nullable
        public final Boolean forced;

        public ToggleResource(boolean requesting, @Nullable Boolean enabled, @Nullable Boolean forced) {
            this.requesting = requesting;
            this.enabled = enabled;
            this.forced = forced;
        }
    }

    /**
     * A callback for a single boolean change.
     */
    interface ToggleListener {
        void onToggle(boolean toggle);

        /**
         * Remembers the last toggle value and replays it to a newly set listener.
         */
        class CachedToggleListener implements ToggleListener {
            /**
             * Stays null until the first onToggle. Before that, a listener that is attached
             * receives nothing.
             */
            private Boolean lastValue;
            private ToggleListener listener;

            public CachedToggleListener(ToggleListener listener) {
                this.listener = listener;
            }

            /**
             * Starts with no listener attached. Toggles are still cached and replayed once
             * setListener is called.
             */
            public CachedToggleListener() {
            }

            @Override
            public void onToggle(boolean toggle) {
                // The value is cached before the listener check, so toggles that arrive while
                // nothing is attached are not lost. For example, onToggle(true) with no listener
                // followed by setListener(l) calls l.onToggle(true).
                lastValue = toggle;
                if (listener != null) {
                    listener.onToggle(toggle);
                }
            }

            /**
             * Replacing the listener replays the cached value to the new one at once. Passing null
             * detaches the listener but keeps the cache.
             */
            public void setListener(ToggleListener listener) {
                this.listener = listener;
                if (this.listener != null) {
                    if (lastValue != null) {
                        listener.onToggle(lastValue);
                    }
                }
            }
        }
    }

    /**
     * request is a boxed Integer with no null check, so it may be null.
     */
    class ToggleIntResource {

        /**
         * user requesting state
         */
        public final boolean requesting;

        /**
         * requested value
         */
        public final Integer request;

        public ToggleIntResource(final boolean requesting, final Integer request) {
            this.requesting = requesting;
            this.request = request;
        }
    }

    class BooleanStateResource {

        /**
         * user requesting state
         */
        public final boolean requesting;

        /**
         * effective state
         */
        @Nullable
        public final Boolean enabled;

        /**
         * forced state
         */
        @Nullable
        public final Boolean forced;

        public BooleanStateResource(final boolean requesting, @Nullable final Boolean enabled, @Nullable final Boolean forced) {
            this.requesting = requesting;
            this.enabled = enabled;
            this.forced = forced;
        }
    }

    /**
     * Implementations receive each new value. The value is marked non-null, but the shown senders
     * do not check it.
     */
    interface ValueObserver<T> {
        void onValueChanged(@NonNull final T value);
    }

    /**
     * Holds the last value and forwards changes to registered observers.
     *
     * @param <T> generic value type
     */
    class ObservableValue<T> implements ValueObserver<T> {
        /**
         * Stays null until the first onValueChanged. Until then, addObserver replays nothing and
         * getValue returns null.
         */
        private T value;
        private final Logger logger = LoggerFactory.getLogger("ST-Toolbar");
        /**
         * Adding, removing and taking the snapshot all lock this Vector explicitly, so they cannot
         * overlap with one another.
         */
        private final Vector<ValueObserver<T>> observers = new Vector<>();

        /**
         * Null observers are ignored. Vector keeps duplicates, so an observer added twice is
         * called twice per change, and each removeObserver call removes only one copy.
         */
        public void addObserver(ValueObserver<T> observer) {
            if (observer == null) {
                return;
            }
            synchronized (observers) {
                observers.add(observer);
            }
            // The value is read once into a local, so the null check and the replay use the same
            // value even if onValueChanged runs at the same time.
            T t = value;
            if (t != null) {
                observer.onValueChanged(t);
            }
        }

        public T getValue() {
            return value;
        }

        public void removeObserver(ValueObserver<T> observer) {
            if (observer == null) {
                return;
            }
            synchronized (observers) {
                observers.remove(observer);
            }
        }

        /**
         * ObservableValue is itself a ValueObserver, so it can be registered on another
         * ObservableValue to pass values along a chain.
         */
        @Override
        public void onValueChanged(@NonNull T t) {
            // The value is stored before the snapshot is taken, so an observer that registers
            // during the notification still gets this value through the replay in addObserver.
            value = t;
            Object[] listeners;
            synchronized (observers) {
                // Observers are called from this array copy, outside the lock. An observer can
                // therefore add or remove observers during its callback without a
                // ConcurrentModificationException, and the change applies from the next value on.
                listeners = observers.toArray();
            }

            for (Object obj : listeners) {
                @SuppressWarnings("unchecked")
                final ValueObserver<T> observer = (ValueObserver<T>) obj;
                observer.onValueChanged(t);
            }
        }
    }
}
