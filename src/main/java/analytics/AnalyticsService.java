/*
 * Declares an analytics contract: logging named events with an origin and optional Bundle
 * parameters, setting and reading user properties, managing conditional user properties, and
 * registering event callbacks through a Subscription. Methods marked WorkerThread are meant to be
 * called off the main thread. ConditionalUserProperty is a plain record of public mutable fields
 * that is passed to and returned from these methods.
 */
package analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.WorkerThread;

import com.google.firebase.annotations.DeferredApi;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AnalyticsService {

    @annotations.ApiMarker
    void setEventListener(@NonNull ConditionalUserProperty conditionalUserProperty);
    @annotations.ApiMarker
    void logEvent(@NonNull String origin, @NonNull String name, @Nullable Bundle params);
    @annotations.ApiMarker
    void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value);
    @annotations.ApiMarker
    @NonNull
    @WorkerThread
    Map<String, Object> getUserProperties(boolean includeInternal);
    /**
     * May return null, so callers must check the result before using the Subscription.
     */
    @annotations.ApiMarker
    @Nullable
    @DeferredApi
    Subscription addEventCallback(@NonNull String origin, @NonNull EventCallback callback);
    /**
     * The origin must be non-empty, per its Size bound.
     */
    @annotations.ApiMarker
    @WorkerThread
    int getMaxUserProperties(@NonNull @Size(min = 1L) String origin);
    /**
     * The name is bounded to 1 to 24 characters, while the name filter of
     * getConditionalUserProperties allows at most 23.
     */
    @annotations.ApiMarker
    void clearConditionalUserProperty(@NonNull @Size(min = 1L,max = 24L) String name,@Nullable String eventName, @Nullable Bundle eventParams);
    @annotations.ApiMarker
    @NonNull
    @WorkerThread
    List<ConditionalUserProperty> getConditionalUserProperties(@NonNull String origin,@Nullable @Size(min = 1L,max = 23L) String name);

    @annotations.ApiMarker
    class ConditionalUserProperty {
        @annotations.ApiMarker
        @NonNull
        public String origin;
        @annotations.ApiMarker
        @Nullable
        public String triggerEventName;
        @annotations.ApiMarker
        @Nullable
        public Object value;
        @annotations.ApiMarker
        public long triggerTimeout;
        @annotations.ApiMarker
        @Nullable
        public String timedOutEventName;
        @annotations.ApiMarker
        @Nullable
        public Bundle timedOutEventParams;
        @annotations.ApiMarker
        @Nullable
        public Bundle triggeredEventParams;
        @annotations.ApiMarker
        @Nullable
        public String expiredEventName;
        @annotations.ApiMarker
        @Nullable
        public String triggeredEventName;
        @annotations.ApiMarker
        public long triggeredTimestamp;
        @annotations.ApiMarker
        public long timeToLive;
        @annotations.ApiMarker
        @NonNull
        public String name;
        @annotations.ApiMarker
        @Nullable
        public Bundle expiredEventParams;
        @annotations.ApiMarker
        public boolean active;
        @annotations.ApiMarker
        public long creationTimestamp;

    }

    @annotations.ApiMarker
    interface Subscription {
        @annotations.ApiMarker
        void start();
        @annotations.ApiMarker
        void stop();
        @annotations.ApiMarker
        void setKeys(@NonNull Set<String> keys);
    }

    @annotations.ApiMarker
    interface EventCallback {

        @annotations.ApiMarker
        void onEvent(int eventId, @Nullable Bundle extras);
    }
}
