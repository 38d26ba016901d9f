package analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.annotation.o0_2;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every member carries ApiMarker; size limits are declared through annotations only.
 */
public interface AnalyticsService {

    @publicapi.ApiMarker
    void setEventListener(@NonNull ConditionalUserProperty conditionalUserProperty);
    @publicapi.ApiMarker
    void logEvent(@NonNull String origin, @NonNull String name, @Nullable Bundle params);
    @publicapi.ApiMarker
    void setUserProperty(@NonNull String origin, @NonNull String name, @NonNull Object value);
    @publicapi.ApiMarker
    @NonNull
    @o0_2
    Map<String, Object> getUserProperties(boolean includeInternal);
    /**
     * The result may be null, so callers must check it before calling start or stop.
     */
    @publicapi.ApiMarker
    @Nullable
    @callbackapi.CallbackRegistration
    Subscription addEventCallback(@NonNull String origin, @NonNull EventCallback callback);
    /**
     * origin must be a non-empty string.
     */
    @publicapi.ApiMarker
    @o0_2
    int getMaxUserProperties(@NonNull @Size(min = 1L) String origin);
    /**
     * name must be 1 to 24 characters; eventName and eventParams may be null.
     */
    @publicapi.ApiMarker
    void clearConditionalUserProperty(@NonNull @Size(min = 1L,max = 24L) String name,@Nullable String eventName, @Nullable Bundle eventParams);
    /**
     * name may be null, but when given must be 1 to 23 characters, one fewer than
     * clearConditionalUserProperty allows.
     */
    @publicapi.ApiMarker
    @NonNull
    @o0_2
    List<ConditionalUserProperty> getConditionalUserProperties(@NonNull String origin,@Nullable @Size(min = 1L,max = 23L) String name);

    /**
     * Mutable holder with public fields; only origin and name are declared non-null, and the long
     * fields read 0 until set.
     */
    @publicapi.ApiMarker
    class ConditionalUserProperty {
        @publicapi.ApiMarker
        @NonNull
        public String origin;
        @publicapi.ApiMarker
        @Nullable
        public String triggerEventName;
        @publicapi.ApiMarker
        @Nullable
        public Object value;
        @publicapi.ApiMarker
        public long triggerTimeout;
        @publicapi.ApiMarker
        @Nullable
        public String timedOutEventName;
        @publicapi.ApiMarker
        @Nullable
        public Bundle timedOutEventParams;
        @publicapi.ApiMarker
        @Nullable
        public Bundle triggeredEventParams;
        @publicapi.ApiMarker
        @Nullable
        public String expiredEventName;
        @publicapi.ApiMarker
        @Nullable
        public String triggeredEventName;
        @publicapi.ApiMarker
        public long triggeredTimestamp;
        @publicapi.ApiMarker
        public long timeToLive;
        @publicapi.ApiMarker
        @NonNull
        public String name;
        @publicapi.ApiMarker
        @Nullable
        public Bundle expiredEventParams;
        @publicapi.ApiMarker
        public boolean active;
        @publicapi.ApiMarker
        public long creationTimestamp;

    }

    /**
     * Returned by addEventCallback; setKeys takes a non-null set.
     */
    @publicapi.ApiMarker
    interface Subscription {
        @publicapi.ApiMarker
        void start();
        @publicapi.ApiMarker
        void stop();
        @publicapi.ApiMarker
        void setKeys(@NonNull Set<String> keys);
    }

    @publicapi.ApiMarker
    interface EventCallback {

        @publicapi.ApiMarker
        void onEvent(int eventId, @Nullable Bundle extras);
    }
}
