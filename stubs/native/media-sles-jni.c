/*
 * Stand-in for the native sound output "media-sles-jni" (the natives of
 * com.galsario.media.audio.PlayerImplSLES), which plays the remote computer's sound through OpenSL ES.
 *
 * OpenSL ES (a device API) can't be had here. As Android's own OpenSL ES does, this small library
 * plays the PCM it is given through the platform's android.media.AudioTrack in stream mode:
 * open creates and starts the track for the sample rate, depth and channel count, each packet is
 * written to it, release stops it (letting what was written play out when asked to wait) or
 * flushes it, then releases it. Options (the player's volume settings) are kept per player and
 * not interpreted; the clock the player is given is kept as its position.
 *
 * Built with gcc against the JDK's JNI headers (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_OPTIONS 16

typedef struct {
    jobject track;          /* android.media.AudioTrack (global ref), NULL until opened */
    int options[MAX_OPTIONS];
    jlong clockUs;          /* the last position the player synced */
} player_t;

static int clear_exception(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static void track_call(JNIEnv *env, jobject track, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, track);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, "()V");
    if (mid != NULL) (*env)->CallVoidMethod(env, track, mid);
    clear_exception(env);
    (*env)->DeleteLocalRef(env, cls);
}

/* write(ByteBuffer, size, WRITE_BLOCKING): unlike write(byte[], ...), it takes float samples (PCM_FLOAT) too. */
static void track_write(JNIEnv *env, jobject track, jbyteArray array, jint offset, jint size) {
    jclass cls = (*env)->GetObjectClass(env, track);
    jmethodID mid = (*env)->GetMethodID(env, cls, "write", "(Ljava/nio/ByteBuffer;II)I");
    jclass bufferClass = (*env)->FindClass(env, "java/nio/ByteBuffer");
    jmethodID wrap = bufferClass ? (*env)->GetStaticMethodID(env, bufferClass, "wrap", "([BII)Ljava/nio/ByteBuffer;") : NULL;
    jobject buffer = wrap ? (*env)->CallStaticObjectMethod(env, bufferClass, wrap, array, offset, size) : NULL;
    if (mid != NULL && buffer != NULL) (*env)->CallIntMethod(env, track, mid, buffer, size, (jint) 0 /* WRITE_BLOCKING */);
    clear_exception(env);
    if (buffer != NULL) (*env)->DeleteLocalRef(env, buffer);
    if (bufferClass != NULL) (*env)->DeleteLocalRef(env, bufferClass);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT jlong JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeCreate(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) calloc(1, sizeof(player_t));
}

JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeSetOption(JNIEnv *env, jobject thiz, jlong handle, jint option, jint value) {
    (void) env; (void) thiz;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p != NULL && option >= 0 && option < MAX_OPTIONS) p->options[option] = value;
}

/* AudioTrack(STREAM_MUSIC, rate, channel mask, encoding, buffer size, MODE_STREAM), then play(). */
JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeOpen(JNIEnv *env, jobject thiz, jlong handle, jint sampleRate, jint sampleDepth, jint channelCount) {
    (void) thiz;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p == NULL || p->track != NULL) return;
    jint channelMask = channelCount == 1 ? 4 /* CHANNEL_OUT_MONO */ : 12 /* CHANNEL_OUT_STEREO */;
    jint encoding = sampleDepth == 8 ? 3 /* PCM_8BIT */ : sampleDepth == 32 ? 4 /* PCM_FLOAT */ : 2 /* PCM_16BIT */;
    jclass cls = (*env)->FindClass(env, "android/media/AudioTrack");
    if (cls == NULL) { clear_exception(env); return; }
    jmethodID minSize = (*env)->GetStaticMethodID(env, cls, "getMinBufferSize", "(III)I");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(IIIIII)V");
    jint bufferSize = minSize ? (*env)->CallStaticIntMethod(env, cls, minSize, sampleRate, channelMask, encoding) : 0;
    if (clear_exception(env) || bufferSize <= 0) bufferSize = sampleRate * channelCount * (sampleDepth / 8) / 10;
    jobject track = ctor ? (*env)->NewObject(env, cls, ctor, (jint) 3, sampleRate, channelMask, encoding, bufferSize, (jint) 1) : NULL;
    if (!clear_exception(env) && track != NULL) {
        p->track = (*env)->NewGlobalRef(env, track);
        track_call(env, p->track, "play");
    }
    if (track != NULL) (*env)->DeleteLocalRef(env, track);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeProcessArray(JNIEnv *env, jobject thiz, jlong handle, jbyteArray array, jint offset, jint size, jlong timestamp) {
    (void) thiz; (void) timestamp;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p == NULL || p->track == NULL || array == NULL || size <= 0) return;
    track_write(env, p->track, array, offset, size);
}

JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeProcessBuffer(JNIEnv *env, jobject thiz, jlong handle, jobject buffer, jint offset, jint size, jlong timestamp) {
    (void) thiz; (void) timestamp;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p == NULL || p->track == NULL || buffer == NULL || size <= 0) return;
    const jbyte *data = (const jbyte *) (*env)->GetDirectBufferAddress(env, buffer);
    if (data == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong) offset + size) return;
    jbyteArray array = (*env)->NewByteArray(env, size);
    if (array == NULL) { clear_exception(env); return; }
    (*env)->SetByteArrayRegion(env, array, 0, size, data + offset);
    track_write(env, p->track, array, 0, size);
    (*env)->DeleteLocalRef(env, array);
}

JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeSyncClock(JNIEnv *env, jobject thiz, jlong handle, jlong clockUs) {
    (void) env; (void) thiz;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p != NULL) p->clockUs = clockUs;
}

JNIEXPORT void JNICALL Java_com_galsario_media_audio_PlayerImplSLES_nativeRelease(JNIEnv *env, jobject thiz, jlong handle, jboolean waitEmpty) {
    (void) thiz;
    player_t *p = (player_t *) (intptr_t) handle;
    if (p == NULL) return;
    if (p->track != NULL) {
        if (waitEmpty) {
            track_call(env, p->track, "stop");
        } else {
            track_call(env, p->track, "pause");
            track_call(env, p->track, "flush");
        }
        track_call(env, p->track, "release");
        (*env)->DeleteGlobalRef(env, p->track);
    }
    free(p);
}
