package app.help;

/**
 * Listener a tag editor is bound with: it is told how many tags changed.
 */
public interface TagChangeListener {
    void onCountChanged(int count);
}
