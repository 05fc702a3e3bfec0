/*
 * Wraps a native dictionary address, either supplied by the caller or built by native code from a
 * Java Map, and converts it back into a Java Map on request.
 */
package ru.syleno.wrappers.ffmpeg;

import java.util.Map;

import ru.syleno.wrappers.WrongPointerException;

public class AVDictionary
{
    private long pointer;

    public AVDictionary(Map<String, String> map)
    {
        // A null map leaves the pointer at 0, so getMap then throws WrongPointerException.
        if (map != null)
            pointer = createFromMap(map);
    }

    public AVDictionary(long addr) throws WrongPointerException {
        pointer = addr;
        if (pointer == 0)
            throw new WrongPointerException("Wrong address.");
    }

    /**
     * The native result is cast without a check, so its keys and values are not verified to be
     * Strings until they are read.
     */
    public Map<String, String> getMap() throws WrongPointerException {
        if (pointer != 0)
            return (Map<String, String>) getMap(pointer);
        else
            throw new WrongPointerException("AVDictionary is not initialized.");
    }

    public long getPointerAddress() {
        return pointer;
    }

    private static native long createFromMap(Object map);

    private static native void free(long addr);

    private static native Object getMap(long addr);
    
    static
    {
        System.loadLibrary("ffmpeg-wrapper");
    }
}
