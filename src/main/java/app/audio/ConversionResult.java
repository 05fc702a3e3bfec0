/*
 * Adapts a TrackContainer opened for a file name to Converter: progress and stopping are forwarded
 * to the container, state stays null until stop marks it STOPPED, and getError always returns
 * null.
 */
package app.audio;

import app.audio.track.TrackContainer;
import processing.Converter;
import processing.ProcessState;

import java.io.FileNotFoundException;
import java.io.Serializable;

public final class ConversionResult implements Serializable, Converter {
    private TrackContainer file;
    private ProcessState state;

    /**
     * Any FileNotFoundException comes from the container's constructor.
     */
    public ConversionResult(String fileName) throws FileNotFoundException {
        this.file = new TrackContainer(fileName);
    }

    @Override
    public final ProcessState getState() {
        return this.state;
    }

    @Override
    public final int getProgress() {
        return file.getProgress();
    }

    @Override
    public final Exception getError() {
        return null;
    }

    @Override
    public final void stop() {
        this.file.stop();
        this.state = ProcessState.STOPPED;
    }
}
