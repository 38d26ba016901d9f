/*
 * Maps a codec type to a decoder that writes into the given output. Only OPUS and CELT produce a
 * decoder; PCM, AAC and any other type return null with a warning, and a null type returns null
 * without logging.
 */
package com.galsario.remote.audio;

import com.galsario.media.audio.AbstractDecoder;
import com.galsario.media.audio.AudioSink.CodecType;
import com.galsario.media.audio.OpusDecoder;
import com.galsario.media.celt.DecoderImplCelt;
import com.galsario.media.opus.DecoderImplOpus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioDecoderFactory implements com.galsario.media.audio.AudioSink.DecoderFactory<AbstractDecoder> {
    private final Logger   log = LoggerFactory.getLogger("ST-AudioDecoderFactory");
    @Override
    public AbstractDecoder create(CodecType type, com.galsario.media.audio.AudioSink output) {
        // The default of 16 bits means this path always builds OpusDecoder for OPUS.
        return createDecoder(type, output, 16);
    }

    public AbstractDecoder createDecoder(CodecType type, com.galsario.media.audio.AudioSink output, int bits) {
        AbstractDecoder decoder;
        if (type == null) {
            return null;
        }

        switch (type) {
            case OPUS:
                // Only exactly 32 selects DecoderImplOpus; 16, 24 or any other value selects
                // OpusDecoder.
                if (bits == 32) {
                    decoder = new DecoderImplOpus(output);
                } else {
                    decoder = new OpusDecoder(output);
                }
                break;
            case CELT:
                decoder = new DecoderImplCelt(output);
                break;
            // A null decoder is a normal result here, so callers must check for it before use.
            case PCM:
                decoder = null;
                log.warn("Not need to create audio decoder for PCM streaming");
                break;
            case AAC:
                decoder = null;
                log.warn("No AAC streaming playback for Client");
                break;
            default:
                decoder = null;
                log.warn("Not supported category {}", type);
        }
        return decoder;
    }
}
