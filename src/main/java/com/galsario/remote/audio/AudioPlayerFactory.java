/*
 * Builds an audio output whatever codec type or sink is passed. Two flags, set through chainable
 * setters, choose between an AudioTrackOutput and two PlayerImplSLES instances that differ only in
 * their setVolume calls.
 */
package com.galsario.remote.audio;

import com.galsario.media.audio.AbstractAudioOutput;
import com.galsario.media.audio.AudioSink.CodecType;
import com.galsario.media.audio.AudioTrackOutput;
import com.galsario.media.audio.PlayerImplSLES;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayerFactory implements com.galsario.media.audio.AudioSink.DecoderFactory<AbstractAudioOutput> {
    private Logger log = LoggerFactory.getLogger("ST-Audio");
    private boolean useTrack = false;
    private boolean useSles = false;

    @Override
    public AbstractAudioOutput create(CodecType codecType, com.galsario.media.audio.AudioSink audioSink) {
        // useTrack takes precedence when both flags are set; with neither set, the default SLES
        // branch is used.
        if (useTrack) {
            log.debug("use audio track as player");
            return new AudioTrackOutput();
        } else if (useSles) {
            // Differs from the default branch only in its second and third calls: (3, 200) and (4,
            // 3) instead of (2, 4) and (4, 2).
            return new PlayerImplSLES()
                    .setVolume(0, 40)
                    .setVolume(3, 200)
                    .setVolume(4, 3);
        } else {
            // Default settings for SLES
            return new PlayerImplSLES()
                    .setVolume(0, 40)
                    .setVolume(2, 4)
                    .setVolume(4, 2);
        }
    }

    public AudioPlayerFactory setSles(boolean enabled) {
        this.useSles = enabled;
        return this;
    }

    public AudioPlayerFactory setUseTrack(boolean bool) {
       this.useTrack = bool;
       return this;
    }
}
