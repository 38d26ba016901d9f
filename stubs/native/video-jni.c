/*
 * Stand-in for the native video decoder "video-jni" (the natives of com.galsario.video.DecoderImplFFmpeg),
 * which decodes the remote computer's screen (H.264 or HEVC access units, Annex B) in software.
 *
 * The decoding is handed on to FFmpeg's libavcodec, as Debian serves it (libavcodec-dev): open opens
 * the decoder for the format's codec (0 H.264, 1 HEVC) and answers the size of the input buffer, each
 * access unit is sent to it, and a picture it gives back is reported in the format object (its size)
 * and, in buffer mode, returned as RGB 565 pixels (the bitmap format CanvasVideoOutput copies them
 * into). There is no ANativeWindow here: in surface mode the surface is kept and the picture is
 * decoded but not drawn.
 *
 * Built with gcc against the JDK's JNI headers and libavcodec (pom.xml, exec step "native-stand-in").
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <libavcodec/avcodec.h>
#include <libavutil/pixdesc.h>

static JavaVM *g_vm;

#include "standin-jni.inc"

#define MODE_BUFFER 1

typedef struct {
    AVCodecContext *ctx;    /* NULL until opened */
    AVPacket *packet;
    AVFrame *frame;
    int mode;
    uint16_t *pixels;       /* the last picture in RGB 565 (buffer mode) */
    int pixelsSize;
    jobject surface;        /* android.view.Surface (global ref), kept while attached */
} decoder_t;

static int get_int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->DeleteLocalRef(env, cls);
    return fid != NULL ? (*env)->GetIntField(env, obj, fid) : (clear_exception(env), 0);
}

static void set_int_field(JNIEnv *env, jobject obj, const char *name, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "I");
    (*env)->DeleteLocalRef(env, cls);
    if (fid != NULL) (*env)->SetIntField(env, obj, fid, value); else clear_exception(env);
}

static jlong get_long_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID fid = (*env)->GetFieldID(env, cls, name, "J");
    (*env)->DeleteLocalRef(env, cls);
    return fid != NULL ? (*env)->GetLongField(env, obj, fid) : (clear_exception(env), 0);
}

static int clamp(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* An 8-bit planar YUV picture (4:2:0, 4:2:2 or 4:4:4) to RGB 565, BT.601 limited range. */
static int to_rgb565(decoder_t *d, const AVFrame *f) {
    const AVPixFmtDescriptor *desc = av_pix_fmt_desc_get((enum AVPixelFormat) f->format);
    if (desc == NULL || desc->nb_components < 3 || desc->comp[0].depth != 8 || (desc->flags & AV_PIX_FMT_FLAG_RGB)
        || !(desc->flags & AV_PIX_FMT_FLAG_PLANAR)) return 0;
    int size = f->width * f->height;
    if (size > d->pixelsSize) {
        uint16_t *pixels = realloc(d->pixels, (size_t) size * 2);
        if (pixels == NULL) return 0;
        d->pixels = pixels;
        d->pixelsSize = size;
    }
    for (int y = 0; y < f->height; y++) {
        const uint8_t *py = f->data[0] + y * f->linesize[0];
        const uint8_t *pu = f->data[1] + (y >> desc->log2_chroma_h) * f->linesize[1];
        const uint8_t *pv = f->data[2] + (y >> desc->log2_chroma_h) * f->linesize[2];
        uint16_t *out = d->pixels + y * f->width;
        for (int x = 0; x < f->width; x++) {
            int c = 298 * (py[x] - 16), u = pu[x >> desc->log2_chroma_w] - 128, v = pv[x >> desc->log2_chroma_w] - 128;
            int r = clamp((c + 409 * v + 128) >> 8), g = clamp((c - 100 * u - 208 * v + 128) >> 8), b = clamp((c + 516 * u + 128) >> 8);
            out[x] = (uint16_t) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
        }
    }
    return 1;
}

static void decoder_close(decoder_t *d) {
    avcodec_free_context(&d->ctx);
    av_packet_free(&d->packet);
    av_frame_free(&d->frame);
}

JNIEXPORT jlong JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeCreate(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return (jlong) (intptr_t) calloc(1, sizeof(decoder_t));
}

JNIEXPORT jint JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeOpen(JNIEnv *env, jobject thiz, jlong handle,
        jint width, jint height, jint mode, jint bufferingCount, jint codec) {
    (void) env; (void) thiz; (void) bufferingCount;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    if (d == NULL) return 0;
    decoder_close(d);
    const AVCodec *c = avcodec_find_decoder(codec == 1 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264);
    d->ctx = c != NULL ? avcodec_alloc_context3(c) : NULL;
    d->packet = av_packet_alloc();
    d->frame = av_frame_alloc();
    if (d->ctx == NULL || d->packet == NULL || d->frame == NULL || avcodec_open2(d->ctx, c, NULL) < 0) {
        decoder_close(d);
        return 0;
    }
    d->mode = mode;
    /* an access unit of an uncompressed 4:2:0 picture fits */
    return width * height * 3 / 2 + AV_INPUT_BUFFER_PADDING_SIZE;
}

JNIEXPORT jobject JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeProcess(JNIEnv *env, jobject thiz, jlong handle,
        jobject info, jobject format, jobject buffer) {
    (void) thiz;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    uint8_t *data = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (d == NULL || d->ctx == NULL || data == NULL) return NULL;
    int offset = get_int_field(env, info, "offset"), size = get_int_field(env, info, "size");
    if (size <= 0 || offset < 0 || offset + size > (*env)->GetDirectBufferCapacity(env, buffer)) return NULL;
    if (av_new_packet(d->packet, size) < 0) return NULL;
    memcpy(d->packet->data, data + offset, (size_t) size);
    d->packet->pts = get_long_field(env, info, "pts");
    int sent = avcodec_send_packet(d->ctx, d->packet);
    av_packet_unref(d->packet);
    if (sent < 0 || avcodec_receive_frame(d->ctx, d->frame) < 0) return NULL;
    set_int_field(env, format, "width", d->frame->width);
    set_int_field(env, format, "height", d->frame->height);
    jobject result = NULL;
    if (d->mode == MODE_BUFFER && to_rgb565(d, d->frame)) {
        result = (*env)->NewDirectByteBuffer(env, d->pixels, (jlong) d->frame->width * d->frame->height * 2);
    }
    av_frame_unref(d->frame);
    return result;
}

JNIEXPORT void JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeClose(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    if (d != NULL) decoder_close(d);
}

JNIEXPORT void JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeRelease(JNIEnv *env, jobject thiz, jlong handle) {
    (void) thiz;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    if (d == NULL) return;
    decoder_close(d);
    if (d->surface != NULL) (*env)->DeleteGlobalRef(env, d->surface);
    free(d->pixels);
    free(d);
}

JNIEXPORT void JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeAttachSurface(JNIEnv *env, jobject thiz, jlong handle,
        jobject surface, jint format) {
    (void) thiz; (void) format;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    if (d == NULL) return;
    if (d->surface != NULL) (*env)->DeleteGlobalRef(env, d->surface);
    d->surface = surface != NULL ? (*env)->NewGlobalRef(env, surface) : NULL;
}

JNIEXPORT void JNICALL Java_com_galsario_video_DecoderImplFFmpeg_nativeDetachSurface(JNIEnv *env, jobject thiz, jlong handle,
        jobject surface) {
    (void) thiz; (void) surface;
    decoder_t *d = (decoder_t *) (intptr_t) handle;
    if (d == NULL || d->surface == NULL) return;
    (*env)->DeleteGlobalRef(env, d->surface);
    d->surface = NULL;
}
