/*
 * Declares a class whose only member is a private long field, addr.
 */
package ru.syleno.wrappers.ffmpeg;

public class FFmpegWrapper {
    private long addr;
}
