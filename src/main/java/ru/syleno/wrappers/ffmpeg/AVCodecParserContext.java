/*
 * Holds the address of a native parser context, either taken from a caller or created by native
 * init from a codec ID, and runs native close on it when the wrapper is finalized.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVCodecParserContext
{
    private long addr;

    public AVCodecParserContext(long addr) throws WrongPointerException {
        this.addr = addr;
        if (addr == 0)
            throw new WrongPointerException("Wrong address.");
    }

    @Override
    protected void finalize() throws Throwable
    {
        if (addr != 0)
            close(addr);
        super.finalize();
    }

    public long getPointerAddress() { return addr; }

    public AVCodecParserContext(AVCodecID codecID) {
        // A zero from init is kept rather than rejected, and finalize then skips close for it.
        this.addr = init(AVCodecID.getOrdinal(codecID));
    }

    private static native long init(int codecID);
    
    private static native void close(long addr);

    private static native int parse2(long addr, long parserPtr, Object[] pBuffer, byte[] pBufferSize, long avCodecContextPtr, long packetPtr, long av_noPTSptr);
    
    static
    {
        System.loadLibrary("ffmpeg-wrapper");
    }
}
