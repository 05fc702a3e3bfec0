/*
 * Converts audio as a job that callers poll and can stop. remixChannels rebuilds a buffer with a
 * new channel count from fixed source-channel tables. decode fills an AudioSession from a Uri or a
 * path. transcode streams decoded buffers into an AudioEncoder and then writes tags to the output.
 * All three share progress, state and exception, which the Converter getters expose. state is
 * volatile so a stop() call from another thread is seen by the worker loops, which turn STOPPING
 * into STOPPED; the jobs set IN_PROCESS on entry and move to DONE, STOPPED or ERROR on their
 * handled exits.
 */
package app.audio3;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio.settings.AudioEncoder;
import app.audio.settings.EncoderState;
import app.audio2.AudioBuffer;
import app.parcel.Pair;
import app.pkg.DivUtils;
import strings.StringDecoder;
import processing.Converter;
import processing.ProcessState;
import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public final class TranscodeTask implements Converter {
    /**
     * Set once at construction; every switch on it in the shown methods takes the same action in
     * both branches, so it does not change any result.
     */
    public final int mode;
    /**
     * Percentage from 0 to 100 written by whichever job is running; it is not volatile, unlike
     * state.
     */
    private int progress;
    private volatile ProcessState state;
    /**
     * Last failure recorded by decode or transcode; neither reset() nor a new run clears it.
     */
    private Exception exception;

    /**
     * Both branches start the task as NOT_STARTED, whatever the value of i.
     */
    public TranscodeTask(int i) {
        this.mode = i;
        ProcessState processState = ProcessState.NOT_STARTED;
        switch (i) {
            case 1:
                this.state = processState;
                return;
            default:
                this.state = processState;
                return;
        }
    }

    @Override // processing.Converter
    public final int getProgress() {
        switch (this.mode) {
            case 0:
                return this.progress;
            default:
                return this.progress;
        }
    }

    @Override // processing.Converter
    public final ProcessState getState() {
        switch (this.mode) {
            case 0:
                return this.state;
            default:
                return this.state;
        }
    }

    @Override // processing.Converter
    public final Exception getError() {
        switch (this.mode) {
            case 0:
                return this.exception;
            default:
                return this.exception;
        }
    }

    /**
     * Only requests a stop: the running job sees STOPPING at its next loop check, which is once
     * per output channel in remixChannels and once per buffer read in decode and transcode.
     */
    @Override // processing.Converter
    public final void stop() {
        switch (this.mode) {
            case 0:
                this.state = ProcessState.STOPPING;
                return;
            default:
                this.state = ProcessState.STOPPING;
                return;
        }
    }

    /**
     * Returns a buffer with i channels built by copying whole source channels, with no mixing. It
     * returns null if stopped midway.
     */
    public final AudioBuffer remixChannels(AudioBuffer audioBuffer, int i) {
        int n = i;
        this.progress = 0;
        this.state = ProcessState.IN_PROCESS;
        // A matching channel count hands back the input object itself and marks the job DONE at
        // once. Because of this check, the later inner cases that return the input when the counts
        // match are never reached.
        if (audioBuffer.getChannels() == i) {
            this.progress = 100;
            this.state = ProcessState.DONE;
            return audioBuffer;
        }
        // The output keeps the input's bit depth, sample count and sample rate; only the channel
        // count changes.
        AudioBuffer audioBuffer1 = new AudioBuffer(i, audioBuffer.getBitDepth(), audioBuffer.getSampleCount(), audioBuffer.getSampleRate());
        // mapping[j] names the source channel copied into output channel j. For example, stereo to
        // 4 gives {0, 1, 0, 1}, so outputs 2 and 3 repeat left and right. 6 to 2 keeps channels 0
        // and 1 and drops the rest, and 3 to 1 keeps only channel 1.
        int[] mapping = null;
        switch (audioBuffer.getChannels()) {
            case 1 -> {
                switch (i) {
                    case 1 -> {
                        return audioBuffer;
                    }
                    default ->
                            mapping = new int[i]; // every output channel takes channel 0
                }
            }
            case 2 -> {
                switch (i) {
                    case 1 -> mapping = new int[1];
                    case 2 -> {
                        return audioBuffer;
                    }
                    case 3 -> mapping = new int[]{0, 1, -1};
                    case 4 -> mapping = new int[]{0, 1, 0, 1};
                    case 5 -> mapping = new int[]{0, 1, -1, 0, 1};
                    case 6 -> mapping = new int[]{0, 1, -1, -1, 0, 1};
                    case 7 -> mapping = new int[]{0, 1, -1, -1, -1, 0, 1};
                    case 8 -> mapping = new int[]{0, 1, -1, -1, 0, 1, 0, 1};
                }
            }
            case 3 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{1};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> {
                        return audioBuffer;
                    }
                    case 4 -> mapping = new int[]{0, 1, 0, 1};
                    case 5 -> mapping = new int[]{0, 1, -1, 0, 1};
                    case 6 -> mapping = new int[]{0, 1, -1, 2, 0, 1};
                    case 7 -> mapping = new int[]{0, 1, -1, 2, 2, 0, 1};
                    case 8 -> mapping = new int[]{0, 1, -1, 2, 0, 1, 0, 1};
                }
            }
            case 4 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{0};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> mapping = new int[]{0, 1, -1};
                    case 4 -> {
                        return audioBuffer;
                    }
                    case 5 -> mapping = new int[]{0, 1, -1, 2, 3};
                    case 6 -> mapping = new int[]{0, 1, -1, -1, 2, 3};
                    case 7 -> mapping = new int[]{0, 1, -1, -1, -1, 2, 3};
                    case 8 -> mapping = new int[]{0, 1, -1, -1, 2, 3, 2, 3};
                }
            }
            case 5 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{0};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> mapping = new int[]{0, 1, -1};
                    case 4 -> mapping = new int[]{0, 1, 3, 4};
                    case 5 -> {
                        return audioBuffer;
                    }
                    case 6 -> mapping = new int[]{0, 1, 2, -1, 3, 4};
                    case 7 -> mapping = new int[]{0, 1, 2, -1, 2, 3, 4};
                    case 8 -> mapping = new int[]{0, 1, 2, -1, 3, 4, 3, 4};
                }
            }
            case 6 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{0};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> mapping = new int[]{0, 1, 3};
                    case 4 -> mapping = new int[]{0, 1, 4, 5};
                    case 5 -> mapping = new int[]{0, 1, 2, 4, 5};
                    case 6 -> {
                        return audioBuffer;
                    }
                    case 7 -> mapping = new int[]{0, 1, 2, 3, 2, 4, 5};
                    case 8 -> mapping = new int[]{0, 1, 2, 3, 4, 5, 4, 5};
                }
            }
            case 7 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{0};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> mapping = new int[]{0, 1, 3};
                    case 4 -> mapping = new int[]{0, 1, 4, 5};
                    case 5 -> mapping = new int[]{0, 1, 2, 5, 6};
                    case 6 -> mapping = new int[]{0, 1, 2, 3, 5, 6};
                    case 7 -> {
                        return audioBuffer;
                    }
                    case 8 -> mapping = new int[]{0, 1, 2, 3, 5, 6, 5, 6};
                }
            }
            case 8 -> {
                switch (i) {
                    case 1 -> mapping = new int[]{0};
                    case 2 -> mapping = new int[]{0, 1};
                    case 3 -> mapping = new int[]{0, 1, 3};
                    case 4 -> mapping = new int[]{0, 1, 4, 5};
                    case 5 -> mapping = new int[]{0, 1, 2, 4, 5};
                    case 6 -> mapping = new int[]{0, 1, 2, 3, 4, 5};
                    case 7 -> mapping = new int[]{0, 1, 2, 3, 2, 4, 5};
                    case 8 -> {
                        return audioBuffer;
                    }
                }
            }
        }

        // Progress counts finished output channels: with n = 6 and j = 3 it reads 3 * 100 / 6 = 50
        // before channel 3 is copied.
        for (int j = 0; j < n; j++) {
            this.progress = j * 100 / n;
            // Stopping abandons the partly filled output buffer and returns null instead.
            if (this.state == ProcessState.STOPPING) {
                this.state = ProcessState.STOPPED;
                return null;
            }
            for (int k = 0; k < audioBuffer1.getSampleCount(); k++) {
                audioBuffer1.setSampleLong(j, k, audioBuffer.getSample(mapping[j], k));
            }
        }

        this.progress = 100;
        this.state = ProcessState.DONE;

        return audioBuffer1;
    }

    public final void reset() {
        this.state = ProcessState.NOT_STARTED;
    }

    /**
     * Probes the source for format and duration, sizes audioSession to match, then reads decoded
     * buffers into it from frame 0. Failures are reported through state and exception rather than
     * thrown.
     */
    public final void decode(Uri uri, int n, AudioSession audioSession, Map map) {
        AudioDecoder decoder;
        int bitDepth;
        String string = null;

        Uri uri2 = uri;

        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;

        TrackInfo extract = null;
        // A Uri is probed through the Uri calls. A String source uses the path calls and clears
        // uri2, so the later open step picks the path branch.
        if (uri instanceof Uri) {
            decoder = AudioDecoder.fromUri(uri);
            extract = decoder.probeUri(uri, n);
        } else if ((Object) uri instanceof String) {
            string = (String) (Object) uri;
            decoder = AudioDecoder.fromPath(string);
            extract = decoder.probePath(n, string);
            uri2 = null;
        } else {
            decoder = null;
            uri2 = null;
        }

        if (decoder == null) {
            this.exception = new Exception("Unknown file type.");
            this.state = ProcessState.ERROR;
            return;
        }

        try {
            // A failed probe is an error before anything is opened.
            if (extract == null) {
                this.exception = new Exception(StringDecoder.decode(new byte[]{-9, -83, -29, -79, 106, -126, -47, -59,
                        109, -114, -20, -64, -65, -100, -24, -56, 122, -46, -109, -48, 126, -108, -63, -37, -125, 66,
                        -61, -20, 63, -106, 60, 85, -69, 17, 33, -77, -119, 110, -23, -51, -114, 52, 50, 57, 123, 116,
                        22, -126, -128, -121, -95, 38}));
                this.state = ProcessState.ERROR;
                return;
            }

            long sampleCount = extract.durationFrames;
            if (sampleCount < 0L) {
                this.exception = new Exception("The file has a negative duration.");
                this.state = ProcessState.ERROR;
                return;
            }

            // The range covers frames 0 through sampleCount - 1. The int cast on sampleCount means
            // very long files wrap.
            TimeRange timeRange = new TimeRange(0L, ((int) sampleCount) - 1);
            // Output depth is rounded up to 16 or 32 bits, and only depths above 32 are kept as
            // they are. For example, 8 becomes 16, 24 becomes 32 and 64 stays 64.
            int sourceBitDepth = extract.bitsPerSample;
            if (sourceBitDepth > 16) {
                if (sourceBitDepth > 32) {
                    bitDepth = sourceBitDepth;
                } else {
                    bitDepth = 32;
                }
            } else {
                bitDepth = 16;
            }

            // The session is sized before any data arrives, because readIntoAt below writes at
            // absolute frame offsets.
            audioSession.reset(extract.sampleRate, bitDepth, extract.getChannelCount(), (int) timeRange.getLength());

            app.galdalio.TrackInfo metadata = extract.tagInfo;

            if (metadata != null) {
                audioSession.setFilter(metadata);
            }

            // Decoding starts sampleRate samples before the range; those leading samples are skipped.
            long startPosition = timeRange.getStart() - extract.sampleRate;
            // Here the range always starts at 0, so startPosition is -sampleRate. The clamp below
            // therefore seeks to 0 and starts offset at 0, and no lead-in samples are skipped. For
            // example, at 44100 Hz startPosition is -44100, which becomes seek 0 and offset 0.
            long position = -extract.sampleRate;
            long seekPosition = startPosition;
            if (startPosition < 0L) {
                seekPosition = 0L;
                position = 0L;
            }

            // The decoder is opened only after probing, at the seek position worked out above.
            if (uri2 != null) {
                decoder.openUri(uri2, n, seekPosition, map);
            } else if (string != null) {
                decoder.openPath(n, seekPosition, string);
            } else {
                this.exception = new Exception("Unknown source");
                this.state = ProcessState.ERROR;
                return;
            }

            // The loop ends once offset reaches the range length, on a stop request, or when the
            // decoder stops reporting state 2. A null buffer just loops again.
            for (long offset = position; offset < timeRange.getLength() && this.state == ProcessState.IN_PROCESS && decoder.getState() == 2; ) {

                AudioBuffer buffer = decoder.readBuffer();

                if (buffer != null) {
                    // Buffers that end before frame 0 are skipped whole, buffers at or after 0 are
                    // written at their offset, and a buffer straddling 0 has its leading part
                    // dropped.
                    if (offset + (long) buffer.getSampleCount() < 0L) {
                        offset += buffer.getSampleCount();
                    } else if (offset >= 0L) {
                        audioSession.readIntoAt(buffer, offset);
                        offset += buffer.getSampleCount();
                        this.progress = (int) (100L * offset / timeRange.getLength());
                    } else {
                        // The straddling buffer's frames from -offset onward go to session
                        // position 0. Progress is only updated in the fully-in-range branch.
                        audioSession.readInto(buffer, new TimeRange(-1L * offset, buffer.getSampleCount() - 1), 0L);
                        offset += buffer.getSampleCount();
                    }
                }
            }

            decoder.close();

            // The checks run in order: a stop request becomes STOPPED, then decoder state 4
            // overrides it with ERROR, and only a still-running job becomes DONE at 100.
            if (this.state == ProcessState.STOPPING) {
                this.state = ProcessState.STOPPED;
            }
            if (decoder.getState() == 4) {
                this.state = ProcessState.ERROR;
                return;
            }
            if (this.state == ProcessState.IN_PROCESS) {
                this.progress = 100;
                this.state = ProcessState.DONE;
            }
        } catch (IOException e) {
            this.exception = e;
            this.state = ProcessState.ERROR;
            e.printStackTrace();
            try {
                decoder.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Opens and probes the input, starts the encoder with the input's rate, depth and channels,
     * streams the requested range into it, then writes tags. Failures in opening, probing or
     * starting the encoder propagate as IOException; only the streaming and tag steps are caught.
     */
    public final void transcode(Uri inputUri, Map options, int n, Uri outputUri, String fileName,
                                AudioEncoder audioEncoder, Map encoderOptions, app.galdalio.TrackInfo metadata, TimeRange range) throws IOException {
        Uri uri2 = outputUri;
        AudioDecoder decoder;

        String inputPath = null;

        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;
        TrackInfo trackInfo;

        // The decoder is opened at frame 0 before probing; any seek for a range happens later.
        if (inputUri instanceof Uri) {
            decoder = AudioDecoder.fromUri(inputUri);
            decoder.openUri(inputUri, n, 0L, options);
            trackInfo = decoder.probeUri(inputUri, n);
        } else if ((Object) inputUri instanceof String) {
            inputPath = (String) (Object) inputUri;
            decoder = AudioDecoder.fromPath(inputPath);
            decoder.openPath(n, 0L, inputPath);
            trackInfo = decoder.probePath(n, inputPath);
        } else {
            this.exception = new IOException("Unknown source type");
            this.state = ProcessState.ERROR;
            return;
        }

        // The output name is fileName plus the encoder's first listed extension.
        String outputName = new StringBuilder().append(fileName).append(".").append(audioEncoder.getEncoderInfo().getExtensions()[0]).toString();
        Pair result = null;
        String outputPath = null;

        // result is kept because its first element is the output Uri that tags are written to.
        if (outputUri instanceof Uri) {
            // A Uri destination keeps the returned pair, whose first element is later used for
            // tags. A String destination joins the folder and name with "/" and clears uri2, so
            // tagging takes the path branch.
            result = audioEncoder.startEncodingProcess(outputUri, outputName, trackInfo.sampleRate, trackInfo.bitsPerSample, trackInfo.getChannelCount(), encoderOptions);
        } else if ((Object) outputUri instanceof String) {
            outputPath = (String) (Object) outputUri;
            audioEncoder.startEncodingProcess(outputPath + "/" + outputName, trackInfo.sampleRate, trackInfo.bitsPerSample, trackInfo.getChannelCount(), encoderOptions);
            uri2 = null;
        } else {
            this.exception = new IOException("Unknown destination type");
            this.state = ProcessState.ERROR;
            decoder.close();
            return;
        }

        TimeRange timeRange = range;
        // Without a range, the whole track from frame 0 to durationFrames - 1 is encoded.
        if (range == null)
            timeRange = new TimeRange(0L, trackInfo.durationFrames - 1L);

        // Decoding starts sampleRate samples before the range; those leading samples are skipped.
        long startPosition = timeRange.getStart() - trackInfo.sampleRate;
        // Offset starts negative so decoded lead-in frames are discarded. With start 100000 at
        // 44100 Hz, the decoder seeks to 55900 and offset begins at -44100. With start 20000,
        // startPosition is -24100, the seek clamps to 0, and offset begins at -20000 so exactly
        // the frames before the start are dropped.
        long position = -trackInfo.sampleRate;
        long seekPosition = startPosition;
        if (startPosition < 0L) {
            seekPosition = 0L;
            position = -timeRange.getStart();
        }

        // A range starting at 0 needs no seek, since the decoder was opened at frame 0.
        if (timeRange.getStart() != 0L) {
            decoder.seek(seekPosition);
        }

        try {
            // Besides the checks made in decode, streaming also stops as soon as the encoder
            // leaves READY.
            for (long offset = position; offset < timeRange.getLength() && this.state == ProcessState.IN_PROCESS && decoder.getState() == 2
                    && audioEncoder.getEncoderState() == EncoderState.READY; ) {

                AudioBuffer buffer = decoder.readBuffer();

                if (buffer != null) {
                    if (offset + (long) buffer.getSampleCount() < 0L) {
                        offset += buffer.getSampleCount();
                    } else {
                        // For a buffer straddling the start, only frames from -offset to its end
                        // are copied into a new buffer and encoded. For example, with offset -1000
                        // and 4096 frames, frames 1000 to 4095 are sent. An empty tail is not
                        // sent.
                        if (offset < 0L) {
                            TimeRange timeRange2 = new TimeRange(-1L * offset, buffer.getSampleCount() - 1);
                            if (timeRange2.getLength() > 0) {
                                AudioBuffer audioBuffer2 = new AudioBuffer(buffer.getChannels(), buffer.getBitDepth(), (int) timeRange2.getLength(), buffer.getSampleRate());
                                buffer.copySegmentTo(0, timeRange2, audioBuffer2);
                                audioEncoder.putMemoryBlock(audioBuffer2);
                            }
                            offset += buffer.getSampleCount();
                        } else {
                            audioEncoder.putMemoryBlock(buffer);
                            offset += buffer.getSampleCount();
                            this.progress = (int) (100L * offset / timeRange.getLength());
                        }
                    }
                }
            }

            // On a decoder or encoder failure, both are released and tags are not written.
            if (decoder.getState() == 4 || audioEncoder.getEncoderState() == EncoderState.ERROR) {
                this.state = ProcessState.ERROR;
                decoder.close();
                audioEncoder.releaseEncoder();
                return;
            }

            decoder.close();
            audioEncoder.releaseEncoder();

            // Tags passed in as metadata take priority over tags read from the source. If the
            // matching writer for the destination is null, no tags are written.
            if (uri2 != null) {
                DivUtils tagWriter = DivUtils.forUri((Uri) result.getFirst());
                if (tagWriter != null) {
                    if (metadata != null) {
                        tagWriter.writeTagsToUri(metadata, (Uri) result.getFirst());
                    } else if (trackInfo.tagInfo != null) {
                        tagWriter.writeTagsToUri(trackInfo.tagInfo, (Uri) result.getFirst());
                    }
                }
            } else if (outputPath != null) {
                // The folder path is extended to the full file path here, matching the file the
                // encoder was given.
                outputPath = outputPath + "/" + outputName;
                DivUtils tagWriter = DivUtils.forPath(outputPath);
                if (tagWriter != null) {
                    if (metadata != null) {
                        tagWriter.writeTagsToPath(metadata, outputPath);
                    } else {
                        app.galdalio.TrackInfo trackMetadata = trackInfo.tagInfo;
                        if (trackMetadata != null) {
                            tagWriter.writeTagsToPath(trackMetadata, outputPath);
                        }
                    }
                }
            }

            // Tags are written before this check, so a stopped job still has tags applied to its
            // partial output.
            if (this.state == ProcessState.STOPPING) {
                this.state = ProcessState.STOPPED;
            }
            if (this.state == ProcessState.IN_PROCESS) {
                this.progress = 100;
                this.state = ProcessState.DONE;
            }
        } catch (IOException e) {
            this.exception = e;
            this.state = ProcessState.ERROR;
            e.printStackTrace();
            decoder.close();
            audioEncoder.releaseEncoder();
        }
    }
}
