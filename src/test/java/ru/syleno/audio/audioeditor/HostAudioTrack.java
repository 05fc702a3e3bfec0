package ru.syleno.audio.audioeditor;

import android.media.AudioTrack;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The device's audio output: Robolectric's AudioTrack, taking the 16-bit samples written in the real time a device
 * plays them, and telling them to a test that sets a list here. Robolectric's own shadow is kept for the rest.
 */
@Implements(AudioTrack.class)
public class HostAudioTrack extends ShadowAudioTrack {
    public static volatile List<Short> written;
    @RealObject AudioTrack track;

    @Implementation
    protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
        for (int i = 0; written != null && i < size; i++) written.add(data[offset + i]);
        try { Thread.sleep(size * 1000L / track.getChannelCount() / track.getSampleRate()); } catch (InterruptedException e) { }
        return size;
    }
}
