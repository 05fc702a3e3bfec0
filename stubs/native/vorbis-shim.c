/*
 * JNI shim for the stand-in ru.syleno.wrappers.vorbis.VorbisEncoder (library "vorbis-shim"), which
 * takes the place of the maker's native Vorbis encoder wrapper: Debian's libvorbisenc encodes, libogg
 * makes the pages. Each call returns the Ogg pages completed so far, header and body joined.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <vorbis/vorbisenc.h>

typedef struct {
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
    ogg_stream_state os;
} Enc;

static jlong start(Enc *e, int ok) {
    if (!ok) {
        vorbis_info_clear(&e->vi);
        free(e);
        return 0;
    }
    vorbis_comment_init(&e->vc);
    vorbis_analysis_init(&e->vd, &e->vi);
    vorbis_block_init(&e->vd, &e->vb);
    ogg_stream_init(&e->os, rand());
    return (jlong) (intptr_t) e;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_vorbis_VorbisEncoder_initVbr(JNIEnv *env, jclass cls, jint channels,
        jint rate, jfloat quality) {
    Enc *e = calloc(1, sizeof(Enc));
    vorbis_info_init(&e->vi);
    return start(e, vorbis_encode_init_vbr(&e->vi, channels, rate, quality) == 0);
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_vorbis_VorbisEncoder_initManaged(JNIEnv *env, jclass cls, jint channels,
        jint rate, jlong max, jlong nominal, jlong min) {
    Enc *e = calloc(1, sizeof(Enc));
    vorbis_info_init(&e->vi);
    return start(e, vorbis_encode_init(&e->vi, channels, rate, (long) max, (long) nominal, (long) min) == 0);
}

/* The pages ready in the stream; flush takes the last, partial ones too. */
static jobjectArray pages(JNIEnv *env, Enc *e, int flush) {
    jobjectArray result = (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "[B"), NULL);
    ogg_page og;
    while (flush ? ogg_stream_flush(&e->os, &og) : ogg_stream_pageout(&e->os, &og)) {
        jsize n = (*env)->GetArrayLength(env, result);
        jobjectArray grown = (*env)->NewObjectArray(env, n + 1, (*env)->FindClass(env, "[B"), NULL);
        for (jsize i = 0; i < n; i++) {
            (*env)->SetObjectArrayElement(env, grown, i, (*env)->GetObjectArrayElement(env, result, i));
        }
        jbyteArray page = (*env)->NewByteArray(env, og.header_len + og.body_len);
        (*env)->SetByteArrayRegion(env, page, 0, og.header_len, (jbyte *) og.header);
        (*env)->SetByteArrayRegion(env, page, og.header_len, og.body_len, (jbyte *) og.body);
        (*env)->SetObjectArrayElement(env, grown, n, page);
        result = grown;
    }
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_ru_syleno_wrappers_vorbis_VorbisEncoder_headers(JNIEnv *env, jclass cls, jlong handle) {
    Enc *e = (Enc *) (intptr_t) handle;
    ogg_packet id, comment, code;
    vorbis_analysis_headerout(&e->vd, &e->vc, &id, &comment, &code);
    ogg_stream_packetin(&e->os, &id);
    ogg_stream_packetin(&e->os, &comment);
    ogg_stream_packetin(&e->os, &code);
    return pages(env, e, 1);
}

static jobjectArray analyse(JNIEnv *env, Enc *e, int flush) {
    ogg_packet op;
    while (vorbis_analysis_blockout(&e->vd, &e->vb) == 1) {
        vorbis_analysis(&e->vb, NULL);
        vorbis_bitrate_addblock(&e->vb);
        while (vorbis_bitrate_flushpacket(&e->vd, &op)) ogg_stream_packetin(&e->os, &op);
    }
    return pages(env, e, flush);
}

JNIEXPORT jobjectArray JNICALL Java_ru_syleno_wrappers_vorbis_VorbisEncoder_encode(JNIEnv *env, jclass cls, jlong handle,
        jobjectArray pcm) {
    Enc *e = (Enc *) (intptr_t) handle;
    int channels = (*env)->GetArrayLength(env, pcm);
    jfloatArray first = (*env)->GetObjectArrayElement(env, pcm, 0);
    int n = (*env)->GetArrayLength(env, first);
    float **buffer = vorbis_analysis_buffer(&e->vd, n);
    for (int c = 0; c < channels; c++) {
        (*env)->GetFloatArrayRegion(env, (*env)->GetObjectArrayElement(env, pcm, c), 0, n, buffer[c]);
    }
    vorbis_analysis_wrote(&e->vd, n);
    return analyse(env, e, 0);
}

JNIEXPORT jobjectArray JNICALL Java_ru_syleno_wrappers_vorbis_VorbisEncoder_finish(JNIEnv *env, jclass cls, jlong handle) {
    Enc *e = (Enc *) (intptr_t) handle;
    vorbis_analysis_wrote(&e->vd, 0);
    jobjectArray last = analyse(env, e, 1);
    ogg_stream_clear(&e->os);
    vorbis_block_clear(&e->vb);
    vorbis_dsp_clear(&e->vd);
    vorbis_comment_clear(&e->vc);
    vorbis_info_clear(&e->vi);
    free(e);
    return last;
}
