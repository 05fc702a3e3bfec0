/*
 * Exposes each field of a native codec-parameters structure as a getter and setter pair that
 * forwards to a static native method. Enum-typed fields pass through each enum's getValue and
 * getOrdinal, so Java constants and native numbers convert both ways. The codec tag is packed
 * between a four-character string and an int. An instance either borrows an address from its
 * caller or allocates its own object with the no-argument constructor. Only the allocated kind is
 * freed by release, and after that every getter returns its fallback and every setter does
 * nothing.
 */
package ru.syleno.wrappers.ffmpeg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.syleno.wrappers.WrongPointerException;

/**
 * Wraps a native codec-parameters object by address, and every accessor passes that address to the
 * static natives below. Both constructors reject a zero address and only release clears it. So
 * the fallbacks (0, -1 or null, depending on the field) are returned only after release.
 */
public class AVCodecParameters
{
    /**
     * Native address of the wrapped object. It is nonzero from construction until release zeroes
     * it, and every accessor tests it before it calls into native code.
     */
    private long pointer;

    /**
     * Set only by the no-argument constructor after alloc succeeds, so release frees only objects
     * this wrapper allocated itself; an address passed in stays with whoever supplied it.
     */
    private boolean owned;

    /**
     * Takes the address without ownership: owned stays false, so release leaves both the native
     * object and this wrapper's pointer untouched.
     */
    public AVCodecParameters(long addr) throws WrongPointerException {
        pointer = addr;
        if (pointer == 0)
            throw new WrongPointerException("Wrong address.");
    }

    public long getBitRate() {
        if (pointer != 0)
        return gBitRate(pointer); else return 0;
    }

    public int getBitsPerCodedSample() {
        if (pointer != 0)
        return gBitsPerCodedSample(pointer); else return 0;
    }
    
    public int getBitsPerRawSample() {
        if (pointer != 0)
            return gBitsPerRawSample(pointer); else return 0;
    }

    public int getBlockAlign() {
        if (pointer != 0)
            return gBlockAlign(pointer); else return -1;
    }

    public long getChannelLayout() {
        if (pointer != 0)
            return gChannelLayout(pointer); else return -1;
    }

    public int getChannels() {
        if (pointer != 0)
            return gChannels(pointer); else return -1;
    }

    public AVChromaLocation getChromaLocation() {
        if (pointer != 0)
            return AVChromaLocation.getValue(gChromaLocation(pointer)); else return null;
    }
    
    public AVCodecID getCodecId() {
        if (pointer != 0)
            return AVCodecID.getValue(gCodecId(pointer)); else return null;
    }

    public String getCodecTag() {
        if (pointer != 0)
        {
            // the codec tag is a FourCC packed little-endian into an int
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            int bytes = gCodecTag(pointer);
            // With little-endian order the low byte is stored first: 0x44434241 becomes bytes 41
            // 42 43 44, which read as "ABCD".
            bb.putInt(bytes);
            // Decodes with the platform default charset; a zero tag gives four NUL characters
            // rather than an empty string.
            return new String(bb.array());
        }
        return null;
    }

    public AVMediaType getCodecType() {
        if (pointer != 0)
            return AVMediaType.getValue(gCodecType(pointer)); else return null;
    }

    /**
     * AVColorPrimaries.getValue returns null for native codes other than 0–12 and 22, so a null
     * result here does not by itself mean the object was released.
     */
    public AVColorPrimaries getColorPrimaries() {
        if (pointer != 0)
            return AVColorPrimaries.getValue(gColorPrimaries(pointer)); else return null;
    }

    public AVColorRange getColorRange() {
        if (pointer != 0)
            return AVColorRange.getValue(gColorRange(pointer)); else return null;
    }

    /**
     * AVColorSpace.getValue yields null for any code outside 0–15, in addition to the released
     * case.
     */
    public AVColorSpace getColorSpace() {
        if (pointer != 0)
            return AVColorSpace.getValue(gColorSpace(pointer)); else return null;
    }

    /**
     * AVColorTransferCharacteristic.getValue yields null for any code outside 0–19, in addition to
     * the released case.
     */
    public AVColorTransferCharacteristic getColorTrc() {
        if (pointer != 0)
            return AVColorTransferCharacteristic.getValue(gColorTrc(pointer)); else return null;
    }
    
    public byte[] getExtraData() {
        if (pointer != 0)
            return gExtraData(pointer); else return null;
    }

    public AVFieldOrder getFieldOrder() {
        if (pointer != 0)
            return AVFieldOrder.getValue(gFieldOrder(pointer)); else return null;
    }

    public int getFormat() {
        if (pointer != 0)
            return gFormat(pointer); else return 0;
    }

    public int getFrameSize() {
        if (pointer != 0)
            return gFrameSize(pointer); else return -1;
    }

    public int getHeight() {
        if (pointer != 0)
            return gHeight(pointer); else return 0;
    }

    public int getInitialPadding() {
        if (pointer != 0)
            return gInitialPadding(pointer); else return -1;
    }

    public int getLevel() {
        if (pointer != 0)
            return gLevel(pointer); else return 0;
    }
    
    /**
     * Gives the raw address for passing to other native calls; it reads 0 once release has freed
     * an owned object.
     */
    public long getPointerAddress() {
        return pointer;
    }

    public int getProfile() {
        if (pointer != 0)
            return gProfile(pointer); else return 0;
    }

    public AVRational getSampleAspectRatio() {
        if (pointer != 0)
        {
            // The native result is read as an array whose first two elements go, in order, to the
            // AVRational constructor; an array shorter than two throws
            // ArrayIndexOutOfBoundsException.
            int[] n = gSampleAspectRatio(pointer);
            return new AVRational(n[0], n[1]);
        }
        else return null;
    }

    public int getSampleRate() {
        if (pointer != 0)
            return gSampleRate(pointer); else return -1;
    }

    public int getSeekPreroll() {
        if (pointer != 0)
            return gSeekPreroll(pointer); else return -1;
    }

    public int getTrailingPadding() {
        if (pointer != 0)
            return gTrailingPadding(pointer); else return -1;
    }

    public int getVideoDelay() {
        if (pointer != 0)
            return gVideoDelay(pointer); else return -1;
    }

    public int getWidth() {
        if (pointer != 0)
            return gWidth(pointer); else return 0;
    }




    /**
     * Like every setter below, this does nothing once the pointer is zero, so writes after release
     * are dropped without error.
     */
    public void setBitRate(long br) {
        if (pointer != 0)
            sBitRate(pointer, br);
    }

    public void setBitsPerCodedSample(int bps) {
        if (pointer != 0)
            sBitsPerCodedSample(pointer, bps);
    }

    public void setBitsPerRawSample(int bpr) {
        if (pointer != 0)
            sBitsPerRawSample(pointer, bpr);
    }

    public void setBlockAlign(int ba) {
        if (pointer != 0)
            sBlockAlign(pointer, ba);
    }

    public void setChannelLayout(long chl) {
        if (pointer != 0)
            sChannelLayout(pointer, chl);
    }

    public void setChannels(int chn) {
        if (pointer != 0)
            sChannels(pointer, chn);
    }

    public void setChromaLocation(AVChromaLocation chrl) {
        if (pointer != 0)
            sChromaLocation(pointer, AVChromaLocation.getOrdinal(chrl));
    }

    public void setCodecId(AVCodecID codecId) {
        if (pointer != 0)
            sCodecId(pointer, AVCodecID.getOrdinal(codecId));
    }

    public void setCodecTag(String codecTag) {
        if (pointer != 0)
        {
            ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            // getBytes uses the platform default charset. More than four bytes throws
            // BufferOverflowException, fewer leave the remaining bytes zero, and a null string
            // throws NullPointerException.
            bb.put(codecTag.getBytes());
            // rewind moves the position back to 0 so getInt reads the four bytes just written,
            // little-endian: "ABCD" becomes 0x44434241 and "AB" becomes 0x00004241, the inverse of
            // getCodecTag.
            bb.rewind();
            sCodecTag(pointer, bb.getInt());
        }
    }

    public void setCodecType(AVMediaType codecType) {
        if (pointer != 0)
            sCodecType(pointer, AVMediaType.getOrdinal(codecType));
    }

    /**
     * getOrdinal calls ordinal() on its argument, so a null constant throws NullPointerException
     * while the pointer is nonzero.
     */
    public void setColorPrimaries(AVColorPrimaries color_primaries) {
        if (pointer != 0)
            sColorPrimaries(pointer, AVColorPrimaries.getOrdinal(color_primaries));
    }

    public void setColorRange(AVColorRange color_range) {
        if (pointer != 0)
            sColorRange(pointer, AVColorRange.getOrdinal(color_range));
    }

    public void setColorSpace(AVColorSpace color_space) {
        // Two constants can write the same number: AVCOL_SPC_YCOCG and AVCOL_SPC_YCGCO both send
        // 8, and getColorSpace then returns AVCOL_SPC_YCGCO.
        if (pointer != 0)
            sColorSpace(pointer, AVColorSpace.getOrdinal(color_space));
    }

    public void setColorTrc(AVColorTransferCharacteristic color_trc) {
        if (pointer != 0)
            sColorTrc(pointer, AVColorTransferCharacteristic.getOrdinal(color_trc));
    }

    public void setExtraData(byte[] extraData) {
        if (pointer != 0)
            sExtraData(pointer, extraData);
    }

    public void setFieldOrder(AVFieldOrder field_order) {
        if (pointer != 0)
            sFieldOrder(pointer, AVFieldOrder.getOrdinal(field_order));
    }

    public void setFormat(int format) {
        if (pointer != 0)
            sFormat(pointer, format);
    }

    public void setFrameSize(int frameSize) {
        if (pointer != 0)
            sFrameSize(pointer, frameSize);
    }

    public void setHeight(int height) {
        if (pointer != 0)
            sHeight(pointer, height);
    }

    public void setInitialPadding(int initialPadding) {
        if (pointer != 0)
            sInitialPadding(pointer, initialPadding);
    }

    public void setLevel(int level) {
        if (pointer != 0)
            sLevel(pointer, level);
    }

    public void setProfile(int profile) {
        if (pointer != 0)
            sProfile(pointer, profile);
    }

    public void setSampleAspectRatio(AVRational sampleAspectRatio) {
        // The argument goes through getNumber() to the int[] parameter of the native setter; a
        // null ratio throws NullPointerException while the pointer is nonzero.
        if (pointer != 0)
            sSampleAspectRatio(pointer, sampleAspectRatio.getNumber());
    }

    public void setSampleRate(int rate) {
        if (pointer != 0)
            sSampleRate(pointer, rate);
    }

    public void setSeekPreroll(int seekPreroll) {
        if (pointer != 0)
            sSeekPreroll(pointer, seekPreroll);
    }

    public void setTrailingPadding(int trailingPadding) {
        if (pointer != 0)
            sTrailingPadding(pointer, trailingPadding);
    }

    public void setVideoDelay(int videoDelay) {
        if (pointer != 0)
            sVideoDelay(pointer, videoDelay);
    }

    public void setWidth(int width) {
        if (pointer != 0)
            sWidth(pointer, width);
    }





    /**
     * Allocates a native object and takes ownership. If alloc returns 0, the exception is thrown
     * before owned is set, so nothing is left for release to free.
     */
    public AVCodecParameters() throws WrongPointerException {
        pointer = alloc();
        if (pointer == 0)
            throw new WrongPointerException("Object allocation error.");
        owned = true;
    }

    /**
     * Frees the native object allocated by the no-argument constructor. Wrappers of an address
     * passed in are not freed.
     */
    public void release() {
        if (owned && pointer != 0)
        {
            free(pointer);
            // Zeroing the address makes a second release do nothing instead of freeing again, and
            // sends every later getter to its fallback.
            pointer = 0;
        }
    }

    /**
     * Counterpart of alloc; only release calls it, and only for an owned address that is still
     * nonzero.
     */
    private static native void free(long addr);

    private static native long alloc();
  
    private static native long gBitRate(long addr);
    
    private static native int gBitsPerCodedSample(long addr);
    
    private static native int gBitsPerRawSample(long addr);

    private static native int gBlockAlign(long addr);

    private static native long gChannelLayout(long addr);

    private static native int gChannels(long addr);

    private static native int gChromaLocation(long addr);

    private static native int gCodecId(long addr);

    private static native int gCodecTag(long addr);

    private static native int gCodecType(long addr);

    private static native int gColorPrimaries(long addr);

    private static native int gColorRange(long addr);

    private static native int gColorSpace(long addr);

    private static native int gColorTrc(long addr);

    private static native byte[] gExtraData(long addr);

    private static native int gFieldOrder(long addr);

    private static native int gFormat(long addr);
    
    private static native int gFrameSize(long addr);
    
    private static native int gHeight(long addr);

    private static native int gInitialPadding(long addr);

    private static native int gLevel(long addr);

    private static native int gProfile(long addr);

    private static native int[] gSampleAspectRatio(long addr);

    private static native int gSampleRate(long addr);

    private static native int gSeekPreroll(long addr);

    private static native int gTrailingPadding(long addr);

    private static native int gVideoDelay(long addr);

    private static native int gWidth(long addr);


    private static native void sBitRate(long addr, long br);

    private static native void sBitsPerCodedSample(long addr, int bps);

    private static native void sBitsPerRawSample(long addr, int bpr);

    private static native void sBlockAlign(long addr, int ba);

    private static native void sChannelLayout(long addr, long chl);

    private static native void sChannels(long addr, int chn);

    private static native void sChromaLocation(long addr, int chrl);

    private static native void sCodecId(long addr, int codecId);

    private static native void sCodecTag(long addr, int codecTag);

    private static native void sCodecType(long addr, int codecType);

    private static native void sColorPrimaries(long addr, int color_primaries);

    private static native void sColorRange(long addr, int color_range);

    private static native void sColorSpace(long addr, int color_space);

    private static native void sColorTrc(long addr, int color_trc);

    private static native void sExtraData(long addr, byte[] extraData);

    private static native void sFieldOrder(long addr, int field_order);

    private static native void sFormat(long addr, int format);

    private static native void sFrameSize(long addr, int frameSize);

    private static native void sHeight(long addr, int height);

    private static native void sInitialPadding(long addr, int initialPadding);

    private static native void sLevel(long addr, int level);

    private static native void sProfile(long addr, int profile);

    private static native void sSampleAspectRatio(long addr, int[] sampleAspectRatio);

    private static native void sSampleRate(long addr, int rate);

    private static native void sSeekPreroll(long addr, int seekPreroll);

    private static native void sTrailingPadding(long addr, int trailingPadding);

    private static native void sVideoDelay(long addr, int videoDelay);

    private static native void sWidth(long addr, int width);
    
    /**
     * Loads the native library when the class is initialized, before any static native can run.
     * The sibling classes load the same name, and later loads of a library already loaded by the
     * same class loader are ignored.
     */
    static
    {
        System.loadLibrary("ffmpeg-wrapper");
    }
}
