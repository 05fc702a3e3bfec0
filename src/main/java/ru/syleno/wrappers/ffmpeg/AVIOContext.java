/*
 * Wraps a native I/O context, either adopting a nonzero pointer or opening a URL natively with
 * flags translated by the nested AVIOFlag enum. A negative open status becomes an exception whose
 * message comes from AVError.getErrStr.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVIOContext {
    static {
        System.loadLibrary("ffmpeg-wrapper");
    }

    private long addr;

    public AVIOContext(long pb) throws WrongPointerException {
        if (pb == 0) throw new WrongPointerException("Null pointer.");
        addr = pb;
    }

    public AVIOContext(
            String url, AVIOFlag flags
    ) throws Exception {
        // One-element out-array that receives the opened context's address.
        long[] tmp = new long[1];
        int status = open(tmp, url, AVIOFlag.getOrdinal(flags));
        if (status < 0)
            throw new Exception("AVIOContext init fail: " + AVError.getErrStr(status));
        addr = tmp[0];
    }

    public long getPointer() {
        return addr;
    }

    private static native int open(
            long[] ctx, String url, int flags
    );

    /**
     * getOrdinal maps constants to native flag values: the first three keep their ordinals 0, 1
     * and 2, NONBLOCK becomes 8 and DIRECT becomes 0x8000. getValue inverts this mapping, so 8
     * gives AVIO_FLAG_NONBLOCK, and any other unlisted value gives null.
     */
    public enum AVIOFlag {
        AVIO_FLAG_READ,
        AVIO_FLAG_WRITE,
        AVIO_FLAG_READ_WRITE,
        AVIO_FLAG_NONBLOCK,
        AVIO_FLAG_DIRECT;

        public static AVIOFlag getValue(int ord) {
            switch (ord) {
                case 0:
                case 1:
                case 2:
                    return values()[ord];
                case 8:
                    return AVIO_FLAG_NONBLOCK;
                case 0x8000:
                    return AVIO_FLAG_DIRECT;
            }

            return null;
        }

        public static int getOrdinal(AVIOFlag flag) {
            int ord = flag.ordinal();

            switch (ord) {
                case 0:
                case 1:
                case 2:
                    return ord;
                case 3:
                    return 8;
                case 4:
                    return 0x8000;
            }

            return -1;
        }
    }
}
