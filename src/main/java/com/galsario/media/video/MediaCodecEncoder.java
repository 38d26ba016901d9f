package com.galsario.media.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Range;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.VisibleForTesting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encodes onto an input surface handed to the output SurfaceSink. All codec setup runs on the
 * "Codec" handler thread, and encoded buffers go to the EncodedFrameSink passed as input.
 */
@RequiresApi(21)
public class MediaCodecEncoder extends VideoEncoder2 {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Media");
    private int iFrameInterval = 10;
    private CodecFactory codecProvider;
    private MediaCodec codec;
    private com.galsario.media.video.MediaCodecEncoder.CodecConfigCallback callbackWrapper;
    private BitrateStrategy bitrateStrategy;
    private BufferSizeEstimator qualityPolicy;
    private HandlerThread handlerThread;
    private Handler handler;
    private Surface inputSurface;
    private MediaCodec.Callback codecCallback;

    /**
     * Defaults: DefaultBitrateStrategy, DefaultBufferSizeEstimator and the AVC encoder from
     * CodecFactory. Each can be replaced before onConfigure.
     */
    public MediaCodecEncoder() {
        LOG.trace("{}", hashCode());
        setBitrateAdjuster(new DefaultBitrateStrategy());
        setQualityPolicy(new DefaultBufferSizeEstimator());
        setCodecProvider(CodecFactory.AVC_ENCODER);
    }

    public MediaCodecEncoder setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
        return this;
    }

    public MediaCodecEncoder setQualityPolicy(BufferSizeEstimator qualityPolicy) {
        this.qualityPolicy = qualityPolicy;
        return this;
    }

    /**
     * Returns at once. Codec creation, format selection and start are posted to the "Codec"
     * thread, so an exception thrown there surfaces on that thread, not on the caller.
     */
    @Override
    public synchronized void onConfigure(final int width, final int height, final int frameRate) {
        LOG.trace("width:{} height:{} fps:{}", width, height, frameRate);

        // The thread is created only once and reused by later calls until onStart joins it and
        // clears it.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Codec");
            handlerThread.start();
        }

        // A new Handler is created on every call. onStart quits the looper of the most recent one.
        handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.trace("+ width:{} height:{} fps:{}", width, height, frameRate);

                if (inputSurface != null) {
                    if (output != null) {
                        output.setSurface(null);
                    }
                    inputSurface.release();
                    inputSurface = null;
                }
                if (codec != null) {
                    codec.release();
                    codec = null;
                }

                callbackWrapper = new CodecConfigCallback(codecCallback, input);

                try {
                    codec = codecProvider.createCodec();
                    codec.setCallback(callbackWrapper);

                    LOG.info("Choose codec <{}>", codec.getName());
                } catch (Exception e) {
                    throw new RuntimeException("Failed to create codec\n", e);
                }

                int maxFrameRate = frameRate;
                int maxBitrate = bitrateStrategy.estimateBitrate(width, height, frameRate);

                int profile = qualityPolicy.getVersion();
                int estimatedSize = qualityPolicy.estimateBufferSize(width, height, frameRate);
                int level = 0;

                // Takes the first non-empty type the codec reports.
                String mimeType = "";
                try {
                    MediaCodecInfo codecInfo = codec.getCodecInfo();

                    String[] supportedTypes = codecInfo.getSupportedTypes();
                    if (supportedTypes != null) {
                        LOG.debug("supportedTypes.length={}", supportedTypes.length);
                        for (String x : supportedTypes) {
                            LOG.debug(" - <{}>", x);
                            if (TextUtils.isEmpty(mimeType)) {
                                mimeType = x;
                            }
                        }
                    }
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(mimeType);
                    MediaCodecInfo.CodecProfileLevel[] profileLevels = capabilities.profileLevels;

                    // =========================
                    // Verify Video Capabilities
                    // =========================
                    MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                    // The bitrate is capped at the codec's upper limit. For example, an estimate
                    // of 20,000,000 against an upper limit of 12,000,000 gives 12,000,000.
                    maxBitrate = Math.min(maxBitrate, videoCapabilities.getBitrateRange().getUpper());

                    Range<Double> frameRateRange = videoCapabilities.getSupportedFrameRatesFor(width, height);
                    // A rate of zero or less becomes 30, then it is clamped into the range
                    // supported at this size. For example, 0 gives 30 and 120 gives 60 with a [1,
                    // 60] range.
                    if (maxFrameRate <= 0) {
                        maxFrameRate = 30;
                    }
                    maxFrameRate = Math.max(maxFrameRate, frameRateRange.getLower().intValue());

                    maxFrameRate = Math.min(maxFrameRate, frameRateRange.getUpper().intValue());

                    StringBuilder sb = new StringBuilder();
                    sb.append("name=<").append(codecInfo.getName()).append("> ");
                    sb.append("width=<").append(videoCapabilities.getSupportedWidths()).append("> ");
                    sb.append("heights=<").append(videoCapabilities.getSupportedHeights()).append("> ");
                    sb.append("frameRates=<").append('[');

                    sb.append(frameRateRange.getLower().intValue()).append(", ");
                    sb.append(frameRateRange.getUpper().intValue()).append("> ");
                    sb.append("alignment=<").append(videoCapabilities.getWidthAlignment()).append("x").append(videoCapabilities.getHeightAlignment()).append("> ");
                    sb.append("bitrate=<").append(videoCapabilities.getBitrateRange()).append("> ");
                    if (profileLevels != null && profileLevels.length != 0) {
                        sb.append("profileLevels=<");
                        for (MediaCodecInfo.CodecProfileLevel l : profileLevels) {
                            sb.append("[profile= ").append(l.profile).append(" level=").append(l.level).append("] ");
                            if (profile == l.profile) {
                                // Keeps the highest level the codec lists for the chosen profile.
                                // It stays 0 if no entry matches.
                                level = Math.max(level, l.level);
                            }
                        }
                        sb.append(">");
                    }
                    LOG.debug("Codec info {}", sb);

                    if (level > 0) {
                        estimatedSize = Math.min(estimatedSize, level);
                    }
                } catch (Throwable ex) {
                    // Failures here only log. The format below is then built from whatever values
                    // were clamped before the failure.
                    LOG.warn("Failed to get codec capability\n", ex);
                }

                // =========================
                // Verify Format
                // =========================
                ChainSelector<MediaFormat> formatSelector = new ChainSelector<>();

                formatSelector.addProvider(new VideoFormatConfig(mimeType, width, height, maxFrameRate, maxBitrate, iFrameInterval));
                // Wraps the provider just added, so it must follow VideoFormatConfig.
                formatSelector.addProvider(new RepeatFormatConfig(formatSelector.getLastProvider(), 1));

                // The profile/level provider is added only on API 23 and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    formatSelector.addProvider(new ProfileLevelFormatConfig(formatSelector.getLastProvider(), profile, estimatedSize));
                }

                // A candidate is accepted only if configure, input surface creation and start all
                // succeed. The listed exceptions reject it and return false.
                MediaFormat mediaFormat = formatSelector.selectOrdered(new ChainSelector.Matcher<MediaFormat>() {
                    @Override
                    public boolean matches(MediaFormat format) {
                        try {
                            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                            // MediaCodec requires the input surface to be created after configure
                            // and before start.
                            inputSurface = codec.createInputSurface();
                            codec.start();

                            return true;
                        } catch (IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException ex) {
                            LOG.warn("Failed to configure MediaCodec - {}", ex.getMessage());
                        } catch (NullPointerException ex) {
                            LOG.warn("Failed to start MediaCodec - {}", ex.getMessage());
                        }
                        if (inputSurface != null) {
                            inputSurface.release();
                            inputSurface = null;
                        }
                        // reset also drops the callback, so it is set again for the next candidate.
                        codec.reset();
                        codec.setCallback(callbackWrapper);
                        return false;
                    }
                }, true);

                LOG.debug("Configure media format={}", mediaFormat);

                // Nothing is attached if no candidate format started the codec.
                if (output != null) {
                    if (inputSurface != null) {
                        output.setSurface(inputSurface);
                    }
                }

                LOG.trace("-");
            }
        });
    }

    /**
     * Shuts the encoder down in order: detach the surface, signal end of stream, wait for it,
     * release the surface and codec, then stop the thread. It does nothing if onConfigure never
     * created the thread.
     */
    @Override
    public synchronized void onStart() {
        LOG.trace("+");
        if (handlerThread == null) {
            LOG.trace("- not started");
            return;
        }

        // Lets any setup still queued on the codec thread finish first.
        final CountDownLatch setupDone = new CountDownLatch(1);
        if (handler.post(new Runnable() {
            @Override
            public void run() {
                setupDone.countDown();
            }
        })) {
            try {
                setupDone.await();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }

        // Detaches the producer before the stream ends, so nothing is drawn into a surface that is
        // about to be released.
        if (output != null) {
            if (inputSurface != null) {
                output.setSurface(null);
            }
        }

        try {
            LOG.debug("Signal EOS");
            codec.signalEndOfInputStream();
            // Blocks until an END_OF_STREAM output buffer is seen. An interrupt ends the wait early.
            callbackWrapper.awaitEndOfStream();
        } catch (IllegalStateException ex) {
            LOG.warn("Failed to signal EOS - {}", ex.getMessage());
        }

        callbackWrapper = null;

        LOG.debug("Release surface");
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }

        try {
            LOG.debug("Stop and release codec");
            codec.stop();
        } catch (IllegalStateException ex) {
            LOG.warn("Failed to stop and release codec\n", ex);
        } finally {
            codec.release();
            codec = null;
        }

        LOG.debug("Quit looper");
        // quitSafely lets already queued messages run before the looper exits, and join then waits
        // for the thread to end.
        handler.getLooper().quitSafely();
        handler = null;

        try {
            LOG.debug("Join worker thread");
            handlerThread.join();
            handlerThread = null;
        } catch (InterruptedException ex) {
            LOG.warn("Failed to stop looper\n", ex);
            Thread.currentThread().interrupt();
        }

        LOG.trace("-");
    }

    @VisibleForTesting
    public Handler getHandler() {
        return handler;
    }

    /**
     * Asks the running codec for a sync frame and marks codec config as pending. The next key
     * frame is then preceded by config data if the codec does not emit a config buffer first.
     */
    @Override
    public MediaCodecEncoder requestKeyFrame() {
        LOG.debug("Request key frame");

        if (codec != null) {
            Bundle params = new Bundle();
            params.putInt("request-sync", 0);
            try {
                codec.setParameters(params);
            } catch (Exception e) {
                LOG.warn("Failed to set PARAMETER_KEY_REQUEST_SYNC_FRAME - {}", e.getMessage());
            }
        }

        if (callbackWrapper != null) {
            callbackWrapper.requestCodecConfig();
        }

        return this;
    }

    @Override
    public MediaCodecEncoder setBitrateAdjuster(BitrateStrategy bitrateStrategy) {
        this.bitrateStrategy = bitrateStrategy;
        return this;
    }

    public MediaCodecEncoder setCodecCallback(MediaCodec.Callback codecCallback) {
        this.codecCallback = codecCallback;
        return this;
    }

    public MediaCodecEncoder setCodecProvider(CodecFactory codecProvider) {
        this.codecProvider = codecProvider;
        return this;
    }

    /**
     * Forwards every codec event to the wrapped callback. With a null delegate, events are
     * dropped.
     */
    private static class DelegatingCodecCallback extends MediaCodec.Callback {
        private final MediaCodec.Callback delegate;

        public DelegatingCodecCallback(MediaCodec.Callback callback) {
            this.delegate = callback;
        }

        @Override
        public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
            if (delegate != null) {
                delegate.onError(codec, e);
            }
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            if (delegate != null) {
                delegate.onInputBufferAvailable(codec, index);
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            if (delegate != null) {
                delegate.onOutputBufferAvailable(codec, index, info);
            }
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            if (delegate != null) {
                delegate.onOutputFormatChanged(codec, format);
            }
        }
    }

    /**
     * Passes encoded output to the sink. It can synthesize codec config ahead of a key frame, and
     * it tracks end of stream so awaitEndOfStream can block on it.
     */
    private static class CodecConfigCallback extends DelegatingCodecCallback {
        private final EncodedFrameSink sink;
        private boolean configPending;
        private boolean endOfStream;

        public CodecConfigCallback(MediaCodec.Callback callback, EncodedFrameSink sink) {
            super(callback);
            this.sink = sink;
        }

        public synchronized void requestCodecConfig() {
            LOG.trace("");
            configPending = true;
        }

        private synchronized boolean takeConfigPending() {
            boolean pending = configPending;
            configPending = false;
            return pending;
        }


        /**
         * Waits on this object's monitor. It is woken by notifyAll when END_OF_STREAM arrives.
         */
        public synchronized void awaitEndOfStream() {
            LOG.trace("+");
            try {
                while (!endOfStream) {
                    wait();
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            LOG.trace("-");
        }

        @Override
        public void onError(@NonNull MediaCodec mediaCodec, @NonNull MediaCodec.CodecException e) {
            super.onError(mediaCodec, e);
            LOG.warn("ex:{}", e.getMessage());
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
            super.onInputBufferAvailable(codec, index);
            LOG.trace("index:{}", index);
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index, @NonNull MediaCodec.BufferInfo info) {
            super.onOutputBufferAvailable(codec, index, info);
            LOG.trace("+ index:{} offset:{} size:{} pts:{} flags:0x{}",
                    index, info.offset, info.size, info.presentationTimeUs, Integer.toHexString(info.flags));

            // Without a sink, the buffer is only released and end of stream is still tracked.
            if (sink == null) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    synchronized (this) {
                        endOfStream = true;
                        notifyAll();
                    }
                }
                try {
                    codec.releaseOutputBuffer(index, false);
                } catch (Exception ex) {
                    LOG.warn("Failed to release output buffer\n", ex);
                }
                LOG.trace("-");
                return;
            }

            final ByteBuffer frame = codec.getOutputBuffer(index);

            // Restricts the view to the valid bytes. The same offset and size are also passed to
            // the sink.
            frame.position(info.offset);
            frame.limit(info.offset + info.size);

            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) > 0) {
                LOG.info("Got CODEC_CONFIG 0x{}", Integer.toHexString(info.flags));

                sink.onCodecConfig(frame, info.offset, info.size);
                // A real config buffer satisfies any pending request, so no config is synthesized
                // for the next key frame.
                configPending = false;
            } else {
                if ((info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) > 0) {
                    LOG.info("Got KEY_FRAME 0x{}", Integer.toHexString(info.flags));

                    if (takeConfigPending()) {

                        LOG.debug("Generate codec config");

                        try {
                            MediaFormat mediaFormat = codec.getOutputFormat();
                            ByteBuffer csd0 = mediaFormat.getByteBuffer("csd-0");
                            ByteBuffer csd1 = mediaFormat.getByteBuffer("csd-1");
                            // Config is synthesized only when both csd-0 and csd-1 exist.
                            // Otherwise the key frame goes out without it.
                            if (csd0 != null && csd1 != null) {
                                // Concatenates csd-0 and csd-1. For example, 20 and 8 remaining
                                // bytes give a 28-byte buffer.
                                ByteBuffer config = ByteBuffer.allocateDirect(csd0.remaining() + csd1.remaining());

                                config.put(csd0);
                                config.put(csd1);
                                // The puts advance the position to the end. Rewinding makes all 28
                                // bytes readable from offset 0.
                                config.rewind();

                                sink.onCodecConfig(config, 0, config.remaining());
                            }
                        } catch (IllegalStateException ex) {
                            LOG.warn("Failed to get output format\n", ex);
                        }
                    }
                }

                if ((info.flags & MediaCodec.BUFFER_FLAG_PARTIAL_FRAME) > 0) {
                    LOG.debug("Got PARTIAL_FRAME 0x{}", Integer.toHexString(info.flags));
                }

                // Config buffers never reach onFrame. Every other buffer does, including the one
                // that carries END_OF_STREAM.
                sink.onFrame(frame, info.offset, info.size, info.presentationTimeUs, info.flags);
            }

            // Data in the same buffer is delivered first, then the sink is told, then the waiter
            // is woken.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                LOG.info("Got END_OF_STREAM 0x{}", Integer.toHexString(info.flags));
                sink.onEndOfStream();

                synchronized (this) {
                    endOfStream = true;
                    notifyAll();
                }
            }

            try {
                // The buffer returns to the codec once the sink returns, so a sink must copy any
                // bytes it keeps.
                codec.releaseOutputBuffer(index, false);
            } catch (Exception ex) {
                LOG.warn("Failed to release output buffer\n", ex);
            }

            LOG.trace("-");
        }

        @Override
        public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
            super.onOutputFormatChanged(codec, format);
            LOG.debug("format:{}", format);
            if (sink != null) {
                sink.onSizeChanged(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
            }

            // A format change clears the flag, so a later END_OF_STREAM is needed before
            // awaitEndOfStream can return.
            synchronized (this) {
                endOfStream = false;
            }
        }
    }
}
