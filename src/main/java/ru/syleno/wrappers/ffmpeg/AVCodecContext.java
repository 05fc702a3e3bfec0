/*
 * Wraps a native codec context, held as a raw address, and reads or writes its fields one at a
 * time. allocContext3 asks native code for a context tied to an AVCodec. Each getter and setter
 * forwards the stored address to a private static native method, converting enums through getValue
 * and getOrdinal and the time base through an int array. openCodec2 passes the codec and an
 * optional dictionary address to native open code. The send and receive methods check AVPacket and
 * AVFrame addresses, pass them to native calls and return the native int codes unchanged. The
 * frame, packet and dictionary objects contribute only their addresses.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVCodecContext {

    /**
     * Native address of the context; only the constructor assigns it.
     */
    private long addr;

    static {
        // Loads the same native library as AVCodec, so this class can be used first and still have
        // its natives bound.
        System.loadLibrary("ffmpeg-wrapper");
    }

    /**
     * Zero is rejected with WrongPointerException, so every constructed context holds a nonzero
     * address.
     */
    public AVCodecContext(long pointer) throws WrongPointerException {
        this.addr = pointer;

        if (pointer == 0) {
            throw new WrongPointerException("Wrong address.");
        }
    }

    /*
        getters
     */

    private static native long gBitRate(long pointer);

    private static native int gBitRateTolerance(long pointer);

    private static native int gBlockAlign(long pointer);

    private static native long gChannelLayout(long pointer);

    private static native int gChannels(long pointer);

    private static native long gCodec(long pointer);

    private static native int gCodecId(long pointer);

    private static native char[] gCodecTag(long pointer);

    private static native int gCodecType(long pointer);

    private static native int gCompressionLevel(long pointer);

    private static native int gCutoff(long pointer);

    private static native int gDelay(long pointer);

    private static native byte[] gExtradata(long pointer);

    private static native int gFlags(long pointer);

    private static native int gFlags2(long pointer);

    private static native int gFrameNumber(long pointer);

    private static native int gFrameSize(long pointer);

    private static native int gGlobalQuality(long pointer);

    private static native int gLevel(long pointer);

    private static native long gRequestChannelLayout(long pointer);

    private static native long gRcMaxRate(long pointer);

    private static native long gRcMinRate(long pointer);

    private static native int gRequestSampleFormat(long pointer);

    private static native int gSampleFmt(long pointer);

    private static native int[] gTimeBase(long pointer);

    private static native int gSampleRate(long pointer);

    /**
     * These natives take the context address first, then the address of the codec, dictionary,
     * frame or packet; their int results go back to callers unchanged.
     */
    private static native int open2(long addr, long codec, long dictionary);

    private static native int receiveFrame(long addr, long frame);

    private static native int receivePacket(long addr, long packet);

    private static native int sendFrame(long addr, long frame);

    private static native int sendPacket(long addr, long packet);

    /*
        setters
     */

    private static native void sBitRate(long pointer, long bitrate);

    private static native void sBitRateTolerance(long pointer, int tolerance);

    private static native void sChannelLayout(long pointer, long layout);

    private static native void sChannels(long pointer, int channels);

    private static native void sCodec(long pointer, long codec);

    private static native void sCodecId(long pointer, int codecId);

    private static native void sCodecTag(long pointer, char[] tag);

    private static native void sCodecType(long pointer, int codecType);

    private static native void sCompressionLevel(long pointer, int level);

    private static native void sCutoff(long pointer, int cutoff);

    private static native void sExtradata(long pointer, byte[] extraData);

    private static native void sFlags(long pointer, int flags);

    private static native void sFlags2(long pointer, int flags2);

    private static native void sGlobalQuality(long pointer, int quality);

    private static native void sLevel(long pointer, int level);

    private static native void sRcMaxRate(long pointer, long maxRate);

    private static native void sRcMinRate(long pointer, long minRate);

    private static native void sRequestChannelLayout(long pointer, long layout);

    private static native void sRequestSampleFormat(long pointer, int format);

    private static native void sSampleFmt(long pointer, int format);

    private static native void sTimeBase(long pointer, int[] timeBase);

    private static native void sSampleRate(long pointer, int sampleRate);

    /**
     * Native allocator taking a codec address and returning the new context address; the wrapper
     * treats zero as failure.
     */
    private static native long allocContext3(long codec);

    /**
     * codec must not be null, since its address is read directly. A zero address from the
     * allocator makes the constructor throw, the trace is printed and null is returned. Allocation
     * failure therefore reaches callers as null rather than as an exception.
     */
    public static AVCodecContext allocContext3(AVCodec codec) throws CodecOpeningException {
        try {
            return new AVCodecContext(AVCodecContext.allocContext3(codec.getPointerAddress()));
        } catch (WrongPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Every getter checks the address first and returns 0 for numbers or null for objects instead
     * of calling native code when it is zero.
     */
    public long getBitrate() {
        if (addr != 0)
            return gBitRate(addr);
        return 0;
    }

    public int getBitrateTolerance() {
        if (addr != 0)
            return gBitRateTolerance(addr);
        return 0;
    }

    public int getBlockAlign() {
        if (addr != 0)
            return gBlockAlign(addr);
        return 0;
    }

    public long getChannelLayout() {
        if (addr != 0)
            return gChannelLayout(addr);
        return 0;
    }

    public int getChannels() {
        if (addr != 0)
            return gChannels(addr);
        return 0;
    }

    /**
     * If the native side reports codec address zero, the AVCodec constructor throws, the trace is
     * printed and null is returned.
     */
    public AVCodec getCodec() {
        if (addr != 0) {
            try {
                return new AVCodec(gCodec(addr));
            } catch (WrongPointerException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The native int ID is mapped back to an enum constant via AVCodecID.getValue; setCodecId uses
     * getOrdinal for the reverse direction.
     */
    public AVCodecID getCodecId() {
        if (addr != 0)
            return AVCodecID.getValue(gCodecId(addr));
        return null;
    }

    public char[] getCodecTag() {
        if (addr != 0)
            return gCodecTag(addr);
        return null;
    }

    public AVMediaType getCodecType() {
        if (addr != 0)
            return AVMediaType.getValue(gCodecType(addr));
        return null;
    }

    public int getCompressionLevel() {
        if (addr != 0)
            return gCompressionLevel(addr);
        return 0;
    }

    public int getCutoff() {
        if (addr != 0)
            return gCutoff(addr);
        return 0;
    }

    public int getDelay() {
        if (addr != 0)
            return gDelay(addr);
        return 0;
    }

    public byte[] getExtraData() {
        if (addr != 0)
            return gExtradata(addr);
        return null;
    }

    public int getFlags() {
        if (addr != 0)
            return gFlags(addr);
        return 0;
    }

    public int getFlags2() {
        if (addr != 0)
            return gFlags2(addr);
        return 0;
    }

    public int getFrameNumber() {
        if (addr != 0)
            return gFrameNumber(addr);
        return 0;
    }

    public int getFrameSize() {
        if (addr != 0)
            return gFrameSize(addr);
        return 0;
    }

    public int getGlobalQuality() {
        if (addr != 0)
            return gGlobalQuality(addr);
        return 0;
    }

    public int getLevel() {
        if (addr != 0)
            return gLevel(addr);
        return 0;
    }

    public long getRequestChannelLayout() {
        if (addr != 0)
            return gRequestChannelLayout(addr);
        return 0;
    }

    public long getRcMaxRate() {
        if (addr != 0)
            return gRcMaxRate(addr);
        return 0;
    }

    public long getRcMinRate() {
        if (addr != 0)
            return gRcMinRate(addr);
        return 0;
    }

    public AVSampleFormat getRequestSampleFmt() {
        if (addr != 0)
            return AVSampleFormat.getValue(gRequestSampleFormat(addr));
        return null;
    }

    public AVSampleFormat getSampleFmt() {
        if (addr != 0)
            return AVSampleFormat.getValue(gSampleFmt(addr));
        return null;
    }

    /**
     * Index 0 and index 1 of the native array become the two constructor arguments in that order,
     * e.g. {1, 44100} gives new AVRational(1, 44100).
     */
    public AVRational getTimeBase() {
        if (addr != 0) {
            int[] timeBase = gTimeBase(addr);
            return new AVRational(timeBase[0], timeBase[1]);
        }
        return null;
    }

    public int getSamplerate() {
        if (addr != 0)
            return gSampleRate(addr);
        return 0;
    }

    /*
        setters
     */
    public void setBitrate(long rate) {
        // Setters write straight to the native field and silently do nothing when the address is
        // zero; values are not range-checked on the Java side.
        if (addr != 0)
            sBitRate(addr, rate);
    }

    public void setBitrateTolerance(int tolerance) {
        if (addr != 0)
            sBitRateTolerance(addr, tolerance);
    }

    public void setChannelLayout(long layout) {
        if (addr != 0)
            sChannelLayout(addr, layout);
    }

    public void setChannels(int channels) {
        if (addr != 0)
            sChannels(addr, channels);
    }

    /**
     * codec must not be null, since its address is read before the native call.
     */
    public void setCodec(AVCodec codec) {
        if (addr != 0)
            sCodec(addr, codec.getPointerAddress());
    }

    public void setCodecId(AVCodecID codecId) {
        if (addr != 0)
            sCodecId(addr, AVCodecID.getOrdinal(codecId));
    }

    public void setCodecTag(char[] tag) {
        if (addr != 0)
            sCodecTag(addr, tag);
    }

    public void setCodecType(AVMediaType type) {
        if (addr != 0)
            sCodecType(addr, AVMediaType.getOrdinal(type));
    }

    public void setCompressionLevel(int level) {
        if (addr != 0)
            sCompressionLevel(addr, level);
    }

    public void setCutoff(int cutoff) {
        if (addr != 0)
            sCutoff(addr, cutoff);
    }

    public void setExtraData(byte[] data) {
        if (addr != 0) {
            sExtradata(addr, data);
        }
    }

    public void setFlags(int flags) {
        if (addr != 0)
            sFlags(addr, flags);
    }

    public void setFlags2(int flags2) {
        if (addr != 0)
            sFlags2(addr, flags2);
    }

    public void setGlobalQuality(int quality) {
        if (addr != 0)
            sGlobalQuality(addr, quality);
    }

    public void setLevel(int level) {
        if (addr != 0)
            sLevel(addr, level);
    }

    public void setRcMaxRate(long max) {
        if (addr != 0)
            sRcMaxRate(addr, max);
    }

    public void setRcMinRate(long min) {
        if (addr != 0)
            sRcMinRate(addr, min);
    }

    public void setRequestChannelLayout(long layout) {
        if (addr != 0)
            sRequestChannelLayout(addr, layout);
    }

    public void setRequestSampleFmt(AVSampleFormat format) {
        if (addr != 0)
            sRequestSampleFormat(addr, AVSampleFormat.getOrdinal(format));
    }

    public void setSampleFmt(AVSampleFormat format) {
        if (addr != 0)
            sSampleFmt(addr, AVSampleFormat.getOrdinal(format));
    }

    public void setTimeBase(AVRational rational) {
        // The rational is handed over as the int array from getNumber rather than as two ints;
        // rational must not be null.
        if (addr != 0)
            sTimeBase(addr, rational.getNumber());
    }

    public void setSamplerate(int samplerate) {
        if (addr != 0)
            sSampleRate(addr, samplerate);
    }

    /**
     * Overload for long values. The cast keeps only the low 32 bits, e.g. 4294967297L (2^32 + 1)
     * becomes 1 and 3000000000L becomes -1294967296.
     */
    public void setCutoff(long cutoff) {
        if (addr != 0)
            sCutoff(addr, (int) cutoff);
    }

    /**
     * Requires a non-null codec with a nonzero address, else WrongPointerException; a null
     * dictionary is passed as address 0. The context's own address is not rechecked, relying on
     * the constructor's guarantee, and the native open result is returned as is.
     */
    public int openCodec2(AVCodec codec, AVDictionary dictionary) throws WrongPointerException {
        if (codec != null && codec.getPointerAddress() != 0) {
            long dict = 0;
            if (dictionary != null) {
                dict = dictionary.getPointerAddress();
            }
            return open2(addr, codec.getPointerAddress(), dict);
        }

        throw new WrongPointerException("AVCodec is not initialized.");
    }

    /**
     * The frame is validated before the native call: null or address zero throws
     * WrongPointerException, otherwise the native int result is returned.
     */
    public int receiveFrame(AVFrame frame) throws WrongPointerException {
        if (frame == null || frame.getPointerAddress() == 0) {
            throw new WrongPointerException("AVFrame is not initialized.");
        }

        return receiveFrame(addr, frame.getPointerAddress());
    }

    /**
     * Same validation as receiveFrame, applied to the packet.
     */
    public int receivePacket(AVPacket packet) throws WrongPointerException {
        if (packet == null || packet.getPointerAddress() == 0) {
            throw new WrongPointerException("AVPacket is not initialized.");
        }

        return receivePacket(addr, packet.getPointerAddress());
    }

    /**
     * Both send methods mirror the receive methods: the argument is checked for null or zero, then
     * the native result is passed back.
     */
    public int sendFrame(AVFrame frame) throws WrongPointerException {
        if (frame == null || frame.getPointerAddress() == 0) {
            throw new WrongPointerException("AVFrame is not initialized.");
        }

        return sendFrame(addr, frame.getPointerAddress());
    }

    public int sendPacket(AVPacket packet) throws WrongPointerException {
        if (packet == null || packet.getPointerAddress() == 0) {
            throw new WrongPointerException("AVPacket is not initialized.");
        }

        return sendPacket(addr, packet.getPointerAddress());
    }

    /**
     * Raw context address, nonzero for any constructed instance.
     */
    public long getPointerAddress() {
        return addr;
    }

    /**
     * Checked exception carrying only a message; allocContext3 declares it.
     */
    public static class CodecOpeningException extends Exception {
        public CodecOpeningException(String message) {
            super(message);
        }
    }
}
