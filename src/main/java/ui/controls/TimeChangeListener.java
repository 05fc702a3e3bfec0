package ui.controls;

import timecode.TimeCode;

/**
 * Receives the time a TimeCodeEditText was set to once its fields are read.
 */
public interface TimeChangeListener {

    void onTimeChanged(TimeCode time);

}
