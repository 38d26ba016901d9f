/*
 * Keeps one foreground notification in step with the current session and voice-call status. Both
 * status callbacks copy the voice call, the active session and the session list into fields. Each
 * then picks one of three state objects: voice when a call exists, sessions when at least one
 * session exists, and idle otherwise. setState applies the chosen state through presenterContext,
 * which exposes those fields, the service, the channel and the fixed notification id. The sessions
 * and voice states build a custom RemoteViews notification and start the service in the
 * foreground, while the idle state cancels the notification.
 */
package com.galsario.remote.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.galsario.remote.AppResources;
import com.galsario.remote.ChatActivity;
import com.galsario.remote.CmptV2Activity;
import com.galsario.remote.FileTransfer2Activity;
import com.galsario.remote.MainActivity;
import com.galsario.remote.SessionActivity;
import com.galsario.remote.session.SessionSingleActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.resources4.Res;

public class SessionNotifier implements SessionStatusListener {
    private static final Logger log = LoggerFactory.getLogger("ST-Notifier");

    private final NotificationManager notificationManager;
    private final Service service;
    private final ConnectionInfo channelInfo;
    private final String channelId;
    private final Context appContext;

    /**
     * Every state uses this one id, so each apply replaces the same notification rather than
     * posting another.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * This holds the current state object. It stays null until the first status callback arrives.
     */
    private NotificationState state;

    /**
     * These fields are a snapshot from the last status callback, which the states read through
     * presenterContext. They change only inside onVoiceChanged and onSessionChanged.
     */
    private SessionStatus.SessionInfo[] sessions;
    private SessionStatus.VoiceCall voiceCall;
    private SessionStatus.SessionInfo activeSession;

    public SessionNotifier(Context context, Service service) {
        this.appContext = context;
        this.service = service;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is registered during construction, before any state can build a notification
        // for it.
        channelInfo = new Channel1Config(context);
        channelId = NotificationUtils.createNotificationChannel2(context, channelInfo);
    }

    /**
     * Base class for the three display states. Each instance keeps its own builder across apply
     * calls, so repeated updates in one state reuse it. setState calls reset whenever it enters
     * the state, and that drops the builder.
     */
    private static abstract class NotificationState {
        protected NotificationCompat.Builder builder;

        public void apply(@NonNull NotificationContext context) {
        }

        public void reset() {
        }
    }

    private interface NotificationContext {
        Service getService();
        int getNotificationId();
        ConnectionInfo getChannelInfo();

        SessionStatus.SessionInfo[] getSessions();
        SessionStatus.VoiceCall getVoiceCall();
        SessionStatus.SessionInfo getActiveSession();
        Context getContext();
    }

    /**
     * This context reads the outer fields at call time, so each apply sees the values from the
     * latest callback rather than those present when the context was created.
     */
    private final NotificationContext presenterContext = new NotificationContext() {
        @Override
        public Service getService() {
            return service;
        }

        @Override
        public int getNotificationId() {
            return NOTIFICATION_ID;
        }

        @Override
        public ConnectionInfo getChannelInfo() {
            return channelInfo;
        }

        @Override
        public SessionStatus.SessionInfo[] getSessions() {
            return sessions;
        }

        @Override
        public SessionStatus.VoiceCall getVoiceCall() {
            return voiceCall;
        }

        @Override
        public SessionStatus.SessionInfo getActiveSession() {
            return activeSession;
        }

        @Override
        public Context getContext() {
            return appContext;
        }
    };

    /**
     * This state is entered when there is neither a voice call nor any session. It removes the
     * notification and builds nothing.
     */
    private static class IdleNotification extends NotificationState {
        @Override
        public void apply(@NonNull NotificationContext context) {
            super.apply(context);

            NotificationUtils.cancelNotification(context.getContext(), context.getService(), context.getNotificationId());
        }
    }

    /**
     * These are long-lived state instances. setState compares states by identity, and reusing
     * these objects is what lets a repeated state keep its builder.
     */
    private final NotificationState idleState = new IdleNotification();
    private final NotificationState sessionsState = new SessionsNotification();
    private final NotificationState voiceState = new VoiceNotification();

    /**
     * Shows the notification for open sessions. This state is only entered when the session array
     * is non-empty, which the title and status code below rely on when they read ss.length and
     * ss[0].
     */
    private static class SessionsNotification extends NotificationState {
        @Override
        public void apply(@NonNull NotificationContext context) {
            super.apply(context);

            Context appContext = context.getContext();
            Service service = context.getService();
            int notificationId = context.getNotificationId();
            ConnectionInfo channelInfo = context.getChannelInfo();
            // This can be null when no session is active, in which case sessionIntent opens
            // MainActivity.
            SessionStatus.SessionInfo si = context.getActiveSession();
            SessionStatus.SessionInfo ss[] = context.getSessions();

            if (builder == null) {
                builder = NotificationUtils.createNotificationBuilder(appContext, channelInfo);
            }

            // One session shows its own name, and several show a shared title. For example, two
            // sessions give the generic title and the status text followed by "(2)", while one
            // session gives its name and the plain status text.
            final String title = ss.length == 1
                    ? ss[0].name
                    : appContext.getString(AppResources.StringIds.notification_sessions_title);
            final String status = ss.length > 1
                    ? appContext.getString(Res.Style.notification_sessions_status) + "(" + ss.length + ")"
                    : appContext.getString(Res.Style.notification_sessions_status);
            final PendingIntent activityIntent =
                    sessionIntent(appContext, si);

            RemoteViews viewSession = new RemoteViews(appContext.getPackageName(),
                    AppResources.Layout2.notification_sessions);

            // setOnlyAlertOnce(false) lets every update alert again, unlike the voice state.
            builder.setSmallIcon(Res.Drawable2.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(viewSession)
                    .setUsesChronometer(false)
                    .setOnlyAlertOnce(false);

            viewSession.setTextViewText(AppResources.Id.notification_title, title);
            viewSession.setTextViewText(AppResources.Id.notification_text, status);

            Notification notification = builder.setContentIntent(activityIntent).build();
            // The notification is posted with the media-playback foreground service type.
            NotificationUtils.startForegroundNotification(appContext, service, notificationId,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
                    false
            );
        }

        @Override
        public void reset() {
            super.reset();
            // Dropping the builder means the next entry into this state starts from a fresh
            // builder, so settings from an earlier stay in this state do not carry over.
            builder = null;
        }
    }

    /**
     * Shows the call with mic, speaker and hang-up buttons. This state is only entered when
     * voiceCall is non-null, which the direct field reads below depend on.
     */
    private static class VoiceNotification extends NotificationState {
        @Override
        public void apply(@NonNull NotificationContext context) {
            super.apply(context);

            Context appContext = context.getContext();
            Service service = context.getService();
            int notificationId = context.getNotificationId();
            ConnectionInfo channelInfo = context.getChannelInfo();
            SessionStatus.SessionInfo activeSession = context.getActiveSession();
            SessionStatus.SessionInfo[] sessions = context.getSessions();
            SessionStatus.VoiceCall voiceCall = context.getVoiceCall();

            if (builder == null) {
                builder = NotificationUtils.createNotificationBuilder(appContext, channelInfo);
            }

            // A new RemoteViews is created on each apply, so no view content carries over between
            // updates.
            RemoteViews view = new RemoteViews(appContext.getPackageName(), AppResources.Layout2.notification_voice);

            // The chronometer runs only once calling is false. setOnlyAlertOnce keeps mute toggles
            // and other updates from alerting again.
            builder.setSmallIcon(Res.Drawable2.ic_notification)
                    .setOnlyAlertOnce(true)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomContentView(view)
                    .setUsesChronometer(!voiceCall.calling);

            String title = voiceCall.name;
            // The text is the calling string while calling is true, and the in-call string after
            // stopCalling clears it.
            String tips = appContext.getString(voiceCall.calling
                    ? Res.Style.voice_calling
                    : Res.Style.voice_in_call);

            view.setTextViewText(AppResources.Id.notification_title, title);
            view.setTextViewText(AppResources.Id.notification_text, tips);

            // The icons mirror the current mute flags; for example, muteMic true shows the muted
            // mic icon.
            int micImageRes = voiceCall.muteMic
                    ? AppResources.DrawableIds.ic_mic_muted
                    : AppResources.DrawableIds.ic_mic;

            int soundImageRes = voiceCall.muteAudio
                    ? AppResources.DrawableIds.ic_sound_muted
                    : AppResources.DrawableIds.ic_sound;

            view.setImageViewResource(AppResources.Id.voice_mic, micImageRes);
            view.setImageViewResource(AppResources.Id.voice_sound, soundImageRes);

            // Each button gets its own PendingIntent, built from the call's flags at the time of
            // this apply. The mute buttons therefore carry the opposite of the state currently
            // shown.
            final PendingIntent micPendingIntent = voiceActionIntent(
                    appContext,
                    NotificationAction.MUTE_MIC,
                    voiceCall,
                    activeSession);
            final PendingIntent soundPendingIntent = voiceActionIntent(
                    appContext,
                    NotificationAction.MUTE_AUDIO,
                    voiceCall,
                    activeSession);
            final PendingIntent endPendingIntent = voiceActionIntent(
                    appContext,
                    NotificationAction.END_CALL,
                    voiceCall,
                    activeSession);
            final PendingIntent activityIntent = voiceActionIntent(
                    appContext,
                    NotificationAction.TAP,
                    voiceCall,
                    activeSession);

            view.setOnClickPendingIntent(AppResources.Id.voice_mic, micPendingIntent);
            view.setOnClickPendingIntent(AppResources.Id.voice_sound, soundPendingIntent);
            view.setOnClickPendingIntent(AppResources.Id.voice_hangup, endPendingIntent);

            Notification notification = builder.setContentIntent(activityIntent).build();
            // The notification is posted with the microphone foreground service type, unlike the
            // sessions state.
            NotificationUtils.startForegroundNotification(appContext, service, notificationId,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE,
                    true
            );
        }

        @Override
        public void reset() {
            super.reset();
            builder = null;
        }
    }

    /**
     * These codes are passed to voiceActionIntent to choose which PendingIntent it builds.
     */
    private final static class NotificationAction {
        final static int TAP = 0;
        final static int END_CALL = 1;
        final static int MUTE_MIC = 2;
        final static int MUTE_AUDIO = 3;
    }

    /**
     * Chooses the activity that tapping the sessions notification opens, based on the active
     * session's type. Types 0, 10, 2, 3 and 4 each map to their own activity. A null session or
     * any other type, such as 1, opens MainActivity.
     */
    private static PendingIntent sessionIntent(Context context,
                                               @Nullable SessionStatus.SessionInfo si) {
        if (si != null) {
            if (si.type == 0) {
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, SessionSingleActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                );
            }
            if (si.type == 10) {
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, CmptV2Activity.class)
                                .setAction(Intent.ACTION_VIEW)
                );
            }
            if (si.type == 2) {
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, ChatActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                );
            }
            if (si.type == 3) {
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, FileTransfer2Activity.class)
                                .setAction(Intent.ACTION_VIEW)
                );
            }
            if (si.type == 4) {
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, SessionActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                );
            }
        }
        return NotificationUtils.getActivityPendingIntent(
                context,
                0,
                new Intent(context, MainActivity.class)
                        .setAction(Intent.ACTION_VIEW)
        );
    }

    /**
     * Builds the PendingIntent for one voice control. TAP opens SessionSingleActivity, and the
     * other three actions send broadcasts carrying the call's session id, limited by setPackage to
     * this app's package. With no call, every action falls back to opening MainActivity. An action
     * outside the four codes returns null.
     */
    private static PendingIntent voiceActionIntent(Context context,
                                                   int action,
                                                   @Nullable SessionStatus.VoiceCall voiceCall,
                                                   @Nullable SessionStatus.SessionInfo sessionInfo) {
        if (voiceCall == null) {
            return NotificationUtils.getActivityPendingIntent(
                    context,
                    0,
                    new Intent(context, MainActivity.class)
                            .setAction(Intent.ACTION_VIEW)
            );
        }
        switch (action) {
            case NotificationAction.TAP:
                return NotificationUtils.getActivityPendingIntent(
                        context,
                        0,
                        new Intent(context, SessionSingleActivity.class)
                                .setAction(Intent.ACTION_VIEW)
                );

            case NotificationAction.END_CALL: {
                final Intent broadcastIntent = new Intent(
                        "com.galsario.remote.action.HANGUP_VOICE_CALL");
                broadcastIntent.putExtra("SessionId", voiceCall.sessionId);
                broadcastIntent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, broadcastIntent);
            }
            case NotificationAction.MUTE_MIC: {
                final Intent broadcastIntent = new Intent(
                        "com.galsario.remote.action.MUTE_MIC"
                );
                broadcastIntent.putExtra("SessionId", voiceCall.sessionId);
                // The extra holds the flag to set, not the current one. A call with muteMic false
                // sends Mute true, so each tap toggles the mic.
                broadcastIntent.putExtra("Mute", !voiceCall.muteMic);
                broadcastIntent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, broadcastIntent);
            }
            case NotificationAction.MUTE_AUDIO: {
                final Intent broadcastIntent = new Intent(
                        "com.galsario.remote.action.MUTE_SOUND"
                );
                broadcastIntent.putExtra("SessionId", voiceCall.sessionId);
                broadcastIntent.putExtra("Mute", !voiceCall.muteAudio);
                broadcastIntent.setPackage(context.getPackageName());
                return NotificationUtils.getBroadcastPendingIntent(context, 0, broadcastIntent);
            }
        }
        return null;
    }


    /**
     * Switching to a different state resets it first, which clears its builder. In both cases the
     * state is applied again, so a repeated callback in the same state refreshes the notification
     * from the current fields using the existing builder.
     */
    private void setState(NotificationState state) {
        if (this.state != state) {
            this.state = state;
            log.trace("change to state:{}", this.state);
            if (this.state != null) {
                this.state.reset();
            }
        }
        if (this.state != null) {
            this.state.apply(presenterContext);
        }
    }

    @Override
    public void onVoiceChanged(@NonNull SessionStatus status) {
        log.trace("");

        voiceCall = status.getVoiceCall();
        activeSession = status.getActiveSession();
        sessions = status.getSessions();

        // Voice takes priority: when a call is present, the call notification is shown even if
        // sessions exist.
        if (voiceCall != null) {
            setState(voiceState);
        } else if (sessions != null && sessions.length > 0) {
            setState(sessionsState);
        } else {
            setState(idleState);
        }
    }

    /**
     * This uses the same selection as onVoiceChanged. Both callbacks re-evaluate the whole status,
     * so either one can move to any of the three states.
     */
    @Override
    public void onSessionChanged(@NonNull SessionStatus status) {
        log.trace("");

        voiceCall = status.getVoiceCall();
        activeSession = status.getActiveSession();
        sessions = status.getSessions();

        if (voiceCall != null) {
            setState(voiceState);
        } else if (sessions != null && sessions.length > 0) {
            setState(sessionsState);
        } else {
            setState(idleState);
        }
    }

    /**
     * This runs when the garbage collector reclaims the object. cancelAll removes every
     * notification this app has posted, not only NOTIFICATION_ID.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
