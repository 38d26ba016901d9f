/*
 * Chooses one of the CodecFactory constants from three settings: implementation (hardware or
 * software), codec type and direction. The defaults are a hardware AVC decoder. Setters return the
 * builder for chaining and can be called in any order, because getCodecFactory reads the current
 * values on every call. The result is never null: a combination with no factory gets one whose
 * createCodec returns null.
 */
package com.galsario.media.video;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * Builds the {@link CodecFactory} depending on the type and direction
 */
@RequiresApi(api = 16)
public class CodecFactoryBuilder implements CodecFactory.CodecFactoryProvider {
    private CodecDirection direction = CodecDirection.DECODER;
    private CodecType type = CodecType.AVC;
    private CodecImplementation implementation = CodecImplementation.HW;

    public enum CodecType {AVC, HEVC}

    public CodecFactoryBuilder setDirection(@NonNull CodecDirection direction) {
        this.direction = direction;
        return this;
    }

    public enum CodecDirection {DECODER, ENCODER}

    public enum CodecImplementation {HW, SW}

    public CodecFactoryBuilder setType(@NonNull CodecType type) {
        this.type = type;
        return this;
    }

    @NonNull
    @Override
    public CodecFactory getCodecFactory() {
        // Stays null only for a software HEVC encoder, where the ENCODER branch assigns nothing.
        CodecFactory ret = null;

        // HW selects factories that look codecs up by MIME type. SW selects factories that open a
        // codec by a fixed component name; for example SW + AVC + ENCODER gives
        // H264_ENCODER_BY_NAME.
        switch (implementation) {
            case HW:
                switch (type) {
                    case AVC:
                        switch (direction) {
                            case DECODER:
                                ret = CodecFactory.AVC_DECODER;
                                break;

                            case ENCODER:
                                ret = CodecFactory.AVC_ENCODER;
                                break;
                        }
                        break;

                    case HEVC:
                        switch (direction) {
                            case DECODER:
                                ret = CodecFactory.HEVC_DECODER;
                                break;

                            case ENCODER:
                                ret = CodecFactory.HEVC_ENCODER;
                                break;
                        }
                        break;
                }
                break;

            case SW:
                switch (type) {
                    case AVC:
                        switch (direction) {
                            case DECODER:
                                ret = CodecFactory.H264_DECODER_BY_NAME;
                                break;

                            case ENCODER:
                                ret = CodecFactory.H264_ENCODER_BY_NAME;
                                break;
                        }
                        break;

                    case HEVC:
                        switch (direction) {
                            case DECODER:
                                ret = CodecFactory.HEVC_DECODER_BY_NAME;
                                break;

                            case ENCODER:
                                break;
                        }
                        break;
                }
                break;
        }

        // Substituting a factory that returns null keeps the @NonNull contract. Callers then get a
        // null codec from createCodec instead of a null factory here.
        if (ret == null) {
            ret = () -> null;
        }

        return ret;
    }

    public CodecFactoryBuilder setImplementation(@NonNull CodecImplementation implementation) {
        this.implementation = implementation;
        return this;
    }
}
