/*
 * Stands in for the maker's native FFmpeg wrapper (library "ffmpeg-wrapper"), which the first commit
 * loads but does not hold: only the natives of ru.syleno.wrappers.ffmpeg.FFmpegDecoder that the app
 * calls, over Debian's libavformat, libavcodec and libswresample.
 *
 * The Java object's field avfmt holds this shim's decoder state; stream_idx is the stream to decode
 * and eof is set once it is drained. decodeNext gives a java.util.ArrayList of short[], one per
 * channel for each decoded frame, 16-bit. Positions (seek, getCurrentPos) are in sample frames of
 * the chosen stream, as FfmpegAudioDecoder hands them. A uri "file:fd/N/name" is read from the
 * descriptor N, which the decoder then owns.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>
#include <unistd.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/channel_layout.h>

#define CHUNK 8192

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *ctx;
    int ctx_stream;
    SwrContext *swr;
    AVPacket *pkt;
    AVFrame *frame;
    int draining;
    int64_t pos;     /* frame position of the next sample handed out */
    int64_t skip_to; /* after a seek: samples before this frame are dropped, -1 none */
} Dec;

static jfieldID field(JNIEnv *env, jobject self, const char *name, const char *sig) {
    return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), name, sig);
}

static Dec *dec(JNIEnv *env, jobject self) {
    return (Dec *) (intptr_t) (*env)->GetLongField(env, self, field(env, self, "avfmt", "J"));
}

static AVStream *stream(Dec *d, int idx) {
    if (d == NULL || idx < 0 || idx >= (int) d->fmt->nb_streams) return NULL;
    return d->fmt->streams[idx];
}

JNIEXPORT void JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_init(JNIEnv *env, jobject self, jstring juri, jintArray jerr) {
    const char *uri = (*env)->GetStringUTFChars(env, juri, NULL);
    char path[4096];
    int fd = -1;
    if (sscanf(uri, "file:fd/%d/", &fd) == 1) {
        snprintf(path, sizeof path, "/proc/self/fd/%d", fd);
    } else {
        snprintf(path, sizeof path, "%s", uri);
    }
    (*env)->ReleaseStringUTFChars(env, juri, uri);
    AVFormatContext *fmt = NULL;
    int err = avformat_open_input(&fmt, path, NULL, NULL);
    if (fd >= 0) close(fd); /* the format context reads through its own descriptor */
    if (err >= 0) err = avformat_find_stream_info(fmt, NULL);
    if (err >= 0) {
        Dec *d = calloc(1, sizeof(Dec));
        d->fmt = fmt;
        d->ctx_stream = -1;
        d->skip_to = -1;
        d->pkt = av_packet_alloc();
        d->frame = av_frame_alloc();
        (*env)->SetLongField(env, self, field(env, self, "avfmt", "J"), (jlong) (intptr_t) d);
        err = 0;
    } else if (fmt != NULL) {
        avformat_close_input(&fmt);
    }
    (*env)->SetIntArrayRegion(env, jerr, 0, 1, &err);
}

JNIEXPORT jintArray JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getAudioStreams(JNIEnv *env, jobject self) {
    Dec *d = dec(env, self);
    int ids[64], n = 0;
    for (unsigned i = 0; d != NULL && i < d->fmt->nb_streams && n < 64; i++) {
        if (d->fmt->streams[i]->codecpar->codec_type == AVMEDIA_TYPE_AUDIO) ids[n++] = (int) i;
    }
    jintArray result = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, result, 0, n, ids);
    return result;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getBitrate(JNIEnv *env, jobject self, jint idx) {
    Dec *d = dec(env, self);
    AVStream *s = stream(d, idx);
    if (s == NULL) return 0;
    return s->codecpar->bit_rate > 0 ? s->codecpar->bit_rate : d->fmt->bit_rate;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getBitsPerSample(JNIEnv *env, jobject self, jint idx) {
    AVStream *s = stream(dec(env, self), idx);
    if (s == NULL) return 0;
    if (s->codecpar->bits_per_raw_sample > 0) return s->codecpar->bits_per_raw_sample;
    return av_get_bytes_per_sample(s->codecpar->format) * 8;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getChannelCount(JNIEnv *env, jobject self, jint idx) {
    AVStream *s = stream(dec(env, self), idx);
    return s == NULL ? 0 : s->codecpar->ch_layout.nb_channels;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getCodecId(JNIEnv *env, jobject self, jint idx) {
    AVStream *s = stream(dec(env, self), idx);
    return s == NULL ? AV_CODEC_ID_NONE : s->codecpar->codec_id;
}

JNIEXPORT jint JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getSampleRate(JNIEnv *env, jobject self, jint idx) {
    AVStream *s = stream(dec(env, self), idx);
    return s == NULL ? 0 : s->codecpar->sample_rate;
}

JNIEXPORT jdouble JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getDurationSec(JNIEnv *env, jobject self, jint idx) {
    Dec *d = dec(env, self);
    AVStream *s = stream(d, idx);
    if (s == NULL) return 0;
    if (s->duration != AV_NOPTS_VALUE) return s->duration * av_q2d(s->time_base);
    return d->fmt->duration == AV_NOPTS_VALUE ? 0 : d->fmt->duration / (double) AV_TIME_BASE;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_getCurrentPos(JNIEnv *env, jobject self) {
    Dec *d = dec(env, self);
    return d == NULL ? 0 : d->pos;
}

static void set_eof(JNIEnv *env, jobject self, int eof) {
    (*env)->SetBooleanField(env, self, field(env, self, "eof", "Z"), eof ? JNI_TRUE : JNI_FALSE);
}

static int open_codec(Dec *d, int idx) {
    AVStream *s = stream(d, idx);
    if (s == NULL || s->codecpar->codec_type != AVMEDIA_TYPE_AUDIO) return -1;
    const AVCodec *codec = avcodec_find_decoder(s->codecpar->codec_id);
    if (codec == NULL) return -1;
    avcodec_free_context(&d->ctx);
    swr_free(&d->swr);
    d->ctx = avcodec_alloc_context3(codec);
    d->ctx->pkt_timebase = s->time_base; /* the decoder's own skip of the encoder delay keeps the frames' times right */
    if (avcodec_parameters_to_context(d->ctx, s->codecpar) < 0 || avcodec_open2(d->ctx, codec, NULL) < 0) {
        avcodec_free_context(&d->ctx);
        return -1;
    }
    d->ctx_stream = idx;
    d->draining = 0;
    return 0;
}

/* The next decoded frame of the stream into d->frame: 0, or <0 at the end or on an error. */
static int next_frame(Dec *d) {
    for (;;) {
        int err = avcodec_receive_frame(d->ctx, d->frame);
        if (err != AVERROR(EAGAIN)) return err;
        if (d->draining) return AVERROR_EOF;
        err = av_read_frame(d->fmt, d->pkt);
        if (err < 0) {
            d->draining = 1;
            avcodec_send_packet(d->ctx, NULL);
            continue;
        }
        if (d->pkt->stream_index == d->ctx_stream) avcodec_send_packet(d->ctx, d->pkt);
        av_packet_unref(d->pkt);
    }
}

JNIEXPORT jobject JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_decodeNext(JNIEnv *env, jobject self) {
    Dec *d = dec(env, self);
    jint idx = (*env)->GetIntField(env, self, field(env, self, "stream_idx", "I"));
    if (d == NULL) return NULL;
    if ((d->ctx == NULL || d->ctx_stream != idx) && open_codec(d, idx) < 0) {
        set_eof(env, self, 1);
        return NULL;
    }
    AVStream *s = d->fmt->streams[idx];
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    int total = 0;
    while (total < CHUNK) {
        if (next_frame(d) < 0) {
            set_eof(env, self, 1);
            break;
        }
        AVFrame *f = d->frame;
        int channels = f->ch_layout.nb_channels;
        int skip = 0;
        if (d->skip_to >= 0 && f->best_effort_timestamp != AV_NOPTS_VALUE) {
            int64_t start = s->start_time == AV_NOPTS_VALUE ? 0 : s->start_time;
            int64_t at = av_rescale_q(f->best_effort_timestamp - start, s->time_base, (AVRational) {1, f->sample_rate});
            d->pos = at;
            if (at < d->skip_to) skip = (int) (d->skip_to - at);
        }
        if (skip >= f->nb_samples) {
            d->pos += f->nb_samples;
            av_frame_unref(f);
            continue;
        }
        d->skip_to = -1;
        if (d->swr == NULL) {
            AVChannelLayout layout;
            if (f->ch_layout.order == AV_CHANNEL_ORDER_UNSPEC) av_channel_layout_default(&layout, channels);
            else av_channel_layout_copy(&layout, &f->ch_layout);
            swr_alloc_set_opts2(&d->swr, &layout, AV_SAMPLE_FMT_S16P, f->sample_rate,
                                &layout, f->format, f->sample_rate, 0, NULL);
            swr_init(d->swr);
            av_channel_layout_uninit(&layout);
        }
        int n = f->nb_samples;
        int16_t **planes = calloc(channels, sizeof(int16_t *));
        for (int c = 0; c < channels; c++) planes[c] = malloc(n * sizeof(int16_t));
        n = swr_convert(d->swr, (uint8_t **) planes, n, (const uint8_t **) f->extended_data, n);
        /* a last packet shorter than the codec's frame (the encoder's padding) keeps only its own duration */
        if (f->pkt_duration > 0 && av_rescale_q(f->pkt_duration, s->time_base, (AVRational) {1, f->sample_rate}) < n) {
            n = (int) av_rescale_q(f->pkt_duration, s->time_base, (AVRational) {1, f->sample_rate});
        }
        for (int c = 0; c < channels; c++) {
            int kept = n > skip ? n - skip : 0;
            jshortArray a = (*env)->NewShortArray(env, kept);
            (*env)->SetShortArrayRegion(env, a, 0, kept, planes[c] + skip);
            (*env)->CallBooleanMethod(env, list, add, a);
            (*env)->DeleteLocalRef(env, a);
            free(planes[c]);
        }
        free(planes);
        if (n > skip) {
            d->pos += n;
            total += n - skip;
        }
        av_frame_unref(f);
    }
    return total > 0 ? list : NULL;
}

JNIEXPORT jshortArray JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_interleave(JNIEnv *env, jclass cls, jobjectArray frames) {
    int channels = (*env)->GetArrayLength(env, frames);
    int n = 0;
    for (int c = 0; c < channels && n == 0; c++) {
        jobject a = (*env)->GetObjectArrayElement(env, frames, c);
        if (a != NULL) n = (*env)->GetArrayLength(env, a);
    }
    jshort *out = calloc((size_t) n * channels + 1, sizeof(jshort));
    for (int c = 0; c < channels; c++) {
        jshortArray a = (*env)->GetObjectArrayElement(env, frames, c);
        if (a == NULL) continue;
        int len = (*env)->GetArrayLength(env, a);
        jshort *in = (*env)->GetShortArrayElements(env, a, NULL);
        for (int i = 0; i < n && i < len; i++) out[i * channels + c] = in[i];
        (*env)->ReleaseShortArrayElements(env, a, in, JNI_ABORT);
    }
    jshortArray result = (*env)->NewShortArray(env, n * channels);
    (*env)->SetShortArrayRegion(env, result, 0, n * channels, out);
    free(out);
    return result;
}

JNIEXPORT jlong JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_seek(JNIEnv *env, jobject self, jlong pos) {
    Dec *d = dec(env, self);
    jint idx = (*env)->GetIntField(env, self, field(env, self, "stream_idx", "I"));
    AVStream *s = stream(d, idx);
    if (s == NULL || s->codecpar->sample_rate <= 0) return -1;
    int64_t start = s->start_time == AV_NOPTS_VALUE ? 0 : s->start_time;
    int64_t ts = start + av_rescale_q(pos, (AVRational) {1, s->codecpar->sample_rate}, s->time_base);
    if (av_seek_frame(d->fmt, idx, ts, AVSEEK_FLAG_BACKWARD) < 0) return -1;
    if (d->ctx != NULL) avcodec_flush_buffers(d->ctx);
    d->draining = 0;
    d->pos = pos;
    d->skip_to = pos;
    set_eof(env, self, 0);
    return pos;
}

JNIEXPORT void JNICALL Java_ru_syleno_wrappers_ffmpeg_FFmpegDecoder_close(JNIEnv *env, jobject self) {
    Dec *d = dec(env, self);
    if (d == NULL) return;
    avcodec_free_context(&d->ctx);
    swr_free(&d->swr);
    av_packet_free(&d->pkt);
    av_frame_free(&d->frame);
    avformat_close_input(&d->fmt);
    free(d);
    (*env)->SetLongField(env, self, field(env, self, "avfmt", "J"), 0);
}
