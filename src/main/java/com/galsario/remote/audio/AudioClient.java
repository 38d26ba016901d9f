/*
 * Contract for an audio source client: it is opened and closed, sends its output to the sink given
 * to setOutput, and exposes an executor; AUDIO, MIC and VOICE name source types.
 */
package com.galsario.remote.audio;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.ExecutorService;

@Keep
public interface AudioClient {
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceTypeDef {
    }

    int AUDIO = 0;
    int MIC = 1;
    int VOICE = 2;

    void open();

    void close();

    void setOutput(@Nullable AudioSink2 sink);

    ExecutorService getExecutor();

    AudioSink2 getSink();
}
