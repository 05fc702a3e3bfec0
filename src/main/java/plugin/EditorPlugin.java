package plugin;

import android.content.Context;
import android.view.View;

import app.audio.AudioToolType;
import app.audio.EditorView;

/**
 * The optional editor plugin: the host starts it with its kind of tool, puts its view above the
 * screens and has it update when a conversion ends.
 */
public interface EditorPlugin extends EditorView {

    void init(Context context, AudioToolType type);

    View getView();

    void start();

    void update();
}
