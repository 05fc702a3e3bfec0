/*
 * Empty final subclass of Android's Binder that adds no members.
 */
package app.audio2;

import android.os.Binder;

public final class AudioBinder extends Binder {
}
