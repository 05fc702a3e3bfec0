/*
 * Encoder lifecycle; EncodingTask feeds blocks only while READY.
 */
package app.audio.settings;

public enum EncoderState {
    NOT_INITIALIZED,
    READY,
    ERROR
}
