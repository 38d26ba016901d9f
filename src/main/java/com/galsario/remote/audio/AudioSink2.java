/*
 * Defines the format and data callbacks used within this package, a factory type for them, and
 * DelegateSink. DelegateSink forwards both calls to a replaceable next sink and drops them while
 * that sink is null.
 */
package com.galsario.remote.audio;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;

public interface AudioSink2 {
    interface SinkFactory<T extends AudioSink2> {
        T create(AudioSink2 sink);
    }

    class DelegateSink implements AudioSink2 {
        protected AudioSink2    sink;

        public DelegateSink(@Nullable AudioSink2 sink) {
            this.sink = sink;
        }

        public void setSink(@Nullable AudioSink2 sink) {
            this.sink = sink;
        }

        @Override
        public void onFormat(@NonNull AudioFormat format) {
            if (sink != null) {
                sink.onFormat(format);
            }
        }

        /**
         * Subclasses that override onData2 must call super, or buffers stop reaching the next
         * sink.
         */
        @CallSuper
        @Override
        public void onData2(@NonNull AudioBufferInfo bufferInfo, ByteBuffer buffer) {
            if (sink != null) {
                sink.onData2(bufferInfo, buffer);
            }
        }
    }

    void onFormat(@NonNull AudioFormat format);

    void onData2(@NonNull AudioBufferInfo bufferInfo, ByteBuffer buffer);

}
