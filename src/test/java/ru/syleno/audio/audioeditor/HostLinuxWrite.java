package ru.syleno.audio.audioeditor;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.shadows.ShadowOs;

/**
 * The host's part in android.system.Os.write: Robolectric's libcore writes nothing. This writes the
 * bytes through the JVM's own file channel, at the position Robolectric's Os.lseek recorded for the
 * descriptor (its lseek only records it), else at the descriptor's own position. Robolectric's own
 * Linux shadow is kept for the rest.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class HostLinuxWrite extends ShadowLinux {

    @Implementation
    @SuppressWarnings("unchecked")
    protected int write(FileDescriptor fd, byte[] bytes, int byteOffset, int byteCount) throws ReflectiveOperationException, IOException {
        Field recorded = ShadowOs.class.getDeclaredField("offsetValues");
        recorded.setAccessible(true);
        Map<FileDescriptor, Long> offsets = (Map<FileDescriptor, Long>) recorded.get(null);
        FileChannel channel = new FileOutputStream(fd).getChannel();
        Long at = offsets.get(fd);
        if (at != null) channel.position(at);
        int written = channel.write(ByteBuffer.wrap(bytes, byteOffset, byteCount));
        if (at != null) offsets.put(fd, at + written);
        return written;
    }
}
