package app.audio.track;

import app.audio.AudioSession;
import app.audio.TimeRange;
import app.audio2.AudioBuffer;
import app.audio3.TranscodeTask;
import processing.Converter;
import processing.ProcessState;
import audio.AudioResampler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds audio tracks as block chains in one storage file, one BlockRecord per track. addTrack and
 * importTrack store bit depth in first, channels in count, sample rate in last and length in
 * samples in total.
 */
public final class TrackContainer implements Converter {

    // Converts buffers whose format differs from the target track
    private final AudioResampler loader;

    private ProcessState status = ProcessState.NOT_STARTED;

    private int progress;
    /**
     * Phase code: 1 when idle; methods set it to 2, 3, 4 or 6 while they work and back to 1 when
     * they finish.
     */
    private int state = 1;

    // Payload file for track data storage
    private BlockStorage file;

    // Records of the tracks held in the container
    private ArrayList tracks = new ArrayList();

    public TrackContainer(String path)
            throws FileNotFoundException {
        // Initialize internal resources
        loader = new AudioResampler();
        file = new BlockStorage(path);
    }

    // Flush all track records and block chains
    public final void reset() {
        for (int i = 0, n = file.getChainCount(); i < n; i++) {
            file.releaseFirst();
        }
        // Records are cleared only after their chains are released.
        tracks.clear();
    }

    // Strip length of specified range off an audio track
    public final synchronized void writeRange(TimeRange range) {
        // The previous phase is restored at the end, so a trim run inside another phase does not
        // leave the state at 6.
        int backup = state;
        state = 6;
        BlockRecord track = (BlockRecord) tracks.get(0);
        // Always works on track 0. A range of at least the track length minus two is clamped so it
        // ends three samples before the track length.
        if (range.getLength() >= getLength(0) - 2L) {
            range.setEnd(getLength(0) - 3L);
        }
        // Sample positions become bytes as position × channels × bytes per sample; the end is
        // inclusive, so the byte range ends just before the next sample. With 16-bit stereo,
        // samples 10..20 free bytes 40..83.
        track.chain.free(new TimeRange(range.getStart() * track.count
                * (track.first / 8),
                (range.getEnd() + 1L) * track.count * (track.first / 8) - 1L));
        track.total -= range.getLength();
        state = backup;
    }

    /**
     * Does nothing for a record that is not held. Later tracks move down one index after removal.
     */
    public final synchronized void removeTrack(BlockRecord track) {
        if (tracks.contains(track)) {
            file.release(track.chain);
            tracks.remove(track);
        }
    }

    // Release file for container
    public final synchronized void flush() {
        file.close();
    }

    /**
     * Writes the samples of buf into a track starting at sample position. Bit depth and sample
     * rate are converted first, then channels. Returns the number of samples written. A null or
     * empty buffer sets ERROR and returns 0.
     */
    public final synchronized long fillTrack(int track, AudioBuffer buf, TimeRange range,
                                             long position) throws IOException {
        status = ProcessState.IN_PROCESS;
        state = 3;
        progress = 0;
        long written = 0L;
        if (buf != null && buf.getChannels() > 0 && buf.getSampleCount() > 0) {
            boolean conv = false;
            if (range == null) {
                // A null range means the whole buffer.
                range = new TimeRange(0L, buf.getSampleCount() - 1);
            }
            if (buf.getBitDepth() != getBitDepth(track)
                    || buf.getSampleRate() != getSampleRate(track)) {
                // Target format for the resampler
                HashMap profile = new HashMap();
                profile.put(AudioResampler.bitDepthKey, Integer.toString(getBitDepth(track)));
                profile.put(AudioResampler.sampleRateKey,
                        Integer.toString(getSampleRate(track)));
                // Resample the range of the buffer to the track's format
                AudioBuffer resampled = loader.resample(profile, range, buf);
                if (buf.getChannels() != getChannels(track)) {
                    buf = new TranscodeTask(1).remixChannels(resampled
                            , getChannels(track));
                } else {
                    buf = resampled;
                }
                // Resampling changes the sample count, so the count comes from the new buffer, not
                // the range.
                written = buf.getSampleCount();
                conv = true;
            } else {
                if (buf.getChannels() != getChannels(track)) {
                    buf = new TranscodeTask(1).remixChannels(buf
                            , getChannels(track));
                }
                written = range.getLength();
            }
            BlockRecord record = (BlockRecord) tracks.get(track);
            // Convert the sample position to a byte offset
            position *= record.count * (record.first / 8);
            // A resampled buffer already covers only the range, so all of it is extracted.
            record.chain.write2(position, buf.extractBytes(conv ? null : range));
            progress = 100;
            state = 1;
            status = ProcessState.DONE;
        } else {
            state = 1;
            status = ProcessState.ERROR;
        }
        return written;
    }

    // Append a new track to the container
    public final synchronized void addTrack(int bitDepth, int sampleRate
            , int channels, long length) {
        // Create a new record to represent a track in container
        BlockRecord record = new BlockRecord();
        // Prepare track meta-data
        record.last = sampleRate;
        record.total = length;
        record.first = bitDepth;
        // The chain holds length × channels × bytes per sample; 44100 samples of 16-bit stereo
        // need 176400 bytes.
        record.count = channels;
        // Allocate a chain for track payload
        record.chain = file.allocate(length * channels * (bitDepth / 8));
        // Append the record to the collection
        tracks.add(record);
        int total = tracks.size();
    }

    @Override
    public final ProcessState getState() {
        return status;
    }

    // Create a new chain for audio data and append
    public final synchronized void importTrack(AudioBuffer buf, TimeRange range)
            throws IOException {
        // The new track is appended last, and the buffer bytes are written from chain offset 0.
        status = ProcessState.IN_PROCESS;
        state = 2;
        BlockRecord record = new BlockRecord();
        record.first = buf.getBitDepth();
        record.count = buf.getChannels();
        record.total = range.getLength();
        record.last = buf.getSampleRate();
        // Allocate a chain for the payload
        record.chain = file.allocate(range.getLength() * buf.getChannels()
                * (buf.getBitDepth() / 8));
        // Write the samples
        record.chain.write2(0L, buf.extractBytes(range));
        // Append the record to the collection
        tracks.add(record);
        state = 1;
        status = ProcessState.DONE;
        int total = tracks.size();
    }

    @Override
    public final int getProgress() {
        return progress;
    }

    // Add a new track to the container from an audio data source
    public final synchronized int addTrackFrom(AudioSession source, TimeRange range) throws IOException {
        // Returns the index of the new track, or -1 when nothing was added. The phase moves to 2
        // only from idle, so an outer phase code is kept.
        status = ProcessState.IN_PROCESS;
        if (state == 1) {
            state = 2;
        }
        progress = 0;
        int position = -1;
        if (range == null) {
            // A null range means the whole source.
            range = new TimeRange(0L, source.getLength() - 1L);
        }
        // Ranges of two samples or fewer add no track and return -1.
        if (range.getLength() > 2L) {
            BlockRecord record = new BlockRecord();
            record.first = source.getBitDepth();
            record.last = source.getChannels();
            record.total = range.getLength();
            record.count = source.getSampleRate();
            // Allocate a block chain to store payload
            record.chain = file.allocate(range.getLength() * source.getSampleRate()
                    * (source.getBitDepth() / 8));
            if (record.chain != null) {
                // Define stride to read data from data source
                long stride = 1000000L;
                // Decodes in pieces of one million samples. A length of 2,500,000 gives 3 pieces:
                // two of 1,000,000 and a last one of 500,000.
                long pieces = range.getLength() / stride + 1L;
                for (long j = 0L; j < pieces; j++) {
                    AudioBuffer buffer;
                    long size;

                    // Check if this is the last piece
                    if (j == pieces - 1L) {
                        size = range.getLength() - (pieces - 1L) * stride;
                    } else {
                        size = stride;
                    }
                    long start = range.getStart() + j * stride;
                    long end = range.getStart() + j * stride + size - 1L;
                    // Range of source samples to decode
                    TimeRange fragment = new TimeRange(start, end);
                    buffer = source.decodeRange(fragment);
                    // A piece that fails to decode is skipped, and that part of the chain stays
                    // unwritten.
                    if (buffer != null) {
                        // Adjust start of writing position
                        long step = j * stride
                                * buffer.getChannels() * (buffer.getBitDepth() / 8);
                        // Piece j starts at byte j × stride × channels × bytes per sample; for j =
                        // 1 in 16-bit stereo that is 4,000,000.
                        record.chain.write2(step, buffer.getBytes());
                    }
                }
                tracks.add(record);
                progress = 100;
                state = 1;
                status = ProcessState.DONE;
                // The record was just appended, so this is the last index.
                position = tracks.indexOf(record);
                return position;
            } else {
                IOException IOE = new IOException("Can not add a new track to FileContainer");
                // On a failed allocation no track is added, status becomes ERROR and -1 is
                // returned.
                state = 1;
                status = ProcessState.ERROR;
            }
        }
        return position;
    }

    // Get index of a track in this file container
    public final synchronized int indexOfTrack(BlockRecord track) {
        if (tracks.contains(track)) {
            return tracks.indexOf(track);
        } else {
            return -1;
        }
    }

    // Bit depth of an audio track
    public final int getBitDepth(int track) {
        // An index out of range throws here, whereas getChannels and getLength return 0.
        return ((BlockRecord) tracks.get(track)).first;
    }

    @Override
    public final Exception getError() {
        // Always null; failures show only through getState returning ERROR.
        return null;
    }

    // Amount of channels in an audio track
    public final int getChannels(int track) {
        // An index at or past the track count gives 0.
        return track < tracks.size()
                ? ((BlockRecord) tracks.get(track)).count : 0;
    }

    public final BlockRecord getTrack(int track) {
        // Returns null for any index outside 0 to count minus one.
        return track < tracks.size() && track >= 0
                ? (BlockRecord) tracks.get(track) : null;
    }

    @Override
    public final void stop() {
        status = ProcessState.STOPPED;
    }

    // Calculate overall size of all container chains
    public final synchronized long getTotalSize() {
        long total = 0L;
        for (BlockRecord each : (ArrayList<BlockRecord>) tracks) {
            // Counts payload bytes from the track metadata; 1000 samples of 16-bit stereo count as
            // 4000.
            total += each.total * each.count * (each.first / 8);
        }
        return total;
    }

    public final int getTrackCount() {
        return tracks.size();
    }

    // Value of length for a track from the container
    public final long getLength(int track) {
        return track < tracks.size()
                ? ((BlockRecord) tracks.get(track)).total : 0L;
    }

    // Value of sample rate for a track from the container
    public final int getSampleRate(int track) {
        return ((BlockRecord) tracks.get(track)).last;
    }

    // Grow the first track by length samples at position
    public final void padTrack(long position, long length) {
        // Access the first track in container
        BlockRecord record = (BlockRecord) tracks.get(0);
        // Calculate new offset and payload size
        long offset = position * record.count * (record.first / 8);
        // Inserts length samples at position into track 0. In 16-bit mono, position 100 and length
        // 50 give offset 200 and 100 bytes.
        long shift = length * record.count * (record.first / 8);
        // Resize the chain at the offset
        record.chain.truncate(offset, shift);
        // Save the changes in metadata
        record.total += length;
    }

    // Get buffer with specified samples from stripe
    public final synchronized void readRange(int track, TimeRange range,
                                             AudioBuffer buf, int position) {
        // Reads track samples into buf starting at sample offset position. A negative position
        // sets ERROR, reads nothing and leaves state unchanged.
        status = ProcessState.IN_PROCESS;
        if (position >= 0) {
            state = 4;
            progress = 0;
            BlockRecord record = (BlockRecord) tracks.get(track);
            if (range == null) {
                // A null range means the whole track.
                range = new TimeRange(0L, record.total - 1L);
            }
            int offset = position;
            // Shortens the range to fit buf. With buf of 1000 samples, position 200 and range
            // 0..999, the end becomes 799, so 800 samples are read.
            if (offset + range.getLength() >= buf.getSampleCount()) {
                range.setEnd(range.getStart() + (buf.getSampleCount() - offset - 1));
            }
            int bytes = (int) range.getLength() * record.count * (record.first / 8);
            // Allocate an array for data
            byte[] samples = new byte[bytes];
            // Byte offset of the range in the chain
            long shift = range.getStart() * record.count * (record.first / 8);
            record.chain.read2(shift, samples);
            buf.writeBytes(offset, samples);
            progress = 100;
            status = ProcessState.DONE;
            state = 1;
        } else {
            IOException IOE = new IOException("Wrong position: "
                    + Integer.toString(position));
            status = ProcessState.ERROR;
        }
    }

    // Get buffer with specified samples from stripe
    public final synchronized void readAt(int track, AudioBuffer buf, int position) {
        // Reads the whole track, or as much of it as fits, into buf from position.
        readRange(track, null, buf, position);
    }

    // Copy a whole track into the target at the given position
    public final synchronized void exportTo(int index, AudioSession target, long position) throws IOException {
        status = ProcessState.IN_PROCESS;
        state = 4;
        progress = 0;
        TimeRange range = new TimeRange(0L, ((BlockRecord) tracks.get(index)).total - 1L);
        BlockRecord track = (BlockRecord) tracks.get(index);
        // Set the stride of read/write operations in samples
        int stride = 2000000;
        // Read the track in chunks and write them to target
        int portions = (int) (range.getLength() / stride + 1L);
        for (int i = 0; i < portions; i++) {
            AudioBuffer buf;
            int size;
            // Check if this is the last chunk
            if (i == portions - 1) {
                size = (int) range.getLength() - (portions - 1) * stride;
            } else {
                size = stride;
            }
            buf = new AudioBuffer(track.count, track.first, size, track.last);
            int offset = stride * i;
            // Read a chunk of samples at a time
            readRange(index, new TimeRange(range.getStart() + offset
                            , range.getStart() + offset + size - 1L), buf, 0);
            // readRange sets DONE and state 1 after every chunk, so those values mark the export
            // finished only after the last chunk.
            if (portions == 1) {
                progress = 50;
            }
            // Write samples to target at the defined offset
            int bias = (int) ((double) target.getChannels()
                    / (double) getSampleRate(index) * (double) stride * (double) i);
            target.readIntoAt(buf, position + bias);
            if (portions > 1) {
                // With 3 chunks progress reads 0, 33 and 66, then becomes 100 on the last one.
                progress = i * 100 / portions;
            }
            if (i == portions - 1) {
                progress = 100;
                state = 1;
                status = ProcessState.DONE;
            }
        }
    }
}
