/*
 * Holds a remote desktop session's settings as LiveData for the UI and sends user changes to
 * controllers attached through the bind methods. Most request methods follow one path: read the
 * current value, skip when the requested value already equals the current one or a request is
 * still LOADING, post a loading state, call the controller, and post an idle state carrying the
 * returned code when that code is nonzero. A zero code leaves the loading state in place for a
 * later report to replace. Report methods such as onFpsResult or setAudioFormat rebuild the state
 * from the previous value and post it. State is read with getValue, which does not yet see a value
 * still pending from postValue.
 */
package com.galsario.remote.session.builder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.bean.SessionMessage;
import com.galsario.remote.session.LoadMode;
import com.galsario.remote.session.PolicyConstants;
import com.galsario.remote.session.ResourceConstants;
import com.galsario.remote.session.ResourceUtils;
import com.galsario.remote.session.SessionFlags;
import com.galsario.remote.session.SessionStates;
import com.galsario.remote.session.ViewState;
import com.galsario.remote.utils.ObjectsExt;

import session.annotation.AnnotationSession;
import session.annotation.ResourceContract;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionDesktopViewModel extends ViewModel {
    private final Logger log = LoggerFactory.getLogger("ST-SessionDesktopViewModel");

    // Desktop
    private AnnotationSession desktopController;

    // audio listener
    private PolicyConstants.AudioResourceListener audioController;

    // Blank Screen
    private SessionFlags.SessionFlagListener blankScreenController;

    // Fps
    private ResourceConstants.StateMapper fpsController;

    // Video Quality
    private ResourceUtils.IntMapper videoQualityController;

    // Lock Keyboard
    private ViewState.Callback lockKbdController;

    // Cursor Control
    private LoadMode.Callback cursorController;

    // Session Switcher
    private SessionStates.SessionStateListener sessionSwitcher;


    public final MutableLiveData<SessionFlags.SessionFlagState> blankScreenState = new MutableLiveData<>();
    public final MutableLiveData<ViewState.Snapshot> lockKbdState = new MutableLiveData<>();
    public final MutableLiveData<ResourceConstants.ResourceState> fpsState = new MutableLiveData<>();
    public final MutableLiveData<ResourceUtils.Resource> videoQualityState = new MutableLiveData<>();
    public final MutableLiveData<ResourceContract.Resource> desktopLoadState = new MutableLiveData<>();
    /**
     * Starts as null; the listener set up in bindDesktopController posts every viewOnly value that
     * onModeChanged receives.
     */
    public final MutableLiveData<Integer> viewOnlyState = new MutableLiveData<>(null);
    public final MutableLiveData<PolicyConstants.AudioResource> audioQualityState = new MutableLiveData<>();
    /**
     * Starts as an empty list, so observers get a non-null list before setAudioCapabilities posts
     * one.
     */
    public final MutableLiveData<List<AudioFormat>> audioCapabilities = new MutableLiveData<>(new ArrayList<>());
    public final MutableLiveData<PolicyConstants.AudioPolicy> muteState = new MutableLiveData<>();

    public final MutableLiveData<Boolean> sessionAlive = new MutableLiveData<>(true);
    public final MutableLiveData<Exception> errorState = new MutableLiveData<>();

    /**
     * Session option 1: whether remote clipboard content is shown as is (null counts as false).
     */
    public final MutableLiveData<Boolean> clipboardOption = new MutableLiveData<>();

    public final MutableLiveData<LoadMode.LoadSnapshot> cursorState = new MutableLiveData<>();
    // use for current sessionId
    public final MutableLiveData<SessionStates.SessionStateHolder> sessionSwitchState = new MutableLiveData<>();


    /**
     * The new state is always built with idle, so a LOADING state left by setBlankScreen is
     * replaced here when the reported value differs.
     */
    public void setBlankScreenAvailable(final Boolean on) {
        SessionFlags.SessionFlagState newState = null;
        SessionFlags.SessionFlagState oldState = blankScreenState.getValue();
        if (oldState != null) {
            // update available with previous state
            newState = SessionFlags.SessionFlagState.idle(oldState.second, on);
        } else {
            // only available, no state
            newState = SessionFlags.SessionFlagState.idle(null, on);
        }
        // An unchanged state is not posted again.
        if (!ObjectsExt.nullSafeEquals(oldState, newState)) {
            blankScreenState.postValue(newState);
        }
    }

    /**
     * Option states the remote computer reports; option 1 is the clipboard option.
     */
    public void setOptionState(int option, boolean state) {
        // Other option numbers are ignored; the state is posted as is, without a comparison to the
        // current value.
        if (option == 1) {
            clipboardOption.postValue(state);
        }
    }

    /**
     * postValue may be called from any thread; observers receive the error later on the main
     * thread.
     */
    public void setError(Exception e) {
        errorState.postValue(e);
    }

    /**
     * Keeps the previous request and background and swaps in the reported values; an equal state
     * is not posted again, so repeated identical reports notify observers once.
     */
    public void onFpsResult(int result, Integer maxFps, Integer featMax) {
        log.trace("result:{}, maxFps:{}, featMax:{}", result, maxFps, featMax);
        ResourceConstants.ResourceState newState = null;
        ResourceConstants.ResourceState oldState = fpsState.getValue();
        if (oldState != null) {
            // update with previous state
            newState = ResourceConstants.ResourceState.createBackgroundIdle(oldState.request, result, maxFps, featMax, oldState.background);
        } else {
            // no previous state
            newState = ResourceConstants.ResourceState.createBackgroundIdle(null, result, maxFps, featMax, null);
        }
        if (!ObjectsExt.nullSafeEquals(oldState, newState)) {
            fpsState.postValue(newState);
        }
    }

    /**
     * Same steps as setBlankScreenAvailable: the result is always idle and keeps
     * oldState.secondary.
     */
    public void setLockKbdOption(Boolean available) {
        ViewState.Snapshot newState = null;
        ViewState.Snapshot oldState = lockKbdState.getValue();
        if (oldState != null) {
            // update available with previous state
            newState = ViewState.Snapshot.idle(oldState.secondary, available);
        } else {
            // only available, no state
            newState = ViewState.Snapshot.idle(null, available);
        }
        if (!ObjectsExt.nullSafeEquals(oldState, newState)) {
            lockKbdState.postValue(newState);
        }
    }

    /**
     * Same steps as setLockKbdOption, applied to the cursor state.
     */
    public void setCursorOption(Boolean available) {
        LoadMode.LoadSnapshot newState = null;
        LoadMode.LoadSnapshot oldState = cursorState.getValue();
        if (oldState != null) {
            // update available with previous state
            newState = LoadMode.LoadSnapshot.idle(oldState.secondary, available);
        } else {
            // only available, no state
            newState = LoadMode.LoadSnapshot.idle(null, available);
        }
        if (!ObjectsExt.nullSafeEquals(oldState, newState)) {
            cursorState.postValue(newState);
        }
    }

    /**
     * Always posts FALSE with a null middle argument; there is no unchanged or loading check, so
     * this also replaces a LOADING state left by switchSession.
     */
    public void onSwitchFailed(@Nullable SessionMessage.SessionsInfoBean.SessionInfoNode session) {
        SessionStates.SessionStateHolder newState = SessionStates.SessionStateHolder.idleState(Boolean.FALSE, null, session);
        sessionSwitchState.postValue(newState);
    }

    /**
     * Posts on every call, unlike setVideoQuality, and carries oldState.request forward so a
     * request in flight is kept.
     */
    public void setVideoMode(int mode) {
        log.trace("mode:{}", mode);
        ResourceUtils.Resource oldState = videoQualityState.getValue();
        if (oldState == null) {
            videoQualityState.postValue(ResourceUtils.Resource.idleWithMode(null, mode));
        } else {
            videoQualityState.postValue(ResourceUtils.Resource.idleWithMode(oldState.request, mode));
        }
    }

    /**
     * Changes the status on the existing object in place and does not post it; does nothing
     * when no audio state exists yet.
     */
    public void resetAudio() {
        log.trace("");
        PolicyConstants.AudioResource oldState = audioQualityState.getValue();
        if (oldState != null) {
            oldState.setError(0);
        }
    }

    /*
        ----------------------------------------------------------
            Accept to clear error after it handle the error
        ----------------------------------------------------------
     */
    public void clearError() {
        // Uses setValue, whereas setError uses postValue.
        errorState.setValue(null);
    }

    public void requestDesktopLoad(int request) {
        log.trace("req:{}", request);
        // Nothing is posted when no desktop controller is bound, so the state never shows LOADING
        // without a request having been sent.
        if (desktopController == null) {
            return;
        }
        ResourceContract.Resource oldState = desktopLoadState.getValue();
        if (oldState == null) {
            desktopLoadState.postValue(ResourceContract.Resource.loading(request, null));
        } else if (oldState.state == ResourceContract.ResourceState.LOADING) {
            log.warn("Last request still in progress, skip");
            return;
        } else {
            // Carries oldState.format forward so the loaded value is kept while the new one is
            // pending.
            desktopLoadState.postValue(ResourceContract.Resource.loading(request, oldState.mode));
        }
        // Called after the loading state is posted, so an onResponse that follows posts its idle
        // state after the loading one.
        desktopController.requestMode(request);
    }

    public void stopDesktop() {
        log.trace("");
        if (desktopController == null) {
            return;
        }
        // Sent directly, without a change to desktopLoadState.
        desktopController.requestModeOne();
    }



    // for audio master mute
    public void setMute(final boolean mute) {
        log.trace("mute:{}", mute);
        if (audioController != null) {
            PolicyConstants.AudioPolicy policyState = muteState.getValue();
            // The controller is called before the state check, so the request is sent even when
            // muteState has no value; the same policy object is reposted only when the controller
            // returned true and setMuted reports a change.
            boolean result = audioController.onBackgroundChanged(mute);
            if (policyState != null && result && policyState.setMuted(mute)) {
                muteState.postValue(policyState);
            }
        }
    }

    // for audio quality
    public void requestAudioQuality(@NonNull final AudioFormat fmt, @Nullable final Integer option, final boolean effective) {
        log.trace("fmt:{}, option:{}", fmt, option);
        if (audioController != null) {
            PolicyConstants.AudioResource oldState = audioQualityState.getValue();
            // With no earlier state both checks are skipped; otherwise a request made while
            // loading, or one for the format already in use, is dropped.
            if (oldState != null) {
                if (oldState.isLoading()) {
                    log.warn("AudioQuality already in loading, discard the new request");
                    return;
                }
                if (ObjectsExt.nullSafeEquals(oldState.format, fmt)) {
                    log.trace("Skip to reset audio quality to {} multi times", fmt);
                    return;
                }
            }
            audioQualityState.postValue(PolicyConstants.AudioResource.loading(fmt, oldState != null ? oldState.format : null, effective));
            // Example: current format A, request B, onRequest returns 3; first loading(B, A,
            // effective) is posted, then idle(B, A, 3, effective), with A still passed as the
            // second argument.
            int code = audioController.onRequest(fmt, option);
            if (code != 0) {
                // Communication failed, fallback to old state
                audioQualityState.postValue(
                        PolicyConstants.AudioResource.idle(
                                fmt,
                                oldState != null ? oldState.format : null,
                                code,
                                effective
                        )
                );
            }
        }
    }


    /**
     * Compares the request with oldState.first, which loading and idle also receive as their
     * second argument; a nonzero code from onFlagChanged posts idle with on, the previous first
     * and that code.
     */
    public void setBlankScreen(final boolean on) {
        if (blankScreenController != null) {
            SessionFlags.SessionFlagState oldState = blankScreenState.getValue();
            if (oldState != null && ObjectsExt.nullSafeEquals(oldState.first, on)) {
                log.warn("Skip to reset blankScreen to {} multi times", on);
                return;
            }
            if (oldState != null && oldState.type == SessionFlags.SessionFlagType.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }

            blankScreenState.postValue(SessionFlags.SessionFlagState.loading(on, oldState != null ? oldState.first : null));
            int code = blankScreenController.onFlagChanged(on);
            if (code != 0) {
                blankScreenState.postValue(SessionFlags.SessionFlagState.idle(on, oldState != null ? oldState.first : null, code));
            }
        }
    }

    public void setFps(int fps, boolean effective) {
        if (fpsController != null) {
            ResourceConstants.ResourceState oldState = fpsState.getValue();
            // fps is boxed for this comparison, so a null current fps never matches. Example:
            // current fps 30, setFps(60, true), map returns 2; createLoading(60, 30, max, featMax,
            // true) is posted, then createIdle(60, 30, max, featMax, 2, true).
            if (oldState != null && ObjectsExt.nullSafeEquals(oldState.fps, fps)) {
                log.trace("Skip to reset fps to {} multi times", fps);
                return;
            }
            if (oldState != null && oldState.state == ResourceConstants.LoadState.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }

            if (oldState != null) {
                fpsState.postValue(
                        ResourceConstants.ResourceState.createLoading(
                                fps,
                                oldState.fps,
                                oldState.max,
                                oldState.featMax,
                                effective
                        )
                );
            } else {
                // Without an earlier state there are no max or featMax values from onFpsResult
                // yet, so null is passed for them.
                fpsState.postValue(
                        ResourceConstants.ResourceState.createLoading(
                                fps,
                                null,
                                null,
                                null,
                                effective
                        )
                );
            }

            int code = fpsController.map(fps);
            if (code != 0) {
                if (oldState != null) {
                    fpsState.postValue(
                            ResourceConstants.ResourceState.createIdle(
                                    fps,
                                    oldState.fps,
                                    oldState.max,
                                    oldState.featMax,
                                    code,
                                    effective
                            )
                    );
                } else {
                    fpsState.postValue(
                            ResourceConstants.ResourceState.createIdle(
                                    fps,
                                    null,
                                    null,
                                    null,
                                    code,
                                    effective
                            )
                    );
                }
            }
        }
    }

    /**
     * Returns this so binds can be chained; while the controller is null, setMute and
     * requestAudioQuality do nothing.
     */
    public SessionDesktopViewModel bindAudioController(PolicyConstants.AudioResourceListener controller) {
        this.audioController = controller;
        return this;
    }

    /**
     * Same steps as setBlankScreen, comparing with oldState.primary and checking phase for
     * LOADING.
     */
    public void setLockKbd(boolean lock) {
        if (lockKbdController != null) {
            ViewState.Snapshot oldState = lockKbdState.getValue();
            if (oldState != null && ObjectsExt.nullSafeEquals(oldState.primary, lock)) {
                log.warn("Skip to reset lockKbd to {} multi times", lock);
                return;
            }
            if (oldState != null && oldState.phase == ViewState.Phase.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }

            lockKbdState.postValue(ViewState.Snapshot.loading(lock, oldState != null ? oldState.primary : null));
            int code = lockKbdController.onResult(lock);
            if (code != 0) {
                lockKbdState.postValue(ViewState.Snapshot.idleWithProgress(lock, oldState != null ? oldState.primary : null, code));
            }
        }
    }

    /**
     * Same steps as setLockKbd, using LoadPhase and the cursor controller.
     */
    public void setCursorVisible(final boolean remote) {
        if (cursorController != null) {
            LoadMode.LoadSnapshot oldState = cursorState.getValue();
            if (oldState != null && ObjectsExt.nullSafeEquals(oldState.primary, remote)) {
                log.warn("Skip showRemote cursor, remote cursor is show {}", remote);
                return;
            }
            if (oldState != null && oldState.phase == LoadMode.LoadPhase.LOADING) {
                log.warn("Lash request still in progress, skip");
                return;
            }
            cursorState.postValue(LoadMode.LoadSnapshot.loading(remote, oldState != null ? oldState.primary : null));
            int code = cursorController.onResult(remote);
            if (code != 0) {
                cursorState.postValue(LoadMode.LoadSnapshot.idleWithProgress(remote, oldState != null ? oldState.primary : null, code));
            }
        }
    }

    public SessionDesktopViewModel bindBlankScreenController(SessionFlags.SessionFlagListener controller) {
        this.blankScreenController = controller;
        return this;
    }

    /**
     * Compares the target with oldState.count; no return code is read, so the LOADING state stays
     * until another post, such as one from onSwitchFailed, replaces it.
     */
    public void switchSession(int remoteSession) {
        if (sessionSwitcher == null) {
            return;
        }
        SessionStates.SessionStateHolder oldState = sessionSwitchState.getValue();
        if (oldState != null && ObjectsExt.nullSafeEquals(oldState.count, remoteSession)) {
            log.warn("Skip switch session, remote session id is {}", remoteSession);
            return;
        }
        if (oldState != null && oldState.state == SessionStates.SessionState.LOADING) {
            log.warn("Lash request still in progress, skip");
            return;
        }
        sessionSwitchState.postValue(SessionStates.SessionStateHolder.loadingState(true, remoteSession));
        sessionSwitcher.onStateChanged(remoteSession);
    }

    /**
     * Unlike the bind methods this returns nothing, so it cannot be chained.
     */
    public void setCursorController(LoadMode.Callback controller) {
        this.cursorController = controller;
    }

    /**
     * Passed straight to the controller; no state is posted.
     */
    public void setDisplayIndex(int index) {
        if (desktopController == null) {
            return;
        }
        desktopController.setMode(index);
    }


    public SessionDesktopViewModel bindFpsController(ResourceConstants.StateMapper controller) {
        this.fpsController = controller;
        return this;
    }

    public SessionDesktopViewModel bindLockKbdController(ViewState.Callback controller) {
        this.lockKbdController = controller;
        return this;
    }

    public void setAudioCapabilities(@Nullable List<AudioFormat> audioCap) {
        // A null list is ignored, so the previous capabilities stay.
        if (audioCap == null) {
            return;
        }
        log.trace("cap:{}", audioCap);
        audioCapabilities.postValue(audioCap);
    }

    public void setDesktopEnabled(boolean enable) {
        log.trace("enable:{}", enable);
        if (desktopController == null) {
            return;
        }
        desktopController.setEnabled(enable);
    }

    /**
     * Only command 1 is handled: obj must be a Boolean or the cast throws ClassCastException, and
     * the policy is reposted only when setConcurrentLimited reports a change. Other commands are
     * only logged.
     */
    @SuppressLint("SwitchIntDef")
    public void onCommand(int command, Object obj) {
        log.info("onCommand:{}", command);
        PolicyConstants.AudioPolicy policyState = muteState.getValue();
        switch (command) {
            case 1:
                if (policyState != null && policyState.setConcurrentLimited((Boolean) obj)) {
                    muteState.postValue(policyState);
                }
                break;
        }


    }

    /**
     * Records the format now in use as an idle state; the first report gets a null request and
     * true as its last argument, and later reports keep request and background from the current
     * state.
     */
    public void setAudioFormat(@NonNull final AudioFormat fmt) {
        log.trace("fmt:{}", fmt);
        PolicyConstants.AudioResource oldState = audioQualityState.getValue();
        if (oldState == null) {
            // initial state
            audioQualityState.postValue(PolicyConstants.AudioResource.idle(null, fmt, true));
        } else {
            audioQualityState.postValue(PolicyConstants.AudioResource.idle(oldState.request, fmt, oldState.background));
        }
    }

    public SessionDesktopViewModel bindSessionSwitcher(SessionStates.SessionStateListener switcher) {
        this.sessionSwitcher = switcher;
        return this;
    }

    /**
     * Unlike setMute, no controller is called; the value is only recorded, and the same object is
     * posted when setMuted reports a change.
     */
    public void setMuted(boolean isMuted) {
        log.trace("muted:{}", isMuted);
        PolicyConstants.AudioPolicy policyState = muteState.getValue();
        if (policyState != null && policyState.setMuted(isMuted)) {
            muteState.postValue(policyState);
        }
    }

    /**
     * Example: current mode 2, request 3, map returns 1; loading(3, 2) is posted, then
     * idleWithError(3, 2, 1). Without a bound controller the request is only logged.
     */
    public void setVideoQuality(int videoQuality) {
        log.trace("request quality:{}", videoQuality);
        if (videoQualityController != null) {
            ResourceUtils.Resource oldState = videoQualityState.getValue();
            if (oldState != null && ObjectsExt.nullSafeEquals(oldState.mode, videoQuality)) {
                log.trace("Skip to reset video quality to {} multi times", videoQuality);
                return;
            }
            if (oldState != null && oldState.state == ResourceUtils.ResourceState.LOADING) {
                log.warn("Last request still in progress, skip");
                return;
            }

            videoQualityState.postValue(ResourceUtils.Resource.loading(videoQuality, oldState != null ? oldState.mode : null));
            int code = videoQualityController.map(videoQuality);
            if (code != 0) {
                videoQualityState.postValue(ResourceUtils.Resource.idleWithError(videoQuality, oldState != null ? oldState.mode : null, code));
            }
        }
    }

    public SessionDesktopViewModel bindVideoQualityController(ResourceUtils.IntMapper controller) {
        this.videoQualityController = controller;
        return this;
    }

    /**
     * enable is handed to setViewOnly unchanged.
     */
    public void setPointerEnabled(boolean enable) {
        log.trace("enable:{}", enable);
        if (desktopController == null) {
            return;
        }
        desktopController.setViewOnly(enable);
    }

    /**
     * The user's answer to the session's view-only: false leaves it (setPointerEnabled's other name).
     */
    public void decline(boolean viewOnly) {
        setPointerEnabled(viewOnly);
    }

    /**
     * The user's Ok to a message the session showed: its error is accepted (clearError's other name).
     */
    public void confirm() {
        clearError();
    }


    /**
     * Changes the shared policy object in place and reposts it only when setFeatMax reports a
     * change; a null value is passed through.
     */
    public void setMaxFeatures(@Nullable Integer features) {
        log.trace("max:{}", features);
        // master control by muteState
        PolicyConstants.AudioPolicy policyState = muteState.getValue();
        if (policyState != null && policyState.setFeatMax(features)) {
            muteState.postValue(policyState);
        }
    }

    /**
     * Also registers the listener that feeds desktopLoadState and viewOnlyState; annotationSession
     * must not be null, since setListener is called on it. onResponse keeps the current pending
     * request and adds the response code.
     */
    public SessionDesktopViewModel bindDesktopController(AnnotationSession annotationSession) {
        this.desktopController = annotationSession;
        this.desktopController.setListener(new AnnotationSession.AnnotationListener() {
            @Override
            public void onResponse(int code) {
                ResourceContract.Resource oldState = desktopLoadState.getValue();
                if (oldState == null) {
                    desktopLoadState.postValue(ResourceContract.Resource.idle(null, code));
                } else {
                    desktopLoadState.postValue(ResourceContract.Resource.idle(oldState.request, code));
                }

            }

            @Override
            public void onModeChanged(int viewOnly) {
                log.trace("viewOnly:{}", viewOnly);
                viewOnlyState.postValue(viewOnly);
            }
        });
        return this;
    }

    /**
     * Same steps as setMaxFeatures, through setPolicyMax.
     */
    public void setMaxFps(@Nullable Integer max) {
        log.trace("max:{}", max);
        // master control by muteState
        PolicyConstants.AudioPolicy policyState = muteState.getValue();
        if (policyState != null && policyState.setPolicyMax(max)) {
            muteState.postValue(policyState);
        }
    }
}
