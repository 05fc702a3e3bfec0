/*
 * Callback interface that receives a single TimeRange through onData.
 */
package app.waveform;

import app.audio.TimeRange;

public interface DataListener {

    void onData(TimeRange range);

}
