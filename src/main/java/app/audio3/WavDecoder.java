/*
 * Decodes WAV files holding integer PCM or 32-bit float samples, from a file path or a content
 * Uri, into AudioBuffer blocks. probePath and probeUri parse the header on a stream they close
 * again and return a TrackInfo. openPath and openUri probe first, then open a second stream, parse
 * the header on it, note where the data chunk begins and skip to the requested frame. readBuffer
 * reads successive blocks from that shared stream, seek moves it relative to the data start, and
 * close releases it. state is 1 until opened, 2 while blocks remain and 3 after the final block;
 * seek sets it back to 2.
 */
package app.audio3;

import app.audio.WorkspaceManager;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import app.audio2.AudioBuffer;

import timecode.TimeCode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Map;

public final class WavDecoder extends AudioDecoder
{
    /**
     * Set by openPath or openUri and shared by readBuffer, seek and close; its channel position is
     * the byte cursor into the data chunk.
     */
    private FileInputStream stream;
    /**
     * Held only when opened from a Uri, so close can release it with the stream.
     */
    private ParcelFileDescriptor descriptor = null;

    /**
     * Frame index, -1 until openAt sets it; readBuffer adds the frames it returns and seek
     * overwrites it.
     */
    private long position = -1;
    // 1 = initial, 2 = ready to read, 3 = end of data reached
    private int state = 1;

    /**
     * readBuffer takes channel count and sample width from here, so a probe must have filled it
     * before reading.
     */
    private TrackInfo info;

    private WavHeader header;
    /**
     * Byte offset of the first sample; seek and the end-of-data check in readBuffer count from
     * here.
     */
    private long dataOffset = -1;

    /**
     * Parses the header from the start of s into a fresh TrackInfo, also kept in this.info. The
     * stream is closed after the header is read or when reading fails, and null comes back on read
     * errors or when the format code is neither 1 nor 3.
     */
    private TrackInfo readInfo(FileInputStream s)
    {
        FileChannel fc;
        try {
            fc = s.getChannel();
            long initialPos = fc.size();

            WavHeader w = WavDecoder.readHeader(s);
            s.close();

            this.info = new TrackInfo();
            this.info.container = ContainerType.WAV;
            this.info.codec = CodecType.PCM_WAVE;

            this.info.sampleRate = (int) w.sampleRate;
            this.info.bitsPerSample = w.bitsPerSample;

            // Channel counts not listed here, such as 5, leave channelLayout at its default.
            switch(w.channels){
                case 1: this.info.channelLayout = 1; break;
                case 2: this.info.channelLayout = 2; break;
                case 3: this.info.channelLayout = 4; break;
                case 4: this.info.channelLayout = 5; break;
                case 6: this.info.channelLayout = 7; break;
                case 8: this.info.channelLayout = 9; break;
            }

            // byteRate is bytes per second, so this gives bits per second: 44100 Hz 16-bit stereo
            // has 176400 * 8 = 1411200.
            this.info.bitrate = (int)w.byteRate*8;

            this.info.timeBase = TimeCode.fromSamples(this.info.sampleRate, (int)(w.chunkSize2/w.channels/(w.bitsPerSample/8)));

            // 400000 data bytes of 16-bit stereo give 400000 / 2 / 2 = 100000 frames.
            this.info.durationFrames = w.chunkSize2/(w.bitsPerSample/8)/w.channels;
            this.info.channelMap = new int[1];

            // 1 for PCM, 3 for float32
            switch(w.audioFormat)
            {
                case 1:
                    break;
                case 3:
                    break;
                default: return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            try { s.close(); } catch (IOException ignored) { }
            return null;
        }

        return this.info;
    }

    /**
     * Read wav header and fill WavHeader object
     * Move file descriptor to the start of 'data'
     * Size of 'data' will be taken from header
     */
    private static WavHeader readHeader(FileInputStream s) throws IOException
    {
        // WavHeader object
        WavHeader w = new WavHeader();

        // DataInputStream reads big-endian while RIFF fields are little-endian, so each value is
        // byte-reversed; skipped fields are still read just to advance the stream.
        DataInputStream dis = new DataInputStream(s);

        // Skip RIFF chunk id, chunk size and format
        Integer.reverseBytes(dis.readInt());
        Integer.reverseBytes(dis.readInt());
        Integer.reverseBytes(dis.readInt());

        // Sub chunk 1: id (skipped), size, audio format
        Integer.reverseBytes(dis.readInt());
        // Masking keeps unsigned 32-bit and 16-bit fields non-negative in the wider type.
        w.fmtSize = (Integer.reverseBytes(dis.readInt()) & 0xffffffffL);
        w.audioFormat = (Short.reverseBytes(dis.readShort()) & 0xffff);

        // Number of channels
        w.channels = (Short.reverseBytes(dis.readShort()) & 0xffff);

        w.sampleRate = (Integer.reverseBytes(dis.readInt()) & 0xffffffffL);

        w.byteRate = (Integer.reverseBytes(dis.readInt()) & 0xffffffffL);

        // block align (skipped)
        Short.reverseBytes(dis.readShort());
        w.bitsPerSample = (Short.reverseBytes(dis.readShort()) & 0xffff);

        // Rejecting these here keeps later divisions by channels and by bitsPerSample / 8 away
        // from zero.
        if (w.channels < 1 || w.bitsPerSample < 8)
        {
            throw new IOException("Unsupported WAV format: channels=" + w.channels + ", bitsPerSample=" + w.bitsPerSample);
        }

        // extra size field (skipped)
        if (w.fmtSize >= 18)
        {
            Short.reverseBytes(dis.readShort());
        }

        // 40 bytes: extended fmt fields (skipped)
        if (w.fmtSize == 0x28)
        {
            // The 40-byte form adds valid bits (2 bytes), a channel mask (4) and a 16-byte
            // sub-format, read as 4 + 2 + 2 + 8 bytes.
            Short.reverseBytes(dis.readShort());
            Integer.reverseBytes(dis.readInt());
            // sub format: its first two bytes hold the actual format code
            int subFormat = (Integer.reverseBytes(dis.readInt()) & 0xffff);
            // Replacing the extensible tag lets extensible PCM and float files pass the later
            // checks for 1 and 3.
            if (w.audioFormat == 0xFFFE) w.audioFormat = subFormat;
            Short.reverseBytes(dis.readShort());
            Short.reverseBytes(dis.readShort());
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
        }

        // Get Sub Chunk 2 after reading sizes of fmt chunk
        byte buffer[] = new byte[4];
        // Read byte into a buffer of length 4
        dis.read(buffer);
        w.chunkId2 = new String(buffer, Charset.forName("UTF-8"));
        // Get chunk size of 'data'
        w.chunkSize2 = (Integer.reverseBytes(dis.readInt()) & 0xffffffffL);

        // Skip chunks until 'data'
        while (!w.chunkId2.equals("data"))
        {
            // Chunks are padded to even length, so a 25-byte chunk skips 26 bytes. The loop ends
            // with the stream on the first data byte and chunkSize2 holding the data size; running
            // out of file makes readInt throw EOFException.
            dis.skipBytes((int) (w.chunkSize2 + (w.chunkSize2 & 1)));
            dis.read(buffer);
            w.chunkId2 = new String(buffer, Charset.forName("US-ASCII"));
            w.chunkSize2 = (Integer.reverseBytes(dis.readInt()) & 0xffffffffL);
        }

        // cursor on data block now
        return w;
    }

    /**
     * Parses the header again on the reading stream, records dataOffset, then skips whole frames:
     * frame 1000 of 16-bit stereo skips 1000 * 2 * 2 = 4000 bytes.
     */
    private long openAt(FileInputStream s, long position)
    {
        try
        {
            this.header = WavDecoder.readHeader(s);
            long sampleByteSize = this.header.bitsPerSample/8;
            long length = position * this.header.channels * sampleByteSize;
            // Taken after the header and before the skip, so it marks the data start rather than
            // the requested frame.
            this.dataOffset = s.getChannel().position();
            s.skip((int) length); // supports only int
            this.position = position;
            this.state = 2;
            return position;
        }catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final TrackInfo getTrackInfo(){ return this.info; }

    @Override
    public final TrackInfo probePath(int streamIndex, String mediaPath)
    {
        File f = new File(mediaPath);
        if (!f.exists() || !f.canRead()) return null;
        try {
            return this.readInfo(new FileInputStream(mediaPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final TrackInfo probeUri(Uri source, int streamIndex)
    {
        try
        {
            // This descriptor only serves the probe and is closed once the header is parsed; an
            // IOException from opening or closing yields null.
            ContentResolver resolver = WorkspaceManager.getHostContext().getContentResolver();
            ParcelFileDescriptor descriptor = resolver.openFileDescriptor(source, "r");
            TrackInfo read = readInfo(new FileInputStream(descriptor.getFileDescriptor()));
            descriptor.close();
            // The file's tags (RIFF INFO or ID3 chunk), as the other decoders read theirs
            if (read != null) read.tagInfo = new app.galdalio.AudioTagAccess().readUri(source);
            return read;
        }catch(IOException e){ return null; }
    }

    // reads up to 8192 frames per block
    @Override
    public final AudioBuffer readBuffer() throws IOException
    {
        int hardwareBitDepth;
        int blockSize;
        AudioBuffer result;

        // Only state 2 means data remains, so this returns null before opening, after the final
        // block and after close.
        if( this.state != 2 ) return null;

        // 8 and 16-bit input widen to 16 bits, 24 and 32-bit to 32; float data must be 32-bit or
        // no buffer is made.
        hardwareBitDepth = this.info.bitsPerSample;
        if( hardwareBitDepth <= 16 ) hardwareBitDepth = 16;
        else if( hardwareBitDepth <= 32 ) hardwareBitDepth = 32;
        if( this.header.audioFormat == 3 ) {
            if( this.header.bitsPerSample == 32 ) hardwareBitDepth = 32;
            else return null;
        }
        // Data ends at whichever comes first, file end or declared data size, bounding both
        // trailing chunks and truncated files.
        long lengthInBytes = Math.min(this.stream.getChannel().size(), this.dataOffset + this.header.chunkSize2);

        long position = this.stream.getChannel().position();
        int inputBlockSize = 8192;

        // If a full 8192-frame block would reach the end, it shrinks to the frames left and state
        // becomes 3: 10000 remaining bytes of 16-bit stereo give 10000 / 2 / 2 = 2500 frames.
        if( position + this.info.getChannelCount() * inputBlockSize*(this.info.bitsPerSample/8) >= lengthInBytes )
        {
            // last block
            inputBlockSize = (int) ( (lengthInBytes - position) / this.info.getChannelCount() / (this.info.bitsPerSample/8) );
            this.state = 3;
        }

        result = new AudioBuffer(this.info.getChannelCount(), hardwareBitDepth, inputBlockSize, this.info.sampleRate, 0);

        int length = inputBlockSize * (this.info.bitsPerSample/8);
        int allocSize = length * this.info.getChannelCount();
        final byte[] block = new byte[ allocSize ];

        this.stream.read(block);
        ByteBuffer buf = ByteBuffer.wrap(block);
        buf.rewind();
        // WAV samples are little-endian, while ByteBuffer defaults to big-endian.
        buf.order(ByteOrder.LITTLE_ENDIAN);

        if (this.header.audioFormat == 1) //pcm
        {
            switch (this.info.bitsPerSample)
            {
                case 8:
                    for( int i1 = 0; i1 < inputBlockSize; ++i1 )
                        for( int channel = 0; channel < this.header.channels; ++channel ) {
                            // 8-bit WAV is unsigned, so 0x80 is subtracted before shifting into
                            // the high byte: 0xFF becomes 32512, 0x80 becomes 0 and 0x00 becomes
                            // -32768.
                            short s = (short) ( ((byte) (buf.get()- 0x80) ) << 8);
                            result.setSampleLong(channel, i1, s);
                        }
                    break;

                case 16:
                    for( int i1 = 0; i1 < inputBlockSize; ++i1 )
                        for( int channel = 0; channel < this.header.channels; ++channel ) {
                            result.setSampleLong(channel, i1, buf.getShort());
                        }
                    break;

                case 24:
                    // Each shifted byte is masked because buf.get() sign-extends; bytes 01 00 80
                    // become 0x80000100, the 24-bit value times 256.
                    for( int i1 = 0; i1 < inputBlockSize; ++i1 )
                        for( int channel = 0; channel < this.header.channels; ++channel ) {
                            // the three sample bytes fill the upper bytes of an int
                            int s = ( (buf.get() << 8) & 0xff00 ) | ( (buf.get() << 16 ) & 0xff0000 ) | (buf.get() << 24 & 0xff000000);
                            result.setSampleLong(channel, i1, s);
                        }
                    break;

                case 32:
                    for( int i1 = 0; i1 < inputBlockSize; ++i1 )
                        for( int channel = 0; channel < this.header.channels; ++channel )
                            result.setSampleLong(channel, i1, buf.getInt());
                    break;
            }
        }
        else if ( this.header.audioFormat == 3)
        {
            for( int i1 = 0; i1 < inputBlockSize; ++i1 )
                for( int channel = 0; channel < this.header.channels; ++channel ) {
                    // 1.0 maps to Integer.MAX_VALUE and results are clamped to the int range: 0.5
                    // gives 1073741823, 1.5 gives Integer.MAX_VALUE.
                    long s = (long)(buf.getFloat() * (double) Integer.MAX_VALUE);
                    if( s > Integer.MAX_VALUE ) s = Integer.MAX_VALUE;
                    if( s < Integer.MIN_VALUE ) s = Integer.MIN_VALUE;
                    result.setSampleLong(channel, i1, (int)s);
                }
        }

        this.position += inputBlockSize;
        return result;
    }

    // fixme Всегда возвращает позицию, можно пощать позицию за пределами файла и это не вызываетн исключение
    //returned actual position
    @Override
    public final long seek(long sampleIndex)
    {
        try
        {
            if (this.stream != null && (this.state == 2 || this.state == 3))
            {
                FileChannel c = stream.getChannel();
                // Frame 44100 of 16-bit stereo with data at byte 44 lands on 44100 * 2 * 2 + 44 =
                // 176444.
                long pos = sampleIndex * this.info.getChannelCount() * (this.info.bitsPerSample / 8) + this.dataOffset;
                c.position(pos);

                this.position = sampleIndex;
                // Returning to state 2 lets readBuffer resume even after the final block was
                // reached.
                this.state = 2;
            }
            return this.position;
        }catch (Throwable t) { throw sneakyThrow(t); }
    }

    @Override
    public final long openUri(Uri source, int streamIndex, long beginFromFrame, Map properties)
    {
        try
        {
            // The probe opens and closes its own descriptor; the one opened below stays open for
            // reading until close.
            this.info = this.probeUri(source, streamIndex);

            ContentResolver resolver = WorkspaceManager.getHostContext().getContentResolver();
            this.descriptor = resolver.openFileDescriptor(source, "r");

            this.stream = new FileInputStream(this.descriptor.getFileDescriptor());
            return this.openAt(this.stream, beginFromFrame);
        }catch (Throwable t){ throw sneakyThrow(t); }

    }

    @Override
    public final long openPath(int streamIndex, long beginFromFrame, String trackPath)
            throws FileNotFoundException
    {
        this.info = this.probePath(streamIndex, trackPath);

        this.stream = new FileInputStream(trackPath);
        return this.openAt(this.stream, beginFromFrame);
    }

    @Override
    public final void close() throws IOException
    {
        // stream is dereferenced, so close must follow openPath or openUri.
        stream.close();
        if (this.descriptor != null) { this.descriptor.close(); this.descriptor = null; }
        this.info = null;
        this.state = 1;
    }

    @Override
    public final long getPosition() { return this.position; }

    @Override
    public final int getState() { return this.state; }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to the type parameter is erased, so the checked exception passes unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
