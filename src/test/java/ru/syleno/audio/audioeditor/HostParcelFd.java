package ru.syleno.audio.audioeditor;

import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

/**
 * The host's part in handing raw descriptors between the app and its native wrappers. Robolectric's
 * ParcelFileDescriptor reads through a RandomAccessFile and gives made-up numbers: detachFd here
 * hands over that file's real descriptor (taken out of the JVM's FileDescriptor, whose cleanup is
 * dropped so that it stays open for its new owner), and adoptFd opens the descriptor's file again
 * through /proc/self/fd. Robolectric's own shadow is kept for the rest.
 */
@Implements(ParcelFileDescriptor.class)
public class HostParcelFd extends ShadowParcelFileDescriptor {

    @Implementation
    protected int detachFd() throws ReflectiveOperationException {
        FileDescriptor fd = getFileDescriptor();
        Field raw = FileDescriptor.class.getDeclaredField("fd");
        raw.setAccessible(true);
        int result = raw.getInt(fd);
        Method unregister = FileDescriptor.class.getDeclaredMethod("unregisterCleanup");
        unregister.setAccessible(true);
        unregister.invoke(fd);
        raw.setInt(fd, -1);
        return result;
    }

    @Implementation
    protected static ParcelFileDescriptor adoptFd(int fd) throws IOException {
        return ParcelFileDescriptor.open(new File("/proc/self/fd/" + fd), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
