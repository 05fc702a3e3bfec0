/*
 * JNI shim for stubs/java/ru/syleno/wrappers/SpeexResampler.java: stands in for the maker's native
 * resampler wrapper by handing on to Debian's libspeexdsp (speex_resampler_*).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *        -o libspeexresampler.so speexresampler.c -lspeexdsp
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <speex/speex_resampler.h>

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_SpeexResampler_nativeInit(JNIEnv *env, jclass cls,
        jint channels, jint inRate, jint outRate, jint quality) {
    int err = 0;
    SpeexResamplerState *st = speex_resampler_init((spx_uint32_t) channels, (spx_uint32_t) inRate,
            (spx_uint32_t) outRate, quality, &err);
    if (st == NULL || err != RESAMPLER_ERR_SUCCESS) {
        return 0;
    }
    speex_resampler_skip_zeros(st);
    return (jlong) (intptr_t) st;
}

JNIEXPORT jshortArray JNICALL Java_ru_syleno_wrappers_SpeexResampler_nativeProcess(JNIEnv *env, jclass cls,
        jlong handle, jshortArray input, jint channels, jint inRate, jint outRate) {
    SpeexResamplerState *st = (SpeexResamplerState *) (intptr_t) handle;
    jsize inLen = (*env)->GetArrayLength(env, input);
    spx_uint32_t inFrames = (spx_uint32_t) (inLen / channels);
    spx_uint32_t outCap = (spx_uint32_t) (((uint64_t) inFrames * (uint64_t) outRate) / (uint64_t) inRate + 16);
    spx_int16_t *out = (spx_int16_t *) malloc((size_t) outCap * (size_t) channels * sizeof(spx_int16_t));
    if (out == NULL) {
        return NULL;
    }
    jshort *in = (*env)->GetShortArrayElements(env, input, NULL);
    spx_uint32_t inDone = inFrames;
    spx_uint32_t outDone = outCap;
    speex_resampler_process_interleaved_int(st, in, &inDone, out, &outDone);
    (*env)->ReleaseShortArrayElements(env, input, in, JNI_ABORT);
    jshortArray result = (*env)->NewShortArray(env, (jsize) (outDone * (spx_uint32_t) channels));
    if (result != NULL) {
        (*env)->SetShortArrayRegion(env, result, 0, (jsize) (outDone * (spx_uint32_t) channels), out);
    }
    free(out);
    return result;
}

JNIEXPORT void JNICALL Java_ru_syleno_wrappers_SpeexResampler_nativeDestroy(JNIEnv *env, jclass cls, jlong handle) {
    speex_resampler_destroy((SpeexResamplerState *) (intptr_t) handle);
}
