/*
 * Wraps a native codec handle, held as a raw address, and exposes its description through Java
 * types. Static finders ask the native library for a decoder or encoder by codec ID or by name and
 * wrap the returned address. If that address is zero, the finder prints the constructor's
 * exception and returns null. Each instance method passes the stored address to a private static
 * native method and maps ints to AVCodecID, AVSampleFormat or AVMediaType through their getValue
 * lookups.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVCodec {
    private long addr;

    static {
        // Runs once at class initialisation so the native methods are bound before any call; a
        // missing library raises UnsatisfiedLinkError here.
        System.loadLibrary("ffmpeg-wrapper");
    }

    /**
     * The field is assigned before the check, but a zero pointer still throws, so no instance is
     * handed out for address zero.
     */
    public AVCodec(long pointer) throws WrongPointerException {
        addr = pointer;

        if (pointer == 0)
            throw new WrongPointerException("Wrong address.");
    }

    private static native long findDecoder(int codecId);

    private static native long findDecoderByName(String str);

    private static native long findEncoder(int codecId);

    private static native long findEncoderByName(String str);

    private static native int capabilities(long pointer);

    private static native long[] channelLayouts(long pointer);

    private static native int id(long pointer);

    private static native String longName(long pointer);

    private static native String name(long pointer);

    private static native long next(long pointer);

    private static native void register(long pointer);

    private static native int[] sampleFmts(long pointer);

    private static native int[] supportedSamplerates(long pointer);

    private static native int type(long pointer);

    public static native void registerAll();

    /**
     * The enum becomes its native int through AVCodecID.getOrdinal. If the native lookup returns
     * zero, the constructor throws, the trace is printed and null is returned, so callers must
     * null-check.
     */
    public static AVCodec findDecoder(AVCodecID codecId) {
        try {
            return new AVCodec(AVCodec.findDecoder(AVCodecID.getOrdinal(codecId)));
        } catch (WrongPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AVCodec findDecoder(String str) {
        try {
            return new AVCodec(AVCodec.findDecoderByName(str));
        } catch (WrongPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AVCodec findEncoder(AVCodecID codecId) {
        try {
            return new AVCodec(AVCodec.findEncoder(AVCodecID.getOrdinal(codecId)));
        } catch (WrongPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AVCodec findEncoder(String str) {
        try {
            return new AVCodec(AVCodec.findEncoderByName(str));
        } catch (WrongPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCapabilities() {
        if (addr != 0)
            return capabilities(addr);
        return 0;
    }

    public long[] getChannelLayouts() {
        if (addr != 0)
            return channelLayouts(addr);
        return null;
    }

    public AVCodecID getId() {
        if (addr != 0)
            return AVCodecID.getValue(id(addr));
        return null;
    }

    public String getLongName() {
        if (addr != 0)
            return longName(addr);
        return null;
    }

    public String getName() {
        if (addr != 0)
            return name(addr);
        return null;
    }

    /**
     * Zero from next is checked before construction, so the end of the chain yields null quietly,
     * without the printed trace the finders produce.
     */
    public AVCodec getNext() {
        if (addr != 0) {
            long pointer = next(addr);
            if (pointer != 0) {
                try {
                    return new AVCodec(pointer);
                } catch (WrongPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Each native code is mapped through AVSampleFormat.getValue in order, e.g. codes {1, 3} give
     * a two-element array. A null or empty native result both become null, never an empty array.
     */
    public AVSampleFormat[] getSampleFmts() {
        if (addr != 0) {
            int[] formatCodes = sampleFmts(addr);
            if (formatCodes != null && formatCodes.length > 0) {
                AVSampleFormat[] formats = new AVSampleFormat[formatCodes.length];
                for (int i = 0; i < formatCodes.length; i++) {
                    formats[i] = AVSampleFormat.getValue(formatCodes[i]);
                }
                return formats;
            }
        }
        return null;
    }

    public int[] getSupportedSamplerates() {
        if (addr != 0)
            return supportedSamplerates(addr);
        return null;
    }

    public AVMediaType getType() {
        if (addr != 0)
            return AVMediaType.getValue(type(addr));
        return null;
    }


    public void register() {
        if (addr != 0)
            register(addr);
    }

    /**
     * Raw address that AVCodecContext hands to native calls; nonzero for any constructed instance.
     */
    public long getPointerAddress() {
        return addr;
    }
}
