/*
 * Stands in for the maker's native GaldaLio (WavPack) wrapper (library "galdalio-wrapper"), which the
 * first commit loads but does not hold: the natives of ru/syleno/wrappers/galdalio/Encoder.kt, Decoder.kt
 * and TagEditor.kt, over Debian's libwavpack.
 *
 * Encoder: the handle is this shim's context. setConfig takes the values in the order
 * GaldaLioEncoder hands them: lossy (hybrid) mode, correction file, bitrate in kbit/s (lossy) or bits
 * per sample (lossless), bit depth, sample rate, compression (0 fast, 1 high, else very high), extra
 * mode level (-1 none), channels, joint stereo. (GaldaLioEncoder gets the sample rate in the argument
 * it names channels and the channel count in the one it names sampleRate, as its callers pass them:
 * AudioSession's getChannels gives the rate and getSampleRate the channel count.) The write ids are
 * the output files, which keep their first block for updateNumSamples. Decoder and TagEditor: the handle is libwavpack's own context.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <fcntl.h>
#include <unistd.h>
#include <wavpack/wavpack.h>

typedef struct {
    int fd;
    void *first;
    int32_t first_len;
} Out;

typedef struct {
    WavpackContext *wpc;
    Out wv, wvc;
} Enc;

static int block_out(void *id, void *data, int32_t bcount) {
    Out *out = id;
    if (out == NULL || out->fd < 0) return 0;
    if (out->first == NULL) {
        out->first = malloc(bcount);
        memcpy(out->first, data, bcount);
        out->first_len = bcount;
    }
    return write(out->fd, data, bcount) == bcount;
}

static jlong create(JNIEnv *env, int fd, int corr_fd, jlongArray write_id, jlongArray corr_write_id) {
    if (fd < 0) return 0;
    Enc *e = calloc(1, sizeof(Enc));
    e->wv.fd = fd;
    e->wvc.fd = corr_fd;
    e->wpc = WavpackOpenFileOutput(block_out, &e->wv, corr_fd >= 0 ? &e->wvc : NULL);
    jlong ids[2] = {(jlong) (intptr_t) &e->wv, corr_fd >= 0 ? (jlong) (intptr_t) &e->wvc : 0};
    if (write_id != NULL) (*env)->SetLongArrayRegion(env, write_id, 0, 1, &ids[0]);
    if (corr_write_id != NULL) (*env)->SetLongArrayRegion(env, corr_write_id, 0, 1, &ids[1]);
    return (jlong) (intptr_t) e;
}

static int open_out(JNIEnv *env, jstring path) {
    if (path == NULL) return -1;
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(p, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return fd;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_createGaldalioContext(JNIEnv *env, jobject self,
        jstring dest, jstring corr, jlongArray write_id, jlongArray corr_write_id) {
    return create(env, open_out(env, dest), open_out(env, corr), write_id, corr_write_id);
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_createGaldalioContextForFd(JNIEnv *env, jobject self,
        jint fd, jint corr_fd, jlongArray write_id, jlongArray corr_write_id) {
    return create(env, fd, corr_fd, write_id, corr_write_id);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_setConfig(JNIEnv *env, jobject self, jlong handle,
        jboolean lossy, jboolean correction, jfloat bitrate, jint bit_depth, jint sample_rate, jint compression,
        jint xmode, jint channels, jboolean joint_stereo) {
    Enc *e = (Enc *) (intptr_t) handle;
    WavpackConfig config;
    memset(&config, 0, sizeof config);
    config.bits_per_sample = bit_depth;
    config.bytes_per_sample = (bit_depth + 7) / 8;
    config.num_channels = channels;
    config.channel_mask = channels == 1 ? 4 : channels == 2 ? 3 : 0;
    config.sample_rate = sample_rate;
    if (lossy) {
        config.flags |= CONFIG_HYBRID_FLAG | CONFIG_BITRATE_KBPS;
        config.bitrate = bitrate;
        if (correction) config.flags |= CONFIG_CREATE_WVC;
    }
    config.flags |= compression == 0 ? CONFIG_FAST_FLAG : compression == 1 ? CONFIG_HIGH_FLAG : CONFIG_VERY_HIGH_FLAG;
    if (xmode > 0) {
        config.flags |= CONFIG_EXTRA_MODE;
        config.xmode = xmode;
    }
    if (joint_stereo) config.flags |= CONFIG_JOINT_STEREO | CONFIG_JOINT_OVERRIDE;
    if (!WavpackSetConfiguration64(e->wpc, &config, -1, NULL)) return 0;
    return WavpackPackInit(e->wpc);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_packSamples(JNIEnv *env, jobject self, jlong handle,
        jintArray samples) {
    Enc *e = (Enc *) (intptr_t) handle;
    int channels = WavpackGetNumChannels(e->wpc);
    jsize len = (*env)->GetArrayLength(env, samples);
    jint *buf = (*env)->GetIntArrayElements(env, samples, NULL);
    int ok = WavpackPackSamples(e->wpc, (int32_t *) buf, len / channels);
    (*env)->ReleaseIntArrayElements(env, samples, buf, JNI_ABORT);
    return ok;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_flushSamples(JNIEnv *env, jobject self, jlong handle) {
    return WavpackFlushSamples(((Enc *) (intptr_t) handle)->wpc);
}

JNIEXPORT void JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_updateNumSamples(JNIEnv *env, jobject self, jlong handle,
        jlong write_id, jlong corr_write_id) {
    Enc *e = (Enc *) (intptr_t) handle;
    Out *outs[2] = {(Out *) (intptr_t) write_id, (Out *) (intptr_t) corr_write_id};
    for (int i = 0; i < 2; i++) {
        if (outs[i] == NULL || outs[i]->first == NULL) continue;
        WavpackUpdateNumSamples(e->wpc, outs[i]->first);
        if (pwrite(outs[i]->fd, outs[i]->first, outs[i]->first_len, 0) != outs[i]->first_len) perror("galdalio-wrapper");
    }
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Encoder_closeFile(JNIEnv *env, jobject self, jlong handle) {
    Enc *e = (Enc *) (intptr_t) handle;
    WavpackCloseFile(e->wpc);
    Out *outs[2] = {&e->wv, &e->wvc};
    for (int i = 0; i < 2; i++) {
        if (outs[i]->fd >= 0) close(outs[i]->fd);
        free(outs[i]->first);
    }
    free(e);
    return 0;
}

/* Decoder */

static jstring open_in(JNIEnv *env, jlongArray handle, const char *path, int missing_corr_error) {
    char error[80] = "";
    WavpackContext *wpc = WavpackOpenFileInput(path, error, OPEN_WVC, 0);
    if (wpc != NULL && missing_corr_error && (WavpackGetMode(wpc) & MODE_HYBRID) && !(WavpackGetMode(wpc) & MODE_WVC)) {
        WavpackCloseFile(wpc);
        wpc = NULL;
        snprintf(error, sizeof error, "correction file not found");
    }
    if (wpc != NULL) {
        jlong h = (jlong) (intptr_t) wpc;
        (*env)->SetLongArrayRegion(env, handle, 0, 1, &h);
    }
    return (*env)->NewStringUTF(env, error);
}

JNIEXPORT jstring JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_createGaldalioContextFromFile(JNIEnv *env, jobject self,
        jlongArray handle, jstring path, jboolean missing_corr_error) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    jstring result = open_in(env, handle, p, missing_corr_error);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return result;
}

JNIEXPORT jstring JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_createGaldalioContextFromFd(JNIEnv *env, jobject self,
        jlongArray handle, jint fd, jint missing_corr_error) {
    char path[64];
    snprintf(path, sizeof path, "/proc/self/fd/%d", fd);
    jstring result = open_in(env, handle, path, missing_corr_error);
    close(fd); /* libwavpack reads through its own descriptor */
    return result;
}

#define WPC ((WavpackContext *) (intptr_t) handle)

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_closeFile(JNIEnv *env, jobject self, jlong handle) {
    WavpackCloseFile(WPC);
    return 0;
}

JNIEXPORT jchar JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getFileFormat(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetFileFormat(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getModeFlags(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetMode(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getNumChannels(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetNumChannels(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getSampleRate(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetSampleRate(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getBitsPerSample(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetBitsPerSample(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getBytesPerSample(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetBytesPerSample(WPC);
}

JNIEXPORT jdouble JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getAverageBitrate(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetAverageBitrate(WPC, 1);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_unpackSamples(JNIEnv *env, jobject self, jlong handle,
        jintArray buffer, jint frames) {
    jint *buf = (*env)->GetIntArrayElements(env, buffer, NULL);
    jint n = (jint) WavpackUnpackSamples(WPC, (int32_t *) buf, frames);
    (*env)->ReleaseIntArrayElements(env, buffer, buf, 0);
    return n;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getNativeSampleRate(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetNativeSampleRate(WPC);
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getNumSamples64(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetNumSamples64(WPC);
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getSampleIndex64(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetSampleIndex64(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_getChannelMask(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetChannelMask(WPC);
}

JNIEXPORT jboolean JNICALL Java_ru_syleno_wrappers_galdalio_Decoder_seekSample64(JNIEnv *env, jobject self, jlong handle,
        jlong sample) {
    return WavpackSeekSample64(WPC, sample) ? JNI_TRUE : JNI_FALSE;
}

/* TagEditor: APEv2 tags through libwavpack. The open flag is true where the callers write tags. */

static jlong open_tags(const char *path, jboolean edit) {
    char error[80];
    return (jlong) (intptr_t) WavpackOpenFileInput(path, error, OPEN_TAGS | (edit ? OPEN_EDIT_TAGS : 0), 0);
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_openFile(JNIEnv *env, jobject self, jstring path,
        jboolean edit) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    jlong handle = open_tags(p, edit);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return handle;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_openFd(JNIEnv *env, jobject self, jint fd, jboolean edit) {
    char path[64];
    snprintf(path, sizeof path, "/proc/self/fd/%d", fd);
    jlong handle = open_tags(path, edit);
    close(fd); /* libwavpack reads and writes through its own descriptor */
    return handle;
}

JNIEXPORT void JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_closeFile(JNIEnv *env, jobject self, jlong handle) {
    WavpackCloseFile(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getNumTagItems(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetNumTagItems(WPC);
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getNumBinaryTagItems(JNIEnv *env, jobject self, jlong handle) {
    return WavpackGetNumBinaryTagItems(WPC);
}

/* A tag item's text (its bytes as a Java string), or its name by index. */
static jstring text(JNIEnv *env, WavpackContext *wpc, const char *item, int index,
                    int (*get)(WavpackContext *, const char *, char *, int), int (*indexed)(WavpackContext *, int, char *, int)) {
    int size = (item != NULL ? get(wpc, item, NULL, 0) : indexed(wpc, index, NULL, 0)) + 1;
    char *value = calloc(size, 1);
    if (item != NULL) get(wpc, item, value, size); else indexed(wpc, index, value, size);
    jstring result = (*env)->NewStringUTF(env, value);
    free(value);
    return result;
}

JNIEXPORT jstring JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getTagItem(JNIEnv *env, jobject self, jlong handle,
        jstring item) {
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    jstring result = text(env, WPC, i, 0, WavpackGetTagItem, NULL);
    (*env)->ReleaseStringUTFChars(env, item, i);
    return result;
}

JNIEXPORT jstring JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getTagItemNameByIndex(JNIEnv *env, jobject self,
        jlong handle, jint index) {
    return text(env, WPC, NULL, index, NULL, WavpackGetTagItemIndexed);
}

JNIEXPORT jstring JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getBinaryTagItemNameByIndex(JNIEnv *env, jobject self,
        jlong handle, jint index) {
    return text(env, WPC, NULL, index, NULL, WavpackGetBinaryTagItemIndexed);
}

JNIEXPORT jbyteArray JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_getBinaryTagItem(JNIEnv *env, jobject self,
        jlong handle, jstring item) {
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    int size = WavpackGetBinaryTagItem(WPC, i, NULL, 0);
    char *value = malloc(size + 1);
    WavpackGetBinaryTagItem(WPC, i, value, size + 1);
    (*env)->ReleaseStringUTFChars(env, item, i);
    jbyteArray result = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, result, 0, size, (jbyte *) value);
    free(value);
    return result;
}

JNIEXPORT jboolean JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_appendTagItem(JNIEnv *env, jobject self, jlong handle,
        jstring item, jstring value) {
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    int ok = WavpackAppendTagItem(WPC, i, v, (int) strlen(v));
    (*env)->ReleaseStringUTFChars(env, item, i);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_appendBinaryTagItem(JNIEnv *env, jobject self,
        jlong handle, jstring item, jbyteArray value) {
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    jsize n = (*env)->GetArrayLength(env, value);
    jbyte *v = (*env)->GetByteArrayElements(env, value, NULL);
    int ok = WavpackAppendBinaryTagItem(WPC, i, (const char *) v, n);
    (*env)->ReleaseByteArrayElements(env, value, v, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, item, i);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_deleteTagItem(JNIEnv *env, jobject self, jlong handle,
        jstring item) {
    const char *i = (*env)->GetStringUTFChars(env, item, NULL);
    int ok = WavpackDeleteTagItem(WPC, i);
    (*env)->ReleaseStringUTFChars(env, item, i);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_galdalio_TagEditor_writeTag(JNIEnv *env, jobject self, jlong handle) {
    return WavpackWriteTag(WPC);
}
