/*
 * Wraps a native FFmpeg format context held as a raw address in addr; most public methods guard
 * that address and forward it to a private static native method. A context comes from an empty
 * native allocation, an output allocation built from an output format, format name and filename,
 * the static openInput on a file, or adoption of an existing nonzero pointer. The methods follow
 * the libavformat flow: reading goes through openInput, findStreamInfo and repeated readFrame
 * calls, and writing goes through newStream, writeHeader or initOutput, frame writes and
 * writeTrailer. When addr is 0, most getters return 0 or null and setters do nothing, while the
 * write methods and getOutputTimestamp throw WrongPointerException.
 */
package ru.syleno.wrappers.ffmpeg;

import java.io.IOException;
import java.util.ArrayList;

import ru.syleno.wrappers.WrongPointerException;

public class AVFormatContext {
    static {
        // Loads the native ffmpeg-wrapper library when the class is initialised, before any native
        // method below can run; without it each native call fails with UnsatisfiedLinkError.
        System.loadLibrary("ffmpeg-wrapper");
    }

    /**
     * Native address of the wrapped context; 0 means there is no context, and most methods test it
     * and fall back to a default value or an exception.
     */
    private long addr;

    public AVFormatContext() {
        // Whatever address allocContext returns is stored as is; if it is 0, the object behaves as
        // uninitialised.
        addr = allocContext();
    }

    public AVFormatContext(long addr) throws WrongPointerException {
        this.addr = addr;
        // The field is assigned before the check, but the throw aborts construction, so this
        // constructor never hands out an instance with address 0.
        if (addr == 0) throw new WrongPointerException("Wrong address.");
    }

    public AVFormatContext(
            AVOutputFormat avOutputFormat, String format_name, String filename
    ) {
        // 0 stands for "no output format" in the native call.
        long pointer = 0;
        if (avOutputFormat != null)
            pointer = avOutputFormat.getPointerAddress();
        // One-element array given to the native call to fill with the new context address; tmp[0]
        // starts at 0, so if nothing is written, addr stays 0 and the object behaves as
        // uninitialised.
        long[] tmp = new long[1];
        allocOutputContext2(tmp, pointer, format_name, filename);
        addr = tmp[0];
    }

    /**
     * The native call reports the opened context through a one-element array, and a nonzero status
     * becomes an IOException naming the file. If the status is 0 but the AVFormatContext
     * constructor rejects the address, the stack trace is printed and null is returned, so callers
     * must handle a null result.
     */
    public static AVFormatContext openInput(String fname) throws IOException {
        long[] tmp = new long[1];
        if (openInput(tmp, fname) != 0) {
            throw new IOException("Error on trying to open file " + fname);
        }
        try {
            return new AVFormatContext(tmp[0]);
        } catch (WrongPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A nonzero native result surfaces as a DemuxerException carrying the code; for example, a
     * result of -5 gives the message "Demuxer error. Code: -5".
     */
    public void findStreamInfo() throws DemuxerException {
        int res = findStreamInfo(addr);
        if (res != 0) {
            throw new DemuxerException("Demuxer error. Code: " + res);
        }
    }

    /**
     * If the AVCodec constructor rejects the native pointer with WrongPointerException, the trace
     * is printed and null is returned, the same as when addr is 0. The other codec and format
     * getters follow this pattern.
     */
    public AVCodec getAudioCodec() {
        if (addr != 0) {
            try {
                return new AVCodec(gAudioCodec(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * AVCodecID.getValue maps the native integer to the enum; the result is null when addr is 0.
     */
    public AVCodecID getAudioCodecId() {
        if (addr != 0) {
            return AVCodecID.getValue(gAudioCodecId(addr));
        }
        return null;
    }

    /**
     * Numeric getters like this one return 0 when addr is 0, so a 0 result can't tell an empty
     * context from a real value of 0.
     */
    public long getBitRate() {
        if (addr != 0) {
            return gBitRate(addr);
        }
        return 0;
    }

    public AVCodec getDataCodec() {
        if (addr != 0) {
            try {
                return new AVCodec(gDataCodec(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public AVCodecID getDataCodecId() {
        if (addr != 0) {
            return AVCodecID.getValue(gDataCodecId(addr));
        }
        return null;
    }

    public long getDuration() {
        if (addr != 0) {
            return gDuration(addr);
        }
        return 0;
    }

    public String getFilename() {
        if (addr != 0) {
            return gFilename(addr);
        }
        return null;
    }

    public int getFlags() {
        if (addr != 0) {
            return gFlags(addr);
        }
        return 0;
    }

    public AVInputFormat getIFormat() {
        if (addr != 0) {
            try {
                return new AVInputFormat(gIFormat(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getMaxChunkDuration() {
        if (addr != 0) {
            return gMaxChunkDuration(addr);
        }
        return 0;
    }

    public int getMaxChunkSize() {
        if (addr != 0) {
            return gMaxChunkSize(addr);
        }
        return 0;
    }

    public int getMaxDelay() {
        if (addr != 0) {
            return gMaxDelay(addr);
        }
        return 0;
    }

    public AVDictionary getMetadata() {
        if (addr != 0) {
            try {
                return new AVDictionary(gMetadata(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same wrap-or-null pattern as the codec getters, applied to the output format pointer.
     */
    public AVOutputFormat getOFormat() {
        if (addr != 0) {
            try {
                return new AVOutputFormat(gOFormat(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * dts and wall are out-parameters handed to the native call, so each needs at least one
     * element; null or empty arrays are rejected before addr is even checked. Unlike the plain
     * getters, an uninitialised context throws instead of returning a default, and the native
     * status is returned unchanged.
     */
    public int getOutputTimestamp(
            int stream, long[] dts, long[] wall
    ) throws Exception {
        if (dts == null || dts.length == 0 || wall == null || wall.length == 0)
            throw new Exception("dts and wall must be initialized and has size 1");
        if (addr != 0) {
            return getOutputTimestamp(addr, stream, dts, wall);
        }
        throw new WrongPointerException("AVFormatContext is not initialized.");
    }

    public AVIOContext getPB() {
        if (addr != 0) {
            try {
                return new AVIOContext(gPB(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public int getPacketSize() {
        if (addr != 0) {
            return gPacketSize(addr);
        }
        return 0;
    }

    /**
     * Returns the raw address with no check; 0 means uninitialised.
     */
    public long getPointerAddress() {
        return addr;
    }

    public long getStartTime() {
        if (addr != 0) {
            return gStartTime(addr);
        }
        return 0;
    }

    public long getStartTimeRealtime() {
        if (addr != 0) {
            return gStartTimeRealtime(addr);
        }
        return 0;
    }

    /**
     * Wraps each native stream address in turn, and an address that AVStream rejects is printed
     * and skipped. The array can therefore be shorter than the native list: three addresses with
     * one rejected give a two-element array. The result is null, not empty, when addr is 0.
     */
    public AVStream[] getStreams() {
        if (addr != 0) {
            ArrayList<AVStream> res = new ArrayList<>();
            for (long e : gStreams(addr)) {
                try {
                    res.add(new AVStream(e));
                } catch (WrongPointerException e1) {
                    e1.printStackTrace();
                }
            }
            return res.toArray(new AVStream[res.size()]);
        }
        return null;
    }

    public AVCodec getSubtitleCodec() {
        if (addr != 0) {
            try {
                return new AVCodec(gSubtitleCodec(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public AVCodecID getSubtitleCodecId() {
        if (addr != 0) {
            return AVCodecID.getValue(gSubtitleCodecId(addr));
        }
        return null;
    }

    public AVCodec getVideoCodec() {
        if (addr != 0) {
            try {
                return new AVCodec(gVideoCodec(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public AVCodecID getVideoCodecId() {
        if (addr != 0) {
            return AVCodecID.getValue(gVideoCodecId(addr));
        }
        return null;
    }

    /**
     * Options are optional, and null is sent as address 0. The native status goes back to the
     * caller as is.
     */
    public int initOutput(AVDictionary options) throws WrongPointerException {
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        long options_addr = 0;
        if (options != null) options_addr = options.getPointerAddress();
        return initOutput(addr, options_addr);
    }

    /**
     * The packet is checked before the context, so a null packet reports the packet error even
     * when the context is also uninitialised. The native result is returned unchanged.
     */
    public int interleavedWriteFrame(AVPacket pkt) throws WrongPointerException {
        if (pkt == null || pkt.getPointerAddress() == 0)
            throw new WrongPointerException("AVPacket is not initialized.");
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        return interleavedWriteFrame(addr, pkt.getPointerAddress());
    }

    /**
     * Passes the AVPacket's address together with the stream index, with the same checks and order
     * as interleavedWriteFrame.
     */
    public int interleavedWriteUncodedFrame(int stream_index, AVPacket frame) throws WrongPointerException {
        if (frame == null || frame.getPointerAddress() == 0)
            throw new WrongPointerException("AVPacket is not initialized.");
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        return interleavedWriteUncodedFrame(
                addr, stream_index, frame.getPointerAddress()
        );
    }

    /**
     * Needs a live context and a codec with a nonzero address. Otherwise, or if AVStream rejects
     * the native result, the method returns null without throwing.
     */
    public AVStream newStream(AVCodec codec) {
        if (addr != 0 && codec != null && codec.getPointerAddress() != 0) {
            try {
                return new AVStream(
                        newStream(addr, codec.getPointerAddress())
                );
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Only the packet is validated here; the caller reads the native result directly.
     */
    public int readFrame(AVPacket res) throws WrongPointerException {
        if (res == null || res.getPointerAddress() == 0) {
            throw new WrongPointerException("AVPacket is not initialized.");
        }
        return readFrame(addr, res.getPointerAddress());
    }

    /**
     * Any negative native result becomes an IOException; zero and positive results return
     * normally.
     */
    public void seekFrame(int stream_index, long timestamp) throws IOException {
        if (seekFrame(addr, stream_index, timestamp) < 0)
            throw new IOException("Wrong position.");
    }

    /**
     * AVCodecID.getOrdinal turns the enum back into its native integer before the native setter
     * runs; as with the other setters, nothing happens when addr is 0.
     */
    public void setAudioCodecId(AVCodecID id) {
        if (addr != 0) sAudioCodecId(addr, AVCodecID.getOrdinal(id));
    }

    public void setBitRate(long br) {
        if (addr != 0) sBitRate(addr, br);
    }

    public void setDataCodecId(AVCodecID id) {
        if (addr != 0) sDataCodecId(addr, AVCodecID.getOrdinal(id));
    }

    public void setDuration(long duration) {
        if (addr != 0) sDuration(addr, duration);
    }

    public void setFilename(String filename) {
        if (addr != 0) sFilename(addr, filename);
    }

    public void setFlags(int flags) {
        if (addr != 0) sFlags(addr, flags);
    }

    /**
     * A null dictionary is ignored rather than clearing the native field.
     */
    public void setMetadata(AVDictionary metadata) {
        if (addr != 0 && metadata != null)
            sMetadata(addr, metadata.getPointerAddress());
    }

    public void setOFormat(AVOutputFormat oformat) {
        if (addr != 0) sOFormat(addr, oformat.getPointerAddress());
    }

    /**
     * Installs only a live AVIOContext with a nonzero pointer; in every other case the call does
     * nothing.
     */
    public void setPB(AVIOContext pb) {
        if (addr != 0 && pb != null && pb.getPointer() != 0)
            sPB(addr, pb.getPointer());
    }

    public void setStartTime(long startTime) {
        if (addr != 0) sStartTime(addr, startTime);
    }

    public void setStartTimeRealtime(long startTimeRealtime) {
        if (addr != 0) sStartTimeRealtime(addr, startTimeRealtime);
    }

    public void setSubtitleCodecId(AVCodecID id) {
        if (addr != 0) sSubtitleCodecId(addr, AVCodecID.getOrdinal(id));
    }

    public void setVideoCodecId(AVCodecID id) {
        if (addr != 0) sVideoCodecId(addr, AVCodecID.getOrdinal(id));
    }

    /**
     * Same checks and order as interleavedWriteFrame, but forwards to the writeFrame native call
     * instead of the interleaved one.
     */
    public int writeFrame(AVPacket pkt) throws WrongPointerException {
        if (pkt == null || pkt.getPointerAddress() == 0)
            throw new WrongPointerException("AVPacket is not initialized.");
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        return writeFrame(addr, pkt.getPointerAddress());
    }

    /**
     * Works like initOutput: null options become address 0, and the native status is returned.
     */
    public int writeHeader(AVDictionary options) throws
            WrongPointerException {
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        long options_addr = 0;
        if (options != null) options_addr = options.getPointerAddress();
        return writeHeader(addr, options_addr);
    }

    public int writeTrailer() throws WrongPointerException {
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        return writeTrailer(addr);
    }

    /**
     * Same checks and order as interleavedWriteUncodedFrame, forwarding to the plain uncoded
     * writer.
     */
    public int writeUncodedFrame(int stream_index, AVPacket frame) throws WrongPointerException {
        if (frame == null || frame.getPointerAddress() == 0)
            throw new WrongPointerException("AVPacket is not initialized.");
        if (addr == 0)
            throw new WrongPointerException("AVFormatContext is not initialized.");
        return writeUncodedFrame(
                addr, stream_index, frame.getPointerAddress()
        );
    }

    /**
     * Native bindings: except for the three allocating or opening calls, each takes the context
     * address first. Methods starting with g back the getters above, and those starting with s
     * back the setters.
     */
    private static native long allocContext();

    /**
     * ctx is a one-element out-array for the new context address, and oformat may be 0.
     */
    private static native int allocOutputContext2(
            long[] ctx, long oformat, String format_name, String filename
    );

    private static native int findStreamInfo(long addr);

    private static native void freeContext(long addr);

    private static native long gAudioCodec(long addr);

    private static native int gAudioCodecId(long addr);

    private static native long gBitRate(long addr);

    private static native long gDataCodec(long addr);

    private static native int gDataCodecId(long addr);

    private static native long gDuration(long addr);

    private static native String gFilename(long addr);

    private static native int gFlags(long addr);

    private static native long gIFormat(long addr);

    private static native int gMaxChunkDuration(long addr);

    private static native int gMaxChunkSize(long addr);

    private static native int gMaxDelay(long addr);

    private static native long gMetadata(long addr);

    private static native long gOFormat(long addr);

    private static native long gPB(long addr);

    private static native int gPacketSize(long addr);

    private static native long gStartTime(long addr);

    private static native long gStartTimeRealtime(long addr);

    /**
     * Returns one address per stream; getStreams wraps them.
     */
    private static native long[] gStreams(long addr);

    private static native long gSubtitleCodec(long addr);

    private static native int gSubtitleCodecId(long addr);

    private static native long gVideoCodec(long addr);

    private static native int gVideoCodecId(long addr);

    private static native int getOutputTimestamp(
            long addr, int stream, long[] dts, long[] wall
    );

    private static native int initOutput(long addr, long options);

    private static native int interleavedWriteFrame(long addr, long pkt_addr);

    private static native int interleavedWriteUncodedFrame(
            long addr, int stream_index, long frame_ref
    );

    private static native long newStream(long ctx_pointer, long codec_pointer);

    /**
     * i_ctx receives the opened context address, and openInput treats a nonzero result as failure.
     */
    private static native int openInput(
            long[] i_ctx, String filename
    );

    private static native int readFrame(long addr, long getPointerAddress);

    private static native void sAudioCodecId(long addr, int id);

    private static native void sBitRate(long addr, long br);

    private static native void sDataCodecId(long addr, int id);

    private static native void sDuration(long addr, long duration);

    private static native void sFilename(long addr, String filename);

    private static native void sFlags(long addr, int flags);

    private static native void sMetadata(long addr, long metadata_addr);

    private static native void sOFormat(long addr, long oformat_addr);

    private static native void sPB(long addr, long pb_addr);

    private static native void sStartTime(long addr, long startTime);

    private static native void sStartTimeRealtime(long addr, long time);

    private static native void sSubtitleCodecId(long addr, int id);

    private static native void sVideoCodecId(long addr, int id);

    private static native int seekFrame(long addr, int stream_index, long timestamp);

    private static native int writeFrame(long addr, long pkt_addr);

    private static native int writeHeader(long addr, long options);

    private static native int writeTrailer(long addr);

    private static native int writeUncodedFrame(
            long addr, int stream_index, long frame_ref
    );

    /**
     * Checked exception thrown by findStreamInfo when the native call returns a nonzero code.
     */
    public static class DemuxerException extends Exception {
        public DemuxerException(String s) {
            super(s);
        }
    }
}
