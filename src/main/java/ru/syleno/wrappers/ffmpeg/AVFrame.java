/*
 * Wraps a native frame held as a raw address, forwarding getters and setters for timing,
 * packet-related and audio fields to private static native methods. A frame is either allocated
 * natively by the no-argument constructor or adopted from an existing nonzero address. While addr
 * is nonzero, each getter and setter reaches native code; once it is 0, getters return 0, null or
 * -1 and setters do nothing. free releases the native frame and zeroes addr, and finalize calls
 * free, so a frame freed explicitly is not freed a second time.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVFrame {
    /**
     * 0 means no frame: either it was never allocated or it has already been freed.
     */
    private long addr;

    public AVFrame(long address) throws WrongPointerException {
        addr = address;
        // Assigned before the check, but the throw still stops construction for address 0.
        if (addr == 0) throw new WrongPointerException("Wrong address.");
    }

    public AVFrame() {
        // Stored as returned; a 0 result leaves the frame inert.
        addr = alloc();
    }

    static {
        // Static initialisers run when the class is initialised, so the library is loaded before
        // any native call even though this block comes after the constructors.
        System.loadLibrary("ffmpeg-wrapper");
    }

    private static native long alloc();

    private static native int gAVNUMDATAPOINTERS();

    private static native long gBestEffortTimestamp(long addr);

    private static native long gChannelLayout(long addr);

    private static native int gChannels(long addr);

    /**
     * Returns an Object array, which getData casts to byte[][].
     */
    private static native Object[] gData(long addr);

    private static native Object gExtendedData(long addr);

    private static native int gFormat(long addr);

    private static native int[] gLinesize(long addr);

    private static native int gNbSamples(long addr);

    private static native long gPktDts(long addr);

    private static native long gPktDuration(long addr);

    private static native long gPktPos(long addr);

    private static native long gPktPts(long addr);

    private static native int gPktSize(long addr);

    private static native long gPts(long addr);

    private static native int gSampleRate(long addr);

    private static native int getBuffer(long addr);

    private static native void sBestEffortTimestamp(
            long addr, long timestamp
    );

    private static native void sChannelLayout(long addr, long channel_layout);

    private static native void sChannels(long addr, int channels);

    private static native void sData(long addr, final Object[] data);

    private static native void sExtendedData(long addr, Object extended_data);

    private static native void sFormat(long addr, int format);

    private static native void sLinesize(long addr, final int[] linesize);

    private static native void sNbSamples(long addr, int nb_samples);

    private static native void sPktDts(long addr, long pkt_dts);

    private static native void sPktDuration(long addr, long duration);

    private static native void sPktPos(long addr, long pos);

    private static native void sPktPts(long addr, long pkt_pts);

    private static native void sPktSize(long addr, int pkt_size);

    private static native void sPts(long addr, long pts);

    private static native void sSampleRate(long addr, int sample_rate);

    /**
     * unref and free are separate native operations; only the public free() also zeroes addr.
     */
    private static native void unref(long addr);

    private static native void free(long addr);

    public long getPointerAddress() {
        return addr;
    }

    /**
     * Returns the native status, or -1 when there is no frame, unlike the other getters, which
     * default to 0.
     */
    public int getBuffer() {
        if (addr != 0)
            return getBuffer(addr);

        return -1;
    }

    public long getBestEffortTimestamp() {
        if (addr != 0) {
            return gBestEffortTimestamp(addr);
        }
        return 0;
    }

    public long getChannelLayout() {
        if (addr != 0) {
            return gChannelLayout(addr);
        }
        return 0;
    }

    public int getChannels() {
        if (addr != 0) {
            return gChannels(addr);
        }
        return 0;
    }

    /**
     * Casts the native Object[] to byte[][] for callers.
     */
    public byte[][] getData() {
        if (addr != 0) {
            return (byte[][]) gData(addr);
        }
        return null;
    }

    /**
     * The result is sized by the channel count, not by the native array. With 2 channels and a
     * native array of 8 entries, only entries 0 and 1 are copied and the rest are dropped; null
     * entries stay null.
     */
    public byte[][] getExtendedData() {
        if (addr != 0) {
            byte[][] temp = (byte[][]) gExtendedData(addr);
            byte[][] res = new byte[gChannels(addr)][];
            for (int i = 0; i < res.length; i++) {
                if (temp[i] != null) res[i] = temp[i];
            }
            return res;
        }
        return null;
    }

    /**
     * AVSampleFormat.getValue maps the native integer to the enum; the result is null when there
     * is no frame.
     */
    public AVSampleFormat getFormat() {
        if (addr != 0) {
            return AVSampleFormat.getValue(gFormat(addr));
        }
        return null;
    }

    public int[] getLinesize() {
        if (addr != 0) {
            return gLinesize(addr);
        }
        return null;
    }

    public int getNbSamples() {
        if (addr != 0) {
            return gNbSamples(addr);
        }
        return 0;
    }

    public long getPktDts() {
        if (addr != 0) {
            return gPktDts(addr);
        }
        return 0;
    }

    public long getPktDuration() {
        if (addr != 0) {
            return gPktDuration(addr);
        }
        return 0;
    }

    public long getPktPos() {
        if (addr != 0) {
            return gPktPos(addr);
        }
        return 0;
    }

    public long getPktPts() {
        if (addr != 0) {
            return gPktPts(addr);
        }
        return 0;
    }

    public int getPktSize() {
        if (addr != 0) {
            return gPktSize(addr);
        }
        return 0;
    }

    public long getPts() {
        if (addr != 0) {
            return gPts(addr);
        }
        return 0;
    }

    public int getSampleRate() {
        if (addr != 0) {
            return gSampleRate(addr);
        }
        return 0;
    }

    public void setBestEffortTimestamp(long timestamp) {
        if (addr != 0) sBestEffortTimestamp(addr, timestamp);
    }

    public void setChannelLayout(long channel_layout) {
        if (addr != 0) sChannelLayout(addr, channel_layout);
    }

    public void setChannels(int channels) {
        if (addr != 0) sChannels(addr, channels);
    }

    /**
     * The Java byte arrays go to the native setter as Object[].
     */
    public void setData(byte[][] data) {
        if (addr != 0) sData(addr, data);
    }

    public void setExtendedData(byte[][] extended_data) {
        if (addr != 0) sExtendedData(addr, extended_data);
    }

    /**
     * AVSampleFormat.getOrdinal turns the enum back into the native integer.
     */
    public void setFormat(AVSampleFormat format) {
        if (addr != 0) sFormat(addr, AVSampleFormat.getOrdinal(format));
    }

    public void setNbSamples(int nb_samples) {
        if (addr != 0) sNbSamples(addr, nb_samples);
    }

    public void setPktDts(long pktDts) {
        if (addr != 0) sPktDts(addr, pktDts);
    }

    public void setPktDuration(long duration) {
        if (addr != 0) sPktDuration(addr, duration);
    }

    public void setPktPos(long pos) {
        if (addr != 0) sPktPos(addr, pos);
    }

    public void setPktPts(long pktPts) {
        if (addr != 0) sPktPts(addr, pktPts);
    }

    public void setPktSize(int size) {
        if (addr != 0) sPktSize(addr, size);
    }

    public void setPts(long pts) {
        if (addr != 0) sPts(addr, pts);
    }

    public void setSampleRate(int sample_rate) {
        if (addr != 0) sSampleRate(addr, sample_rate);
    }

    /**
     * Calls the native unref but keeps addr, so the accessors still reach the native frame
     * afterwards.
     */
    public void unref() {
        if (addr != 0) unref(addr);
    }

    /**
     * Runs when the object is garbage-collected and releases the native frame if free has not
     * already done so.
     */
    @Override
    protected void finalize() throws Throwable {
        free();
        super.finalize();
    }

    /**
     * Zeroing addr after the native free turns repeated calls, including the one from finalize,
     * into no-ops, and makes later accessors return defaults.
     */
    public void free() {
        if (addr != 0) {
            free(addr);
            addr = 0;
        }
    }
}
