/*
 * Manages the audio of one remote session through three native bridges bound to the session id: a
 * playback channel for remote sound, a capture channel, and a voice-call channel. Remote sound
 * plays through a lazily created AudioPlayer. A voice call pairs a VoiceCallImpl with a lazily
 * created VoiceAudioPlayer, and microphone sinks are created on first request and then shared. The
 * lifecycle calls onResume, onPause and onStop start, stop and tear down these players. Call-state
 * changes go out to registered StateListeners, and the last reason is held until a listener
 * appears. A static set of active calls is shared by every instance, so one session can see a call
 * held by another.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import app.voice.VoiceCall;
import app.voice.VoiceCallImpl;
import app.voice.VoiceCallState;

import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioClient;
import com.galsario.remote.audio.AudioClientBridge;
import com.galsario.remote.audio.AudioClientDelegate;
import com.galsario.remote.audio.AudioFocus;
import com.galsario.remote.audio.AudioConstants;
import com.galsario.remote.audio.AudioPipe;
import com.galsario.remote.audio.AudioPlayer;
import com.galsario.remote.audio.AudioPlayerFactory;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.audio.AudioSink2;
import com.galsario.remote.audio.AudioSourceFactory;
import com.galsario.remote.audio.RedirectMic;
import com.galsario.remote.audio.VoiceAudioClientDelegate;
import com.galsario.remote.audio.VoiceAudioPlayer;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionAudioManagerImpl implements AudioControl, VoiceCallImpl.VoiceListener
{
    /**
     * Static and copy-on-write, so every session instance sees the same calls, and isAudioMuted
     * can iterate it without locking while calls are added or removed.
     */
    private static final Set<VoiceCall>    activeCalls = new CopyOnWriteArraySet<VoiceCall>();
    private final        Logger            logger;
    private final        AudioState        state       = new AudioState();
    public final         AudioClient       captureClient;
    private final        VoiceCallImpl.Provider voiceCallHost;
    public final         AudioClient       playbackClient;
    public               VoiceCall         voiceCall;
    public final         AudioClient       callClient;
    private              SessionEventListener sessionRef;
    private boolean micEnabled;
    private boolean remoteAudioPaused;
    private boolean resumed;
    /**
     * Created lazily on the first addStateListener; writes and snapshots are guarded by this
     * instance's monitor.
     */
    private Set<StateListener> listeners;

    private VoiceAudioPlayer voiceCallPlayer;

    private AudioPlayer remoteAudioPlayer;

    private final AudioPlayerFactory     audioSwitch;
    private       AudioSink              micSource;
    private       AudioSink              redirectMicSource;
    private final AudioSourceFactory     sourceFactory;
    private final JNILib2                jni;
    private final long                   sessionId;
    private final boolean                allowRemoteAudio;
    private final ServerBean             server;
    private final AudioFocus.FocusFactory playerConfig;
    /**
     * Reason from onCallStateChanged that is kept when no listener was registered; the next newly
     * added listener receives it once, and it is then cleared.
     */
    private Integer pendingReason;
    private final AudioSink2             audioConfig;

    public SessionAudioManagerImpl(final JNILib2 jni, final long sessionId, final AudioFocus.FocusFactory config,
                                   boolean allowRemoteAudio, final ServerBean server, final SessionState mSessionState,
                                   @Nullable AudioSink2 audioSink) {
        this.logger = LoggerFactory.getLogger("ST-Audio");
        this.jni = jni;
        this.sessionId = sessionId;
        this.audioConfig = audioSink;
        // Channel indices 0, 1 and 2 select the playback, capture and call streams of the same
        // session; only the playback client is wrapped with the optional sink, which may be null.
        this.playbackClient = new AudioClientDelegate(new AudioClientBridge(jni, null, sessionId, 0, true), audioConfig);
        this.captureClient = new AudioClientBridge(jni, null, sessionId, 1, false);
        this.callClient = new VoiceAudioClientDelegate(new AudioClientBridge(jni, null, sessionId, 2, true), null);
        // Gives each VoiceCallImpl its recorder (the shared microphone sink of type 3) and the
        // lazily created voice player. It also gives the session listener set at the moment the
        // call asks, because sessionRef is read on each call.
        this.voiceCallHost = new VoiceCallImpl.Provider() {
            @Override
            public AudioSink getRecorder() {
                return getAudioDevice(3);
            }

            @Override
            public VoiceAudioPlayer getPlayer() {
                return getVoicePlayer();
            }

            @Override
            public SessionEventListener getReporter() {
                return sessionRef;
            }
        };

        this.audioSwitch = new AudioPlayerFactory();
        this.sourceFactory = new AudioSourceFactory(sessionId, jni);
        this.playerConfig = config;
        this.allowRemoteAudio = allowRemoteAudio;
        this.server = server;
    }

    public static void clearActiveCalls() {
        activeCalls.clear();
    }

    @Override
    public void setAudioEnabled(boolean enable) {
        logger.trace("");
        audioSwitch.setUseTrack(enable);
    }

    @Override
    public void setSessionListener(SessionEventListener listener) {
        logger.trace("");
        sessionRef = listener;
    }

    @Override
    public void setVoiceEnabled(boolean on) {
        logger.trace("");
        // Stores the flag in remoteAudioPaused; while it is true, onPause skips stopping the
        // remote player.
        remoteAudioPaused = on;
    }

    @Override
    public void setMicEnabled(boolean enable) {
        // The flag is forwarded as given to the microphone sink and to the current call; nothing
        // happens for a sink that has not been created yet.
        if (micSource != null) {
            logger.trace("mute voice {}", enable);
            micSource.setMuted(enable);
            VoiceCallImpl v = (VoiceCallImpl) voiceCall;
            if (v != null) {
                v.setMuted(enable);
            }
        }
        if (redirectMicSource != null) {
            logger.trace("mute redirect mic {}", enable);
            redirectMicSource.setMuted(enable);
        }
    }

    @Override
    public void setFrameTime(long ms) {
        // A zero time is only logged; it is still forwarded to the remote player when one exists.
        if (ms == 0)
            logger.warn("bad pts:{} ms", ms);
        if (remoteAudioPlayer != null)
            remoteAudioPlayer.onFrameTime(ms);
    }

    @Override
    public void addStateListener(AudioControl.StateListener listener) {
        if (listener != null) {
            synchronized (this) {
                if (listeners == null) {
                    listeners = new HashSet<StateListener>();
                }
                // A duplicate listener is ignored, and only a listener that is actually added can
                // receive the held reason, so at most one listener gets it.
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                    // give a last event
                    if (pendingReason != null) {
                        listener.onFocusChanged(pendingReason);
                        pendingReason = null;
                    }
                }
            }
        }
    }

    /**
     * Returns true when at least one listener was called. The set is copied under the lock and the
     * callbacks run outside it, so a listener may add or remove listeners from inside
     * onFocusChanged without a concurrent modification error or deadlock.
     */
    private boolean dispatchReason(int reason) {
        boolean dispatched = false;
        if (listeners != null && !listeners.isEmpty()) {
            Object[] callbacks;
            synchronized (this) {
                callbacks = listeners.toArray();
            }
            for (Object callback : callbacks) {
                dispatched = true;
                ((StateListener) callback).onFocusChanged(reason);
            }
        }
        return dispatched;
    }

    @Override
    public synchronized void removeStateListener(AudioControl.StateListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    @WorkerThread
    public void onCallStateChanged(int reason) {
        // Tears down the call side first: the voice player is stopped and dropped, the call
        // channel is closed, and the call is removed from the shared set without hangUp. Only then
        // is the reason dispatched.
        logger.error("reason:{}", reason);
        if (voiceCallPlayer != null) {
            voiceCallPlayer.stop();
            voiceCallPlayer = null;
        }
        callClient.close();
        if (voiceCall != null)
        {
            activeCalls.remove(voiceCall);
            voiceCall = null;
        }

        // Retries until dispatch succeeds, or until a check under the lock finds no listeners, in
        // which case the reason is parked in pendingReason. The loop repeats only when a listener
        // was registered between the unlocked check in dispatchReason and this locked check.
        while (!dispatchReason(reason)) {
            synchronized (this) {
                if (listeners == null || listeners.isEmpty()) {
                    pendingReason = reason;
                    break;
                }
            }
        }
    }

    @Override
    public boolean isAudioMuted() {
        // True when any active call, from any session, carries a callId other than this session
        // id; for example, session 5 reports true while a call with callId 7 is active, but its
        // own call does not count.
        for (VoiceCall c : activeCalls) {
            if (((VoiceCallImpl) c).callId != sessionId) {
                logger.warn("Voice Call's microphone resource had occupied by another session, please try again later.");
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAudioMute(boolean muted) {
        logger.trace("muteVoice:{}", muted);
        // Read into a local once, so the null check and the calls use the same instance even if
        // another thread clears the field.
        VoiceAudioPlayer player = voiceCallPlayer;
        if (player != null) {
            player.setMuted(muted);
            state.setVoiceMuted(muted);
            VoiceCall call = voiceCall;
            if (call != null) {
                ((VoiceCallImpl) call).setSpeakerMuted(muted);
            }
        }

    }

    @Override
    public boolean isVoiceMuted() {
        logger.trace("{}", voiceCall != null);
        // Reports whether a call object exists, regardless of any mute setting.
        return voiceCall != null;
    }

    @Override
    public void setVoiceMute(boolean muted) {
        logger.trace("muteAudio:{}", muted);
        // Ignored until startRemoteAudio has created the remote player, so the state object is not
        // updated before then.
        if (remoteAudioPlayer != null) {
            state.setAudioMuted(muted);
            remoteAudioPlayer.setMuted(muted);
        }
    }

    @Override
    public VoiceCallState getVoiceInfo() {
        if (voiceCall != null)
            return voiceCall.getContext();
        return null;
    }

    public void onPause() {
        logger.debug("SessionAudioManagerImpl onPause +");
        resumed = false;
        // When isMicSupported() is true but no voice player exists yet, control falls through to
        // the remote-player branch.
        if (server.isMicSupported() && voiceCallPlayer != null) {
            // The voice player is only stopped, not cleared, so onResume restarts the same
            // instance.
            voiceCallPlayer.stop();
            callClient.close();
        } else if (remoteAudioPlayer != null && !remoteAudioPaused) {
            remoteAudioPlayer.stop();
        }
        logger.debug("SessionAudioManagerImpl onPause -");
    }

    public void onStop() {
        logger.debug("SessionAudioManagerImpl onStop +");
        resumed = false;
        // Closes the playback channel and both microphone sinks and stops remote playback, then
        // hands off to startAudio to stop the voice player and hang up any call; the sink fields
        // are not cleared.
        playbackClient.close();
        if(redirectMicSource != null) {
            redirectMicSource.close();
        }
        if(micSource != null) {
            micSource.close();
        }

        if (remoteAudioPlayer != null) {
            remoteAudioPlayer.stop();
        }
        startAudio();
        logger.debug("SessionAudioManagerImpl onStop -");
    }

    public VoiceAudioPlayer getVoicePlayer() {
        // Created once on first use, whether by a new call, by onResume, or by a call asking its
        // host for a player; startAudio and onCallStateChanged drop it, so the next use builds a
        // fresh one.
        if (voiceCallPlayer == null) {
            voiceCallPlayer = new VoiceAudioPlayer((AudioPipe) callClient, playerConfig, audioSwitch, 2, new AudioConstants.AudioFormatInfo.FormatProvider() {
                @Override
                public AudioConstants.AudioFormatInfo create() {
                    return new AudioConstants.AudioFormatInfo(0, 2, false);
                }
            });
            // The call's speaker setting receives the loss flag, so losing focus passes true and
            // regaining it passes false.
            voiceCallPlayer.setFocusCallback(isLost -> {
                logger.trace("AudioPlayer, [VoiceCall Player] focus loss:{}", isLost);
                if (voiceCall != null) {
                    ((VoiceCallImpl) voiceCall).setSpeakerOn(isLost);
                }
            });
        }
        return voiceCallPlayer;
    }

    public void onResume() {
        logger.debug("SessionAudioManagerImpl onResume +");
        // startRemoteAudio reads this flag to decide whether a newly created remote player starts
        // at once.
        resumed = true;

        // With the mic supported, this creates and starts a voice player and opens the call client even
        // when no call exists. The remote player is not started in that case.
        if (server.isMicSupported()) {
            getVoicePlayer().start();
            callClient.open();
        } else if (remoteAudioPlayer != null) {
            remoteAudioPlayer.start();
        }
        logger.debug("SessionAudioManagerImpl onResume -");
    }


    /* start a voip call and start the voice call player */
    @Override
    @UiThread
    public VoiceCall getAudioInfo() {
        logger.trace("");
        // Returns the existing call rather than starting a second one for this session.
        if (voiceCall != null) {
            logger.warn("voice call has start!");
            return voiceCall;
        }
        voiceCall = new VoiceCallImpl(sessionId, jni, server, voiceCallHost);
        // The call is registered in the shared set and given this object as listener before
        // startCall, so other sessions see it and any state change it reports reaches
        // onCallStateChanged. The voice player and call channel are opened only after the call is
        // started.
        activeCalls.add(voiceCall);
        ((VoiceCallImpl) voiceCall).setListener(this);
        voiceCall.startCall();
        getVoicePlayer().start();
        callClient.open();
        return voiceCall;
    }

    @Override
    @UiThread
    public void startAudio() {
        logger.trace("");
        // Unlike onCallStateChanged, this path hangs up the call itself; onStop also runs it.
        if (voiceCallPlayer != null) {
            voiceCallPlayer.stop();
            voiceCallPlayer = null;
        }
        callClient.close();
        if (voiceCall != null) {
            voiceCall.hangUp();
            activeCalls.remove(voiceCall);
        }
        voiceCall = null;
    }

    @Override
    public void setAudioFocus(boolean on) {
        logger.trace("");
        // Read by the remote player's format provider when it builds a format, not when the player
        // is created.
        micEnabled = on;
    }


    /* types 1 and 3 share the microphone source, type 2 is the redirected microphone */
    @Override
    public AudioSink getAudioDevice(int micSource) {
        if (micSource == 1 || micSource == 3) {
            if (this.micSource == null) {
                // The sink is built once, using the type of the first request, and is then
                // returned for both type 1 and type 3; for example, a first request for 3 creates
                // it with type 3, and a later request for 1 gets that same sink.
                this.micSource = sourceFactory.createFactory(micSource).create();
            }
            return this.micSource;
        } else if (micSource == 2) {
            if (redirectMicSource == null) {
                redirectMicSource = sourceFactory.createFactory(micSource).create();
            }
            // The factory must return a RedirectMic.Client for type 2, or this cast throws
            // ClassCastException.
            return (RedirectMic.Client) redirectMicSource;
        }
        // Any other type returns null.
        return null;
    }

    @Override
    public AudioState getState() {
        return state;
    }

    @Override
    public boolean handleCommand(@NonNull SessionCmdBean bean) {
        if (voiceCall != null) {
            // Without a call, no command is consumed and false is returned.
            return voiceCall.handleCmd(bean);
        }
        return false;
    }

    public void openPlayback() {
        playbackClient.open();
    }

    public void startRemoteAudio(boolean enabled) {
        // The player is built at most once, and only when requested and allowed by the constructor
        // flag; a second request, or a disallowed one, falls to the else branch and only logs.
        if (enabled && allowRemoteAudio && remoteAudioPlayer == null) {
            remoteAudioPlayer = new AudioPlayer((AudioPipe) playbackClient, playerConfig, audioSwitch, 1, new AudioConstants.AudioFormatInfo.FormatProvider() {
                @Override
                public AudioConstants.AudioFormatInfo create() {
                    return new AudioConstants.AudioFormatInfo(3, 1, micEnabled);
                }
            });
            // Focus loss sets audio focus state 2, and regaining focus sets 1.
            remoteAudioPlayer.setListener(isLost -> {
                logger.trace("AudioPlayer, [RemoteAudio Player] focus loss:{}", isLost);
                state.setAudioFocusState(isLost ? 2 : 1);
            });
            // When the session is paused, the player is left stopped here; onResume starts it
            // later only if the server does not support the microphone.
            if (resumed)
                remoteAudioPlayer.start();
        } else {
            logger.debug("SRS does not send audio to remote!");
        }

    }
}
