/*
 * Plain Button subtype that Toolbar creates for its icon buttons.
 */
package editor.ui;

import android.content.Context;

import ru.syleno.audio.audioeditor.controls.std.Button;

public class IconButton extends Button {

    protected IconButton(Context context) {
        super(context);
    }
}
