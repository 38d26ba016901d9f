/*
 * Connects a native audio client to the AudioSinkBase superclass and its consumer. open() creates
 * a single-thread executor when useExecutor is set, then registers the handle and channel pair
 * with the JNI library. The format and data callbacks that follow are forwarded to the superclass,
 * either directly on the calling thread or queued on that executor. close() unregisters first,
 * then shuts the executor down and waits until it has terminated.
 */
package com.galsario.remote.audio;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.JNILib2;
import com.galsario.remote.utils.ByteBufferUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance to register as audio client and produce data from jni callback.
 */

public class AudioClientBridge extends AudioSinkBase {
    private final Logger logger = LoggerFactory.getLogger("ST-Audio");
    private final JNILib2 jniClient;
    private final long handle;
    private final int channel;
    private ExecutorService executor;
    /**
     * Only open() reads this flag, to decide whether to create the executor; the callbacks test
     * the executor field itself.
     */
    private boolean useExecutor;

    public AudioClientBridge(JNILib2 jniClient, @Nullable AudioSink2 consumer, long handle, int channel, boolean useExecutor) {
        super(consumer);
        this.jniClient = jniClient;
        this.handle = handle;
        this.channel = channel;
        this.useExecutor = useExecutor;

        if (jniClient == null) {
            throw new IllegalArgumentException("AudioClientBridger's jniClient should not null");
        }
    }

    @Override
    public void close() {
        logger.debug("AudioClientBridger close+");
        // Unregistering before shutdown asks the native side to stop calling back while the
        // executor still accepts tasks; a submit after shutdown would be rejected by the executor.
        jniClient.unregisterAudioClient(handle, channel);
        if (useExecutor && executor != null) {
            executor.shutdown();
            // Waits in 100 ms slices. After any slice that times out, shutdownNow interrupts the
            // running task and drops queued ones, and the loop repeats until the executor reports
            // terminated.
            while (!executor.isTerminated()) {
                try {
                    if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                        logger.warn("AudioClientBridger close, executor did not terminate, retry later");
                        executor.shutdownNow();
                    }
                } catch (InterruptedException ex) {
                    executor.shutdownNow();
                    Thread.currentThread().interrupt();
                }
            }
            logger.debug("AudioClientBridger close, executor have shutdown");
        }
        logger.debug("AudioClientBridger close-");
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public void onFormat(@NonNull AudioFormat format) {
        logger.trace("+");
        // The field is read once so the null check and the submit use the same reference.
        ExecutorService tmp = executor;
        if (tmp != null) {
            tmp.submit(() -> {
                super.onFormat(format);
            });
        } else {
            super.onFormat(format);
        }
        logger.trace("-");
    }

    @Override
    public void open() {
        logger.trace("");
        if (useExecutor) {
            executor = Executors.newSingleThreadExecutor();
        }
        jniClient.registerAudioClient(handle, channel);
    }

    @Override
    public void onData2(@NonNull AudioBufferInfo bufferInfo, @NonNull ByteBuffer buf) {
        if (executor != null) {
            // The queued task runs later on another thread, so it gets its own direct copy rather
            // than the caller's buffer.
            final ByteBuffer data = ByteBufferUtils.copyDirect(buf);
            executor.submit(() -> {
                super.onData2(bufferInfo, data);
            });
        } else {
            // With no executor, the caller's buffer is passed straight through on the calling
            // thread, without a copy.
            super.onData2(bufferInfo, buf);
        }
    }


}
