/*
 * Callback interface that receives a long frame duration through onFrame.
 */
package app.waveform;

public interface FrameListener {

    void onFrame(long frameDuration);

}
