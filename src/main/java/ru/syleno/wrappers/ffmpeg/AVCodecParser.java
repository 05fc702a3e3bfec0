/*
 * Drives a native parser through its address and an AVCodecParserContext wrapped from a second
 * address. The constructor rejects either zero address and runs the native init on the pair. parse
 * and split forward to natives while the parser is open. close runs the native close on the same
 * pair and zeroes the address, after which parse, split and a second close throw
 * WrongPointerException.
 */
package ru.syleno.wrappers.ffmpeg;

import ru.syleno.wrappers.WrongPointerException;

public class AVCodecParser
{
    private long addr;
    private AVCodecParserContext parserContext;

    public AVCodecParser(long addr, long parserContextPtr) throws WrongPointerException {
        if (addr == 0 || parserContextPtr == 0)
            throw new WrongPointerException("Wrong address.");
        this.addr = addr;
        parserContext = new AVCodecParserContext(parserContextPtr);
        parserInit(addr, parserContext.getPointerAddress());
    }

    public void close() throws WrongPointerException {
        if (addr != 0) {
            parserClose(addr, parserContext.getPointerAddress());
            addr = 0;
        } else
            throw new WrongPointerException("AVCodecParser is not initialized.");
    }

    public long getPointerAddress() { return addr; }


    /**
     * outData is handed to the native as Object[], which a byte[][] is in Java; the int result
     * comes straight from the native call, and a null avctx throws NullPointerException.
     */
    public int parse(AVCodecContext avctx, byte[][] outData, byte[] dataIn) throws WrongPointerException {
        if (addr != 0)
            return parserParse(addr, parserContext.getPointerAddress(), avctx.getPointerAddress(), outData, dataIn);
        else
            throw new WrongPointerException("AVCodecParser is not initialized.");
    }
    
    public int split(AVCodecContext avctx, byte[] buf) throws WrongPointerException {
        // This call resolves to the private native overload taking (long, long, byte[]), not to
        // this method, so it is a single native call rather than recursion.
        if (addr != 0)
            return split(addr, avctx.getPointerAddress(), buf);
        else
            throw new WrongPointerException("AVCodecParser is not initialized.");        
    }


    private static native int parserInit(long parserPtr, long avCodecParserContextPtr);

    private static native int parserClose(long parserPtr, long avCodecParserContextPtr);

    private static native int parserParse(long parserPtr, long avCodecParserContextPtr, long avCodecContextPtr, Object[] outData, byte[] dataIn);
    
    private static native int split(long parserPtr, long avCodecContextPtr, byte[] buf);

    static
    {
        System.loadLibrary("ffmpeg-wrapper");
    }
}
