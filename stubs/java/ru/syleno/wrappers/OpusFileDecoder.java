package ru.syleno.wrappers;

import android.os.ParcelFileDescriptor;

import io.github.jaredmdobson.concentus.OpusException;

import org.gagravarr.ogg.OggFile;
import org.gagravarr.opus.OpusAudioData;
import org.gagravarr.opus.OpusFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stands in for the maker's native Opus file decoder wrapper (ru.syleno.wrappers.OpusFileDecoder,
 * libopusfile underneath), which is not available. Ogg pages and Opus headers are read with
 * org.gagravarr:vorbis-java-core, the packets decoded with io.github.jaredmdobson:concentus.
 * Output is always 48 kHz, 16-bit, interleaved; the pre-skip is dropped and the last packet is
 * cut at the end granule. Mono and stereo streams (channel mapping family 0) only.
 */
public class OpusFileDecoder {
    private static final int MAX_FRAME = 5760; // 120 ms at 48 kHz

    private final File file;
    private final int fd;
    private OpusFile opus;
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;
    private int channels;
    private int preSkip;
    /** Samples per channel still to drop before the next output (pre-skip and seek). */
    private long toSkip;
    /** Granule (48 kHz samples incl. pre-skip) decoded so far. */
    private long granule;
    private long sampleCount = -1;
    private int bitrate;

    public OpusFileDecoder(String path) {
        this.file = new File(path);
        this.fd = -1;
        open();
    }

    /**
     * Takes ownership of the descriptor (as detached from a ParcelFileDescriptor); it is read
     * through /proc/self/fd and closed by close().
     */
    public OpusFileDecoder(int fd) {
        this.file = new File("/proc/self/fd/" + fd);
        this.fd = fd;
        open();
    }

    private void open() {
        try {
            if (opus != null) opus.close();
            opus = new OpusFile(new OggFile(new FileInputStream(file)));
            channels = opus.getInfo().getNumChannels();
            preSkip = opus.getInfo().getPreSkip();
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(48000, channels);
            toSkip = preSkip;
            granule = 0;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scans the packets once: the end granule gives the length, the packet bytes the bitrate. */
    private void scan() {
        if (sampleCount >= 0) return;
        long last = 0;
        long bytes = 0;
        try (OpusFile scan = new OpusFile(new OggFile(new FileInputStream(file)))) {
            OpusAudioData packet;
            while ((packet = scan.getNextAudioPacket()) != null) {
                bytes += packet.getData().length;
                if (packet.getGranulePosition() > 0) last = packet.getGranulePosition();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sampleCount = Math.max(0, last - preSkip);
        bitrate = sampleCount > 0 ? (int) (bytes * 8L * 48000L / sampleCount) : 0;
    }

    public int getSampleCount() {
        scan();
        return (int) sampleCount;
    }

    public int getBitrate() {
        scan();
        return bitrate;
    }

    /** Restarts at the first sample and decodes up to pos (samples per channel) on the next reads. */
    public void seek(long pos) {
        open();
        toSkip = preSkip + Math.max(0, pos);
    }

    /** The next decoded samples, interleaved, or null at the end of the stream. */
    public short[] readNext() {
        try {
            while (true) {
                OpusAudioData packet = opus.getNextAudioPacket();
                if (packet == null) return null;
                byte[] data = packet.getData();
                short[] pcm = new short[MAX_FRAME * channels];
                int frames = decoder.decode(data, 0, data.length, pcm, 0, MAX_FRAME, false);
                granule += frames;
                int end = frames;
                // the end granule of the last page cuts the padding of its last packet
                if (packet.getGranulePosition() > 0 && packet.getGranulePosition() < granule) {
                    end = (int) Math.max(0, frames - (granule - packet.getGranulePosition()));
                }
                int skip = (int) Math.min(toSkip, end);
                toSkip -= skip;
                if (end - skip <= 0) continue;
                short[] out = new short[(end - skip) * channels];
                System.arraycopy(pcm, skip * channels, out, 0, out.length);
                return out;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (OpusException e) {
            throw new IllegalStateException(e);
        }
    }

    public void close() {
        try {
            if (opus != null) opus.close();
            opus = null;
            if (fd >= 0) ParcelFileDescriptor.adoptFd(fd).close();
        } catch (Throwable ignored) {
        }
    }
}
