package editor.ui;

/**
 * The action of a drop-down entry, run when the entry is picked
 */
public interface EntryAction {

    void execute();
}
