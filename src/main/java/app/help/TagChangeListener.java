package app.help;

/**
 * Listener a tag editor is bound with (TagEditor2.setListener): on save the editor reads the bound
 * file entry and workspace back from it, and calls no method on it.
 */
public interface TagChangeListener {
}
