/*
 * Runs one voice call over a native session channel. Outgoing actions become session commands of
 * type 32 whose wparam selects the action, and incoming commands are dispatched by wparam in
 * handleCmd. State changes go into the shared VoiceCallState, and lifecycle events are reported
 * through the provider's reporter when it returns one. The provider also supplies the recorder,
 * which is opened here only once the peer answers. A reject, a remote hang-up and a local hang-up
 * all end in stopCall, which leaves the state reset to idle.
 */
package app.voice;

import androidx.annotation.NonNull;

import com.galsario.media.audio.CaptureSource;
import com.galsario.remote.JNILib2;
import com.galsario.remote.audio.AudioFormat;
import com.galsario.remote.audio.AudioSink;
import com.galsario.remote.audio.VoiceAudioPlayer;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.SessionCmdBean;
import com.galsario.remote.service.SessionEventListener;
import com.galsario.remote.session.channel.ConstantUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VoiceCallImpl implements VoiceCall {
    private final Logger logger = LoggerFactory.getLogger("ST-Voice");

    public final long callId;
    private final JNILib2 jniLib;
    private final ServerBean server;
    @NonNull
    private final VoiceCallState context = new VoiceCallState();
    /**
     * Getters on the provider may return null, so each use checks the result instead of caching
     * it.
     */
    private Provider provider;
    /**
     * Told the converted lparam when the peer rejects or hangs up; may stay null.
     */
    private VoiceListener listener;

    public VoiceCallImpl(long callId, JNILib2 jniLib, ServerBean server, Provider provider) {
        this.callId = callId;
        this.jniLib = jniLib;
        this.server = server;
        this.provider = provider;
    }

    public interface VoiceListener {
        void onCallStateChanged(int callState);
    }

    public interface Provider {
        AudioSink getRecorder();
        VoiceAudioPlayer getPlayer();
        SessionEventListener getReporter();
    }

    /**
     * Plugin id 0 and message type 32 mark a voice-call command; wparam is the action code and
     * lparam its argument, sent for this call id.
     */
    private void sendCmd(int wparam, int lparam) {
        SessionCmdBean cmdBean = new SessionCmdBean();
        cmdBean.setPluginId((short) 0);
        // voice call event message
        cmdBean.setMsgType((short) 32);
        cmdBean.setWparam(wparam);
        cmdBean.setLparam(lparam);
        jniLib.sendSessionCmd(callId, cmdBean);
    }

    private void onCallAnswered() {
        logger.info("voiceCall accepted");

        // Entering IN_CALL also stamps the call start time inside VoiceCallState.
        context.setCallState(VoiceCallState.CALL_STATE_IN_CALL);
        context.setMicState(VoiceCallState.SRC_REMOTE);

        if (provider.getReporter() != null) {
            provider.getReporter().onSessionTimeout(callId);
        }
    }

    @Override
    public boolean handleCmd(@NonNull SessionCmdBean sessionCmd) {
        boolean result = true;
        // Known wparam codes are 2 answer, 3 reject, 4 hang-up and 5 mic state; any other code
        // returns false so the caller can handle it elsewhere.
        switch (sessionCmd.getWparam()) {
            // answer
            case 2:
                logger.info("VOICE_CHAT_EVENT_ANSWER");
                onCallAnswered();

                AudioSink audioSink = provider.getRecorder();
                if (audioSink != null) {
                    logger.info("open mic recorder for voice call");

                    // The recorder is prepared before it is opened, then setMuted(false) sends mic
                    // state 1 to the peer.
                    audioSink.prepare(
                            new AudioFormat(
                                    48_000,
                                    16,
                                    960,
                                    1,
                                    2),
                            CaptureSource.SOURCE_VOICE_COMMUNICATION);

                    audioSink.open();
                    setMuted(false);
                }
                break;
            // reject
            case 3: {
                logger.info("VOICE_CHAT_EVENT_REJECT");

                // Reading the field once keeps the null check and the call on the same listener.
                VoiceListener localListener = this.listener;
                if (localListener != null) {
                    localListener.onCallStateChanged(ConstantUtil.toConstant(sessionCmd.getLparam()));
                }

                stopCall();
                break;
            }
            // hang up
            case 4: {
                logger.info("VOICE_CHAT_EVENT_HANG_UP");
                // The recorder is closed before stopCall resets the state.
                AudioSink localRecorder = provider.getRecorder();
                if (localRecorder != null) {
                    localRecorder.close();
                }

                VoiceListener localListener = this.listener;
                if (localListener != null) {
                    localListener.onCallStateChanged(ConstantUtil.toConstant(sessionCmd.getLparam()));
                }

                stopCall();
                break;
            }

            // mic state, lparam 0 means muted
            case 5: {
                logger.info("VOICE_CHAT_EVENT_MIC_STATE changed, mute:{}",
                        sessionCmd.getLparam() == 0);

                // Updates only local state from the peer's report and sends no command back,
                // unlike setMuted.
                setMicMuted(sessionCmd.getLparam() == 0);
                break;
            }

            default:
                result = false;
        }
        return result;
    }

    @Override
    public void startCall() {
        logger.info("voiceCall calling");

        context.setCallState(VoiceCallState.CALL_STATE_CALLING);
        sendCmd(0, 0);

        if (provider.getReporter() != null) {
            provider.getReporter().onMessageReceived(callId, server.getName(), server.getUuid());
        }
    }

    @Override
    public void hangUp() {
        // The recorder is opened only after an answer, so it is closed only when the call is
        // connected.
        boolean isInCall = context.getCallState() == VoiceCallState.CALL_STATE_IN_CALL;
        logger.info("isInCall:{}", isInCall);
        if (isInCall) {
            final AudioSink recorder = provider.getRecorder();
            if (recorder != null) {
                recorder.close();
            }
        }

        // hang up when in call, cancel otherwise
        sendCmd(isInCall ? 4 : 1, 1);

        stopCall();
    }

    @Override
    public void setMicMuted(boolean muted) {
        context.setMicState(muted ? VoiceCallState.SRC_LOCAL : VoiceCallState.SRC_REMOTE);
    }

    /**
     * Tells the peer the mic state (lparam 0 for muted, 1 for live), then records it as
     * srcMicState and reports it.
     */
    public void setMuted(boolean mute) {
        logger.trace("mute:{}", mute);

        sendCmd(5, mute ? 0 : 1);
        context.setSrcMicState(mute ? VoiceCallState.SRC_LOCAL : VoiceCallState.SRC_NONE);

        if (provider.getReporter() != null) {
            provider.getReporter().onSessionMuted(callId, mute);
        }
    }

    public void setSpeakerOn(boolean on) {
        // Acts only when the speaker is currently SRC_NONE and on is true; passing false never
        // changes anything.
        if (context.getSpeakerState() == VoiceCallState.SRC_NONE && on) {
            context.setSpeakerState(VoiceCallState.SRC_LOCAL);

            if (provider.getReporter() != null) {
                provider.getReporter().onSessionPaused(callId, true);
            }
        }
    }

    public void setSpeakerMuted(boolean mute) {
        logger.trace("mute:{}", mute);
        context.setSpeakerState(mute ? VoiceCallState.SRC_LOCAL : VoiceCallState.SRC_NONE);

        if (provider.getReporter() != null) {
            provider.getReporter().onSessionPaused(callId, mute);
        }
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public void stopCall() {
        logger.info("voiceCall stopped");

        // Observers see STOPPED, then reset() silently returns every field to IDLE and SRC_NONE,
        // so getCallState reads IDLE afterwards; a second stopCall notifies and reports again.
        context.setCallState(VoiceCallState.CALL_STATE_STOPPED);
        context.reset();

        if (provider.getReporter() != null) {
            provider.getReporter().onSessionEnded(callId);
        }
    }

    @Override
    public VoiceCallState getContext() {
        return context;
    }
}
