package app.audio;

/**
 * The optional editor plugin, loaded by class name (ConverterLoader.loadConverter); absent when
 * no such class is installed.
 */
public interface EditorView {
}
