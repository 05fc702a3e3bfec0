/*
 * Callback interface that receives a long frame number through onTick.
 */
package app.waveform;

public interface TickListener {
    void onTick(long frame);
}
