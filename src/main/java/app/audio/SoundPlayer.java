/*
 * Plays audio through an Android AudioTrack from three kinds of source: a decoder opened from a
 * path or URI, an AudioBuffer in memory, or an AudioSession read chunk by chunk. It can also run
 * an EffectWorker while polling its progress. The decoder and session paths fold more than two
 * channels to stereo, turn 16- or 32-bit samples into interleaved shorts, record per-channel peaks
 * and write to the track, looping on the calling thread while playState is 3. The buffer and
 * analysis paths start their own thread. The downmix choice is persisted through the workspace
 * storage.
 */
package app.audio;

import android.media.AudioTrack;
import android.net.Uri;

import app.audio.effect.EffectWorker;
import app.audio2.AudioBuffer;
import app.audio3.AudioDecoder;
import app.audio3.TrackInfo;
import app.audio3.TranscodeTask;
import app.equalizer.EqualizerScreen;
import app.parcel.Pair;
import strings.StringDecoder;
import processing.Converter;
import processing.ProcessState;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

import ru.syleno.audio.audioeditor.MainActivity;

public final class SoundPlayer implements Converter, ConfigurableModule, PanelProvider, LocalizedModule {
    /**
     * Keys for the single entries of the message and menu maps in getDefaultLocalizedStrings, also
     * handed to the package by the two static getters below.
     */
    private static final String DEFAULT_KEY = StringDecoder.decode(new byte[]{});
    private static final String DEFAULT_VALUE = StringDecoder.decode(new byte[]{});
    /**
     * playSource runs this whenever its loop ends without an IOException, stop included.
     * playPlaylist runs it only when the range end is reached. A null value means nothing runs.
     */
    private Runnable completionCallback;
    private AudioTrack audioTrack;
    /**
     * Per-channel peak levels from 0 to 100 for the latest chunk. The loops here fill a fresh
     * array and swap it in only once it is complete.
     */
    private int[] channelPeaks;
    private short[] samples;
    private AudioDecoder source;
    private AudioSession playlist;
    private boolean downmixStereo;
    /**
     * Playback position in frames: -1 until a source is opened, 0 after reset.
     */
    private long position;
    private ProcessState state;
    private int progress;
    /**
     * Playback flag read by the loops, which continue only while it is 3. Reset and stop set 2,
     * and playSource sets 1 when the decoder has no track info.
     */
    private int playState;
    /**
     * Parameter maps for processBuffer, keyed by input channel count from 3 to 8. A count with no
     * entry, such as 9, looks up null.
     */
    private LinkedHashMap channelMaps;
    private HashMap localizedStrings;

    /**
     * The stored downmix setting is read and then written back through setDownmixStereo, so
     * constructing a player persists the value it starts with.
     */
    public SoundPlayer() {
        this.downmixStereo = true;
        this.position = -1L;
        this.state = ProcessState.NOT_STARTED;
        this.progress = 0;
        this.playState = 2;
        this.channelMaps = linkedMapOf(new Pair(3, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "100"), new Pair(EqualizerScreen.PRESET_SUFFIX_THREE_ALT, "0"))), new Pair(4, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "50"), new Pair(EqualizerScreen.BAND_KEY_C, "50"))), new Pair(5, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "35"), new Pair(EqualizerScreen.BAND_KEY_C, "35"), new Pair(EqualizerScreen.PRESET_SUFFIX_TWO, "30"))), new Pair(6, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "35"), new Pair(EqualizerScreen.BAND_KEY_C, "35"), new Pair(EqualizerScreen.PRESET_SUFFIX_TWO, "30"), new Pair(EqualizerScreen.PRESET_SUFFIX_THREE_ALT, "0"))), new Pair(7, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "25"), new Pair(EqualizerScreen.BAND_KEY_B, "25"), new Pair(EqualizerScreen.BAND_KEY_C, "25"), new Pair(EqualizerScreen.PRESET_SUFFIX_TWO, "25"))), new Pair(8, linkedMapOf(new Pair(EqualizerScreen.KEY_MODE, EqualizerScreen.MODE_SECOND), new Pair(EqualizerScreen.BAND_KEY_A, "25"), new Pair(EqualizerScreen.BAND_KEY_B, "25"), new Pair(EqualizerScreen.BAND_KEY_C, "25"), new Pair(EqualizerScreen.PRESET_SUFFIX_TWO, "25"), new Pair(EqualizerScreen.PRESET_SUFFIX_THREE_ALT, "0"))));
        this.localizedStrings = null;
        String i = WorkspaceManager.getInstance().getStorage().getParam(this, "downmix_multichannel_to_stereo");
        // A missing value counts as "1". Null or "1" gives v false and downmix on; "0", or any
        // other text, gives v true and downmix off.
        boolean v = !(i == null ? "1" : i).equals("1");
        this.setDownmixStereo(!v);
    }

    // an insertion-ordered map of the given pairs
    private static LinkedHashMap linkedMapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    static String getDefaultValue() {
        return DEFAULT_VALUE;
    }

    static String getDefaultKey() {
        return DEFAULT_KEY;
    }

    /**
     * Blocks the calling thread, pulling buffers from this.source until playback passes the
     * decoder's start position plus limit frames, playState leaves 3 or the decoder leaves state
     * 2. Inside the loop it reads this.source, not the decoder argument, so callers set both to
     * the same object first.
     */
    private void playSource(AudioDecoder decoder, long limit) {
        this.playState = 3;
        this.state = ProcessState.IN_PROCESS;
        long startPos = decoder.getPosition();
        long maxFrames;
        TranscodeTask transcoder;
        EqualizerScreen equalizer;
        int channels;
        Throwable failure;
        try {
            if (false) {
                throw (IOException) null;
            }
            // With no track info nothing is opened: playState becomes 1 and state becomes ERROR.
            TrackInfo info = decoder.getTrackInfo();
            if (info == null) {
                this.playState = 1;
                new Exception(StringDecoder.decode(new byte[]{}));
                this.state = ProcessState.ERROR;
                return;
            }
            // A limit of zero or less means the whole track. With limit 0 and 441000 frames,
            // playback stops once the position reaches start + 441000.
            maxFrames = limit <= 0L ? info.durationFrames : limit;
            transcoder = new TranscodeTask(1);
            equalizer = new EqualizerScreen();
            channels = info.getChannelCount();
            // The output is at most stereo, because buffers with more channels are folded to two
            // before writing.
            if (channels > 2) {
                channels = 2;
            }
            this.channelPeaks = new int[channels];
            int sampleRate = info.sampleRate;
            // Rates above 48000 are capped, so 96000 opens the track at 48000 while 44100 passes
            // unchanged.
            openAudioTrack(sampleRate > 48000 ? 48000 : sampleRate, channels);
            // Flushes the new track and, since playState is already 3, makes the decoder seek to
            // the stored position and keeps the position it reports.
            this.seek(this.position);
        } catch (IOException ex) {
            failure = ex;
            failure.printStackTrace();
            return;
        }
        // Each pass reads one buffer, writes it and updates the position. The shutdown path
        // returns, and an IOException breaks out to the trace print at the end.
        read: while (true) {
            // a null buffer skips to the position update without writing anything
            skip: {
                long endPos;
                AudioBuffer buffer;
                int frames;
                long currentPos;
                int[] peaks;
                block: {
                    try {
                        // If any of three checks fails (decoder state, playing flag, position
                        // before endPos), control falls through to the shutdown below.
                        if (this.source.getState() == 2) {
                            if (this.playState == 3) {
                                endPos = startPos + maxFrames;
                                if (this.position < endPos) {
                                    buffer = this.source.readBuffer();
                                    if (buffer == null) {
                                        break skip;
                                    }
                                    if (buffer.getChannels() > 2) {
                                        if (downmixStereo) {
                                            buffer = equalizer.processBuffer(buffer, (Map) this.channelMaps.get(buffer.getChannels()));
                                        } else {
                                            buffer = transcoder.remixChannels(buffer, 2);
                                        }
                                    }
                                    peaks = new int[channels];
                                    frames = buffer.getSampleCount();
                                    currentPos = this.source.getPosition();
                                    break block;
                                }
                            }
                        }
                        // Normal end, including after stop(): the decoder is closed, reset stops
                        // and releases the track, then the completion callback runs.
                        this.source.close();
                        this.reset();
                        Runnable done = this.completionCallback;
                        if (done != null) {
                            done.run();
                        }
                        return;
                    } catch (IOException ex) {
                        failure = ex;
                    }
                    break read;
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // currentPos is the position after this read, so any overshoot past endPos is
                    // cut from the frame count. With endPos 1000, 256 frames read and currentPos
                    // 1100, 156 frames remain.
                    if (currentPos > endPos) {
                        frames = (int) ((long) frames - (currentPos - endPos));
                    }
                    // Interleaved layout: frame f, channel c goes to index f * channels + c.
                    int total = channels * frames;
                    short[] shorts = new short[total];
                    for (int frame = 0; frame < frames; ++frame) {
                        for (int ch = 0; ch < channels; ++ch) {
                            // Only 16- and 32-bit buffers are copied; other depths leave the slot
                            // at zero and skip the peak check. A 32-bit sample keeps its top 16
                            // bits, so 0x12345678 becomes 0x1234.
                            int depth = buffer.getBitDepth();
                            if (depth != 16) {
                                if (depth != 32) {
                                    continue;
                                }
                                shorts[frame * channels + ch] = (short) (buffer.getSample(ch, frame) >> 16);
                            } else {
                                shorts[frame * channels + ch] = (short) buffer.getSample(ch, frame);
                            }
                            // The peak is a percent of full scale, so 16384 gives 1638400 / 32767
                            // = 50. Negative samples give negative values, which never rise above
                            // the starting 0.
                            int peak = (shorts[frame * channels + ch] * 100) / 32767;
                            if (peak <= peaks[ch]) {
                                continue;
                            }
                            peaks[ch] = peak;
                        }
                    }
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        try {
                            this.audioTrack.write(shorts, 0, total);
                        } catch (IllegalStateException exception) {}
                    } catch (IOException ex) {
                        failure = ex;
                        break read;
                    }
                } catch (IOException ex) {
                    failure = ex;
                    break;
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    // Peaks are published only after their chunk has been handed to the track.
                    this.channelPeaks = peaks;
                } catch (IOException ex) {
                    failure = ex;
                    break;
                }
            }
            try {
                if (false) {
                    throw (IOException) null;
                }
                // After every pass, whether written or skipped, the position is read back from the
                // decoder; the endPos check compares against this value.
                this.position = (int) this.source.getPosition();
            } catch (IOException ex) {
                failure = ex;
                break;
            }
        }
        // Reached only through an IOException inside the loop. The trace is printed, and the
        // decoder close, reset and completion callback do not happen.
        failure.printStackTrace();
    }

    /**
     * Static accessors that give package classes, such as ProgressPollTask through setProgress,
     * read and write access to this player's private fields.
     */
    static AudioTrack audioTrackOf(SoundPlayer player) {
        return player.audioTrack;
    }

    static short[] samplesOf(SoundPlayer player) {
        return player.samples;
    }

    static int[] channelPeaksOf(SoundPlayer player) {
        return player.channelPeaks;
    }

    static Runnable completionCallbackOf(SoundPlayer player) {
        return player.completionCallback;
    }

    static long positionOf(SoundPlayer player) {
        return player.position;
    }

    static ProcessState stateOf(SoundPlayer player) {
        return player.state;
    }

    static int playStateOf(SoundPlayer player) {
        return player.playState;
    }

    static void setSamples(SoundPlayer player, short[] samples) {
        player.samples = samples;
    }

    static void setPosition(SoundPlayer player, long position) {
        player.position = position;
    }

    static void markDone(SoundPlayer player) {
        player.state = ProcessState.DONE;
    }

    static void setProgress(SoundPlayer player, int progress) {
        player.progress = progress;
    }

    static void resetPlayState(SoundPlayer player) {
        player.playState = 2;
    }

    /**
     * Copies frameCount frames, starting at frame offset of buffer, into out as interleaved
     * shorts, with every sample multiplied by gain. out must hold at least frameCount times the
     * buffer's channel count.
     */
    static void writeSamples(SoundPlayer player, AudioBuffer buffer, short[] out, int frameCount, int offset, float gain) {
        player.getClass();
        try {
            int channels = buffer.getChannels();
            for (int frame = 0; frame < frameCount; ++frame) {
                // Slice indices at or past the buffer's sample count are skipped, leaving those
                // slots of out unchanged.
                if (frame >= buffer.getSampleCount()) {
                    continue;
                }
                for (int ch = 0; ch < channels; ++ch) {
                    int depth = buffer.getBitDepth();
                    if (depth != 16) {
                        if (depth != 32) {
                            continue;
                        }
                        // A 32-bit sample is cut to its top 16 bits before gain is applied.
                        out[frame * channels + ch] = (short)(int)((buffer.getSample(ch, frame + offset) >> 16) * gain);
                    } else {
                        // The narrowing cast wraps rather than clamps: 30000 at gain 1.5 gives
                        // 45000, which is stored as -20536.
                        out[frame * channels + ch] = (short)(int)(buffer.getSample(ch, frame + offset) * gain);
                    }
                }
            }
        } catch (BufferUnderflowException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens and starts a streaming 16-bit track and resets channelPeaks to one zero per channel.
     * If the platform rejects the arguments, the error is shown in a dialog on the UI thread
     * through DeferredCallback, and audioTrack keeps its earlier value.
     */
    public final void openAudioTrack(int sampleRate, int channels) {
        // output channel masks for mono, stereo, quad, 5.1 and 7.1
        int channelMask;
        if (channels != 1) {
            if (channels != 2) {
                if (channels != 4) {
                    if (channels != 6) {
                        if (channels != 8) {
                            // A count with no mask, such as 3, falls to 0; the callers in this
                            // class pass at most 2.
                            channelMask = 0;
                        } else {
                            channelMask = 1020;
                        }
                    } else {
                        channelMask = 252;
                    }
                } else {
                    channelMask = 204;
                }
            } else {
                channelMask = 12;
            }
        } else {
            channelMask = 4;
        }
        this.channelPeaks = new int[channels];
        // The track's buffer is the smallest size the platform accepts for this rate and mask.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, 2);
        try {
            // music stream, 16-bit PCM, streaming mode
            this.audioTrack = new AudioTrack(3, sampleRate, channelMask, 2, minBufferSize, 1);
            // Only an initialized track is started; callers such as playBuffer check the state
            // afterwards.
            if (this.audioTrack.getState() == 1) {
                this.audioTrack.play();
            }
        } catch (IllegalArgumentException e) {
            WorkspaceManager manager = ((MainActivity) WorkspaceManager.getHostContext()).getController();
            WorkspaceManager.runOnUiThread(new DeferredCallback(this, manager, e));
        }
    }

    public final AudioTrack getAudioTrack() {
        return this.audioTrack;
    }

    public final long getPosition() {
        return this.position;
    }

    public final int getPlayState() {
        return this.playState;
    }

    public final int[] getChannelPeaks() {
        return this.channelPeaks;
    }

    public final boolean isDownmixStereo() {
        return this.downmixStereo;
    }

    /**
     * Runs the worker on buffer in a FinishTask thread. Every 500 ms from now, ProgressPollTask
     * copies the worker's progress into progress. The Timer is given to FinishTask as well, and
     * the call returns at once.
     */
    public final void startAnalysis(AudioBuffer buffer, EffectWorker worker, Map map) {
        this.playState = 3;
        this.state = ProcessState.IN_PROCESS;
        this.progress = 0;
        // A null input only sets the state to ERROR; no thread or timer starts.
        if (buffer == null || worker == null) {
            this.state = ProcessState.ERROR;
            return;
        }
        Timer timer;
        Timer timer1 = timer = new Timer();
        new Thread(new FinishTask(this, worker, buffer, map, timer)).start();
        timer1.scheduleAtFixedRate(new ProgressPollTask(this, worker), 0L, 500L);
    }

    /**
     * Opens the decoder for path with index and the range start, then plays the range's length on
     * this thread, returning only after playback ends or fails.
     */
    public final void openFile(String path, int index, TimeRange range) throws IOException {
        this.reset();
        this.source = AudioDecoder.fromPath(path);
        this.source.openPath(index, range.getStart(), path);
        this.position = this.source.getPosition();
        this.playSource(this.source, range.getLength());
    }

    /**
     * Plays an in-memory buffer on a new BufferPump thread, giving it bufferSize and gain, and
     * returns once that thread has started.
     */
    public final void playBuffer(AudioBuffer buffer, float gain, int bufferSize) {
        this.reset();
        int channels = buffer.getChannels();
        // The track gets at most two channels, because buffers with more are folded to stereo
        // below.
        int outChannels = channels > 2 ? 2 : channels;
        this.openAudioTrack(buffer.getSampleRate(), outChannels);
        // a track that could not be made for this rate was reported by openAudioTrack
        if (this.audioTrack == null || this.audioTrack.getState() != 1) {
            return;
        }
        this.audioTrack.play();
        this.position = 0;
        this.playState = 3;
        // This array is sized by the buffer's channel count before folding.
        this.channelPeaks = new int[buffer.getChannels()];
        TranscodeTask transcoder = new TranscodeTask(1);
        EqualizerScreen equalizer = new EqualizerScreen();
        // The folded buffer, if any, replaces the original in the one-element array given to
        // BufferPump.
        AudioBuffer[] bs = new AudioBuffer[]{buffer};
        if (buffer.getChannels() > 2) {
            if (downmixStereo) {
                bs[0] = equalizer.processBuffer(buffer, (Map) this.channelMaps.get(buffer.getChannels()));
            } else {
                bs[0] = transcoder.remixChannels(buffer, 2);
            }
        }
        new Thread(new BufferPump(this, bufferSize, bs, gain)).start();
        this.playState = 3;
    }

    /**
     * Plays a range of an AudioSession on the calling thread, chunk frames at a time, until the
     * range end is reached or playState leaves 3, then resets. With a null playlist only playState
     * and state change.
     */
    public final void playPlaylist(AudioSession playlist, TimeRange range, int chunk) {
        this.playState = 3;
        this.state = ProcessState.IN_PROCESS;
        TranscodeTask transcoder = new TranscodeTask(1);
        EqualizerScreen equalizer = new EqualizerScreen();
        if (playlist != null) {
            this.playlist = playlist;
            TimeRange range1;
            // No range means the whole session, from frame 0 to length - 1.
            if (range == null) {
                range1 = new TimeRange(0L, playlist.getLength() - 1L);
            } else {
                range1 = range;
            }
            this.position = range1.getStart();
            int channels = playlist.getSampleRate();
            if (channels > 2) {
                channels = 2;
            }
            this.channelPeaks = new int[channels];
            int rate = playlist.getChannels();
            this.openAudioTrack(rate > 48000 ? 48000 : rate, channels);
            playlist.getLength();
            while (this.playState == 3) {
                long end = range1.getEnd();
                long cur = this.position;
                // The completion callback runs only at the range end. A stop() ends the loop
                // through the while test without running it.
                if (cur >= end) {
                    Runnable done = this.completionCallback;
                    if (done != null) {
                        done.run();
                    }
                    break;
                }
                // The last chunk is clipped to the session's remaining length. With length 1000,
                // chunk 300 and position 900, step becomes 100 and frames 900 to 999 are decoded.
                long step = (long) chunk;
                if (cur + step >= playlist.getLength()) {
                    step = playlist.getLength() - this.position;
                }
                long start;
                AudioBuffer decoded = playlist.decodeRange(new TimeRange(start = this.position, start + step - 1L));
                // A null decode writes nothing, but the position still advances by step, so that
                // chunk is skipped rather than retried.
                if (decoded != null) {
                    if (decoded.getChannels() > 2) {
                        if (downmixStereo) {
                            decoded = equalizer.processBuffer(decoded, (Map) this.channelMaps.get(decoded.getChannels()));
                        } else {
                            decoded = transcoder.remixChannels(decoded, 2);
                        }
                    }
                    int[] peaks = new int[channels];
                    int total = decoded.getSampleCount() * channels;
                    short[] shorts = new short[total];
                    for (int frame = 0; frame < decoded.getSampleCount(); ++frame) {
                        for (int ch = 0; ch < channels; ++ch) {
                            int depth = decoded.getBitDepth();
                            if (depth != 16) {
                                if (depth != 32) {
                                    continue;
                                }
                                shorts[frame * channels + ch] = (short) (decoded.getSample(ch, frame) >> 16);
                            } else {
                                shorts[frame * channels + ch] = (short) decoded.getSample(ch, frame);
                            }
                            int peak = (shorts[frame * channels + ch] * 100) / 32767;
                            if (peak <= peaks[ch]) {
                                continue;
                            }
                            peaks[ch] = peak;
                        }
                    }
                    try {
                        this.audioTrack.write(shorts, 0, total);
                    } catch (IllegalStateException exception) {}
                    this.channelPeaks = peaks;
                }
                this.position += step;
            }
            // The track is stopped and released and the session cleared, whether the loop ended at
            // the range end or by stop().
            this.reset();
        }
    }

    /**
     * Like openFile, but for a URI: index, offset and map go to the decoder's openUri, and
     * playSource blocks until playback ends.
     */
    public final void openUri(Uri uri, int index, long offset, long limit, Map map) {
        this.reset();
        this.playState = 3;
        this.source = AudioDecoder.fromUri(uri);
        this.source.openUri(uri, index, offset, map);
        this.position = this.source.getPosition();
        this.playSource(this.source, limit);
    }

    /**
     * Discards audio already queued in an initialized track by pausing, flushing and playing it
     * again, then moves the position.
     */
    public final void seek(long target) {
        AudioTrack track = this.audioTrack;
        if (track != null && track.getState() != 0) {
            try {
                this.audioTrack.pause();
                this.audioTrack.flush();
                this.audioTrack.play();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
        // While playing, the decoder seeks and the position it reports is kept.
        if (this.playState == 3) {
            this.position = this.source.seek(target);
        }
        // With a session set, the target itself becomes the position and overrides the decoder
        // result; playPlaylist picks it up at its next chunk.
        if (this.playlist != null) {
            this.position = target;
        }
    }

    /**
     * Saves the flag as "1" or "0" under the same key the constructor reads.
     */
    public final void setDownmixStereo(boolean stereo) {
        this.downmixStereo = stereo;
        String s = stereo ? "1" : "0";
        WorkspaceManager.getInstance().getStorage().setParam(this, "downmix_multichannel_to_stereo", s);
    }

    public final void setCompletionCallback(Runnable callback) {
        this.completionCallback = callback;
    }

    /**
     * Returns to idle: playState 2, position 0, no session, and the track stopped and released if
     * it was initialized. The audioTrack field still refers to the released track.
     */
    public final void reset() {
        this.playState = 2;
        this.position = 0L;
        this.channelPeaks = new int[2];
        this.playlist = null;
        AudioTrack track = this.audioTrack;
        if (track != null && track.getState() != 0) {
            try {
                this.audioTrack.stop();
                this.audioTrack.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final ToolPanel createView() {
        return new ViewBinder(this);
    }

    @Override
    public final ProcessState getState() {
        return this.state;
    }

    /**
     * Builds the map once. messageKey maps to a one-entry map under DEFAULT_KEY, and menuKey to a
     * one-entry map under DEFAULT_VALUE. Later calls return the same map.
     */
    @Override
    public final Map getDefaultLocalizedStrings() {
        if (this.localizedStrings == null) {
            this.localizedStrings = new HashMap();
            HashMap map = new HashMap();
            String s = StringDecoder.decode(new byte[]{});
            map.put(SoundPlayer.DEFAULT_KEY, s);
            HashMap map1 = new HashMap();
            String s1 = StringDecoder.decode(new byte[]{});
            map1.put(DEFAULT_VALUE, s1);
            this.localizedStrings.put(LocalizationManager.messageKey, map);
            this.localizedStrings.put(LocalizationManager.menuKey, map1);
        }
        return this.localizedStrings;
    }

    /**
     * Returns a new map on each call, holding the downmix default "1" that restoreDefaults also
     * applies.
     */
    @Override
    public final Map getDefaultParams() {
        return linkedMapOf(new Pair("downmix_multichannel_to_stereo", "1"));
    }

    @Override
    public final String getLocalizationModuleName() {
        return "SoundManager";
    }

    @Override
    public final String getModuleName() {
        return "SoundManager";
    }

    @Override
    public final int getProgress() {
        return this.progress;
    }

    /**
     * Always null, so an ERROR state comes with no exception.
     */
    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final void stop() {
        this.state = ProcessState.STOPPED;
        // leaving the playing state ends the playSource, playPlaylist and BufferPump loops
        this.playState = 2;
    }

    @Override
    public final void restoreDefaults() {
        this.setDownmixStereo(true);
    }
}
