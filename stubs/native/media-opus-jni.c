/*
 * Stand-in for the native Opus codec "media-opus-jni" (the natives of com.galsario.media.opus.DecoderImplOpus,
 * which decodes the remote computer's sound, and EncoderImplOpus, which encodes the microphone's).
 *
 * The original library can't be had here. This small library hands the work on to libopus (Debian's
 * libopus-dev): nativeCreate opens a decoder or an encoder for the sample rate and channel count, with
 * samples of the given bits (32 float, else 16-bit integers) and frames of frameSize samples per channel.
 * The decoder turns each Opus packet into the PCM of its frame. The encoder gathers the PCM it is given
 * and turns each whole frame into one Opus packet; what is left waits for the next call. Each result is a
 * new heap ByteBuffer; nothing to hand on gives null.
 *
 * Built with gcc against the JDK's JNI headers and -lopus (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static JavaVM *g_vm;

#include "standin-jni.inc"

#define MAX_PACKET 4000   /* bytes of one encoded packet, as libopus advises */
#define MAX_PENDING 4     /* frames the encoder keeps while waiting for a whole one */

typedef struct {
    OpusDecoder *decoder;
    OpusEncoder *encoder;
    int sampleRate, bits, frameSize, channels;
    unsigned char *pending; /* the encoder's PCM not yet encoded */
    int pendingBytes;
} codec_t;

static int frame_bytes(const codec_t *c) {
    return c->frameSize * c->channels * (c->bits == 32 ? 4 : 2);
}

static jobject wrap(JNIEnv *env, const unsigned char *data, int size) {
    if (size <= 0) return NULL;
    jbyteArray array = (*env)->NewByteArray(env, size);
    if (array == NULL) { clear_exception(env); return NULL; }
    (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) data);
    jclass cls = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "wrap", "([B)Ljava/nio/ByteBuffer;") : NULL;
    jobject buffer = mid ? (*env)->CallStaticObjectMethod(env, cls, mid, array) : NULL;
    if (clear_exception(env)) buffer = NULL;
    if (cls != NULL) (*env)->DeleteLocalRef(env, cls);
    (*env)->DeleteLocalRef(env, array);
    return buffer;
}

static codec_t *codec_create(int encode, jint sampleRate, jint sampleFormat, jint frameSize, jint outputChannels) {
    codec_t *c = calloc(1, sizeof(codec_t));
    if (c == NULL) return NULL;
    c->sampleRate = sampleRate;
    c->bits = sampleFormat;
    c->frameSize = frameSize;
    c->channels = outputChannels;
    int error = OPUS_OK;
    if (encode) {
        c->encoder = opus_encoder_create(sampleRate, outputChannels, OPUS_APPLICATION_VOIP, &error);
        c->pending = frameSize > 0 ? malloc((size_t) frame_bytes(c) * MAX_PENDING) : NULL;
    } else {
        c->decoder = opus_decoder_create(sampleRate, outputChannels, &error);
    }
    if (error != OPUS_OK || (encode && c->pending == NULL)) {
        free(c->pending);
        free(c);
        return NULL;
    }
    return c;
}

static void codec_release(codec_t *c) {
    if (c == NULL) return;
    if (c->decoder != NULL) opus_decoder_destroy(c->decoder);
    if (c->encoder != NULL) opus_encoder_destroy(c->encoder);
    free(c->pending);
    free(c);
}

/* One Opus packet -> the PCM of its frame (up to 120 ms). */
static jobject decode(JNIEnv *env, codec_t *c, const unsigned char *data, int size) {
    if (c == NULL || c->decoder == NULL || data == NULL || size <= 0) return NULL;
    int maxSamples = c->sampleRate / 1000 * 120;
    int sampleBytes = c->bits == 32 ? 4 : 2;
    unsigned char *pcm = malloc((size_t) maxSamples * c->channels * sampleBytes);
    if (pcm == NULL) return NULL;
    int samples = c->bits == 32 ? opus_decode_float(c->decoder, data, size, (float *) pcm, maxSamples, 0)
                                : opus_decode(c->decoder, data, size, (opus_int16 *) pcm, maxSamples, 0);
    jobject out = samples > 0 ? wrap(env, pcm, samples * c->channels * sampleBytes) : NULL;
    free(pcm);
    return out;
}

/* PCM -> one Opus packet once a whole frame is gathered. */
static jobject encode(JNIEnv *env, codec_t *c, const unsigned char *data, int size) {
    if (c == NULL || c->encoder == NULL || data == NULL || size <= 0) return NULL;
    int frame = frame_bytes(c);
    int room = frame * MAX_PENDING - c->pendingBytes;
    if (size > room) size = room;
    memcpy(c->pending + c->pendingBytes, data, (size_t) size);
    c->pendingBytes += size;
    if (c->pendingBytes < frame) return NULL;
    unsigned char packet[MAX_PACKET];
    int n = c->bits == 32 ? opus_encode_float(c->encoder, (const float *) c->pending, c->frameSize, packet, MAX_PACKET)
                          : opus_encode(c->encoder, (const opus_int16 *) c->pending, c->frameSize, packet, MAX_PACKET);
    c->pendingBytes -= frame;
    memmove(c->pending, c->pending + frame, (size_t) c->pendingBytes);
    return n > 0 ? wrap(env, packet, n) : NULL;
}

static const unsigned char *direct(JNIEnv *env, jobject buffer, jint offset, jint size) {
    const unsigned char *data = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (data == NULL || offset < 0 || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) offset + size) return NULL;
    return data + offset;
}

static jobject process_array(JNIEnv *env, codec_t *c, jbyteArray array, jint offset, jint size, int encoding) {
    if (array == NULL || size <= 0) return NULL;
    jbyte *data = (*env)->GetByteArrayElements(env, array, NULL);
    if (data == NULL) return NULL;
    jobject out = NULL;
    if (offset >= 0 && (*env)->GetArrayLength(env, array) >= offset + size) {
        out = encoding ? encode(env, c, (unsigned char *) data + offset, size)
                       : decode(env, c, (unsigned char *) data + offset, size);
    }
    (*env)->ReleaseByteArrayElements(env, array, data, JNI_ABORT);
    return out;
}

/*
 * The four natives of one class, DecoderImplOpus or EncoderImplOpus: the two classes' natives are the same but for
 * what their codec does (encoding 0 or 1), and each class needs its own exported names.
 */
#define OPUS_NATIVES(Class, encoding) \
JNIEXPORT jlong JNICALL Java_com_galsario_media_opus_##Class##_nativeCreate(JNIEnv *env, jobject thiz, jint sampleRate, jint sampleFormat, jint frameSize, jint outputChannels) { \
    (void) env; (void) thiz; \
    return (jlong) (intptr_t) codec_create(encoding, sampleRate, sampleFormat, frameSize, outputChannels); \
} \
\
JNIEXPORT void JNICALL Java_com_galsario_media_opus_##Class##_nativeRelease(JNIEnv *env, jobject thiz, jlong handle) { \
    (void) env; (void) thiz; \
    codec_release((codec_t *) (intptr_t) handle); \
} \
\
JNIEXPORT jobject JNICALL Java_com_galsario_media_opus_##Class##_nativeProcess(JNIEnv *env, jobject thiz, jlong handle, jobject input, jint offset, jint size) { \
    (void) thiz; \
    return (encoding ? encode : decode)(env, (codec_t *) (intptr_t) handle, direct(env, input, offset, size), size); \
} \
\
JNIEXPORT jobject JNICALL Java_com_galsario_media_opus_##Class##_nativeProcessArray(JNIEnv *env, jobject thiz, jlong handle, jbyteArray input, jint offset, jint size) { \
    (void) thiz; \
    return process_array(env, (codec_t *) (intptr_t) handle, input, offset, size, encoding); \
}

OPUS_NATIVES(DecoderImplOpus, 0)
OPUS_NATIVES(EncoderImplOpus, 1)
