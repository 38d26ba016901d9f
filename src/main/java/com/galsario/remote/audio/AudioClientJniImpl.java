/*
 * Java end of a native audio client: native setup runs once when the class loads, and the
 * callbacks turn raw data, end of stream and format calls into AudioBufferInfo objects passed to
 * onData2, or into onFormat. @Keep stops code shrinking from removing or renaming these callbacks.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioClientJniImpl extends AudioSinkBase {
    private static final Logger logger = LoggerFactory.getLogger("ST-Audio");

    static {
        // A failed native setup is only logged, so the class still loads.
        try {
            nativeClassInitialize();
        } catch (Throwable t) {
            logger.warn("Failed to initialize AudioClientJniImpl:\n", t);
        }
    }

    private static native void nativeClassInitialize();

    public AudioClientJniImpl(@Nullable AudioSink2 sink) {
        super(sink);
    }

    @Keep
    public void onClose() {
        logger.trace("");
        // End of stream is signalled as a zero-size info with no buffer.
        AudioBufferInfo bufferInfo = new AudioBufferInfo(AudioBufferInfo.BufferFlags.FLAG_END_OF_STREAM, 0, 0, 0);
        onData2(bufferInfo, null);
    }

    @Keep
    public void onData(ByteBuffer buffer, int offset, int size, int flags, long pts) {
        AudioBufferInfo bufferInfo = new AudioBufferInfo(flags, offset, size, pts);
        onData2(bufferInfo, buffer);
    }

    @Override
    @Keep
    public void onFormat(@NonNull AudioFormat format) {
        logger.trace("format:{}", format);
        super.onFormat(format);
    }

}
