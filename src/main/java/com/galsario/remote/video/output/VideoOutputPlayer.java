/*
 * Decodes an incoming video stream and renders it into a view made for a container. The Builder
 * supplies the policy, decoder error listener, recorder, frame-time callback and index. start
 * creates a decoder from the policy, gives it a frame sink, and routes this forwarding sink's
 * buffers through a RecordingVideoSink into it; attach builds the view and renderer and hooks the
 * decoder output to them, so either may run first. stop saves zoom state, keeps the last format
 * and drops the decoder. The lock guards status, decoder and outputListener, which UI-thread and
 * any-thread calls share.
 */
package com.galsario.remote.video.output;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.LiveData;

import com.galsario.remote.utils.ObjectsExt;
import com.galsario.remote.utils.view.DisplayMonitor;
import com.galsario.remote.video.TimestampCallback;
import com.galsario.remote.video.VideoFactory;
import com.galsario.remote.video.VideoPolicy;
import com.galsario.remote.video.VideoSurfaceHolder;
import com.galsario.remote.video.VideoViewContainer;
import com.galsario.remote.video.input.RecordingVideoSink;
import com.galsario.remote.video.recorder.IdrController;
import com.galsario.remote.video.stream.VideoSink;
import com.galsario.video.BlockingVideoChannel;
import com.galsario.video.Decoder;
import com.galsario.video.FrameListener;
import com.galsario.video.SurfaceVideoOutput;
import com.galsario.video.VideoListener;
import com.galsario.video.VideoViewBase;

import app.zoom.ZoomController;
import zoom.ZoomPersistable;
import zoom.ZoomStatePersister;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoOutputPlayer extends VideoSink.ForwardingVideoSink implements VideoPlayer, VideoSurfaceHolder {
    private static final Logger LOG = LoggerFactory.getLogger("ST-VideoOutputPlayer");
    private final String name;

    /**
     * Status listeners are called while this lock is held, on the thread that changed the status.
     */
    private final Object lock = new Object();
    private StatusListener statusListener;
    /**
     * Starts as INIT; start moves it to STARTED and stop to STOPPED.
     */
    private int status = PlayerStatus.INIT;

    @Nullable private VideoPolicy policy;
    private final int index;
    /**
     * Last known format, kept so getSize and getCodec still answer after stop has dropped the
     * decoder.
     */
    private Decoder.VideoFormat videoFormat;

    private View view;
    private VideoViewBase renderer;
    /**
     * Set as the error listener on every decoder that start creates.
     */
    private final Decoder.ErrorListener decoderFactory;
    /**
     * Created at most once, in initialize; each stop saves its current state.
     */
    private ZoomPersistable surfaceController;

    private Decoder decoder;
    private VideoListener.ForwardingVideoListener outputListener;
    private final TimestampCallback frameListener;

    private final IdrController recorder;

    /**
     * With a live decoder its format is read and copied into the cache when it differs and is
     * non-null; otherwise the cached value is returned, which stays null until some decoder has
     * reported a format.
     */
    private Decoder.VideoFormat currentFormat() {
        Decoder d = decoder;
        if (d != null) {
            Decoder.VideoFormat format = d.getVideoFormat();
            boolean same = ObjectsExt.nullSafeEquals(videoFormat, format);
            if (!same && format != null) {
                videoFormat = new Decoder.VideoFormat(format.width, format.height, format.rotate, format.codec);
            }
        }
        return videoFormat;
    }

    /**
     * Returns whether the policy changed; start ignores the result.
     */
    private boolean updatePolicy(@NonNull VideoPolicy policy) {
        if (!ObjectsExt.nullSafeEquals(this.policy, policy)) {
            this.policy = policy;
            return true;
        }
        return false;
    }

    /**
     * Repeating the current status does nothing, so the listener only hears real changes.
     */
    private boolean setStatus(@PlayerStatus.StatusDef int status) {
        boolean changed = false;
        synchronized (lock) {
            if (this.status != status) {
                this.status = status;
                changed = true;
                LOG.info("[{}] setStatus:{}({})", name, StatusNames.nameOf(status), status);
                StatusListener l = statusListener;
                if( l != null ) {
                    l.onStatusChanged(status);
                }
            }
        }
        return changed;
    }

    private void setView(View v) {
        this.view = v;
    }


    @Override
    @UiThread
    public void attach(VideoViewContainer container) {
        VideoOutputPlayer.LOG.trace("");
        // A view from an earlier attach is taken out of the container before new components
        // replace it.
        View pV = getView();
        if (pV != null) {
            container.removeView(this);
        }
        // Components are built from the current policy, which may still be the one from the
        // builder.
        VideoFactory.VideoComponents components = VideoFactory.createComponents(container.getContext(), policy);

        // The renderer is wrapped so every frame it gets also reports its timestamp to
        // frameListener.
        outputListener = new FrameTimeReporter(components.renderer, frameListener);
        view = components.view;
        renderer = components.surfaceWrapper;

        synchronized (lock) {
            // If start already made a decoder it is hooked to the new output now; otherwise start
            // hooks it later.
            Decoder d = decoder;
            if (d != null) {
                d.setOutputListener(outputListener);

                VideoListener listener = outputListener.getDelegate();
                // A surface-based output also needs the decoder it renders for.
                if (listener instanceof SurfaceVideoOutput) {
                    ((SurfaceVideoOutput) listener).setDecoder(d);
                }
            }
        }
        container.addView(this);
    }

    @Override
    public int getCodec() {
        Decoder.VideoFormat f = currentFormat();
        // 0 while no format is known.
        return f != null ? f.codec : 0;
    }

    @Override
    @UiThread
    public void detach(VideoViewContainer container) {
        VideoOutputPlayer.LOG.trace("");
        synchronized (lock) {
            // Only the stored reference is cleared, so a later start will not hook its decoder to
            // the removed renderer.
            outputListener = null;
        }
        container.removeView(this);
        // With no view, setTouchListener does nothing until the next attach.
        setView(null);
    }

    @Override
    @UiThread
    public void initialize(ZoomController controller, Context context) {
        VideoOutputPlayer.LOG.trace("");
        // Does nothing before attach has created a renderer.
        if (renderer != null) {
            renderer.setZoomControl(controller);
            // The orientation supplier reads the display orientation when called and throws if no
            // context was given.
            if (surfaceController == null) {
                surfaceController = new ZoomStatePersister(controller.getModel(), () -> {
                    if (context != null) {
                        return DisplayMonitor.getOrientation(context);
                    }
                    throw new IllegalStateException("Context should not be null");
                });
            }
            // The cast holds because surfaceController is only ever assigned a ZoomStatePersister.
            renderer.setStatusListener(((ZoomStatePersister) surfaceController));
        }
    }

    @Override
    @UiThread
    public void setTouchListener(View.OnTouchListener listener) {
        VideoOutputPlayer.LOG.trace("");
        View v = view;
        if (v != null) {
            v.setOnTouchListener(listener);
        }
    }

    @Override
    public void setStatusListener(@Nullable StatusListener statusCallback) {
        // The new listener at once receives the current status, so it does not miss a state
        // reached before it registered.
        this.statusListener = statusCallback;
        if( statusCallback !=null ) {
            statusCallback.onStatusChanged(status);
        }
    }

    @Override
    public void close() throws IOException {
        LOG.trace("+");
        // The player may be started again after close, since stop only drops the decoder.
        stop();
        LOG.trace("-");

    }

    @Override
    @UiThread
    public View getView() {
        return view;
    }

    @Override
    public LiveData<Resource> get() {
        return null;
    }

    @Override
    @androidx.annotation.AnyThread
    public LiveData<Resource> start(@Nullable VideoPolicy policy) {
        LOG.debug("{} start", name);

        synchronized (lock) {
            // STARTED only logs, keeping the running decoder; INIT and STOPPED build a fresh
            // pipeline.
            switch (status) {
                case PlayerStatus.STARTED: {
                    LOG.warn("[{}] already Started", name);
                    break;
                }
                case PlayerStatus.INIT:
                case PlayerStatus.STOPPED: {
                    LOG.trace("policy:{}", this.policy);
                    // A null argument keeps the policy from the builder or an earlier start, and
                    // one must be known because open reads its decoderMode.
                    if( policy != null ) {
                        updatePolicy(policy);
                    }

                    decoder = VideoFactory.createDecoder(this.policy)
                            .setErrorListener(decoderFactory);

                    // set up the frame sink
                    FrameListener frameSink;
                    // A decoder that takes frames itself gets them directly in low-latency mode;
                    // otherwise a BlockingVideoChannel is set as its backend and frames go into
                    // that channel.
                    if (decoder instanceof FrameListener) {
                        decoder.setLowLatency(true);
                        frameSink = (FrameListener)decoder;
                    } else {
                        BlockingVideoChannel channel = new BlockingVideoChannel(2, true);
                        frameSink = channel;
                        decoder.setBackend(channel);
                    }
                    LOG.trace("decoder:{}", decoder);

                    // attach ran first, so the decoder is hooked to the output it already made.
                    if (outputListener != null) {
                        LOG.trace("startDecoder later than surface created");
                        decoder.setOutputListener(outputListener);
                        VideoListener listener = outputListener.getDelegate();
                        if (listener instanceof SurfaceVideoOutput) {
                            ((SurfaceVideoOutput) listener).setDecoder(decoder);
                        }
                    }
                    decoder.open(this.policy.decoderMode);

                    if (frameSink != null) {
                        // The recorder is reset for each new decoder, and buffers forwarded by
                        // this sink then pass through the RecordingVideoSink into the frame sink.
                        recorder.reset();
                        setSink(new RecordingVideoSink(frameSink, recorder));
                    }

                    // Reported only after the decoder is opened and the sink installed.
                    setStatus(PlayerStatus.STARTED);
                    break;
                }
                default: {
                    LOG.warn("[{}] unknown status:<{}>", name, status);
                    break;
                }
            }
        }
        return null;
    }

    @Override
    @Nullable
    public VideoPolicy getPolicy(){
        return policy;
    }

    @Override
    @androidx.annotation.AnyThread
    public LiveData<Resource> stop() {
        LOG.debug("[{}] stop+", name);
        // Zoom state is saved before the decoder goes away.
        ZoomPersistable surfaceController = this.surfaceController;
        if (surfaceController != null) {
            surfaceController.saveCurrent();
        }
        synchronized (lock) {
            if( decoder != null ) {
                // The format is cached first so size and codec stay known after the decoder is
                // dropped.
                videoFormat = currentFormat();

                // After close and prepare the reference is dropped, and the next start creates a
                // new decoder; the sink set by start stays until then.
                decoder.close();
                decoder.prepare();
                decoder = null;
            }
            // Set even with no decoder, so stop before any start moves INIT straight to STOPPED.
            setStatus(PlayerStatus.STOPPED);
        }

        LOG.debug("[{}] stop-", name);
        return null;
    }

    @Override
    public Point getSize() {
        Decoder.VideoFormat f = currentFormat();
        // A cached 1920x1080 format gives Point(1920, 1080); null while no format is known.
        return f != null ? new Point(f.width, f.height) : null;
    }

    @androidx.annotation.AnyThread
    private VideoOutputPlayer(Builder builder) {
        policy = builder.policy;
        decoderFactory = builder.decoderFactory;
        recorder = builder.recorder;
        frameListener = builder.frameListener;
        index = builder.index;
        // Index 2 gives the name "VideoOutputPlayer-2", used in log lines.
        name = "VideoOutputPlayer-" + index;
    }

    /**
     * Every setter is optional; unset fields stay null or 0, though start needs a policy from here
     * or from its own argument.
     */
    public static class Builder {
        private VideoPolicy policy;
        private Decoder.ErrorListener decoderFactory;
        private int index;
        private IdrController recorder;
        private TimestampCallback frameListener;

        public VideoOutputPlayer build() {
            return new VideoOutputPlayer(this);
        }

        public Builder setRecorder(IdrController ctrl) {
            this.recorder = ctrl;
            return this;
        }

        public Builder setFrameListener(TimestampCallback onFrame) {
            this.frameListener = onFrame;
            return this;
        }

        /**
         * The value becomes each decoder's error listener.
         */
        public Builder setDecoderFactory(Decoder.ErrorListener factory) {
            decoderFactory = factory;
            return this;
        }

        public Builder setPolicy(VideoPolicy policy) {
            this.policy = policy;
            return this;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }
    }
}
